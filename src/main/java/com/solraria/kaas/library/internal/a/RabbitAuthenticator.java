/*
 * Authenticates a Rabbit BLE connection as a chain of steps: optional time synchronisation,
 * sending ECU messages, reloading the virtual key from the repository, and opening a TLS session
 * over the connection's AuthService. Each step's duration is logged by stamping an AtomicReference
 * when the step is subscribed and reading it back on success. After a successful session the class
 * keeps a subscription that resends ECU messages whenever new ones are observed. revoke closes the
 * session, stops transfer tracking and disposes that subscription.
 */
package com.solraria.kaas.library.internal.a;

import com.solraria.kaas.ble.KaasBleConnection;
import com.solraria.kaas.ble.Utils;
import com.solraria.kaas.ble.internal.authentication.AuthenticationController;
import com.solraria.kaas.ble.internal.connection.rabbit.AuthService;
import com.solraria.kaas.ble.internal.connection.rabbit.RabbitBleConnection;
import com.solraria.kaas.ble.internal.connection.rabbit.TransferService;
import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.VirtualKeyRepository;
import com.solraria.kaas.core.security.SecurityController;
import com.solraria.kaas.library.KAAS;
import com.solraria.kaas.library.a.FlagHolder;
import com.solraria.kaas.library.exception.ble.KaaSBleTimeSyncException;
import com.solraria.kaas.library.external.UserAuthenticationController;
import com.solraria.kaas.logging.Plop;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Named;

import org.joda.time.DateTime;
import org.reactivestreams.Publisher;

public final class RabbitAuthenticator implements AuthenticationController {

    private final com.solraria.kaas.library.internal.e.EcuMessageSyncer ecuMessages;
    private final com.solraria.kaas.library.internal.e.EcuCommandSender transferTracker;
    private final com.solraria.kaas.library.internal.e.b.TimeSync timeSync;
    private final SecurityController securityController;
    /**
     * Taken from the KAAS.shared instance at construction rather than injected. When it is null,
     * RabbitAuthRetry fails the session instead of prompting the user.
     */
    private final UserAuthenticationController userAuthenticationController;
    private final VirtualKeyRepository virtualKeyRepository;
    private final VirtualKeyPrivate virtualKey;

    /**
     * When true, authenticate bypasses time synchronisation and continues as if the result were
     * SKIPPED.
     */
    private boolean skipTimeSync;

    /**
     * Holds the ECU change subscription made after a successful authentication. It is null until
     * then and is disposed by revoke.
     */
    private Disposable ecuSubscription;

    public RabbitAuthenticator(final com.solraria.kaas.library.internal.e.EcuMessageSyncer ecuMessages,
                               final com.solraria.kaas.library.internal.e.EcuCommandSender transferTracker,
                               @Named("RabbitTimeSynchronisationController") final com.solraria.kaas.library.internal.e.b.TimeSync timeSync,
                               final SecurityController securityController,
                               final VirtualKeyRepository virtualKeyRepository,
                               final VirtualKeyPrivate virtualKey,
                               final boolean skipTimeSync) {

        this.ecuMessages = ecuMessages;
        this.transferTracker = transferTracker;
        this.timeSync = timeSync;
        this.securityController = securityController;
        this.userAuthenticationController = KAAS.shared.getUserAuthenticationController();
        this.virtualKeyRepository = virtualKeyRepository;
        this.virtualKey = virtualKey;
        this.skipTimeSync = skipTimeSync;
    }

    /**
     * Opens the session through the TLS channel built from the connection's AuthService, with
     * failures handled by RabbitAuthRetry, which can re-open it after the user authenticates. The
     * final result is reduced to SUCCESSFUL, or ERROR_UNKNOWN for any unsuccessful SessionResult.
     */
    private static SingleSource<AuthenticationState> openTlsSession(AuthService authService, final SecurityController securityController, final UserAuthenticationController userAuthenticationController, final VirtualKeyPrivate virtualKey) throws Exception {
        return securityController.openSession(new AuthServiceTlsCommunication(authService), virtualKey, true)
                .retryWhen(new RabbitAuthRetry(userAuthenticationController))
                .map(sessionResult -> toAuthenticationState(sessionResult));
    }

