package com.solraria.kaas.library.internal.b;

import com.solraria.kaas.ble.KaasBleConnection;
import com.solraria.kaas.library.external.Item;
import com.solraria.kaas.library.external.SynthesisChangedRequest;
import com.solraria.kaas.library.external.SynthesisRequest;
import com.solraria.kaas.library.external.SynthesisResponse;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.List;

/**
 * Interface for synthesis sources.
 * Sources allow us to extract vehicle synthesis data from a kaasBleConnection and offer it up in a
 * common format.
 *
 */
public interface getState {

    /**
     * Performs synthesis for the requested items.
     *
     * @param kaasBleConnection The kaas kaasBleConnection to perform synthesis on
     * @param request List of items to get synthesis for.
     * @return Single that can be subscribed to receive the synthesis response
     */
    Single<SynthesisResponse> requestSynthesis(KaasBleConnection kaasBleConnection,
    		SynthesisRequest request);

    /**
     * Gets a list of the items the given vehicle supports.
     *
     * @param kaasBleConnection The kaas kaasBleConnection which supports the given items
     * @return List of the items the given vehicle supports
     */
    Single<List<Item>> discoverItems(KaasBleConnection kaasBleConnection);

    /**
     * Subscribes to the synthesis changed response stream.
     *
     * @param kaasBleConnection The kaas kaasBleConnection to set up the subscription on.
     * @param request Synthesis changed subscription request containing the subscription options.
     * @return Stream of synthesis changed responses
     */
    Flowable<SynthesisResponse> subscribeSynthesis(KaasBleConnection kaasBleConnection,
    		SynthesisChangedRequest request);

}
