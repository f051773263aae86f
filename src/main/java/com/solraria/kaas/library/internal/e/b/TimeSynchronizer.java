/*
 * Checks a device's clock state and, when it is not synchronised and the phone is online, asks the
 * device for a seed, exchanges it through the RTC sync repository, and posts the returned ECU
 * message back to the device. synchronise runs this once from a direct GET on "time/st". start
 * instead waits for the first successful "time/st" notification and runs the same chain in the
 * background, held in checkStateNotRunning until stop or the next start disposes it. Both paths go
 * through syncWithRetry, which retries timeouts, parses the state byte and hands it to
 * performSync. That method maps clock state and connectivity to a TimeSyncResult.
 */
package com.solraria.kaas.library.internal.e.b;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import com.solraria.kaas.ble.internal.connection.rabbit.TransferService;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.Notification;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.Request;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.Response;
import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.RtcSyncPrivate;
import com.solraria.kaas.core.repository.RtcSyncRepository;
import com.solraria.kaas.core.repository.exception.NetworkConnectionException;
import com.solraria.kaas.core.repository.net.request.RtcSyncJsonRequest;
import com.solraria.kaas.library.Utils;
import com.solraria.kaas.logging.Plop;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeoutException;

import javax.inject.Inject;

public final class TimeSynchronizer implements TimeSync {

    private final RtcSyncRepository rtcSyncRepository;
    private final Context context;
    /**
     * The background subscription made by start; at most one is kept.
     */
    private Disposable checkStateNotRunning;

    @Inject
    public TimeSynchronizer(Context context, RtcSyncRepository rtcSyncRepository) {
        this.rtcSyncRepository = rtcSyncRepository;
        this.context = context;
    }

    @Override
    public final Single<TimeSyncResult> synchronise(TransferService transferService, VirtualKeyPrivate virtualKeyPrivate) {

        // Only RABBIT and RCK_2 modules are supported; any other type throws at call time rather
        // than through the returned Single.
        switch (virtualKeyPrivate.getSharedDeviceModuleType()) {
            case RABBIT:
            case RCK_2:

                // A non-success response is filtered out, and toSingle then fails with
                // NoSuchElementException; that is not a timeout, so it is neither retried nor
                // turned into NOT_NEEDED.
                return transferService.send(new Request.Builder(TIME_ST_URI).get().build())
                        .filter(response -> response.getErrorCode().isSuccessful())
                        .toSingle()
                        .compose(single -> syncWithRetry(transferService, virtualKeyPrivate, single));
            default:
                throw new UnsupportedOperationException("Operation is not available!!!");
        }
    }

    @Override
    public final void start(TransferService transferService, VirtualKeyPrivate virtualKeyPrivate) {
        // Disposing the earlier watcher keeps repeated starts from stacking subscriptions.
        if (Utils.isNotNull(checkStateNotRunning) && !checkStateNotRunning.isDisposed()) {
            checkStateNotRunning.dispose();
        }

        // Only the first successful notification whose resource matches "time/st" is used, and the
        // subscription then ends, so later notifications need another start; the URI string serves
        // as a regex but has no special characters.
        checkStateNotRunning = transferService.observeResource(new Notification.Builder(TIME_ST_URI.toString()).build())
                .filter(response -> response.getErrorCode().isSuccessful() && response.getResource().matches(TIME_ST_URI.toString()))
                .firstOrError()
                .compose(single -> syncWithRetry(transferService, virtualKeyPrivate, single))
                .toFlowable()
                .subscribe(TimeSynchronizer::ignoreResult, Plop::w);
    }

    /**
     * Builds the RTC sync backend service request from the device time seed
     *
     * @param virtualKeyPrivate virtual key info
     * @param transferResult    response carrying the time seed
     * @return a request to get RTC sync result from the cloud
     */
    private static RtcSyncJsonRequest buildRtcSyncRequest(VirtualKeyPrivate virtualKeyPrivate, Response transferResult) {
        // The seed bytes are Base64-encoded without line breaks and paired with the shared device
        // id for the cloud request.
        return new RtcSyncJsonRequest.Builder(Base64.encodeToString(transferResult.getContent(), Base64.NO_WRAP), virtualKeyPrivate.getSharedDeviceId()).build();
    }

    private static Request buildEcuMessageRequest(RtcSyncPrivate rtcSyncPrivate) {
        Plop.v("Sending ecu message: %d", rtcSyncPrivate.getEcuMessagePrivate().getSerialNumber());
        // The ECU message from the RTC sync result is Base64-decoded and posted to "se/set".
        return new Request.Builder(SET_URI).post(Base64.decode(rtcSyncPrivate.getEcuMessagePrivate().getEncodedMessage(), Base64.DEFAULT)).build();
    }

    @Override
    public final void stop() {
        if (Utils.isNotNull(checkStateNotRunning) && !checkStateNotRunning.isDisposed()) {
            checkStateNotRunning.dispose();
        }
    }

