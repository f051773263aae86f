// Stand-in for the maker's BLE library: a connection to a Rabbit (non RCK_2) box.
package com.solraria.kaas.ble.internal.connection.rabbit;

import com.solraria.kaas.ble.KaasBleConnection;

public final class RabbitBleConnection extends KaasBleConnection {
    private final TransferService transferService;
    private final AuthService authService;
    private final VehicleDataService vehicleDataService;

    public RabbitBleConnection(TransferService transferService, AuthService authService,
            VehicleDataService vehicleDataService) {
        this.transferService = transferService;
        this.authService = authService;
        this.vehicleDataService = vehicleDataService;
    }

    public TransferService getTransferService() {
        return transferService;
    }

    public AuthService getAuthService() {
        return authService;
    }

    public VehicleDataService getVehicleDataService() {
        return vehicleDataService;
    }
}
