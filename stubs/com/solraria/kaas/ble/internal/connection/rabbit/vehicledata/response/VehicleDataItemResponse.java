// Stand-in for the maker's BLE library: one sample of a vehicle data item.
package com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.response;

public final class VehicleDataItemResponse {
    private final int error;
    private final Object value;
    private final Long timestamp;
    private final Integer unit;

    /** error 0 = sample, 1 = the vehicle lacks the item; timestamp in epoch seconds. */
    public VehicleDataItemResponse(int error, Object value, Long timestamp, Integer unit) {
        this.error = error;
        this.value = value;
        this.timestamp = timestamp;
        this.unit = unit;
    }

    public int getError() {
        return error;
    }

    public Object getValue() {
        return value;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public Integer getUnit() {
        return unit;
    }
}
