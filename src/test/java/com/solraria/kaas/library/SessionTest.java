/*
 * Robolectric tests of the session lifecycle through KAAS.shared. A request token is created,
 * KeyBackend.INSTANCE answers it, and openSession takes that answer; once the session is open, a
 * push token can be refreshed and the session closed. The helpers decode and encoded follow the
 * token layout the tests rely on, "1$" followed by Base64 of a JSON object, so tests can read
 * request fields and build malformed responses. Other cases cover refused tokens, a backend that
 * expires sessions, and the locked-device path with its two-minute timeout driven by a
 * TestScheduler. Each test calls init itself, and Apps.reset runs after every test, pass or fail.
 */
package com.solraria.kaas.library;

import static com.solraria.kaas.library.Apps.allowAll;
import static com.solraria.kaas.library.Apps.app;
import static com.solraria.kaas.library.Apps.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.solraria.kaas.core.KeyBackend;
import com.solraria.kaas.library.exception.SessionClosedException;
import com.solraria.kaas.library.external.OpenSessionResult;
import com.solraria.kaas.library.external.SessionRequest;
import com.solraria.kaas.library.external.SessionResponse;
import com.solraria.kaas.library.external.UserAuthenticationController;
import com.solraria.kaas.library.push.PushController;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.observers.TestObserver;
import io.reactivex.schedulers.TestScheduler;
import io.reactivex.subscribers.TestSubscriber;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowKeyguardManager;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    @After
    public void reset() throws Exception {
        Apps.reset();
    }

    /**
     * A token without the "1$" prefix fails the test at assertTrue instead of producing a parse
     * error. The rest is Base64-decoded, read as UTF-8 text and parsed by Gson into a JsonObject.
     */
    private static JsonObject decode(String token) {
        assertTrue(token.startsWith("1$"));
        final byte[] json = Base64.decode(token.substring(2), Base64.DEFAULT);
        return new Gson().fromJson(new String(json, StandardCharsets.UTF_8), JsonObject.class);
    }

    /**
     * Wraps the token in a SessionResponse and blocks through Apps.await on the Single until
     * openSession yields its result. Refusals such as INVALID_SESSION_RESPONSE_TOKEN arrive as
     * returned values rather than thrown errors, which is why the bad-token test can compare them
     * with assertEquals.
     */
    private static OpenSessionResult open(String token) throws Throwable {
        return await(KAAS.shared.openSession(new SessionResponse(token)).reactivex());
    }

    /**
     * NO_WRAP keeps the Base64 output on one line, so "1$" + encoded(...) is a single unbroken
     * token string.
     */
    private static String encoded(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    @Test
    public void sessionOpensRefreshesPushTokenAndCloses() throws Throwable {
        KAAS.shared.init(allowAll());
        // The no-argument variant is expected to leave offlinePublicKey empty; the authenticated
        // variant in lockedDeviceAsksTheUserAndRetries fills it.
        final String requestToken = await(KAAS.shared.createSessionRequestToken().reactivex()).getToken();
        final JsonObject request = decode(requestToken);
        assertEquals(1, request.get("version").getAsInt());
        assertFalse(request.get("onlinePublicKey").getAsString().isEmpty());
        assertEquals("", request.get("offlinePublicKey").getAsString());
        assertEquals(Build.BRAND, request.get("phoneBrand").getAsString());
        assertEquals("1.2.0-rc.15", request.get("sdkVersion").getAsString());
        // With allowAll() alone, the pushProviderToken key is absent altogether, unlike
        // offlinePublicKey, which is present but empty.
        assertFalse(request.has("pushProviderToken"));

        // KeyBackend.INSTANCE stands in for the server here and returns a response token that
        // openSession accepts.
        final String responseToken = KeyBackend.INSTANCE.answerSessionRequest(requestToken);
        assertEquals(OpenSessionResult.SUCCESSFUL, open(responseToken));
        assertTrue(KAAS.shared.isSessionOpened());
        // A second open while open does nothing.
        assertEquals(OpenSessionResult.SUCCESSFUL, open("2$ignored"));

        // The backend stores the refreshed push token under the session's apiKey. That apiKey sits
        // in the response token's clearTextMessage, so the decode below reads it from there to
        // look the push token up.
        assertTrue(await(KAAS.shared.onTokenRefresh("push-1").reactivex()));
        final String apiKey = decode(responseToken).getAsJsonObject("clearTextMessage").get("apiKey").getAsString();
        assertEquals("push-1", KeyBackend.INSTANCE.getPushToken(apiKey));

        assertTrue(await(KAAS.shared.closeSession().reactivex()));
        assertFalse(KAAS.shared.isSessionOpened());
    }

    @Test
    public void pushTokenGoesIntoTheRequestToken() throws Throwable {
        // This PushController reports itself enabled and returns a fixed token through
        // Single.just, so the request must carry exactly that value.
        KAAS.shared.init(allowAll().enablePushNotification(new PushController() {
            @Override
            public boolean isEnabled() {
                return true;
            }

            @Override
            public Single<String> getPushToken() {
                return Single.just("fcm-token");
            }
        }));
        final String token = await(KAAS.shared.getSessionRequestToken().reactivex()).getToken();
        assertEquals("fcm-token", decode(token).get("pushProviderToken").getAsString());
    }

    @Test
    public void badResponseTokensAreRefused() throws Throwable {
        KAAS.shared.init(allowAll());
        // A prefix other than "1$" gives UNKNOWN_ERROR. A "1$" body that is not JSON, or that
        // holds only backendPublicKey, gives INVALID_SESSION_RESPONSE_TOKEN. "2$ignored" in the
        // first test returned SUCCESSFUL only because a session was already open.
        assertEquals(OpenSessionResult.UNKNOWN_ERROR, open("2$" + encoded("{}")));
        assertEquals(OpenSessionResult.INVALID_SESSION_RESPONSE_TOKEN, open("1$" + encoded("not json {")));
        assertEquals(OpenSessionResult.INVALID_SESSION_RESPONSE_TOKEN, open("1$" + encoded("{\"backendPublicKey\":\"x\"}")));
        assertFalse(KAAS.shared.isSessionOpened());
        // A null response is refused with IllegalArgumentException when openSession itself is
        // called, before any Single is obtained.
        assertThrows(IllegalArgumentException.class, () -> KAAS.shared.openSession(null));
    }

    @Test
    public void unauthorizedBackendClosesTheSession() throws Throwable {
        KAAS.shared.init(allowAll());
        assertEquals(OpenSessionResult.SUCCESSFUL, Apps.openSession());
        // The expiry shows up only on the next backend call. getVirtualKeys triggers that call,
        // and the SDK must then both fail that stream with SessionClosedException and mark its own
        // session closed.
        KeyBackend.INSTANCE.expireSessions();

        final TestSubscriber<?> keys = KAAS.shared.getVirtualKeys().reactivex().test();
        // The error arrives asynchronously, so the test keeps idling, with a limit of 20000, until
        // the subscriber records it.
        Apps.idleUntil(() -> keys.errorCount() > 0, 20000);
        keys.assertError(SessionClosedException.class);
        assertFalse(KAAS.shared.isSessionOpened());
    }

    @Test
    public void lockedDeviceAsksTheUserAndRetries() throws Throwable {
        final ShadowKeyguardManager keyguard = Apps.keyguard();
        // The keyguard starts insecure and locked, so an authenticated request needs both a secure
        // lock screen and an unlock. Each controller callback below changes the keyguard before
        // returning true, so the SDK's retry finds the device ready.
        keyguard.setIsDeviceSecure(false);
        keyguard.setIsDeviceLocked(true);
        KAAS.shared.init(allowAll().userAuthenticationController(new UserAuthenticationController() {
            @Override
            public Flowable<Boolean> requestUserAuthentication() {
                keyguard.setIsDeviceLocked(false);
                return Flowable.just(true);
            }

            @Override
            public Flowable<Boolean> requestSecureLockScreen() {
                keyguard.setIsDeviceSecure(true);
                return Flowable.just(true);
            }

            @Override
            public void requestCancelAuthentication() {
            }
        }));

        // Passing true asks for the authenticated variant, whose offlinePublicKey must be
        // non-empty.
        final String token = await(KAAS.shared.createSessionRequestToken(true).reactivex()).getToken();
        assertFalse(decode(token).get("offlinePublicKey").getAsString().isEmpty());
        // Gson's JsonObject.get returns null for a missing member, so this checks that no push
        // token key was written.
        assertNull(decode(token).get("pushProviderToken"));
    }

    @Test
    public void unansweredPromptEndsTheRequestAfterTwoMinutes() throws Throwable {
        final ShadowKeyguardManager keyguard = Apps.keyguard();
        // The device is already secure but still locked, so the SDK has to prompt the user.
        // SilentUser exposes counters, prompts and cancels, which the test reads.
        keyguard.setIsDeviceSecure(true);
        keyguard.setIsDeviceLocked(true);
        final Apps.SilentUser user = new Apps.SilentUser();
        KAAS.shared.init(allowAll().userAuthenticationController(user));
        // Apps.useClock returns the TestScheduler that the timeout is measured on, so the two
        // minutes pass only when the test advances it.
        final TestScheduler clock = Apps.useClock();

        final TestObserver<SessionRequest> request = KAAS.shared.createSessionRequestToken(true).reactivex().test();
        // TestScheduler only fires actions that are already scheduled when it is advanced. Waiting
        // for the first prompt makes sure the timeout exists before the clock jumps two minutes.
        Apps.idleUntil(() -> user.prompts.get() > 0, 5000);
        clock.advanceTimeBy(2, TimeUnit.MINUTES);
        Apps.idleUntil(() -> request.errorCount() > 0, 5000);
        // The timeout must reach the caller as TimeoutException, and the open prompt must be
        // cancelled exactly once, which the check on user.cancels verifies.
        request.assertError(TimeoutException.class);
        assertEquals(1, user.cancels.get());
    }
}
