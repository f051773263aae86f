/*
 * Authenticates an RCK2 BLE connection by chaining time synchronisation, sending ECU messages,
 * reloading the virtual key and opening a TLS session over the connection's AuthService. Each
 * step's duration is logged from a start time stamped in an AtomicReference on subscription.
 * Transfer tracking and the time sync service are started when authenticate is called, and revoke
 * stops both. After a successful session, a lasting subscription resends ECU messages whenever new
 * ones are observed until revoke disposes it.
 */
package com.solraria.kaas.library.internal.a;

import com.solraria.kaas.ble.KaasBleConnection;
import com.solraria.kaas.ble.Utils;
import com.solraria.kaas.ble.internal.authentication.AuthenticationController;
import com.solraria.kaas.ble.internal.connection.rabbit.AuthService;
import com.solraria.kaas.ble.internal.connection.rabbit.TransferService;
import com.solraria.kaas.ble.internal.connection.rcktwo.RckTwoBleConnection;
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

import org.joda.time.DateTime;
import org.reactivestreams.Publisher;

public final class RckTwoAuthenticator implements AuthenticationController {

    private final com.solraria.kaas.library.internal.e.EcuMessageSyncer ecuMessages;
    private final com.solraria.kaas.library.internal.e.EcuCommandSender transferTracker;
    private final com.solraria.kaas.library.internal.e.b.TimeSync timeSync;
    private final SecurityController securityController;
    /**
     * Read from KAAS.shared at construction. When null, RckTwoAuthRetry fails instead of prompting
     * the user.
     */
    private final UserAuthenticationController userAuthenticationController;
    private final VirtualKeyRepository virtualKeyRepository;
    private final VirtualKeyPrivate virtualKey;

    /**
     * Set only after a successful authentication. revoke disposes it when present.
     */
    private Disposable ecuSubscription;

    public RckTwoAuthenticator(final com.solraria.kaas.library.internal.e.EcuMessageSyncer ecuMessages,
                            final com.solraria.kaas.library.internal.e.EcuCommandSender transferTracker,
                            final com.solraria.kaas.library.internal.e.b.TimeSync timeSync,
                            final SecurityController securityController,
                            final VirtualKeyRepository virtualKeyRepository,
                            final VirtualKeyPrivate virtualKey) {

        this.ecuMessages = ecuMessages;
        this.transferTracker = transferTracker;
        this.timeSync = timeSync;
        this.securityController = securityController;
        this.userAuthenticationController = KAAS.shared.getUserAuthenticationController();
        this.virtualKeyRepository = virtualKeyRepository;
        this.virtualKey = virtualKey;
    }

    private static SingleSource<AuthenticationState> openTlsSession(AuthService authService, final SecurityController securityController, final UserAuthenticationController userAuthenticationController, final VirtualKeyPrivate virtualKey) throws Exception {
        // Passes false as the third openSession argument and retries through RckTwoAuthRetry. An
        // unsuccessful SessionResult becomes ERROR_UNKNOWN.
        return securityController.openSession(new AuthServiceTlsCommunication(authService), virtualKey, false)
                .retryWhen(new RckTwoAuthRetry(userAuthenticationController))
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

        // Throws ClassCastException for any connection that is not an RckTwoBleConnection.
        final RckTwoBleConnection rckTwoBleConnection = (RckTwoBleConnection) connection;
        final TransferService transferService = rckTwoBleConnection.getTransferService();
        final AuthService authService = rckTwoBleConnection.getAuthService();

        // Transfer tracking
        transferTracker.start(transferService, virtualKey);

        // Called eagerly, before anything is subscribed, like transfer tracking. revoke pairs it
        // with timeSync.stop.
        timeSync.start(transferService, virtualKey);

        // Measuring time
        final AtomicReference<DateTime> timeSyncStartTime = new AtomicReference<>();

        // Unlike transfer tracking and timeSync.start, the steps below run only once the returned
        // Single is subscribed. Time synchronisation always runs here and cannot be skipped.
        return timeSync.synchronise(transferService, virtualKey)
                .doOnSubscribe(disposable -> markTimeSyncStart(timeSyncStartTime, disposable))
                .doOnSuccess(success -> logTimeSync(timeSyncStartTime, success))
                .flatMap(timeSyncState -> onTimeSyncResult(transferService, authService, tlsStartTime, timeSyncState))
                .doOnSuccess(authenticationState -> subscribeEcuMessages(transferService, authenticationState));
    }

