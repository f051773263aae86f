/*
 * Robolectric tests of the SDK's Bluetooth side against SimulatedVehicle: adapter state events,
 * scanning, connecting and disconnecting for RABBIT and RCK_2 module types, an unanswered
 * user-authentication prompt, out-of-range and revoked keys, and the errors every vehicle call
 * gives without a session or a selected key. Most tests call start, which installs a logger
 * collecting messages into log so time synchronization can be checked by its log line, opens a
 * session and prepares a vehicle with a selected key. After each test the simulated vehicles are
 * removed and Apps.reset clears the SDK, clock and backend.
 */
package com.solraria.kaas.library;

import static com.solraria.kaas.library.Apps.allowAll;
import static com.solraria.kaas.library.Apps.app;
import static com.solraria.kaas.library.Apps.await;
import static com.solraria.kaas.library.Apps.awaitError;
import static com.solraria.kaas.library.Apps.connect;
import static com.solraria.kaas.library.Apps.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.solraria.kaas.ble.SimulatedVehicle;
import com.solraria.kaas.core.repository.entity.ModuleType;
import com.solraria.kaas.library.exception.NoSelectedVirtualKeyException;
import com.solraria.kaas.library.exception.SessionClosedException;
import com.solraria.kaas.library.exception.ble.KaaSBleAuthenticationException;
import com.solraria.kaas.library.exception.ble.KaaSBleDisconnectedException;
import com.solraria.kaas.library.exception.ble.KaaSBleScanDeviceNotFoundException;
import com.solraria.kaas.library.external.BleConnectionState;
import com.solraria.kaas.library.external.BluetoothState;
import com.solraria.kaas.library.external.ConnectionResult;
import com.solraria.kaas.library.external.RevokeVirtualKeyRequest;
import com.solraria.kaas.library.external.ScanResult;
import com.solraria.kaas.logging.Plop;

import io.reactivex.schedulers.TestScheduler;
import io.reactivex.subscribers.TestSubscriber;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowKeyguardManager;

