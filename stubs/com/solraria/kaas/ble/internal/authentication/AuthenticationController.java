// Stand-in for the maker's BLE library: the authentication hook an app (the SDK) hands to establishConnection.
package com.solraria.kaas.ble.internal.authentication;

import com.solraria.kaas.ble.KaasBleConnection;

import io.reactivex.Single;

public interface AuthenticationController {

    /** Called by KaasDevice once the link is up; the connection is handed out only on SUCCESSFUL. */
    Single<AuthenticationState> authenticate(KaasBleConnection connection);

    /** Called by KaasDevice when the link is torn down after authenticate was called. */
    void revoke();

    enum AuthenticationState {
        SUCCESSFUL,
        ERROR_UNKNOWN;

        public boolean isSuccessful() {
            return this == SUCCESSFUL;
        }
    }
}
