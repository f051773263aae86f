/*
 * Builds the session request token for the GetSessionToken command. buildRequest first initialises
 * the key provider. It then fills one RequestData in order: the online public key, the offline
 * public key when activation is requested, and the push token when push is enabled. A failure at
 * any step goes to AuthRetryFunction, which may prompt the user and restart the chain from
 * initProvider. The filled RequestData is serialized to JSON with device details, Base64-encoded,
 * prefixed and wrapped in a SessionRequest.
 */
package com.solraria.kaas.library.d;

import android.os.Build;
import android.util.Base64;

import com.solraria.kaas.core.security.SecurityController;
import com.solraria.kaas.library.KAAS;
import com.solraria.kaas.library.external.SessionRequest;
import com.solraria.kaas.library.external.UserAuthenticationController;
import com.solraria.kaas.library.internal.session.SessionRequestTokenJson;
import com.solraria.kaas.library.push.PushController;
import com.google.gson.Gson;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

import java.nio.charset.StandardCharsets;
import java.security.KeyStoreException;

import javax.inject.Inject;

public class SessionTokenRequest extends Command {
    private final PushController pushController;
    private final SecurityController securityController;
    private final UserAuthenticationController userAuthenticationController;

    @Override
    protected final Single Callable(Object o) {
        return this.buildRequest((Boolean) o);
    }

    @Inject
    SessionTokenRequest(com.solraria.kaas.library.b.getState requestParameter,
                        com.solraria.kaas.library.b.reactivex communicator,
                        PushController pushController, SecurityController securityController) {
        super(requestParameter, communicator);
        this.pushController = pushController;
        this.securityController = securityController;
        // Read once at construction from KAAS.shared; if it is null, AuthRetryFunction passes
        // every error straight through.
        this.userAuthenticationController = KAAS.shared.getUserAuthenticationController();
    }

    @Override
    protected final String Callable() {
        return "GetSessionToken";
    }

    /**
     * The key from getPublicKey(true) is written into the same RequestData instance, which is then
     * passed on.
     */
    private static SingleSource<RequestData> loadOnlinePublicKey(SecurityController securityController, RequestData requestData) throws Exception {
        return securityController.getPublicKey(true).map(new Function<String, RequestData>() {
            @Override
            public RequestData apply(String s) throws Exception {
                return setOnlinePublicKey(requestData, s);
            }
        });
    }

    private static RequestData setOnlinePublicKey(RequestData requestData, String key) throws Exception {
        requestData.onlinePublicKey = key;
        return requestData;
    }

    /**
     * When activation is not requested, no key is fetched and offlinePublicKey keeps its initial
     * value.
     */
    private static SingleSource<RequestData> loadOfflinePublicKey(final boolean tryToActivate, final SecurityController securityController, final RequestData requestData) throws Exception {
        if (!tryToActivate) {
            return Single.just(requestData);
        }

        return securityController.getPublicKey(false).map(new Function<String, RequestData>() {
            @Override
            public RequestData apply(String s) throws Exception {
                return setOfflinePublicKey(requestData, s);
            }
        });
    }

    private static RequestData setOfflinePublicKey(RequestData requestData, String key) throws Exception {
        requestData.offlinePublicKey = key;
        return requestData;
    }

    /**
     * When push is disabled, pushProviderToken stays null, and Gson by default leaves null fields
     * out of the JSON.
     */
    private SingleSource<RequestData> requestPushToken(RequestData requestData) throws Exception {
        if (pushController.isEnabled()) {
            return pushController.getPushToken().flatMap(s -> setPushToken(requestData, s));
        } else {
            return Single.just(requestData);
        }
    }

    private static SingleSource<RequestData> setPushToken(RequestData requestData, String s) throws Exception {
        requestData.pushProviderToken = s;
        return Single.just(requestData);
    }

    /**
     * Turning a failed init into an exception puts it on the error path, where AuthRetryFunction
     * rethrows it because it is neither an authentication nor a lock-screen error.
     */
    private RequestData toRequestData(SecurityController.InitResult result) throws Exception {
        if (!result.isSuccessful()) {
            throw new KeyStoreException("Keystore not initialized");
        }
        return new RequestData();
    }

    protected final Single<SessionRequest> buildRequest(Boolean tryToActivateKeyPair) {
        final boolean tryToActivate = tryToActivateKeyPair;
        // retryWhen follows every step, so a retry resubscribes from initProvider and builds a
        // fresh RequestData. The final map runs only once all steps succeed.
        return this.securityController.initProvider(tryToActivateKeyPair)
                .map(this::toRequestData)
                .flatMap(requestData -> loadOnlinePublicKey(SessionTokenRequest.this.securityController, requestData))
                .flatMap(requestData -> loadOfflinePublicKey(tryToActivate, SessionTokenRequest.this.securityController, requestData))
                .flatMap(requestData -> requestPushToken(requestData))
                .retryWhen(new AuthRetryFunction(this.userAuthenticationController))
                .map(RequestData::toSessionRequest);
    }

    /**
     * Mutable holder filled step by step. Each subscription gets its own instance from
     * toRequestData, so retries never see partly filled data.
     */
    final class RequestData {
        private String offlinePublicKey = "";
        private String onlinePublicKey;
        private String pushProviderToken;

        private RequestData() {
        }

        private SessionRequest toSessionRequest() {
            // The token string comes from toString, so changing toString changes what is sent.
            return new SessionRequest(this.toString());
        }

        @Override
        public final String toString() {
            SessionRequestTokenJson sessionRequestTokenJson = new SessionRequestTokenJson();
            // The JSON version field and the "1" prefix written below carry the same number.
            sessionRequestTokenJson.version = 1;
            sessionRequestTokenJson.offlinePublicKey = this.offlinePublicKey;
            sessionRequestTokenJson.onlinePublicKey = this.onlinePublicKey;
            sessionRequestTokenJson.phoneBrand = Build.BRAND;
            sessionRequestTokenJson.phoneModel = Build.MODEL;
            sessionRequestTokenJson.phoneOS = "Android";
            // SDK_INT is written as a decimal string, for example 30 becomes "30".
            sessionRequestTokenJson.phoneOSVersion = Integer.toString(Build.VERSION.SDK_INT);
            sessionRequestTokenJson.sdkVersion = "1.2.0-rc.15";
            sessionRequestTokenJson.pushProviderToken = this.pushProviderToken;

            // Token format: version, "$" separator, Base64-encoded JSON payload
            String sessionRequestToken =
                    String.format("%s%s%s",
                            "1",
                            "$",
                            Base64.encodeToString((new Gson().toJson(sessionRequestTokenJson)).getBytes(StandardCharsets.UTF_8), Base64.DEFAULT));

            // Base64.DEFAULT is used without NO_WRAP, so the encoded part is split into
            // 76-character lines and ends with a newline.
            return sessionRequestToken;
        }
    }
}
