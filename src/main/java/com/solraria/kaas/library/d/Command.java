/*
 * Turns each SDK operation's RxJava source into a Callable handle. async(Params) wraps a
 * subclass's Single in SingleCallable, and getState(Params) wraps its Flowable in
 * FlowableCallable. Both build the full chain once, when the handle is created, and every run of
 * that handle re-subscribes to the same chain. The inner classes share the PENDING, RUNNING,
 * COMPLETED rule and keep whatever subscription object cancel needs to stop the current run.
 */
package com.solraria.kaas.library.d;

import com.solraria.kaas.core.repository.exception.ApiUnauthorizedException;
import com.solraria.kaas.library.exception.SessionClosedException;
import com.solraria.kaas.logging.Plop;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.CompletableSubject;

import org.reactivestreams.Publisher;
import org.reactivestreams.Subscription;

/**
 * Base for commands. A subclass overrides Callable(Params) for one result or sync(Params) for a
 * stream, and the other one throws. Results are wrapped with error mapping, logging and
 * schedulers.
 */
abstract class Command<T, Params> {
    /**
     * Source of threads for subscribeOn, so every run starts its work here, not on the caller's
     * thread.
     */
    private final com.solraria.kaas.library.b.getState executor;
    /**
     * Asked for a Scheduler each time a chain is built; results are observed on it.
     */
    private final com.solraria.kaas.library.b.reactivex schedulerProvider;
    /**
     * Null when built through the two-argument constructor; both error handlers test it before
     * use.
     */
    private final CloseSession closeSessionCommand;

    /**
     * Name passed to Plop.tag before every log message of this command.
     */
    protected abstract String Callable();

    /**
     * async(Params) calls this directly, so the exception is thrown to the caller when the handle
     * is requested, before any Single exists.
     */
    protected Single<T> Callable(Params params) {
        throw new UnsupportedOperationException("Method not found in implementation");
    }

    /**
     * Likewise called directly from getState(Params), so it throws at handle creation.
     */
    protected Flowable<T> sync(Params params) {
        throw new UnsupportedOperationException("Method not found in implementation");
    }

    /**
     * Without a close command, ApiUnauthorizedException is passed on unchanged.
     */
    Command(com.solraria.kaas.library.b.getState executor, com.solraria.kaas.library.b.reactivex schedulerProvider) {
        this.executor = executor;
        this.schedulerProvider = schedulerProvider;
        closeSessionCommand = null;
    }

    Command(com.solraria.kaas.library.b.getState executor, com.solraria.kaas.library.b.reactivex schedulerProvider, CloseSession closeCommand) {
        this.executor = executor;
        this.schedulerProvider = schedulerProvider;
        this.closeSessionCommand = closeCommand;
    }

    /**
     * Error mapping comes before logging, so the logged error is the mapped
     * SessionClosedException. Schedulers are applied last, so the whole chain subscribes on the
     * executor.
     */
    public com.solraria.kaas.library.Callable<T, Flowable<T>> getState(Params params) {
        // sync(params) is called here, so the subclass builds its Flowable when the handle is
        // made, not when it is subscribed.
        return new FlowableCallable(sync(params)
                .onErrorResumeNext(t -> {
                    // An unauthorized API call closes the session
                    if (t instanceof ApiUnauthorizedException && com.solraria.kaas.library.Utils.isNotNull(closeSessionCommand)) {
                        // The session is closed first, and the error is replaced only after
                        // closing finishes. If closing fails, that failure is what propagates.
                        return closeSessionCommand.Callable(null)
                                .toFlowable()
                                .flatMap(b -> Flowable.error(
                                        new SessionClosedException("SDK session is closed, call KAAS#openSession() first")
                                ));
                    }
                    // Every other error passes through as it is, as does the unauthorized one when
                    // closeSessionCommand is null.
                    return Flowable.error(t);
                })
                .doOnError(t -> logError(params, t))
                .doOnNext(result -> logSuccess(params, result))
                .doOnCancel(() -> logAborted(params))
                .compose(this::applySchedulersFlowable));
    }