    private static AuthenticationState toAuthenticationState(SecurityController.SessionResult sessionResult) throws Exception {
        if (sessionResult.isSuccessful())
            return AuthenticationState.SUCCESSFUL;
        return AuthenticationState.ERROR_UNKNOWN;
    }

    @Override
    public final Single<AuthenticationState> authenticate(final KaasBleConnection connection) {
        // Measuring time

        final AtomicReference<DateTime> tlsStartTime = new AtomicReference<>();

        // The cast throws ClassCastException for any other connection type, so this controller
        // only works with RabbitBleConnection.
        final RabbitBleConnection rabbitBleConnection = (RabbitBleConnection) connection;
        final TransferService transferService = rabbitBleConnection.getTransferService();
        final AuthService authService = rabbitBleConnection.getAuthService();

        // Transfer tracking
        transferTracker.start(transferService, virtualKey);

        // Measuring time
        final AtomicReference<DateTime> timeSyncStartTime = new AtomicReference<>();

        // Synchronizing time
        Single<com.solraria.kaas.library.internal.e.b.TimeSyncResult> timeSyncSingle;
        // Skipping still emits a value, so the rest of the chain runs unchanged. The logged
        // duration is a fixed zero.
        if (skipTimeSync) {
            Plop.d("[SPEED] [TIME SYNC] [00:00:00.000]");
            timeSyncSingle = Single.just(com.solraria.kaas.library.internal.e.b.TimeSyncResult.SKIPPED);

        } else {
            // The start time is stamped on subscription, so the logged duration covers only the
            // synchronisation itself.
            timeSyncSingle = timeSync.synchronise(transferService, virtualKey)
                    .doOnSubscribe(disposable -> markTimeSyncStart(timeSyncStartTime, disposable))
                    .doOnSuccess(success -> logTimeSync(timeSyncStartTime, success));
        }

        // Nothing below runs until the returned Single is subscribed, whereas transfer tracking
        // has already started by the time authenticate returns.
        return timeSyncSingle
                .flatMap(timeSyncState -> onTimeSyncResult(transferService, authService, tlsStartTime, timeSyncState))
                .doOnSuccess(authenticationState -> subscribeEcuMessages(transferService, authenticationState));
    }

    private SingleSource<AuthenticationState> onTimeSyncResult(final TransferService transferService, AuthService authService, final AtomicReference<DateTime> tlsStartTime, final com.solraria.kaas.library.internal.e.b.TimeSyncResult timeSyncState) throws Exception {
        // Only the two states where synchronisation was needed but the internet was missing or
        // poor abort authentication. Every other result, including SKIPPED, continues to the ECU
        // step.
        switch (timeSyncState) {
            case NEEDED_BUT_NO_INTERNET_CONNECTION:
            case NEEDED_BUT_BAD_INTERNET_CONNECTION:
                // Passing a supplier creates a fresh KaaSBleTimeSyncException for each subscriber.
                return Single.error(KaaSBleTimeSyncException::new);

            default:
                AtomicReference<DateTime> ecuMessagesStartTime = new AtomicReference<>();

                // ECU messages are sent before the TLS session is opened, and the session step
                // starts only after this send succeeds. An error from sendEcuMessages ends
                // authentication.
                return ecuMessages.sendEcuMessages(transferService, virtualKey).doOnSubscribe(disposable -> markEcuStart(ecuMessagesStartTime, disposable)).doOnSuccess(success -> logEcuSync(ecuMessagesStartTime, success)).flatMap(success -> openSessionAfterEcuSync(authService, tlsStartTime, success));
        }
    }

