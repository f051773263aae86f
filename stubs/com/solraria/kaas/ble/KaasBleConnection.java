// Stand-in for the maker's BLE library: base type of the module-specific connections.
package com.solraria.kaas.ble;

public abstract class KaasBleConnection {

    public enum BleConnectionState {
        CONNECTING,
        CONNECTED,
        DISCONNECTED,
        DISCONNECTING;

        public boolean isConnected() {
            return this == CONNECTED;
        }
    }
}
