/*
 * Checks that the session is open, then scans for the BLE device named by the current virtual key
 * and reports whether it appeared within a window the caller chooses. Callable(Object) gets the
 * key from virtualKeySource. scanVehicle runs the timed scan and maps its outcome. The elapsed
 * interval of the whole chain is passed to Plop.d once it succeeds.
 */
package com.solraria.kaas.library.d;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.ble.Utils;
import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.library.exception.SessionClosedException;
import com.solraria.kaas.library.external.ScanResult;
import com.solraria.kaas.logging.Plop;

import io.reactivex.Single;
import io.reactivex.SingleSource;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Inject;

import org.joda.time.DateTime;

/**
 * Scans for the current key's vehicle over BLE and reports VISIBLE or NOT_VISIBLE.
 */
public class ScanVehicle extends Command {

    /**
     * It is queried on every call of Callable(Object); a Single error from it reaches the
     * subscriber without any scan being started.
     */
    private final com.solraria.kaas.library.internal.sync virtualKeySource;
    /**
     * SESSION_OPEN is read from it on each call; the session state is never cached in this object.
     */
    private final com.solraria.kaas.library.c.KaasPreferences sessionStore;
    private final KaasBleClient bleClient;

    @Override
    public final Single Callable(Object o) {
        // The cast runs before the session check, so a wrong argument type throws
        // ClassCastException even when the session is closed.
        final Params params = (Params) o;
        // The check runs when Callable is called, not on subscribe, so the chain returned below
        // does not read the session state again.
        if (!sessionStore.getBoolean(com.solraria.kaas.library.c.KaasPreferences.Key.SESSION_OPEN))
            return Single.error(new SessionClosedException("SDK session is closed, call KAAS#openSession() first"));

        // The start time is set on subscribe, so the logged interval also covers the key lookup.
        // The AtomicReference gives the lambdas a final holder.
        final AtomicReference<DateTime> startTime = new AtomicReference<>();
        return virtualKeySource.Callable()
                .flatMap(vkp -> scanVehicle(bleClient, params.timeout, params.timeUnit, vkp))
                .doOnSubscribe(d -> startTime.set(new DateTime()))
                .doOnSuccess(scanResult -> Plop.d("[SPEED] [SCAN VEHICLE] [%s]", Utils.parseToIntervalTime(startTime.get(), new DateTime())));
    }
    // A scan timeout means the vehicle is not visible
    private static SingleSource<ScanResult> scanVehicle(final KaasBleClient bleClient,
                                                        final long timeout,
                                                        final TimeUnit timeUnit,
                                                        final VirtualKeyPrivate vk) {
        // Any result within the window counts as VISIBLE, and its contents are ignored.
        return bleClient.scanKaasDevice(vk.getBluetoothName())
                .timeout(timeout, timeUnit)
                .map(kaasScanResult -> ScanResult.VISIBLE)
                .onErrorResumeNext(t -> {
                    // Only a timeout maps to NOT_VISIBLE. Any other error is passed on unchanged.
                    if (t instanceof TimeoutException)
                        return Single.just(ScanResult.NOT_VISIBLE);
                    return Single.error(t);
                });
    }

    @Inject
    ScanVehicle(com.solraria.kaas.library.b.getState executor,
                     com.solraria.kaas.library.b.reactivex schedulerProvider,
                     com.solraria.kaas.library.c.KaasPreferences sessionStore,
                     KaasBleClient bleClient,
                     com.solraria.kaas.library.internal.sync virtualKeySource) {
        super(executor, schedulerProvider);
        this.virtualKeySource = virtualKeySource;
        this.sessionStore = sessionStore;
        this.bleClient = bleClient;
    }

    @Override
    protected final String Callable() {
        return "ScanVehicle";
    }

    /**
     * Both values go straight to the Rx timeout. For example, 10 with SECONDS gives a 10-second
     * scan window.
     */
    public static final class Params {
        private final long timeout;
        private final TimeUnit timeUnit;

        private Params(long timeout, TimeUnit timeUnit) {
            this.timeout = timeout;
            this.timeUnit = timeUnit;
        }

        public static Params of(long timeout, TimeUnit timeUnit) {
            return new Params(timeout, timeUnit);
        }

        @Override
        public final String toString() {
            return "Params{" +
                    "timeout=" + timeout +
                    ", timeUnit=" + timeUnit +
                    '}';
        }
    }
}