    private SingleSource<AuthenticationState> openSessionAfterEcuSync(final AuthService authService, final AtomicReference<DateTime> tlsStartTime, final FlagHolder success) throws Exception {
        // A false flag means some messages could not be synchronised. It is only logged, and the
        // session is still opened.
        if (!success.getFlag())
            Plop.w("Impossible to synchronize some ecu messages");

        // The virtual key is fetched again by id. The fetched copy, not the constructor's key, is
        // used to open the session.
        Single<VirtualKeyPrivate> virtualKeyPrivateSingle = virtualKeyRepository.getVirtualKey(virtualKey.getId(), virtualKey.isFlagClientDevicePublicKeyOnline());
        // The start is stamped when this combined Single is subscribed, so the logged TLS duration
        // includes the key lookup and any time spent waiting for user authentication during
        // retries.
        return virtualKeyPrivateSingle.flatMap((Function<VirtualKeyPrivate, SingleSource<AuthenticationState>>) vk -> openTlsSession(authService, securityController, userAuthenticationController, vk))
                .doOnSubscribe(disposable -> markTlsStart(tlsStartTime, disposable))
                .doOnSuccess(authenticationState -> logTlsSession(tlsStartTime, authenticationState));
    }

    private static void markTlsStart(AtomicReference<DateTime> tlsStartTime, Disposable disposable) throws Exception {
        tlsStartTime.set(new DateTime());
    }

    private static void logTlsSession(AtomicReference<DateTime> tlsStartTime, AuthenticationState authenticationState) throws Exception {
        Plop.d("[SPEED] [TLS SESSION] [%s]", Utils.parseToIntervalTime(tlsStartTime.get(), new DateTime()));
    }

    private void subscribeEcuMessages(final TransferService transferService, final AuthenticationState authenticationState) throws Exception {
        // After a successful authentication we also synchronize and would like to detect changes in the ecu messages
        if (authenticationState.isSuccessful()) {

            // This subscription runs independently of the returned Single. Its errors are only
            // logged and end it, and it otherwise lives until revoke disposes it.
            ecuSubscription = ecuMessages
                .observeEcuMessages(virtualKey)
                .flatMap(clearVKsResult -> fetchEcuMessages(transferService, clearVKsResult))
                .subscribe(ecuMessagesUpdateResult -> logEcuResult(ecuMessagesUpdateResult), e -> logEcuError(e));
        }
    }

    private Publisher<FlagHolder> fetchEcuMessages(TransferService transferService, List events) throws Exception {
        // An empty change list emits a successful FlagHolder without sending anything, so only
        // non-empty lists trigger a resend.
        if (!events.isEmpty()) {
            Plop.d("New Ecu messages received");
            return ecuMessages.sendEcuMessages(transferService, virtualKey).toFlowable();
        }

        return Flowable.just(new FlagHolder(true));
    }

    private static void logEcuResult(FlagHolder ecuMessagesUpdateResult) throws Exception {
        Plop.d("Ecu messages successfully = %s sent to ACCM/ACCM+", ecuMessagesUpdateResult.getFlag());
    }

    private static void logEcuError(Throwable e) throws Exception {
        Plop.e(e, "An unexpected error occurred while ecu messages were retrieved");
    }

    private static void markTimeSyncStart(AtomicReference<DateTime> timeSyncStartTime, Disposable disposable) throws Exception {
        timeSyncStartTime.set(new DateTime());
    }

    private static void logTimeSync(AtomicReference<DateTime> timeSyncStartTime, com.solraria.kaas.library.internal.e.b.TimeSyncResult success) throws Exception {
        Plop.d("[SPEED] [TIME SYNC] [%s]", Utils.parseToIntervalTime(timeSyncStartTime.get(), new DateTime()));
    }

    private static void markEcuStart(AtomicReference<DateTime> ecuMessagesStartTime, Disposable disposable) throws Exception {
        ecuMessagesStartTime.set(new DateTime());
    }

    private static void logEcuSync(AtomicReference<DateTime> ecuMessagesStartTime, FlagHolder success) throws Exception {
        Plop.d("[SPEED] [ECU MSG SYNC] [%s]", Utils.parseToIntervalTime(ecuMessagesStartTime.get(), new DateTime()));
    }

    @Override
    public final void revoke() {
        // The null check covers revoke being called before any successful authentication.
        securityController.closeSession();
        transferTracker.stop();

        if (ecuSubscription != null)
            ecuSubscription.dispose();
    }
}
