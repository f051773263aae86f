// Stand-in for the maker's BLE library: samples keyed by item code (as int).
package com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.response;

import android.util.SparseArray;

import java.util.List;

public final class VehicleDataResponse {
    private final SparseArray<List<VehicleDataItemResponse>> vehicleDataItems;

    public VehicleDataResponse(SparseArray<List<VehicleDataItemResponse>> vehicleDataItems) {
        this.vehicleDataItems = vehicleDataItems;
    }

    public SparseArray<List<VehicleDataItemResponse>> getVehicleDataItems() {
        return vehicleDataItems;
    }
}
