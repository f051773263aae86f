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
import com.solraria.kaas.core.repository.entity.ModuleType;
import com.solraria.kaas.library.exception.NoSelectedVirtualKeyException;
import com.solraria.kaas.library.exception.SessionClosedException;
import com.solraria.kaas.library.external.Command;
import com.solraria.kaas.library.external.CommandResult;
import com.solraria.kaas.library.external.ConnectionResult;

import io.reactivex.subscribers.TestSubscriber;

import java.util.concurrent.TimeoutException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommandTest {

    private static final Command LOCK = new Command((byte) 0x01);
    private static final Command UNLOCK = new Command((byte) 0x02);

    @After
    public void reset() throws Exception {
        SimulatedVehicle.removeAll();
        Apps.reset();
    }

    private TestSubscriber<ConnectionResult> connection;

    /** A session, a connected vehicle and a selected key with that actions mask. */
    private SimulatedVehicle connected(String actionsMask) throws Throwable {
        KAAS.shared.init(allowAll());
        Apps.openSession();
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
        final SimulatedVehicle vehicle = connected("2");
        assertEquals(CommandResult.ACTION_NOT_ALLOWED, await(KAAS.shared.sendCommand(UNLOCK).reactivex()));
        assertEquals(CommandResult.COMMAND_NOT_SUPPORTED,
                await(KAAS.shared.sendCommand(new Command((byte) 0x03)).reactivex()));
        assertTrue(vehicle.isLocked());
    }

    @Test
    public void noAnswerFromAVehicleOutOfRangeTimesOut() throws Throwable {
        connected("6").setInRange(false);
        idleUntil(() -> connection.errorCount() > 0, 5000);
        assertTrue(awaitError(KAAS.shared.sendCommand(UNLOCK, 1).reactivex()) instanceof TimeoutException);
    }

    @Test
    public void commandNeedsACommandASessionAndASelectedKey() throws Throwable {
        KAAS.shared.init(allowAll());
        assertThrows(IllegalArgumentException.class, () -> KAAS.shared.sendCommand(null));
        assertTrue(awaitError(KAAS.shared.sendCommand(LOCK).reactivex()) instanceof SessionClosedException);
        Apps.openSession();
        assertTrue(awaitError(KAAS.shared.sendCommand(LOCK).reactivex()) instanceof NoSelectedVirtualKeyException);
    }
}
