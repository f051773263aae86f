/*
 * Acts as a retryWhen handler for opening the RCK2 TLS session. Each error is first filtered by
 * checkRetry, which passes only user-not-authenticated errors, and only when a
 * UserAuthenticationController exists. Each passed error then asks the user to authenticate. A
 * true answer emits a value and retryWhen resubscribes, so repeated failures of this kind prompt
 * again. A false answer, a two-minute timeout or any unrelated error terminates the retries with
 * an error.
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

final class RckTwoAuthRetry implements Function<Flowable<Throwable>, Publisher<?>> {

    private UserAuthenticationController authController;

    RckTwoAuthRetry(final UserAuthenticationController authController) {
        this.authController = authController;
    }

    @Override
    public final Publisher<?> apply(Flowable<Throwable> throwableFlowable) throws Exception {
        return throwableFlowable
                .flatMap(e -> checkRetry(authController, e))
                .flatMap(e -> awaitUserAuthentication(authController, e));
    }

    private static Publisher<Throwable> checkRetry(final UserAuthenticationController authController, final Throwable e) throws Exception {
        // The && short-circuits on the SDK check, so the keystore exception class, available from
        // API level 23 (M), is only tested on devices that have it.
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

        // Unrelated errors fail the handler immediately, and retryWhen forwards the original error
        // to the caller.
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
        // On refusal the original error is re-raised. On success, the emitted value only serves as
        // the resubscribe signal for retryWhen.
        if (!isAuthenticated)
            return Flowable.error(e);
        else
            return Flowable.just(true);
    }

}
