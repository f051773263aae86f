// Stand-in for the maker's BLE library: a connection to an RCK_2 box.
package com.solraria.kaas.ble.internal.connection.rcktwo;

import com.solraria.kaas.ble.KaasBleConnection;
import com.solraria.kaas.ble.internal.connection.rabbit.AuthService;
import com.solraria.kaas.ble.internal.connection.rabbit.TransferService;

public final class RckTwoBleConnection extends KaasBleConnection {
    private final TransferService transferService;
    private final AuthService authService;

    public RckTwoBleConnection(TransferService transferService, AuthService authService) {
        this.transferService = transferService;
        this.authService = authService;
    }

    public TransferService getTransferService() {
        return transferService;
    }

    public AuthService getAuthService() {
        return authService;
    }
}