    public com.solraria.kaas.library.Callable<T, Single<T>> async(Params params) {
        // Mirrors getState(Params) for a single result; Callable(params) also runs immediately
        // here.
        return new SingleCallable(Callable(params)
                .onErrorResumeNext(t -> {
                    // An unauthorized API call closes the session
                    if (t instanceof ApiUnauthorizedException && com.solraria.kaas.library.Utils.isNotNull(closeSessionCommand)) {
                        // CloseSession's Callable is given null params. Its success value is
                        // discarded and replaced by the SessionClosedException.
                        return closeSessionCommand.Callable(null)
                                .flatMap(b -> Single.error(
                                        new SessionClosedException("SDK session is closed, call KAAS#openSession() first")
                                ));
                    }
                    return Single.error(t);
                })
                .doOnError(t -> logError(params, t))
                .doOnSuccess(result -> logSuccess(params, result))
                .doOnDispose(() -> logAborted(params))
                .compose(this::applySchedulersSingle));
    }

    /**
     * subscribeOn moves the work off the caller's thread onto the executor. observeOn delivers
     * results on the provider's scheduler.
     */
    private SingleSource<T> applySchedulersSingle(Single<T> upstream) {
        return upstream
                .subscribeOn(Schedulers.from(this.executor))
                .observeOn(schedulerProvider.getScheduler());
    }

    /**
     * Same scheduling as for a Single. It is typed as Publisher because Flowable.compose expects
     * that return type.
     */
    private Publisher<T> applySchedulersFlowable(Flowable<T> upstream) {
        return upstream
                .subscribeOn(Schedulers.from(this.executor))
                .observeOn(schedulerProvider.getScheduler());
    }

    private void logError(Params params, Throwable t) {
        Plop.tag(Callable());
        // When params fail the isNotNull check, the message leaves them out.
        if (com.solraria.kaas.library.Utils.isNotNull(params)) {
            // getCanonicalName returns null for anonymous and local classes, and the message then
            // shows null for the type.
            Plop.e(t, "Error: %s.\nParams: %s", t.getClass().getCanonicalName(), params.toString());
        } else {
            Plop.e(t, "Error: %s.", t.getClass().getCanonicalName());
        }
    }

    /**
     * Reached through doOnDispose or doOnCancel when a run is stopped before it ends, for example
     * by cancel().
     */
    private void logAborted(Params params) {
        Plop.tag(Callable());
        if (com.solraria.kaas.library.Utils.isNotNull(params)) {
            Plop.w("Aborted.\nParams: %s", params.toString());
        } else {
            Plop.w("Aborted");
        }
    }

    private void logSuccess(Params params, T result) {
        Plop.tag(Callable());
        if (com.solraria.kaas.library.Utils.isNotNull(params)) {
            // RxJava never emits null values, so result is non-null here.
            Plop.i("Success.\nParams: %s.\nResult: %s", params.toString(), result.toString());
        } else {
            Plop.i("Success.\nResult: %s", result.toString());
        }
    }

    /**
     * A PENDING or COMPLETED handle may be started again; only a handle that is already RUNNING is
     * rejected.
     */
    private static void checkStateNotRunning(com.solraria.kaas.library.Callable.State state) {
        if (state == com.solraria.kaas.library.Callable.State.RUNNING) {
            throw new IllegalStateException("This call is already running");
        }
    }

    /**
     * state is PENDING until a run starts, RUNNING while it runs, and COMPLETED once it ends or is
     * cancelled.
     */
    final class SingleCallable implements com.solraria.kaas.library.Callable<T, Single<T>> {
        /**
         * The fully wrapped chain; every run of this handle subscribes to this same instance.
         */
        private final Single<T> single;
        private State state = State.PENDING;
        /**
         * Holds the current run's disposable for cancel. For sync it completes the cancel subject
         * instead of disposing the upstream.
         */
        private Disposable disposable;

        SingleCallable(Single<T> single) {
            this.single = single;
        }

