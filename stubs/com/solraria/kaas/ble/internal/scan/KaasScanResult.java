// Stand-in for the maker's BLE library: what scanKaasDevice emits.
package com.solraria.kaas.ble.internal.scan;

import com.solraria.kaas.ble.KaasDevice;

public final class KaasScanResult {
    private final KaasDevice kaasDevice;

    public KaasScanResult(KaasDevice kaasDevice) {
        this.kaasDevice = kaasDevice;
    }

    public KaasDevice getKaasDevice() {
        return kaasDevice;
    }
}
