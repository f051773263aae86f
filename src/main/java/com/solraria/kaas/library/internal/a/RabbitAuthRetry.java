/*
 * Used as a retryWhen handler that decides whether a failed TLS session opening may be retried
 * after asking the user to authenticate. checkRetry filters each upstream error and lets through
 * only user-not-authenticated errors, and only when a UserAuthenticationController is present. A
 * surviving error triggers a user prompt. A true answer emits a value, which makes retryWhen
 * resubscribe to the source, so every further failure of the same kind prompts again. A false
 * answer, a timeout or any other error ends the retries with an error.
 */
package com.solraria.kaas.library.internal.a;

import android.os.Build;
import android.security.keystore.UserNotAuthenticatedException;

import com.solraria.kaas.library.external.UserAuthenticationController;
import com.solraria.kaas.logging.Plop;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.reactivestreams.Publisher;

final class RabbitAuthRetry implements Function<Flowable<Throwable>, Publisher<?>> {

    private UserAuthenticationController authController;

    RabbitAuthRetry(final UserAuthenticationController authController) {
        this.authController = authController;
    }

    @Override
    public final Publisher<?> apply(Flowable<Throwable> throwableFlowable) throws Exception {
        return throwableFlowable
            .flatMap(e -> checkRetry(authController, e))
            .flatMap(e -> awaitUserAuthentication(authController, e));
    }

    private static Publisher<Throwable> checkRetry(final UserAuthenticationController authController, final Throwable e) throws Exception {
        // The SDK check runs first because the keystore exception class only exists from API level
        // 23 (M). On older devices only the library's own exception type can qualify.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
            e instanceof UserNotAuthenticatedException) {

            if (com.solraria.kaas.library.Utils.isNull(authController)) {
                Plop.e(e, "No implementation from UserAuthenticationController` provided");
                return Flowable.error(e);

            } else {
                return Flowable.just(e);
            }
        } else if (e instanceof com.solraria.kaas.core.security.exception.UserNotAuthenticatedException) {
            if (com.solraria.kaas.library.Utils.isNull(authController)) {
                Plop.e(e, "No implementation from UserAuthenticationController` provided");
                return Flowable.error(e);

            } else {
                return Flowable.just(e);
            }
        }

        // Any other error fails the handler stream, so retryWhen passes the original error
        // downstream unchanged.
        return Flowable.error(e);
    }

    private Publisher awaitUserAuthentication(final UserAuthenticationController authController, final Throwable e) throws Exception {
        return authController
            .requestUserAuthentication()
            .timeout(2L, TimeUnit.MINUTES, s -> {
                authController.requestCancelAuthentication();
                Flowable.<Boolean>error(new TimeoutException()).subscribe(s);
            })
            .flatMap(isAuthenticated -> continueIfAuthenticated(e, isAuthenticated));
    }

    private static Publisher continueIfAuthenticated(Throwable e, Boolean isAuthenticated) throws Exception {
        // A false answer re-raises the original error rather than a new one, so the caller sees
        // why the session failed.
        if (!isAuthenticated)
            return Flowable.error(e);
        else
            return Flowable.just(true);
    }

}
