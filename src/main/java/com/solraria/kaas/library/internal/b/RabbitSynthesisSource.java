/*
 * Turns synthesis calls on a connection into vehicle-data traffic on its VehicleDataService and
 * maps the answers back into library types. Each public method first casts the connection to
 * RabbitBleConnection and builds a service request from the caller's input. It then converts the
 * service reply with a static helper: toItems for discovery, toVehicleDataRequest when no request
 * is given, and toSynthesisResponse for both one-shot and subscribed data. The class keeps no
 * state, so calls need no order and instances are interchangeable.
 */
package com.solraria.kaas.library.internal.b;

import android.util.SparseArray;

import com.solraria.kaas.ble.KaasBleConnection;
import com.solraria.kaas.ble.internal.connection.rabbit.RabbitBleConnection;
import com.solraria.kaas.ble.internal.connection.rabbit.VehicleDataService;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.request.GetVehicleDataRequest;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.request.SubscribeVehicleDataRequest;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.request.SubscriptionOptions;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.response.DiscoverVehicleDataResponse;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.response.VehicleDataItemResponse;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.response.VehicleDataResponse;
import com.solraria.kaas.library.external.Item;
import com.solraria.kaas.library.external.SynthesisChangedOptions;
import com.solraria.kaas.library.external.SynthesisChangedRequest;
import com.solraria.kaas.library.external.SynthesisObject;
import com.solraria.kaas.library.external.SynthesisRequest;
import com.solraria.kaas.library.external.SynthesisResponse;
import com.solraria.kaas.library.external.Unit;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.joda.time.DateTime;

/**
 * Synthesis source for Rabbit BLE connections.
 *
 */
public final class RabbitSynthesisSource implements getState {

    /**
     * Constructor.
     */
    @Inject
    public RabbitSynthesisSource() {
    }

    /**
     * Composes the item-list step and the fetch into one Single. The cast below runs at call time
     * and throws ClassCastException for any connection that is not a RabbitBleConnection.
     */
    @Override
    public Single<SynthesisResponse> requestSynthesis(final KaasBleConnection connection,
            final SynthesisRequest request) {
        Single<GetVehicleDataRequest> vehicleDataRequest;
        final VehicleDataService vehicleDataService = ((RabbitBleConnection) connection).getVehicleDataService();
        // With no request, every item the vehicle reports through discovery is fetched, via
        // toVehicleDataRequest. Otherwise only the request's item list is used, and discovery is
        // skipped.
        if (com.solraria.kaas.library.Utils.isNull(request)) {
            vehicleDataRequest = vehicleDataService.discoverVehicleData().map(RabbitSynthesisSource::toVehicleDataRequest);
        }
        else {
            vehicleDataRequest = Single
                    .just(new GetVehicleDataRequest(5, request.getItemList()));
        }
        // flatMap waits for the item request before calling requestVehicleData. An error from
        // discovery or from the fetch ends the returned Single without a response.
        return vehicleDataRequest
                .flatMap((dataRequest) -> vehicleDataService.requestVehicleData(dataRequest))
                .map(RabbitSynthesisSource::toSynthesisResponse);


    }

    /**
     * Uses the same discovery call as requestSynthesis, but returns the ids as Items instead of
     * fetching their data.
     */
    @Override
    public Single<List<Item>> discoverItems(final KaasBleConnection connection) {
        return ((RabbitBleConnection) connection).getVehicleDataService().discoverVehicleData()
                .map(RabbitSynthesisSource::toItems);
    }

