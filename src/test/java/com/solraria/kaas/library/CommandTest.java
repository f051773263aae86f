/*
 * Robolectric tests of sendCommand against a connected SimulatedVehicle: lock and unlock taking
 * effect, refused and unknown commands, timeout and cancellation when the vehicle leaves range,
 * upload of command records to KeyBackend after a failed attempt, and argument, session and key
 * checks. The connected helpers run the app flow and keep the connect subscriber in the connection
 * field so a test can watch the link drop. After each test the vehicles are removed and Apps.reset
 * clears the SDK, clock and backend.
 */
package com.solraria.kaas.library;

import static com.solraria.kaas.library.Apps.allowAll;
import static com.solraria.kaas.library.Apps.await;
import static com.solraria.kaas.library.Apps.awaitError;
import static com.solraria.kaas.library.Apps.connect;
import static com.solraria.kaas.library.Apps.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.solraria.kaas.ble.SimulatedVehicle;
import com.solraria.kaas.core.KeyBackend;
import com.solraria.kaas.core.repository.entity.ModuleType;
import com.solraria.kaas.core.repository.exception.NetworkConnectionException;
import com.solraria.kaas.library.exception.NoSelectedVirtualKeyException;
import com.solraria.kaas.library.exception.SessionClosedException;
import com.solraria.kaas.library.external.Command;
import com.solraria.kaas.library.external.CommandResult;
import com.solraria.kaas.library.external.ConnectionResult;
import com.solraria.kaas.logging.Plop;

import io.reactivex.Single;
import io.reactivex.schedulers.TestScheduler;
import io.reactivex.subscribers.TestSubscriber;

