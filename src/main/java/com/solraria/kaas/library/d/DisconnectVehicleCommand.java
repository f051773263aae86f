/*
 * Disconnects the vehicle for the current virtual key. After the SESSION_OPEN check, it loads the
 * VirtualKeyPrivate, finds the KaasDevice by that key's Bluetooth name, and calls disconnect on it
 * if the device passes the isNotNull check. Once a key is loaded, the result is true whether or
 * not a device was found, so true does not show that a link was ever up.
 */
package com.solraria.kaas.library.d;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.ble.KaasDevice;
import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.library.b.getState;
import com.solraria.kaas.library.b.reactivex;
import com.solraria.kaas.library.c.KaasPreferences;
import com.solraria.kaas.library.exception.SessionClosedException;
import com.solraria.kaas.library.internal.sync;

import io.reactivex.Single;
import io.reactivex.SingleSource;

import javax.inject.Inject;

public class DisconnectVehicleCommand extends Command<Boolean, Object> {

    private final sync virtualKeySource;
    private final KaasPreferences preferences;
    private final KaasBleClient bleClient;

    @Inject
    DisconnectVehicleCommand(final getState state,
                             final reactivex callbacks,
                             final KaasPreferences preferences,
                             final KaasBleClient bleClient,
                             final sync virtualKeySource) {
        super(state, callbacks);
        this.virtualKeySource = virtualKeySource;
        this.preferences = preferences;
        this.bleClient = bleClient;
    }

    @Override
    public final Single<Boolean> Callable(final Object _ignored) {
        if (!preferences.getBoolean(KaasPreferences.Key.SESSION_OPEN))
            return Single.error(new SessionClosedException("SDK session is closed, call KAAS#openSession() first"));

        // flatMap is used because disconnect returns a SingleSource. An exception it throws, or an
        // error from the key source, ends the Single with onError.
        return virtualKeySource.Callable().flatMap(vkp -> disconnect(bleClient, vkp));
    }

    @Override
    protected final String Callable() {
        return "DisconnectVehicle";
    }

    private static SingleSource<Boolean> disconnect(KaasBleClient client, VirtualKeyPrivate vkp) throws Exception {
        final KaasDevice kaasDevice = client.getKaasDevice(vkp.getBluetoothName());
        // disconnect() runs only when the isNotNull check passes for the device.
        if (com.solraria.kaas.library.Utils.isNotNull(kaasDevice)) {
            kaasDevice.disconnect();
        }
        // Emitted as soon as disconnect() returns; nothing here waits for the device to reach a
        // disconnected state.
        return Single.just(Boolean.TRUE);
    }
}
