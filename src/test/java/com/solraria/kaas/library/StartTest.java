/*
 * Robolectric tests of SDK start-up and of the call handle that KAAS.shared's APIs return. They
 * cover init's once-only rule and clear, and the device check that refuses an emulator unless
 * allowRunOnSimulator is set. They also cover null-argument and not-initialized guards on every
 * public call, logger wiring through a Plop.Tree, and changeUrl. Finally they exercise the
 * Callable handle's sync, async, reactivex and cancel paths with their PENDING, RUNNING and
 * COMPLETED states. Every test starts without init and ends with Apps.reset.
 */
package com.solraria.kaas.library;

import static com.solraria.kaas.library.Apps.allowAll;
import static com.solraria.kaas.library.Apps.app;
import static com.solraria.kaas.library.Apps.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.solraria.kaas.core.KeyBackend;
import com.solraria.kaas.core.repository.exception.NetworkConnectionException;
import com.solraria.kaas.library.exception.AlreadyInitializedException;
import com.solraria.kaas.library.exception.NotInitializedException;
import com.solraria.kaas.library.external.UserAuthenticationController;
import com.solraria.kaas.library.external.VirtualKey;
import com.solraria.kaas.library.push.NoPushController;
import com.solraria.kaas.logging.Plop;

import io.reactivex.Flowable;
import io.reactivex.subscribers.TestSubscriber;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * This controller's prompts succeed at once with true, and its cancel does nothing. It is kept
     * as one static instance so that assertSame can prove init stores this very object.
     */
    private static final UserAuthenticationController UNLOCKER = new UserAuthenticationController() {
        @Override
        public Flowable<Boolean> requestUserAuthentication() {
            return Flowable.just(true);
        }

        @Override
        public Flowable<Boolean> requestSecureLockScreen() {
            return Flowable.just(true);
        }

        @Override
        public void requestCancelAuthentication() {
        }
    };

    @After
    public void reset() throws Exception {
        Apps.reset();
    }

    @Test
    public void initOnceUntilClear() throws Exception {
        KAAS.shared.init(allowAll());
        assertFalse(KAAS.shared.isSessionOpened());
        assertNotNull(KAAS.shared.getKaasBleClient());
        // A second init without clear throws AlreadyInitializedException; only after clear does
        // the following init succeed.
        assertThrows(AlreadyInitializedException.class, () -> KAAS.shared.init(allowAll()));

        KAAS.shared.clear();
        KAAS.shared.init(allowAll());
        assertFalse(KAAS.shared.isSessionOpened());
    }

    @Test
    public void unsafeDeviceIsRefusedUnlessAllowed() throws Exception {
        // Robolectric reports an emulator; init(Application) runs every check.
        IllegalStateException refused = assertThrows(IllegalStateException.class, () -> KAAS.shared.init(app()));
        // The failed init still counts as one: queries then throw NotInitializedException, yet
        // another init throws AlreadyInitializedException, so clear is required before trying
        // again.
        assertEquals("KAAS SDK is not running on a safe device!", refused.getMessage());
        assertThrows(NotInitializedException.class, () -> KAAS.shared.isSessionOpened());
        assertThrows(AlreadyInitializedException.class, () -> KAAS.shared.init(app()));

        KAAS.shared.clear();
        // A Config built from the same Application passes once allowRunOnSimulator is set.
        KAAS.shared.init(new KAAS.Config(app()).allowRunOnSimulator());
        assertFalse(KAAS.shared.isSessionOpened());
    }

    @Test
    public void nullArgumentsAreRejected() {
        // Each null is refused with IllegalArgumentException at the call itself. This holds for
        // the Config constructor and its chained setters, with no init involved.
        assertThrows(IllegalArgumentException.class, () -> KAAS.shared.init((KAAS.Config) null));
        assertThrows(IllegalArgumentException.class, () -> new KAAS.Config(null));
        assertThrows(IllegalArgumentException.class, () -> allowAll().setLogger(null));
        assertThrows(IllegalArgumentException.class, () -> allowAll().userAuthenticationController(null));
        assertThrows(IllegalArgumentException.class, () -> allowAll().enablePushNotification(null));
    }

    @Test
    public void everyApiNeedsInit() {
        // Every public entry point must throw NotInitializedException before init, even when given
        // null or dummy arguments. The init check therefore runs before argument checks;
        // openSession(null) would otherwise throw the IllegalArgumentException that SessionTest
        // expects after init.
        final ThrowingRunnable[] calls = {
                () -> KAAS.shared.isSessionOpened(),
                () -> KAAS.shared.getSessionRequestToken(),
                () -> KAAS.shared.createSessionRequestToken(),
                () -> KAAS.shared.openSession(null),
                () -> KAAS.shared.closeSession(),
                () -> KAAS.shared.getVirtualKeys(),
                () -> KAAS.shared.createVirtualKey(null),
                () -> KAAS.shared.updateVirtualKey(null),
                () -> KAAS.shared.revokeVirtualKey(null),
                () -> KAAS.shared.selectVirtualKey(null),
                () -> KAAS.shared.getSelectedVirtualKey(),
                () -> KAAS.shared.bluetoothStateChanged(),
                () -> KAAS.shared.scan(1),
                () -> KAAS.shared.connect(),
                () -> KAAS.shared.connect(1),
                () -> KAAS.shared.connect(1, true),
                () -> KAAS.shared.connectionStateChanged(),
                () -> KAAS.shared.isConnected(),
                () -> KAAS.shared.disconnect(),
                () -> KAAS.shared.sendCommand(null),
                () -> KAAS.shared.sendCommand(null, 1),
                () -> KAAS.shared.readRawVehicleData(null),
                () -> KAAS.shared.getVehicleData(),
                () -> KAAS.shared.discoverVehicleData(),
                () -> KAAS.shared.vehicleDataChanged(null),
                () -> KAAS.shared.getUserAuthenticationController(),
                () -> KAAS.shared.getKaasBleClient(),
                () -> KAAS.shared.onTokenRefresh("token"),
                () -> KAAS.shared.onNotificationReceive(null),
        };
        // assertThrows stops the loop at the first call that does not throw, so a failure points
        // at that one lambda.
        for (ThrowingRunnable call : calls) {
            assertThrows(NotInitializedException.class, call);
        }
    }

    @Test
    public void loggerTreeReceivesFormattedLines() throws Throwable {
        // The list is copy-on-write because log calls may come from SDK threads while the test
        // thread reads it.
        final List<String> lines = new CopyOnWriteArrayList<>();
        KAAS.shared.init(allowAll().setLogger(new Plop.Tree() {
            @Override
            protected void log(int priority, String tag, String message, Throwable t) {
                // Only tag and message are kept, joined by ": ", which is the shape the assertion
                // below matches.
                lines.add(tag + ": " + message);
            }
        }));

        assertTrue(Apps.await(KAAS.shared.closeSession().reactivex()));
        // The expected entry has tag CloseSession and a two-line message. Passing the whole list
        // as the failure message shows every captured line if the match fails.
        assertTrue(lines.toString(), lines.contains("CloseSession: Success.\nResult: true"));
    }

    @Test
    public void userAuthenticationControllerEnablesAuthenticatedTokens() throws Exception {
        KAAS.shared.init(allowAll());
        // Without a UserAuthenticationController in the config, asking for the authenticated
        // variant is refused with IllegalArgumentException at call time.
        assertThrows(IllegalArgumentException.class, () -> KAAS.shared.createSessionRequestToken(true));
        KAAS.shared.clear();

        KAAS.shared.init(allowAll().userAuthenticationController(UNLOCKER).enablePushNotification(new NoPushController()));
        assertSame(UNLOCKER, KAAS.shared.getUserAuthenticationController());
        // Only the creation of the handle is checked here; the token is never awaited.
        assertNotNull(KAAS.shared.createSessionRequestToken(true));
    }

    @Test
    public void changeUrlPointsBackendCallsAtTheNewAddress() throws Throwable {
        KAAS.shared.init(allowAll());
        Apps.openSession();
        // changeUrl affects later backend calls. With the unreachable address, listing keys fails
        // with NetworkConnectionException; after KeyBackend.ADDRESS is restored, keys are listed
        // again without reopening the session.
        KAAS.shared.changeUrl("https://other.example/");
        final TestSubscriber<List<VirtualKey>> unreachable = Apps.subscribe(KAAS.shared.getVirtualKeys().reactivex());
        idleUntil(() -> unreachable.errorCount() > 0, 20000);
        unreachable.assertError(NetworkConnectionException.class);

        KAAS.shared.changeUrl(KeyBackend.ADDRESS);
        final TestSubscriber<List<VirtualKey>> listed = Apps.subscribe(KAAS.shared.getVirtualKeys().reactivex());
        idleUntil(() -> listed.valueCount() > 0, 20000);
        listed.assertNoErrors();
    }

    @Test
    public void handleRunsSyncAsyncReactivexAndCancel() throws Throwable {
        KAAS.shared.init(allowAll());

        // sync() blocks its thread while the result is delivered on the main thread.
        final Callable<Boolean, io.reactivex.Single<Boolean>> blocking = KAAS.shared.closeSession();
        // A fresh handle reports PENDING before any of sync, async or reactivex has been used.
        assertEquals(Callable.State.PENDING, blocking.getState());
        final AtomicReference<Object> result = new AtomicReference<>();
        // sync is called on a worker thread while the test thread keeps idling through idleUntil,
        // which lets the main-thread delivery described above take place.
        final Thread worker = new Thread(() -> {
            try {
                result.set(blocking.sync());
            } catch (Throwable t) {
                // A Throwable is stored as well, so the wait ends and assertEquals shows the error
                // instead of waiting out the limit.
                result.set(t);
            }
        });
        worker.start();
        idleUntil(() -> result.get() != null, 20000);
        assertEquals(Boolean.TRUE, result.get());
        assertEquals(Callable.State.COMPLETED, blocking.getState());

        final Callable<Boolean, io.reactivex.Single<Boolean>> withCallback = KAAS.shared.closeSession();
        final AtomicReference<Boolean> delivered = new AtomicReference<>();
        withCallback.async(new Callback<Boolean>() {
            @Override
            public void onSuccess(Boolean item) {
                delivered.set(item);
            }

            @Override
            public void onError(Throwable error) {
            }
        });
        assertEquals(Callable.State.RUNNING, withCallback.getState());
        // A handle already started with async cannot also be turned into a Single and throws
        // IllegalStateException instead.
        assertThrows(IllegalStateException.class, withCallback::reactivex);
        idleUntil(() -> delivered.get() != null, 20000);
        assertTrue(delivered.get());
        assertEquals(Callable.State.COMPLETED, withCallback.getState());

        final Callable<Boolean, io.reactivex.Single<Boolean>> cancelled = KAAS.shared.closeSession();
        final AtomicReference<Boolean> late = new AtomicReference<>();
        cancelled.async(new Callback<Boolean>() {
            @Override
            public void onSuccess(Boolean item) {
                late.set(item);
            }

            @Override
            public void onError(Throwable error) {
            }
        });
        // cancel moves the handle straight to COMPLETED. The extra closeSession awaited next gives
        // any pending delivery time to land, so a null in late shows the callback never ran.
        cancelled.cancel();
        assertEquals(Callable.State.COMPLETED, cancelled.getState());
        Apps.await(KAAS.shared.closeSession().reactivex());
        assertEquals(null, late.get());

        // getVirtualKeys produces a stream of key lists, and its handle refuses sync with
        // UnsupportedOperationException.
        assertThrows(UnsupportedOperationException.class, () -> KAAS.shared.getVirtualKeys().sync());
    }
}
