/*
 * Static helpers that let Robolectric tests act as an app against KAAS.shared and the KeyBackend
 * singleton: build a permissive config, open a session, register a vehicle and select a key for
 * it, connect, and wait for asynchronous results by pumping the main looper. The one piece of
 * shared state, the virtual clock, is installed by useClock as the computation scheduler and is
 * advanced on every wait. reset must run after each test to drop the clock, restore the default
 * scheduler and clear the SDK, logging trees and backend, or the next test inherits them. Calls
 * follow the app's order: init, openSession, vehicleWithSelectedKey, then connect.
 */
package com.solraria.kaas.library;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.Looper;

import com.solraria.kaas.ble.SimulatedVehicle;
import com.solraria.kaas.core.KeyBackend;
import com.solraria.kaas.core.repository.entity.ModuleType;
import com.solraria.kaas.library.external.ConnectionResult;
import com.solraria.kaas.library.external.CreateVirtualKeyRequest;
import com.solraria.kaas.library.external.OpenSessionResult;
import com.solraria.kaas.library.external.SelectVirtualKeyRequest;
import com.solraria.kaas.library.external.SessionResponse;
import com.solraria.kaas.library.external.UserAuthenticationController;
import com.solraria.kaas.logging.Plop;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.observers.TestObserver;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import io.reactivex.subscribers.TestSubscriber;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.joda.time.DateTime;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowKeyguardManager;

/** What the tests do as an app: init, open a session through the backend stand-in, wait for results. */
final class Apps {

    /** Virtual time for the SDK's timers, once useClock() is called; idleUntil runs what is due. */
    private static TestScheduler clock;

    private Apps() {
    }

