/*
 * Implements getState by answering every call with an error instead of data, and never reads the
 * connection or the request it is given.
 */
package com.solraria.kaas.library.internal.b;

import com.solraria.kaas.ble.KaasBleConnection;
import com.solraria.kaas.library.external.Item;
import com.solraria.kaas.library.external.SynthesisChangedRequest;
import com.solraria.kaas.library.external.SynthesisRequest;
import com.solraria.kaas.library.external.SynthesisResponse;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.List;

import javax.inject.Inject;

/**
 * Unsupported {@link getState} with all operations resulting
 * in an {@link UnsupportedOperationException}.
 *
 */
public final class UnsupportedSynthesisSource implements getState {

    /**
     * Constructor.
     */
    @Inject
    public UnsupportedSynthesisSource() {

    }

    /**
     * The exception reaches the subscriber through Single.error rather than being thrown at call
     * time, so callers see it in their error handler.
     */
    @Override
    public final Single<SynthesisResponse> requestSynthesis(final KaasBleConnection connection,
            final SynthesisRequest request) {
        return Single.error(new UnsupportedOperationException("Not implemented"));
    }

    /**
     * Same deferred error as requestSynthesis; no item list is ever produced.
     */
    @Override
    public final Single<List<Item>> discoverItems(final KaasBleConnection connection) {
        return Single.error(new UnsupportedOperationException("Not implemented"));
    }

    /**
     * Flowable.error ends the stream at once with the error, emitting no SynthesisResponse.
     */
    @Override
    public final Flowable<SynthesisResponse> subscribeSynthesis(final KaasBleConnection connection,
            final SynthesisChangedRequest request) {
        return Flowable.error(new UnsupportedOperationException("Not implemented"));
    }

}
