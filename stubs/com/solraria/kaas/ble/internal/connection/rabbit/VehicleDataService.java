// Stand-in for the maker's BLE library: the vehicle data channel of a Rabbit connection.
package com.solraria.kaas.ble.internal.connection.rabbit;

import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.request.GetVehicleDataRequest;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.request.SubscribeVehicleDataRequest;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.response.DiscoverVehicleDataResponse;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.response.VehicleDataResponse;

import io.reactivex.Flowable;
import io.reactivex.Single;

public interface VehicleDataService {

    Single<DiscoverVehicleDataResponse> discoverVehicleData();

    Single<VehicleDataResponse> requestVehicleData(GetVehicleDataRequest request);

    /** A response each time a subscribed item changes; a null request subscribes to every item. */
    Flowable<VehicleDataResponse> vehicleDataReceived(SubscribeVehicleDataRequest request);
}