    private SingleSource<AuthenticationState> onTimeSyncResult(final TransferService transferService, AuthService authService, final AtomicReference<DateTime> tlsStartTime, final com.solraria.kaas.library.internal.e.b.TimeSyncResult timeSyncState) throws Exception {
        // Only the two states where synchronisation was needed but the internet was missing or
        // poor abort authentication. Any other result continues to the ECU step.
        switch (timeSyncState) {
            case NEEDED_BUT_NO_INTERNET_CONNECTION:
            case NEEDED_BUT_BAD_INTERNET_CONNECTION:
                // A supplier is passed so each subscriber gets its own KaaSBleTimeSyncException.
                return Single.error(KaaSBleTimeSyncException::new);

            default:
                AtomicReference<DateTime> ecuMessagesStartTime = new AtomicReference<>();

                // The TLS session is opened only after the ECU send succeeds. An error from
                // sendEcuMessages fails the whole authentication.
                return ecuMessages.sendEcuMessages(transferService, virtualKey).doOnSubscribe(disposable -> markEcuStart(ecuMessagesStartTime, disposable)).doOnSuccess(success -> logEcuSync(ecuMessagesStartTime, success)).flatMap(success -> openSessionAfterEcuSync(authService, tlsStartTime, success));
        }
    }

    private SingleSource<AuthenticationState> openSessionAfterEcuSync(final AuthService authService, final AtomicReference<DateTime> tlsStartTime, final FlagHolder success) throws Exception {
        // An unsynchronised flag is logged as a warning but does not stop the session from being
        // opened.
        if (!success.getFlag())
            Plop.w("Impossible to synchronize some ecu messages");

        // The virtual key is fetched again from the repository by id, and that fetched key is the
        // one handed to openTlsSession.
        Single<VirtualKeyPrivate> virtualKeyPrivateSingle = virtualKeyRepository.getVirtualKey(virtualKey.getId(), virtualKey.isFlagClientDevicePublicKeyOnline());
        // Stamping on subscription of this combined Single means the logged TLS duration also
        // covers the key lookup and any user-authentication waits during retries.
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

            // Errors from this stream are only logged and terminate it. It is not tied to the
            // returned Single and lives until revoke disposes it.
            ecuSubscription = ecuMessages
                    .observeEcuMessages(virtualKey)
                    .flatMap(clearVKsResult -> fetchEcuMessages(transferService, clearVKsResult))
                    .subscribe(ecuMessagesUpdateResult -> logEcuResult(ecuMessagesUpdateResult), e -> logEcuError(e));
        }
    }

    private Publisher<FlagHolder> fetchEcuMessages(TransferService transferService, List events) throws Exception {
        // An empty list yields a successful FlagHolder without resending, so only real changes
        // reach the transfer service.
        if (!events.isEmpty()) {
            Plop.d("New ecu messages received");
            return ecuMessages.sendEcuMessages(transferService, virtualKey).toFlowable();
        }

        return Flowable.just(new FlagHolder(true));
    }

    private static void logEcuResult(FlagHolder ecuMessagesUpdateResult) throws Exception {
        Plop.d("Ecu messages successfully = %s sent to RCK2 ", ecuMessagesUpdateResult.getFlag());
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
        // Unlike the Rabbit flow, revoke also stops the time sync service. The null check handles
        // revoke before any successful authentication.
        securityController.closeSession();
        transferTracker.stop();
        timeSync.stop();

        if (ecuSubscription != null)
            ecuSubscription.dispose();
    }


}
