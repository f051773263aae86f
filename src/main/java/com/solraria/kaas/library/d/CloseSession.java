/*
 * Ends an SDK session in one reactive chain: the disconnect command runs first, and only after it
 * ends are the cached virtual keys, ECU messages and ECU commands evicted, the security controller
 * reset and both preference stores cleared. The constructor only passes executor and scheduler
 * provider to Command and keeps the collaborators, so all work lives in Callable(Object), which
 * ignores its argument.
 */
package com.solraria.kaas.library.d;

import com.solraria.kaas.core.repository.EcuCommandRepository;
import com.solraria.kaas.core.repository.EcuMessageRepository;
import com.solraria.kaas.core.repository.VirtualKeyRepository;
import com.solraria.kaas.core.security.SecurityController;

import io.reactivex.Single;

import javax.inject.Inject;

/**
 * Closes the session. It runs the DisconnectVehicleCommand, then clears repositories, security state,
 * session store and callbacks, and emits true.
 */
public class CloseSession extends Command<Boolean, Object> {
    private final SecurityController securityController;
    private final VirtualKeyRepository virtualKeyRepository;
    private final com.solraria.kaas.library.c.KaasPreferences sessionStore;
    private final com.solraria.kaas.library.c.SecuredPreferences sessionCallbacks;
    private final EcuMessageRepository ecuMessageRepository;
    private final EcuCommandRepository ecuCommandRepository;
    /**
     * Called with null, and its emitted value is dropped, so only the fact that it has ended
     * matters here.
     */
    private final DisconnectVehicleCommand sessionRenewer;

    @Inject
    public CloseSession(com.solraria.kaas.library.b.getState executor,
                com.solraria.kaas.library.b.reactivex schedulerProvider,
                SecurityController securityController,
                VirtualKeyRepository virtualKeyRepository,
                com.solraria.kaas.library.c.KaasPreferences sessionStore,
                com.solraria.kaas.library.c.SecuredPreferences sessionCallbacks,
                EcuMessageRepository ecuMessageRepository,
                EcuCommandRepository ecuCommandRepository,
                DisconnectVehicleCommand sessionRenewer) {
        super(executor, schedulerProvider);
        this.securityController = securityController;
        this.virtualKeyRepository = virtualKeyRepository;
        this.sessionStore = sessionStore;
        this.sessionCallbacks = sessionCallbacks;
        this.ecuMessageRepository = ecuMessageRepository;
        this.ecuCommandRepository = ecuCommandRepository;
        this.sessionRenewer = sessionRenewer;
    }

    /**
     * Nothing is cleared when this method is called, only when the returned Single is subscribed.
     * An exception thrown by an evict, reset or clear call inside flatMap ends the Single with
     * that error, and the steps after it are skipped.
     */
    @Override
    protected final Single<Boolean> Callable(Object o) {
        // A failure of the DisconnectVehicleCommand is ignored, so local state is always cleared.
        return sessionRenewer.Callable(null)
                .onErrorResumeNext(Single.just(true))
                .flatMap(b -> {
                    // Runs only after the DisconnectVehicleCommand has ended, whether it succeeded or
                    // failed.
                    this.virtualKeyRepository.evictAll();
                    this.ecuMessageRepository.evictAll();
                    this.ecuCommandRepository.evictAll();
                    this.securityController.reset();
                    // sessionStore has the KaasPreferences type whose SESSION_OPEN flag
                    // GetSelectedVirtualKey checks before it reads a key.
                    this.sessionStore.clear();
                    this.sessionCallbacks.clear();
                    return Single.just(true);
                });
    }

    /**
     * An overload that differs from Callable(Object) only by parameter count and returns this
     * command's fixed name.
     */
    @Override
    protected final String Callable() {
        return "CloseSession";
    }
}