    /** From here on, timers and work on the computation scheduler wait for the returned clock. */
    static TestScheduler useClock() {
        // The handler returns this clock for every computation scheduler the SDK asks for
        // afterwards, so only timers created after this call run on virtual time; work already
        // scheduled keeps real time.
        clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        return clock;
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The phone's lock screen: whether it is set up and whether the phone is locked. */
    static ShadowKeyguardManager keyguard() {
        return shadowOf((KeyguardManager) app().getSystemService(Context.KEYGUARD_SERVICE));
    }

    static KAAS.Config allowAll() {
        // Every test config starts here; the three allow flags switch off those environment
        // refusals so init succeeds under Robolectric.
        return new KAAS.Config(app()).allowRooted().allowRunOnSimulator().allowDebugMode();
    }

    /** Runs the main looper until the condition holds (results are observed on the main thread). */
    static void idleUntil(BooleanSupplier done, long timeoutMillis) {
        // The deadline is wall-clock time, independent of the virtual clock: triggerActions only
        // runs tasks already due and never moves virtual time forward.
        final long end = System.currentTimeMillis() + timeoutMillis;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Each pass first runs due virtual tasks, then drains main-looper messages where
            // results are delivered; the 5 ms sleep lets background threads progress between
            // passes.
            if (clock != null) {
                clock.triggerActions();
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static <T> T await(Single<T> single) throws Throwable {
        final TestObserver<T> observer = single.test();
        // Ends on the first value or error, with a 20-second limit; a Single emits at most one of
        // them.
        idleUntil(() -> observer.valueCount() + observer.errorCount() > 0, 20000);
        if (observer.errorCount() > 0) {
            // Rethrows the Single's own error unwrapped, so callers can test its type with
            // instanceof.
            throw observer.errors().get(0);
        }
        return observer.values().get(0);
    }

    /**
     * A success becomes an AssertionError; any Throwable from await is returned, including the
     * AssertionError of a timeout, so callers must check the type.
     */
    static <T> Throwable awaitError(Single<T> single) {
        try {
            await(single);
        } catch (Throwable t) {
            return t;
        }
        throw new AssertionError("no error");
    }

    static <T> TestSubscriber<T> subscribe(Flowable<T> flowable) {
        // No waiting here; the caller pumps with idleUntil.
        return flowable.test();
    }

    /** The app's flow: request token, the app's server asks the backend, then openSession. */
    static OpenSessionResult openSession() throws Throwable {
        return openSession(false);
    }

    /** The same, with a request token whose key pair needs the user's authentication when asked for. */
    static OpenSessionResult openSession(boolean authenticationRequired) throws Throwable {
        // Each step waits for the one before: the SDK makes the request token, the backend answers
        // it, and its response token goes back to openSession.
        final String requestToken =
                await(KAAS.shared.createSessionRequestToken(authenticationRequired).reactivex()).getToken();
        final String responseToken = KeyBackend.INSTANCE.answerSessionRequest(requestToken);
        return await(KAAS.shared.openSession(new SessionResponse(responseToken)).reactivex());
    }

    /** A vehicle in range, registered in the backend, and a key for it (that actions mask) fetched and selected. */
    static SimulatedVehicle vehicleWithSelectedKey(ModuleType type, String actionsMask) throws Throwable {
        return vehicleWithSelectedKey(type, actionsMask, false);
    }

    /** The same, with the key's flag that makes opening its link need the user's authentication. */
    static SimulatedVehicle vehicleWithSelectedKey(ModuleType type, String actionsMask, boolean online) throws Throwable {
        // Names derive from the type, for example RABBIT gives vehicle car-RABBIT and shared
        // device device-RABBIT; the backend learns the vehicle's public key so it can issue keys
        // for that device.
        final SimulatedVehicle vehicle = new SimulatedVehicle("car-" + type, type);
        KeyBackend.INSTANCE.registerSharedDevice("device-" + type, "car-" + type, type, vehicle.getPublicKey());
        final String id = await(KAAS.shared.createVirtualKey(new CreateVirtualKeyRequest(null, "device-" + type,
                new DateTime(), new DateTime().plusDays(1), 10, actionsMask, online)).reactivex()).getId();
        // The first emission of the key list is awaited before the select, so the new key has been
        // fetched when it is selected.
        await(KAAS.shared.getVirtualKeys().reactivex().firstOrError());
        await(KAAS.shared.selectVirtualKey(new SelectVirtualKeyRequest(id)).reactivex());
        return vehicle;
    }

    /** Connects and stays subscribed, as an app must: cancelling the connect subscription drops the link. */
    static TestSubscriber<ConnectionResult> connect(Flowable<ConnectionResult> connect) {
        // Returns after the first event and fails unless it is exactly SUCCESSFUL; the subscriber
        // comes back still subscribed, so a later link loss shows up as its error.
        final TestSubscriber<ConnectionResult> result = connect.test();
        idleUntil(() -> result.valueCount() + result.errorCount() > 0, 20000);
        result.assertValue(ConnectionResult.SUCCESSFUL);
        return result;
    }

    /**
     * A user who never answers a prompt; counts the prompts (once the SDK listens for the answer,
     * so its two-minute timer already runs) and their cancellations.
     */
    static final class SilentUser implements UserAuthenticationController {
        final AtomicInteger prompts = new AtomicInteger();
        final AtomicInteger cancels = new AtomicInteger();

        @Override
        public Flowable<Boolean> requestUserAuthentication() {
            // never() keeps the prompt open forever; the counter rises on subscribe, not on any
            // answer.
            return Flowable.<Boolean>never().doOnSubscribe(subscription -> prompts.incrementAndGet());
        }

        @Override
        public Flowable<Boolean> requestSecureLockScreen() {
            // Lock-screen requests are counted as prompts too, since they reuse the same
            // never-ending stream.
            return requestUserAuthentication();
        }

        @Override
        public void requestCancelAuthentication() {
            cancels.incrementAndGet();
        }
    }

    static void reset() throws Exception {
        // Undoes useClock first, then clears the SDK, every installed logging tree and the
        // backend's records, so the next test starts empty.
        clock = null;
        RxJavaPlugins.setComputationSchedulerHandler(null);
        KAAS.shared.clear();
        Plop.uprootAll();
        KeyBackend.INSTANCE.reset();
    }
}
