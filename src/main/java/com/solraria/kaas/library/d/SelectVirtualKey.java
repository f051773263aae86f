/*
 * Selects a virtual key for the open SDK session and returns it converted to the public type. The
 * session flag is checked first, and the requested id comes from the key object or, failing that,
 * from the bare id. A disconnect runs only when a different key was selected before, and its
 * failure is ignored. The key is then looked up, its id is stored as the selection and it is
 * converted. The stored id "0" means no key has been selected yet.
 */
package com.solraria.kaas.library.d;

import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.VirtualKeyRepository;
import com.solraria.kaas.library.exception.SessionClosedException;
import com.solraria.kaas.library.exception.VirtualKeyException;
import com.solraria.kaas.library.external.SelectVirtualKeyRequest;

import io.reactivex.Single;

import javax.inject.Inject;

public class SelectVirtualKey extends Command {
    private final com.solraria.kaas.library.c.KaasPreferences sessionStore;
    private final VirtualKeyRepository virtualKeyRepository;
    private final com.solraria.kaas.library.a.VirtualKeyConverter converter;
    private final DisconnectVehicleCommand sessionRenewer;

    @Override
    protected final Single Callable(Object o) {
        SelectVirtualKeyRequest request = (SelectVirtualKeyRequest) o;
        // The session check comes before id resolution, so a closed session never triggers a
        // disconnect or a repository lookup.
        if (!sessionStore.getBoolean(com.solraria.kaas.library.c.KaasPreferences.Key.SESSION_OPEN))
            return Single.error(new SessionClosedException("SDK session is closed, call KAAS#openSession() first"));

        // The "0" default is the same no-selection marker that sync reads.
        final String savedVkId = sessionStore.getString(com.solraria.kaas.library.c.KaasPreferences.Key.SELECTED_VIRTUAL_KEY_ID, "0");
        String vkId;

        // A key object takes precedence over a bare id; the id is used only when the key fails the
        // isNotNull check.
        if (!com.solraria.kaas.library.Utils.isNotNull(request.getVirtualKey())) {
            if (!com.solraria.kaas.library.Utils.isNotNull(request.getVirtualKeyId())) {
                return Single.error(new IllegalArgumentException("No valid VirtualKey or VirtualKeyId provided"));
            } else {
                vkId = request.getVirtualKeyId();
            }
        } else {
            vkId = request.getVirtualKey().getId();
        }

        // This is an effectively final copy that the later lambdas can capture.
        final String requestedKeyId = vkId;
        return Single.just(vkId)
                .flatMap(vk -> {
                    // Only a switch away from another selected key runs the DisconnectVehicleCommand
                    if (savedVkId.equals("0") || vk.equals(savedVkId)) return Single.just(true);
                    // Any error from the disconnect is replaced with true by onErrorResumeNext, so
                    // the lookup still runs after a failed disconnect.
                    return sessionRenewer.Callable(null);
                })
                .onErrorResumeNext(Single.just(true))
                .flatMap(b -> virtualKeyRepository.getVirtualKey(requestedKeyId))
                .map(list -> {
                    // The selection is written only after this check passes, so a missing key
                    // leaves the previously stored id in place. If the list has several entries,
                    // the first one is used.
                    if (list.isEmpty())
                        throw new VirtualKeyException("The VirtualKey requested does not exists");
                    return (VirtualKeyPrivate) list.get(0);
                })
                .doOnSuccess(vk -> sessionStore.putString(com.solraria.kaas.library.c.KaasPreferences.Key.SELECTED_VIRTUAL_KEY_ID, vk.getId()))
                .map(converter::convert);
    }

    @Inject
    public SelectVirtualKey(com.solraria.kaas.library.b.getState executor,
                            com.solraria.kaas.library.b.reactivex schedulerProvider,
                            com.solraria.kaas.library.c.KaasPreferences sessionStore,
                            com.solraria.kaas.library.a.VirtualKeyConverter converter,
                            VirtualKeyRepository virtualKeyRepository,
                            DisconnectVehicleCommand sessionRenewer) {
        super(executor, schedulerProvider);
        this.sessionStore = sessionStore;
        this.virtualKeyRepository = virtualKeyRepository;
        this.converter = converter;
        this.sessionRenewer = sessionRenewer;
    }

    @Override
    protected final String Callable() {
        return "SelectVirtualKey";
    }
}
