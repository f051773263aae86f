// Stand-in for the maker's BLE library: how one item is subscribed (the simulated vehicle uses onChange only).
package com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.request;

public final class SubscriptionOptions {
    private Boolean onChange;
    private Integer highThreshold;
    private Integer lowThreshold;
    private Integer period;

    private SubscriptionOptions() {
    }

    public static SubscriptionOptions buildOnChangeOption() {
        SubscriptionOptions options = new SubscriptionOptions();
        options.onChange = Boolean.TRUE;
        return options;
    }

    /** Null (not set) counts as on change; only FALSE turns change samples off. */
    public Boolean getOnChange() {
        return onChange;
    }

    public void setOnChange(Boolean onChange) {
        this.onChange = onChange;
    }

    public void setHighThreshold(Integer highThreshold) {
        this.highThreshold = highThreshold;
    }

    public void setLowThreshold(Integer lowThreshold) {
        this.lowThreshold = lowThreshold;
    }

    public void setPeriod(Integer period) {
        this.period = period;
    }
}