    private SingleSource<TimeSyncResult> syncWithRetry(TransferService transferService, VirtualKeyPrivate virtualKeyPrivate, Single<Response> timeSyncSingle) {
        // A new RetryOnTimeout per call means each sync starts its retry count at 1, allowing four
        // retried timeouts on the status query.
        return timeSyncSingle.retryWhen(new RetryOnTimeout(5))
                .map(response -> parseState(response))
                .doOnSuccess(state -> Plop.d("Time synchronization status is %s", state.name()))
                .flatMap(state -> performSync(transferService, virtualKeyPrivate, state))
                .doOnSuccess(result -> Plop.d("Time synchronization result is %s", result.name()))
                .onErrorResumeNext(throwable -> {
                    // A timeout that outlasts the retries, whether from the status query or the
                    // seed request in performSync, becomes NOT_NEEDED; every other error
                    // propagates to the caller.
                    Plop.e("Time synchronization failed: %s", throwable.getLocalizedMessage());
                    if (throwable instanceof TimeoutException) {
                        return Single.just(TimeSyncResult.NOT_NEEDED);
                    }
                    return Single.error(throwable);
                });
    }

    private static TimeSyncState parseState(Response transferResult) {
        // Only the first content byte is read; content starting with 2 gives NEEDED, and 1 gives
        // ACCEPTABLE.
        return TimeSyncState.fromValue(transferResult.getContent()[0]);
    }

    private static TimeSyncResult toDoneResult(Response transferResult) {
        // Reaching this step after the "se/set" post means DONE; the response itself is not
        // inspected.
        return TimeSyncResult.DONE;
    }

    /**
     * Checks internet connectivity and also verifies time state and launches RTC sync if needed (and internet is active).
     */
    private SingleSource<TimeSyncResult> performSync(TransferService transferService, VirtualKeyPrivate virtualKeyPrivate,
                                                     TimeSyncState state) {
        // A synchronised clock returns at once, without a connectivity check or any further device
        // traffic.
        if (state == TimeSyncState.SYNCHRONISED) {
            return Single.just(TimeSyncResult.NOT_NEEDED);
        }

        final ConnectivityState connectivityState;
        final ConnectivityManager connMgr = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // When Utils.isNull(connMgr) returns true, the phone is treated as offline without
        // reading network info.
        if (!Utils.isNull(connMgr)) {
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            // A network that is still connecting counts as connected.
            connectivityState = networkInfo != null && networkInfo.isConnectedOrConnecting() ? ConnectivityState.CONNECTED : ConnectivityState.NOT_CONNECTED;

        } else {
            connectivityState = ConnectivityState.NOT_CONNECTED;
        }
        Plop.d("[Network connectivity] %s", connectivityState);
        if (connectivityState == ConnectivityState.CONNECTED) {
                // Online path: the seed GET is retried on timeout, a non-success seed response
                // fails through toSingle, then the cloud exchange runs and its ECU message is sent
                // to the device.
                return transferService.send(new Request.Builder(TIME_SEED_URI).get().build())
                        .filter(response -> response.getErrorCode().isSuccessful())
                        .toSingle()
                        .retryWhen(new RetryOnTimeout(5))
                        .map(response -> buildRtcSyncRequest(virtualKeyPrivate, response))
                        .flatMap((Function<RtcSyncJsonRequest, SingleSource<RtcSyncPrivate>>) rtcSyncRepository::getRtcSync)
                        .map(TimeSynchronizer::buildEcuMessageRequest)
                        .flatMap(request -> transferService.send(request))
                        .map(TimeSynchronizer::toDoneResult)
                        .onErrorResumeNext(throwable -> {
                            // Only NetworkConnectionException is mapped here: NEEDED reports a bad
                            // connection, ACCEPTABLE reports NOT_NEEDED, and any other error goes
                            // on to syncWithRetry.
                            if (throwable instanceof NetworkConnectionException) {
                                if (state == TimeSyncState.NEEDED) {
                                    return Single.just(TimeSyncResult.NEEDED_BUT_BAD_INTERNET_CONNECTION);
                                } else {
                                    return Single.just(TimeSyncResult.NOT_NEEDED);
                                }
                            } else {
                                return Single.error(throwable);
                            }
                        });
            } else {
                // Offline, only NEEDED is reported as a problem; ACCEPTABLE becomes NOT_NEEDED.
                if (state == TimeSyncState.NEEDED) {
                    return Single.just(TimeSyncResult.NEEDED_BUT_NO_INTERNET_CONNECTION);
                } else {
                    return Single.just(TimeSyncResult.NOT_NEEDED);
                }
            }
    }

    private static void ignoreResult(TimeSyncResult timeSyncResult) {
        // The result is already logged in syncWithRetry
    }

    /**
     * Two-value result of the ConnectivityManager check in performSync.
     */
    public enum ConnectivityState {
        CONNECTED,
        NOT_CONNECTED
    }
}
