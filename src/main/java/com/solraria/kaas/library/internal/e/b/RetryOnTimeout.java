/*
 * retryWhen handler that resubscribes the source after a TimeoutException, passes any other error
 * on, and gives up once its counter reaches the limit. retryCount is instance state kept across
 * errors and reset to 1 only when the limit is hit.
 */
package com.solraria.kaas.library.internal.e.b;

import com.solraria.kaas.logging.Plop;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeoutException;

import org.reactivestreams.Publisher;

final class RetryOnTimeout implements Function<Flowable<Throwable>, Publisher<?>> {

    private int maxRetries = 5;
    private int retryCount = 1;

    RetryOnTimeout(int maxRetries) {
    }

    @Override
    public final Publisher<?> apply(Flowable<Throwable> attempts) throws Exception {
        int maxRetries = this.maxRetries;
        return attempts.flatMap(throwable -> retryOn(maxRetries, throwable));
    }

    private Publisher<?> retryOn(int maxRetries, Throwable throwable) throws Exception {
        // With retryCount starting at 1 and a limit of 5, four timeouts are retried and the fifth
        // error is emitted, then the counter resets; at the limit any error type passes through.
        if (retryCount >= maxRetries) {
            Plop.e("Time synchronization reach maximum retry");
            retryCount = 1;
            return Flowable.error(throwable);
        } else if (throwable instanceof TimeoutException) {
            Plop.w("Time synchronization retrying...");
            retryCount++;
            // Emitting an item tells retryWhen to resubscribe at once, with no delay.
            return Flowable.just(throwable);
        } else {
            return Flowable.error(throwable);
        }
    }
}
