package com.solraria.kaas.library;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.solraria.kaas.core.KeyBackend;
import com.solraria.kaas.library.external.OpenSessionResult;
import com.solraria.kaas.library.external.SessionResponse;
import com.solraria.kaas.logging.Plop;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.observers.TestObserver;
import io.reactivex.subscribers.TestSubscriber;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** What the tests do as an app: init, open a session through the backend stand-in, wait for results. */
final class Apps {

    private Apps() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static KAAS.Config allowAll() {
        return new KAAS.Config(app()).allowRooted().allowRunOnSimulator().allowDebugMode();
    }

    /** Runs the main looper until the condition holds (results are observed on the main thread). */
    static void idleUntil(BooleanSupplier done, long timeoutMillis) {
        final long end = System.currentTimeMillis() + timeoutMillis;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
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
        idleUntil(() -> observer.valueCount() + observer.errorCount() > 0, 20000);
        if (observer.errorCount() > 0) {
            throw observer.errors().get(0);
        }
        return observer.values().get(0);
    }

    static <T> Throwable awaitError(Single<T> single) {
        try {
            await(single);
        } catch (Throwable t) {
            return t;
        }
        throw new AssertionError("no error");
    }

    static <T> TestSubscriber<T> subscribe(Flowable<T> flowable) {
        return flowable.test();
    }

    /** The app's flow: request token, the app's server asks the backend, then openSession. */
    static OpenSessionResult openSession() throws Throwable {
        final String requestToken = await(KAAS.shared.createSessionRequestToken().reactivex()).getToken();
        final String responseToken = KeyBackend.INSTANCE.answerSessionRequest(requestToken);
        return await(KAAS.shared.openSession(new SessionResponse(responseToken)).reactivex());
    }

    static void reset() throws Exception {
        KAAS.shared.clear();
        Plop.uprootAll();
        KeyBackend.INSTANCE.reset();
    }
}
