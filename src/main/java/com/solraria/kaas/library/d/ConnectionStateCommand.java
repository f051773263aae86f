/*
 * Answers whether the vehicle for the current virtual key is connected over BLE. After the
 * SESSION_OPEN check, it loads the VirtualKeyPrivate from the virtual-key source and looks up the
 * KaasDevice by that key's Bluetooth name. It reports true only for a device that passes the
 * isNotNull check and whose connection state says connected.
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

import javax.inject.Inject;

public class ConnectionStateCommand extends Command<Boolean, Object> {

    private final KaasPreferences preferences;
    private final sync virtualKeySource;
    private final KaasBleClient bleClient;

    @Inject
    public ConnectionStateCommand(getState getState,
                                  reactivex reactivex,
                                  KaasPreferences preferences,
                                  sync vkStorage,
                                  KaasBleClient bleClient) {
        super(getState, reactivex);
        this.preferences = preferences;
        this.virtualKeySource = vkStorage;
        this.bleClient = bleClient;
    }

    @Override
    protected final Single<Boolean> Callable(final Object _ignored) {
        // The error is returned as a failed Single rather than thrown, so it reaches the
        // subscriber.
        if (!preferences.getBoolean(KaasPreferences.Key.SESSION_OPEN))
            return Single.error(new SessionClosedException("SDK session is closed, call KAAS#openSession() first"));

        // If the key source emits an error, it passes through unchanged and isConnected is never
        // called.
        return virtualKeySource.Callable().map(this::isConnected);
    }

    /**
     * Returns false both when the isNotNull check fails and when the device is not connected.
     */
    private Boolean isConnected(VirtualKeyPrivate vkp) throws Exception {
        // The device is found by the key's Bluetooth name, so a key whose name matches no known
        // device gives false.
        final KaasDevice kaasDevice = bleClient.getKaasDevice(vkp.getBluetoothName());
        // && short-circuits, so getConnectionState() is not called when the isNotNull check is
        // false.
        return com.solraria.kaas.library.Utils.isNotNull(kaasDevice) && kaasDevice.getConnectionState().isConnected();
    }

    @Override
    protected final String Callable() {
        return "ConnectionState";
    }
}
