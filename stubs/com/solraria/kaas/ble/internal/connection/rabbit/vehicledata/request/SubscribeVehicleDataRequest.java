// Stand-in for the maker's BLE library: the items a vehicleDataReceived subscription covers.
package com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.request;

import java.util.HashMap;
import java.util.Map;

public final class SubscribeVehicleDataRequest {
    private final Map<Integer, SubscriptionOptions> items = new HashMap<>();

    public SubscribeVehicleDataRequest() {
    }

    public void addItemSubscription(int itemCode, SubscriptionOptions options) {
        items.put(itemCode, options);
    }

    /** The options for an item code (as int), or null when it is not subscribed. */
    public SubscriptionOptions getItemSubscription(int itemCode) {
        return items.get(itemCode);
    }
}