import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommandTest {

    /**
     * One-byte commands; the first test shows the vehicle executing these two as lock and unlock,
     * and byte 0x03 below is answered COMMAND_NOT_SUPPORTED.
     */
    private static final Command LOCK = new Command((byte) 0x01);
    private static final Command UNLOCK = new Command((byte) 0x02);

    @After
    public void reset() throws Exception {
        SimulatedVehicle.removeAll();
        Apps.reset();
    }

    /**
     * Subscriber of the last connect; kept subscribed so the link stays open and its loss can be
     * awaited.
     */
    private TestSubscriber<ConnectionResult> connection;

    /** A session, a connected vehicle and a selected key with that actions mask. */
    private SimulatedVehicle connected(String actionsMask) throws Throwable {
        return connected(allowAll(), actionsMask);
    }

    private SimulatedVehicle connected(KAAS.Config config, String actionsMask) throws Throwable {
        KAAS.shared.init(config);
        Apps.openSession();
        // Always RABBIT here, so the shared device is device-RABBIT, which the upload test counts.
        final SimulatedVehicle vehicle = Apps.vehicleWithSelectedKey(ModuleType.RABBIT, actionsMask);
        connection = connect(KAAS.shared.connect().reactivex());
        return vehicle;
    }

    @Test
    public void unlockAndLockAreExecutedByTheVehicle() throws Throwable {
        final SimulatedVehicle vehicle = connected("6");
        assertEquals(CommandResult.SUCCESSFUL, await(KAAS.shared.sendCommand(UNLOCK).reactivex()));
        assertFalse(vehicle.isLocked());
        assertEquals(CommandResult.SUCCESSFUL, await(KAAS.shared.sendCommand(LOCK).reactivex()));
        assertTrue(vehicle.isLocked());
    }

    @Test
    public void refusedCommandsAnswerTheirResultCode() throws Throwable {
        // With mask "2" the vehicle answers ACTION_NOT_ALLOWED to UNLOCK and COMMAND_NOT_SUPPORTED
        // to byte 0x03, and neither changes it, so it stays locked.
        final SimulatedVehicle vehicle = connected("2");
        assertEquals(CommandResult.ACTION_NOT_ALLOWED, await(KAAS.shared.sendCommand(UNLOCK).reactivex()));
        assertEquals(CommandResult.COMMAND_NOT_SUPPORTED,
                await(KAAS.shared.sendCommand(new Command((byte) 0x03)).reactivex()));
        assertTrue(vehicle.isLocked());
    }

    @Test
    public void noAnswerFromAVehicleOutOfRangeTimesOut() throws Throwable {
        // Once out of range the held connect subscription errors, and a command sent afterwards
        // with argument 1 ends in TimeoutException.
        connected("6").setInRange(false);
        idleUntil(() -> connection.errorCount() > 0, 5000);
        assertTrue(awaitError(KAAS.shared.sendCommand(UNLOCK, 1).reactivex()) instanceof TimeoutException);

        // A caller blocked in sync() returns once another thread cancels the call.
        final Callable<CommandResult, Single<CommandResult>> pending = KAAS.shared.sendCommand(UNLOCK, 60);
        // The FutureTask runs sync on another thread and returns its throwable as a value, so the
        // test thread can wait with a 5-second limit.
        final FutureTask<Throwable> blocked = new FutureTask<>(() -> {
            try {
                pending.sync();
                return null;
            } catch (Throwable t) {
                return t;
            }
        });
        new Thread(blocked).start();
        // Cancels only once the call is RUNNING, so a caller already blocked in sync is what gets
        // interrupted.
        idleUntil(() -> pending.getState() == Callable.State.RUNNING, 5000);
        pending.cancel();
        assertTrue(blocked.get(5, TimeUnit.SECONDS) instanceof CancellationException);
    }

    @Test
    public void commandRecordsReachTheBackendAfterAFailedUpload() throws Throwable {
        final List<Throwable> logged = new CopyOnWriteArrayList<>();
        final TestScheduler clock = Apps.useClock();
        connected(allowAll().setLogger(new Plop.Tree() {
            @Override
            protected void log(int priority, String tag, String message, Throwable t) {
                // Only each log call's Throwable is kept; messages are dropped.
                logged.add(t);
            }
        }), "6");

        // The vehicle's record of each command is uploaded in the next ten-second batch.
        KAAS.shared.changeUrl("https://other.example/");
        // With the base URL pointing elsewhere, this record's upload fails and is logged as
        // NetworkConnectionException.
        await(KAAS.shared.sendCommand(UNLOCK).reactivex());
        // nextBatch always returns true, so every wait pass moves virtual time ten seconds before
        // checking the log.
        idleUntil(() -> nextBatch(clock) && logged.stream().anyMatch(t -> t instanceof NetworkConnectionException), 5000);
        // After the address is restored and a second command is sent, the wait ends when the
        // backend holds exactly one command record for device-RABBIT.
        KAAS.shared.changeUrl(KeyBackend.ADDRESS);
        await(KAAS.shared.sendCommand(LOCK).reactivex());
        idleUntil(() -> nextBatch(clock) && KeyBackend.INSTANCE.ecuCommandCount("device-RABBIT") == 1, 5000);
    }

    /**
     * Advances ten virtual seconds and returns true so it can sit inside an && condition of
     * idleUntil; each pass adds ten more, so three passes move the clock 30 seconds.
     */
    private static boolean nextBatch(TestScheduler clock) {
        clock.advanceTimeBy(10, TimeUnit.SECONDS);
        return true;
    }

    @Test
    public void commandNeedsACommandASessionAndASelectedKey() throws Throwable {
        KAAS.shared.init(allowAll());
        // A null command is rejected at call time with IllegalArgumentException, before any Single
        // exists; the session and key failures arrive through the Single.
        assertThrows(IllegalArgumentException.class, () -> KAAS.shared.sendCommand(null));
        assertTrue(awaitError(KAAS.shared.sendCommand(LOCK).reactivex()) instanceof SessionClosedException);
        Apps.openSession();
        assertTrue(awaitError(KAAS.shared.sendCommand(LOCK).reactivex()) instanceof NoSelectedVirtualKeyException);
    }
}