        @Override
        public final T sync() throws Throwable {
            // Blocks the calling thread until the single succeeds or fails.
            // cancel() ends the wait early with a CancellationException.
            checkStateNotRunning(state);
            // A fresh subject per run, so a cancel from an earlier run cannot end this one at
            // once.
            final CompletableSubject cancelled = CompletableSubject.create();
            return single
                    .takeUntil(cancelled)
                    .doOnSubscribe((disposable) -> {
                        // The upstream disposable passed in is not kept; cancel reaches a sync run
                        // only through the subject and takeUntil.
                        this.disposable = Disposables.fromAction(cancelled::onComplete);
                        this.state = State.RUNNING;
                    })
                    .doFinally(() -> this.state = State.COMPLETED)
                    .blockingGet();
        }

        @Override
        public final void async(com.solraria.kaas.library.Callback<T> callback) {
            // The callback is checked before any state change.
            if(com.solraria.kaas.library.Utils.isNull(callback))
                throw new IllegalArgumentException("callback is null");

            checkStateNotRunning(state);
            // Set before subscribing. If the single finishes synchronously, a later assignment
            // would overwrite the COMPLETED set by doFinally.
            state = State.RUNNING;
            // The callback runs on the provider's scheduler, because observeOn is already part of
            // the wrapped chain.
            disposable = single.doFinally(() -> state = State.COMPLETED)
                    .subscribe(
                            r -> callback.onSuccess(r),
                            t -> callback.onError(t));
        }

        @Override
        public final State getState() {
            return state;
        }

        @Override
        public final void cancel() {
            // May be called in any state and more than once. The disposable reference is cleared
            // after disposal.
            state = State.COMPLETED;
            if (com.solraria.kaas.library.Utils.isNotNull(disposable)) {
                if (!disposable.isDisposed()) disposable.dispose();
                disposable = null;
            }
        }

        @Override
        public final Single<T> reactivex() {
            // The check is made when reactivex() is called, and RUNNING is set only on subscribe.
            // A Single that is returned but never subscribed therefore leaves the handle PENDING.
            checkStateNotRunning(state);
            return single
                    .doOnSubscribe((disposable) -> {
                        // Keeping the subscriber's disposable lets cancel() dispose the run that
                        // the caller subscribed.
                        this.disposable = disposable;
                        this.state = State.RUNNING;
                    })
                    .doFinally(() -> state = State.COMPLETED);
        }
    }

    final class FlowableCallable implements com.solraria.kaas.library.Callable<T, Flowable<T>> {
        private final Flowable<T> flowable;
        private State state = State.PENDING;
        private Subscription upstream;
        private Disposable disposable;

        FlowableCallable(Flowable<T> flowable) {
            this.flowable = flowable;
        }

        @Override
        public final T sync() throws Throwable {
            // A stream may emit many values, so only async and reactivex are supported.
            throw new UnsupportedOperationException("This method may emit multiple values, use asynchronous execution");
        }

        @Override
        public final void async(com.solraria.kaas.library.Callback<T> callback) {
            if(com.solraria.kaas.library.Utils.isNull(callback))
                throw new IllegalArgumentException("callback is null");

            checkStateNotRunning(state);
            state = State.RUNNING;
            // onSuccess is called for each emitted value, so one run may call the callback many
            // times before completion or error.
            disposable = flowable
                    .doFinally(() -> state = State.COMPLETED)
                    .subscribe(
                            r -> callback.onSuccess(r),
                            t -> callback.onError(t));
        }

        @Override
        public final State getState() {
            return state;
        }

        @Override
        public final void cancel() {
            state = State.COMPLETED;
            if (com.solraria.kaas.library.Utils.isNotNull(disposable)) {
                if (!disposable.isDisposed()) disposable.dispose();
                disposable = null;
            }
            // upstream is set only by reactivex and disposable only by async. cancel releases
            // whichever is present.
            if (com.solraria.kaas.library.Utils.isNotNull(upstream)) {
                upstream.cancel();
                upstream = null;
            }
        }

        @Override
        public final Flowable<T> reactivex() {
            checkStateNotRunning(state);
            // doOnSubscribe receives the Subscription, which is kept so cancel can cancel the
            // stream directly.
            return flowable
                    .doOnSubscribe((upstream) -> {
                        this.upstream = upstream;
                        this.state = State.RUNNING;
                    })
                    .doFinally(() -> state = State.COMPLETED);
        }
    }
}
