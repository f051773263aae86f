// Stand-in for the maker's BLE library: the item codes a vehicle has.
package com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.response;

import java.util.List;

public final class DiscoverVehicleDataResponse {
    private final List<Long> itemList;

    public DiscoverVehicleDataResponse(List<Long> itemList) {
        this.itemList = itemList;
    }

    public List<Long> getItemList() {
        return itemList;
    }
}