@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {

    /**
     * A CopyOnWriteArrayList because the logger may be called from SDK threads while the test
     * thread reads the list.
     */
    private final List<String> log = new CopyOnWriteArrayList<>();

    @After
    public void reset() throws Exception {
        SimulatedVehicle.removeAll();
        Apps.reset();
    }

    /** Init with a logger, open a session; with a vehicle type, a vehicle and a selected key for it. */
    private SimulatedVehicle start(ModuleType type) throws Throwable {
        // The logger is part of the config given to init, so messages from the session, key and
        // connect steps are all captured.
        KAAS.shared.init(allowAll().setLogger(new Plop.Tree() {
            @Override
            protected void log(int priority, String tag, String message, Throwable t) {
                log.add(message);
            }
        }));
        Apps.openSession();
        // A null type stops after the session for tests that need no vehicle; every vehicle here
        // gets the actions mask "6".
        return type == null ? null : Apps.vehicleWithSelectedKey(type, "6");
    }

    @Test
    public void bluetoothStateFollowsTheAdapter() throws Throwable {
        start(null);
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        final TestSubscriber<BluetoothState> states = KAAS.shared.bluetoothStateChanged().reactivex().test();
        // The loop runs with on=1 then on=0 and seen = 2 - on gives 1 then 2: it waits for the
        // initial BLUETOOTH_NOT_ENABLED, turns the adapter on, waits for READY, turns it off,
        // giving three values; waiting before each change keeps their order fixed.
        for (int on = 1; on >= 0; on--) {
            final int seen = 2 - on;
            idleUntil(() -> states.valueCount() == seen, 5000);
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on == 1);
            // The test sends the state-change broadcast itself after each adapter change.
            app().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
        }
        idleUntil(() -> states.valueCount() == 3, 5000);
        states.assertValues(BluetoothState.BLUETOOTH_NOT_ENABLED, BluetoothState.READY, BluetoothState.BLUETOOTH_NOT_ENABLED);
    }

    @Test
    public void rabbitScanConnectDisconnect() throws Throwable {
        start(ModuleType.RABBIT);
        assertEquals(ScanResult.VISIBLE, await(KAAS.shared.scan(5).reactivex()));
        // Subscribed before connect so the initial DISCONNECTED state and every transition are
        // recorded.
        final TestSubscriber<BleConnectionState> states = KAAS.shared.connectionStateChanged().reactivex().test();

        final TestSubscriber<ConnectionResult> connection = connect(KAAS.shared.connect().reactivex());
        // The log line is the only evidence of time synchronization checked here; the whole log is
        // the failure message.
        assertTrue(log.toString(), log.contains("Time synchronization result is DONE"));
        assertTrue(await(KAAS.shared.isConnected().reactivex()));

        // disconnect answers true, and the still-held connect subscription then ends in
        // KaaSBleDisconnectedException; the wait needs both that error and the final DISCONNECTED
        // state because they arrive separately.
        assertTrue(await(KAAS.shared.disconnect().reactivex()));
        idleUntil(() -> connection.errorCount() > 0 && states.values().contains(BleConnectionState.DISCONNECTED), 5000);
        connection.assertError(KaaSBleDisconnectedException.class);
        assertFalse(await(KAAS.shared.isConnected().reactivex()));
        // Exactly five states with no repeats: the initial one, then the connect and disconnect
        // transitions.
        assertEquals(Arrays.asList(BleConnectionState.DISCONNECTED, BleConnectionState.CONNECTING,
                BleConnectionState.CONNECTED, BleConnectionState.DISCONNECTING, BleConnectionState.DISCONNECTED),
                states.values());
    }

    @Test
    public void connectWithFlagSkipsTimeSyncAndRckTwoConnects() throws Throwable {
        start(ModuleType.RABBIT);
        // With the second argument true, the RABBIT connect leaves no time-synchronization line in
        // the log.
        connect(KAAS.shared.connect(10, true).reactivex());
        assertFalse(log.toString(), log.contains("Time synchronization result is DONE"));
        assertTrue(await(KAAS.shared.isConnected().reactivex()));
        // Clears the SDK before start re-inits it for RCK_2; log keeps the RABBIT lines, but since
        // that run logged no DONE line, the next check only passes on the RCK_2 sync.
        KAAS.shared.clear();

        start(ModuleType.RCK_2);
        connect(KAAS.shared.connect().reactivex());
        assertTrue(log.toString(), log.contains("Time synchronization result is DONE"));
        assertTrue(await(KAAS.shared.isConnected().reactivex()));
    }

    @Test
    public void unansweredPromptEndsTheConnectionAfterTwoMinutes() throws Throwable {
        final ShadowKeyguardManager keyguard = Apps.keyguard();
        // The device reports a secure lock screen for the whole test; the locked state is toggled
        // per vehicle below.
        keyguard.setIsDeviceSecure(true);
        final Apps.SilentUser user = new Apps.SilentUser();
        KAAS.shared.init(allowAll().userAuthenticationController(user));
        // A session whose key pair needs the user, so opening the link to a car asks for them.
        Apps.openSession(true);
        // Installed after the session is open, so only timers created from here on, including the
        // two-minute prompt timer, run on virtual time.
        final TestScheduler clock = Apps.useClock();

        for (ModuleType type : new ModuleType[] {ModuleType.RABBIT, ModuleType.RCK_2}) {
            // Unlocked while the key is created and selected, locked again before connect, so the
            // prompt counted below comes from the connect.
            keyguard.setIsDeviceLocked(false);
            Apps.vehicleWithSelectedKey(type, "6", true);
            keyguard.setIsDeviceLocked(true);
            // Prompt and cancel counts carry over from the first vehicle type, so the baseline is
            // read on each pass.
            final int prompts = user.prompts.get();
            final TestSubscriber<ConnectionResult> connection = KAAS.shared.connect(300).reactivex().test();
            // The prompt is counted once the SDK subscribes to the answer, when its timer already
            // runs; two virtual minutes then end the connect with an error, and cancels must equal
            // the baseline plus one, for example 1 on RABBIT and 2 on RCK_2 if no earlier prompt
            // came.
            idleUntil(() -> user.prompts.get() > prompts, 20000);
            clock.advanceTimeBy(2, TimeUnit.MINUTES);
            idleUntil(() -> connection.errorCount() > 0, 20000);
            assertEquals(type.toString(), prompts + 1, user.cancels.get());
        }
    }

    @Test
    public void vehicleOutOfRangeIsNotFound() throws Throwable {
        // The vehicle leaves range after the key is selected, so the scan reports NOT_VISIBLE and
        // the connect fails with device-not-found.
        start(ModuleType.RABBIT).setInRange(false);
        assertEquals(ScanResult.NOT_VISIBLE, await(KAAS.shared.scan(1).reactivex()));
        // firstOrError turns the connect Flowable into a Single that awaitError can wait on.
        assertTrue(awaitError(KAAS.shared.connect(1).reactivex().firstOrError())
                instanceof KaaSBleScanDeviceNotFoundException);
    }

    @Test
    public void revokedKeyIsRefusedByTheVehicle() throws Throwable {
        start(ModuleType.RABBIT);
        // Connects once while the key is valid, showing the vehicle accepts it, then disconnects
        // before the revoke.
        connect(KAAS.shared.connect(10).reactivex());
        await(KAAS.shared.disconnect().reactivex());
        final String id = await(KAAS.shared.getSelectedVirtualKey().reactivex()).getId();
        await(KAAS.shared.revokeVirtualKey(new RevokeVirtualKeyRequest(id)).reactivex());

        // After the revoke the connect fails with an authentication error from the vehicle link,
        // and no link remains.
        assertTrue(awaitError(KAAS.shared.connect(10).reactivex().firstOrError())
                instanceof KaaSBleAuthenticationException);
        assertFalse(await(KAAS.shared.isConnected().reactivex()));
    }

    @Test
    public void keysSyncDisconnectsWhenTheSelectedKeyIsGone() throws Throwable {
        start(ModuleType.RABBIT);
        final TestSubscriber<ConnectionResult> link = connect(KAAS.shared.connect(10).reactivex());
        final String id = await(KAAS.shared.getSelectedVirtualKey().reactivex()).getId();
        // Revoking while connected leaves the link up; only the following key sync, with
        // getVirtualKeys coming back empty, makes the SDK drop the link and the held connect
        // subscription fail.
        await(KAAS.shared.revokeVirtualKey(new RevokeVirtualKeyRequest(id)).reactivex());
        assertTrue(await(KAAS.shared.isConnected().reactivex()));

        assertTrue(await(KAAS.shared.getVirtualKeys().reactivex().firstOrError()).isEmpty());
        idleUntil(() -> link.errorCount() > 0, 20000);
        link.assertError(KaaSBleDisconnectedException.class);
    }

    @Test
    public void jobsNeedASessionAndASelectedKey() throws Throwable {
        KAAS.shared.init(allowAll());
        // Even the adapter-state stream needs an open session.
        assertTrue(awaitError(KAAS.shared.bluetoothStateChanged().reactivex().firstOrError())
                instanceof SessionClosedException);
        // Before openSession every vehicle call fails with SessionClosedException; after it, with
        // no key selected, with NoSelectedVirtualKeyException.
        assertVehicleJobsFail(SessionClosedException.class);
        Apps.openSession();
        assertVehicleJobsFail(NoSelectedVirtualKeyException.class);
    }

    private static void assertVehicleJobsFail(Class<? extends Throwable> expected) {
        // All five calls are awaited before any assertion; each error's text is its failure
        // message.
        for (Throwable error : Arrays.asList(awaitError(KAAS.shared.scan(1).reactivex()),
                awaitError(KAAS.shared.connect().reactivex().firstOrError()),
                awaitError(KAAS.shared.connectionStateChanged().reactivex().firstOrError()),
                awaitError(KAAS.shared.isConnected().reactivex()),
                awaitError(KAAS.shared.disconnect().reactivex()))) {
            assertTrue(String.valueOf(error), expected.isInstance(error));
        }
    }
}
