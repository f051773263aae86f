// Stand-in for the maker's BLE library: a one-shot read of vehicle data items.
package com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.request;

import java.util.ArrayList;
import java.util.List;

public final class GetVehicleDataRequest {
    private final List<Long> items;

    /** requestType: the caller's tag for the request (3 after a discovery, 5 for chosen items); the vehicle does not use it. */
    public GetVehicleDataRequest(int requestType) {
        this(requestType, new ArrayList<>());
    }

    public GetVehicleDataRequest(int requestType, List<Long> items) {
        this.items = new ArrayList<>(items);
    }

    public void addItem(Long itemCode) {
        items.add(itemCode);
    }

    public List<Long> getItems() {
        return items;
    }
}
