/*
 * Drives retryWhen for a request. Each upstream error becomes a publisher: an item from it makes
 * retryWhen resubscribe to the source, and an error from it ends the request. Authentication and
 * lock-screen errors are answered with prompts from the controller. Any other error, or a null
 * controller, is passed through so the request fails at once. The whole retry stream is guarded by
 * a timeout whose fallback cancels any pending prompt before failing.
 */
package com.solraria.kaas.library.d;

import com.solraria.kaas.core.security.exception.NoSecureLockScreenException;
import com.solraria.kaas.core.security.exception.UserNotAuthenticatedException;
import com.solraria.kaas.library.external.UserAuthenticationController;
import com.solraria.kaas.logging.Plop;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.reactivestreams.Publisher;

// Retries after asking the user to authenticate or set up a lock screen; on a two-minute timeout the pending authentication is cancelled.
// The request then fails with TimeoutException.
final class AuthRetryFunction implements Function<Flowable<Throwable>, Publisher<?>> {
    /**
     * Source of the prompts and of the cancellation; when null, every error is rethrown and the
     * timeout fallback has nothing to cancel.
     */
    private UserAuthenticationController controller;

    AuthRetryFunction(UserAuthenticationController userAuthenticationController) {
        this.controller = userAuthenticationController;
    }

    @Override
    public final Publisher<?> apply(Flowable<Throwable> errors) throws Exception {
        // flatMap subscribes to the publisher chosen by createRetryPublisher for each error, and
        // its emissions are what retryWhen reacts to.
        return errors.flatMap(new Function<Throwable, Publisher<?>>() {
            @Override
            public Publisher<?> apply(Throwable throwable) throws Exception {
                return (Publisher) AuthRetryFunction.this.createRetryPublisher(AuthRetryFunction.this.controller, throwable);
            }
        }).timeout(2, TimeUnit.MINUTES,
                subscriber -> {
                    // The timeout fires when no retry signal arrives within two minutes of
                    // subscription or of the previous signal. Cancelling first means no prompt
                    // stays open after the subscriber receives TimeoutException.
                    AuthRetryFunction.cancelPendingAuthentication(AuthRetryFunction.this.controller);
                    Flowable.error(new TimeoutException()).subscribe(subscriber);
                });
    }

    private static void cancelPendingAuthentication(UserAuthenticationController controller) {
        if (com.solraria.kaas.library.Utils.isNotNull(controller)) {
            controller.requestCancelAuthentication();
        }
    }

    private Publisher createRetryPublisher(UserAuthenticationController controller, Throwable throwable) throws Exception {
        // When Utils.isNull(controller) is true, the error is passed on without prompting the
        // user.
        if (com.solraria.kaas.library.Utils.isNull(controller)) {
            return Flowable.error(throwable);
        } else if (throwable instanceof UserNotAuthenticatedException) {
            Plop.w("Request for user authentication");
            // Whatever this publisher emits is the retry signal, and an error from it becomes the
            // request's error.
            return controller.requestUserAuthentication();
        } else if (throwable instanceof NoSecureLockScreenException) {
            Plop.w("Request for user to setup lock screen");
            return controller.requestSecureLockScreen();
        } else {
            return Flowable.error(throwable);
        }
    }
}
