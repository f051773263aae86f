// Stand-in for the maker's BLE library: what establishConnection needs (the authenticator and the protocol value).
package com.solraria.kaas.ble;

import com.solraria.kaas.ble.internal.authentication.AuthenticationController;

public final class KaasDeviceConfig {
    /** Protocol value that selects the RckTwo connection; any other value gives a Rabbit connection. */
    static final int RCK_TWO = 122;

    private final AuthenticationController authenticationController;
    private final int protocol;

    private KaasDeviceConfig(AuthenticationController authenticationController, int protocol) {
        this.authenticationController = authenticationController;
        this.protocol = protocol;
    }

    AuthenticationController getAuthenticationController() {
        return authenticationController;
    }

    int getProtocol() {
        return protocol;
    }

    public static final class Builder {
        private final AuthenticationController authenticationController;
        private final int protocol;

        /** protocol: 122 for an RCK_2 box, 247 for the others. */
        public Builder(AuthenticationController authenticationController, int protocol) {
            this.authenticationController = authenticationController;
            this.protocol = protocol;
        }

        public KaasDeviceConfig build() {
            return new KaasDeviceConfig(authenticationController, protocol);
        }
    }
}
