/*
 * Defines the handle every SDK call returns. It gives one result blocking, by callback or as an
 * RxJava type, and tracks the call's lifecycle state.
 */
package com.solraria.kaas.library;

/**
 * Handle returned by every API method: runs the call blocking, with a callback or as its RxJava
 * type, and cancels it.
 *
 * @param <T> result of the call
 * @param <R> RxJava type that carries the result
 */
public interface Callable<T, R> {

    /** Blocks until the result arrives and returns it, or throws the error. */
    T sync() throws Throwable;

    /** Runs the call and reports to the callback. */
    void async(Callback<T> callback);

    State getState();

    /** Stops a running call; may be called in any state. */
    void cancel();

    /** The call as its RxJava type, run when subscribed. */
    R reactivex();

    /**
     * Command's implementations refuse to start a new run only while the state is RUNNING.
     */
    enum State {
        PENDING,
        RUNNING,
        COMPLETED
    }
}