    /**
     * Translates each per-item change option into SubscriptionOptions and passes them to
     * vehicleDataReceived. Every VehicleDataResponse it emits becomes one SynthesisResponse.
     */
    @Override
    public Flowable<SynthesisResponse> subscribeSynthesis(final KaasBleConnection connection,
            final SynthesisChangedRequest request) {
        final VehicleDataService vehicleDataService = ((RabbitBleConnection) connection).getVehicleDataService();
        // Stays null when request is null, and that null is passed on unchanged to
        // vehicleDataReceived.
        SubscribeVehicleDataRequest kaasBleConnectionRequest = null;
        if (com.solraria.kaas.library.Utils.isNotNull(request)) {
            kaasBleConnectionRequest = new SubscribeVehicleDataRequest();
            final SparseArray<SynthesisChangedOptions> itemSynthesisChanged = request.getItemSynthesisChanged();
            // The SparseArray is walked by index: keyAt gives the item key, which then looks up
            // its options. An empty array yields a subscription request with no items.
            for (int i = 0; i < itemSynthesisChanged.size(); i++) {
                final Integer key = itemSynthesisChanged.keyAt(i);
                final SynthesisChangedOptions options = itemSynthesisChanged.get(key);
                // Starts from the on-change preset, then overwrites thresholds, onChange and
                // period with the caller's values, so the preset only supplies fields not set
                // here.
                final SubscriptionOptions subscriptionOptions = SubscriptionOptions.buildOnChangeOption();
                subscriptionOptions.setHighThreshold(options.getHighThreshold());
                subscriptionOptions.setLowThreshold(options.getLowThreshold());
                subscriptionOptions.setOnChange(options.getOnChange());
                subscriptionOptions.setPeriod(options.getPeriod());
                kaasBleConnectionRequest.addItemSubscription(key, subscriptionOptions);
            }
        }
        return vehicleDataService.vehicleDataReceived(kaasBleConnectionRequest)
                .map(RabbitSynthesisSource::toSynthesisResponse);
    }

    /**
     * Maps each discovered Long id to an Item, keeping the service's order. An exception from
     * Item.valueOf fails the mapped Single.
     */
    private static List<Item> toItems(final DiscoverVehicleDataResponse vehicleDataResponse) throws Exception {
        final List<Item> itemList = new ArrayList<>();
        for (final Long l : vehicleDataResponse.getItemList()) {
            itemList.add(Item.valueOf(l));
        }
        return itemList;
    }

    /**
     * Collects every discovered id into one GetVehicleDataRequest for requestSynthesis when it
     * gets no request. An empty discovery list yields a request with no items.
     */
    private static GetVehicleDataRequest toVehicleDataRequest(final DiscoverVehicleDataResponse vehicleDataResponse)
            throws Exception {
        final GetVehicleDataRequest request = new GetVehicleDataRequest(3);
        for (final Long l : vehicleDataResponse.getItemList()) {
            request.addItem(l);
        }
        return request;
    }

    /**
     * Copies the response grouped by item key. Each key's list of VehicleDataItemResponse becomes
     * a SynthesisObject list of the same length and order, stored under Item.valueOf(key).
     */
    private static SynthesisResponse toSynthesisResponse(final VehicleDataResponse vehicleDataResponse)
            throws Exception {
        final SynthesisResponse synthesisResponse = new SynthesisResponse();
        for (int i = 0; i < vehicleDataResponse.getVehicleDataItems().size(); i++) {
            final int key = vehicleDataResponse.getVehicleDataItems().keyAt(i);
            final List<VehicleDataItemResponse> vehicleDataItems = vehicleDataResponse.getVehicleDataItems().get(key);
            final List<SynthesisObject> synthesisObjects = new ArrayList<>();
            for (final VehicleDataItemResponse apiData : vehicleDataItems) {
                final SynthesisObject synthData = new SynthesisObject();
                synthData.setError(apiData.getError());
                synthData.setValue(apiData.getValue());
                // For example, a timestamp of 90 becomes 90000 ms, a DateTime 90 seconds after the
                // epoch. The 1000L literal keeps the product in long arithmetic. A null timestamp
                // leaves the field unset.
                if (com.solraria.kaas.library.Utils.isNotNull(apiData.getTimestamp())) {
                    // Timestamp is given in seconds
                    synthData.setTimestamp(new DateTime(apiData.getTimestamp() * 1000L));
                }
                // The unit is converted through its int value; a null unit leaves the object's
                // unit unset.
                if (com.solraria.kaas.library.Utils.isNotNull(apiData.getUnit())) {
                    synthData.setUnit(Unit.valueOf(apiData.getUnit().intValue()));
                }
                synthesisObjects.add(synthData);
            }
            // Each key is added once, because SparseArray keys are unique.
            synthesisResponse.addItem(Item.valueOf(key), synthesisObjects);
        }
        return synthesisResponse;
    }

}
