/*
 * Opens an SDK session from a backend-issued token shaped as "version$payload", where the payload
 * is Base64-encoded JSON. A first Single parses and checks the token and emits a result paired
 * with the parsed token, and a flatMap step applies a successful token to the RestApi and both
 * preference stores. Preferences are shared state here: the stored open flag short-circuits later
 * calls, and the stored keys, base URL and backend public key are written only on success.
 */
package com.solraria.kaas.library.d;

import android.util.Base64;
import android.util.Pair;

import com.solraria.kaas.core.repository.net.RestApi;
import com.solraria.kaas.library.external.OpenSessionResult;
import com.solraria.kaas.library.internal.session.SessionResponseTokenJson;
import com.solraria.kaas.logging.Plop;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

import javax.inject.Inject;

public class OpenSession extends Command {

    private final RestApi restApi;
    /**
     * Holds the open-session flag, the base URL and the backend public key, all written on
     * success.
     */
    private final com.solraria.kaas.library.c.KaasPreferences sessionGate;
    /**
     * Receives the API key and secret key from the token's clearTextMessage.
     */
    private final com.solraria.kaas.library.c.SecuredPreferences settings;

    @Inject
    public OpenSession(
            com.solraria.kaas.library.b.getState getState,
            com.solraria.kaas.library.b.reactivex getResultReporter,
            com.solraria.kaas.library.c.KaasPreferences sessionGate,
            com.solraria.kaas.library.c.SecuredPreferences settings,
            RestApi restApi) {

        super(getState, getResultReporter);
        this.sessionGate = sessionGate;
        this.settings = settings;
        this.restApi = restApi;
    }

    @Override
    protected final Single<OpenSessionResult> Callable(Object o) {
        final Params params = (Params) o;
        if (sessionGate.getBoolean(com.solraria.kaas.library.c.KaasPreferences.Key.SESSION_OPEN)) {
            Plop.w("Session already open, nothing to do here!");
            return Single.just(OpenSessionResult.SUCCESSFUL);
        }

        // Every handled outcome is emitted through onSuccess with a result code rather than
        // through onError, so the flatMap below decides what happens for every case.
        return Single.<Pair<OpenSessionResult, SessionResponseTokenJson>>create(new SingleOnSubscribe<Pair<OpenSessionResult, SessionResponseTokenJson>>() {
                    @Override
                    public void subscribe(SingleEmitter<Pair<OpenSessionResult, SessionResponseTokenJson>> emitter) throws Exception {
                        // The regex escapes "$", so "1$<base64>" splits into ["1", "<base64>"]; a
                        // token with no "$" yields one element.
                        final String[] sessionResponseTokenParts = params.sessionResponseToken.split("\\$");
                        final String tokenVersion = sessionResponseTokenParts[0];

                        // Only version "1" is accepted; any other prefix ends here with
                        // UNKNOWN_ERROR rather than INVALID_SESSION_RESPONSE_TOKEN.
                        if (!"1".equals(tokenVersion)) {
                            Plop.e("Unsupported SessionResponseToken version! Check that you are using latest SDK version!");
                            emitter.onSuccess(new Pair<>(OpenSessionResult.UNKNOWN_ERROR, null));
                            return;
                        }

                        try {
                            // A missing second part throws IndexOutOfBoundsException, and
                            // malformed Base64 makes Android's decoder throw
                            // IllegalArgumentException; both are caught below.
                            final byte[] rawToken = Base64.decode(sessionResponseTokenParts[1], Base64.DEFAULT);
                            final String strToken = new String(rawToken);
                            final Gson gson = new Gson();
                            final SessionResponseTokenJson token = gson.fromJson(strToken, SessionResponseTokenJson.class);

                            // Gson can return null, or leave clearTextMessage unset when the JSON
                            // lacks that member, so both are rejected here.
                            if (com.solraria.kaas.library.Utils.isNull(token)
                                    || com.solraria.kaas.library.Utils.isNull(token.clearTextMessage)) {
                                Plop.e("Invalid SessionResponseToken! Please provide SessionResponseToken from the backend.");
                                emitter.onSuccess(new Pair<>(OpenSessionResult.INVALID_SESSION_RESPONSE_TOKEN, null));
                            } else {
                                emitter.onSuccess(new Pair<>(OpenSessionResult.SUCCESSFUL, token));
                            }
                        } catch (JsonSyntaxException | IllegalArgumentException | IndexOutOfBoundsException exc) {
                            Plop.e(exc, "Could not parse the SessionResponseToken!");
                            emitter.onSuccess(new Pair<>(OpenSessionResult.INVALID_SESSION_RESPONSE_TOKEN, null));
                        }
                    }
                })
                .flatMap(new Function<Pair<OpenSessionResult,SessionResponseTokenJson>, SingleSource<? extends OpenSessionResult>>() {
                    @Override
                    public SingleSource<? extends OpenSessionResult> apply(Pair<OpenSessionResult, SessionResponseTokenJson> pair) throws Exception {
                        // The token is dereferenced only on this branch; on failure the pair's
                        // token is null.
                        if (pair.first.isSuccessful()) {
                            final SessionResponseTokenJson token = pair.second;
                            if (com.solraria.kaas.library.Utils.isNull(token.clearTextMessage)) {
                                return Single.just(OpenSessionResult.INVALID_SESSION_RESPONSE_TOKEN);
                            }

                            final String baseUrl = String.format("%s%s", "https://", token.clearTextMessage.url);
                            // Keys are persisted and then applied to RestApi, so the stored and
                            // live credentials match.
                            settings.putString(com.solraria.kaas.library.c.SecuredPreferences.SecureKey.API_KEY, token.clearTextMessage.apiKey);
                            settings.putString(com.solraria.kaas.library.c.SecuredPreferences.SecureKey.SECRET_KEY, token.clearTextMessage.secretKey);

                            restApi.setAuthentication(
                                    token.clearTextMessage.apiKey,
                                    token.clearTextMessage.secretKey
                            );

                            // The base URL is stored and also set on RestApi, keeping the
                            // persisted and live values the same.
                            sessionGate.putString(com.solraria.kaas.library.c.KaasPreferences.Key.BASE_URL, baseUrl);
                            restApi.baseUrl(baseUrl);
                            Plop.d("SDK session configured with backend: %s", baseUrl);

                            sessionGate.putString(com.solraria.kaas.library.c.KaasPreferences.Key.MIDDLEWARE_PUBLIC, token.backendPublicKey);
                            // The open flag is written last, so if an earlier step throws, the
                            // flag stays unset and a later call parses its token again.
                            sessionGate.putTrue(com.solraria.kaas.library.c.KaasPreferences.Key.SESSION_OPEN);

                            return Single.just(OpenSessionResult.SUCCESSFUL);
                        } else {
                            // Failure codes from the parse step pass through unchanged.
                            return Single.just(pair.first);
                        }
                    }
                });
    }

    @Override
    protected final String Callable() {
        // Returns the fixed name "OpenSession".
        return "OpenSession";
    }

    /**
     * Wraps the raw token; the constructor is private, so instances come only from of().
     */
    public static final class Params {

        private final String sessionResponseToken;

        private Params(String sessionResponseToken) {
            this.sessionResponseToken = sessionResponseToken;
        }

        public static Params of(String token) {
            return new Params(token);
        }

        @Override
        public String toString() {
            return "Params{" +
                    "sessionResponseToken='" + sessionResponseToken + '\'' +
                    '}';
        }
    }

}
