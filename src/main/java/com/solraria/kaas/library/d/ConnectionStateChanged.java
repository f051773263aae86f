/*
 * Streams the BLE connection state of the vehicle that the current virtual key opens, as a
 * command. sync first reads the session-open preference and fails with SessionClosedException when
 * it is false. Otherwise it takes the key from the provider and finds the device by the key's
 * bluetooth name, scanning for it when the client does not know it yet. Each library connection
 * state is then mapped by name onto the SDK's BleConnectionState.
 */
package com.solraria.kaas.library.d;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.ble.KaasBleConnection;
import com.solraria.kaas.ble.KaasDevice;
import com.solraria.kaas.ble.internal.scan.KaasScanResult;
import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.library.b.getState;
import com.solraria.kaas.library.b.reactivex;
import com.solraria.kaas.library.c.KaasPreferences;
import com.solraria.kaas.library.exception.SessionClosedException;
import com.solraria.kaas.library.external.BleConnectionState;

import io.reactivex.Flowable;

import javax.inject.Inject;

import org.reactivestreams.Publisher;

public class ConnectionStateChanged extends Command<BleConnectionState, Object> {

    @Inject
    public ConnectionStateChanged(getState config,
                             reactivex commandContext,
                             KaasPreferences sessionState,
                             com.solraria.kaas.library.internal.sync refreshVirtualKeyProvider,
                           KaasBleClient bleClient) {
        super(config, commandContext);
        this.sessionState = sessionState;
        this.virtualKeyProvider = refreshVirtualKeyProvider;
        this.bleClient = bleClient;
    }

    @Override
    protected final Flowable<BleConnectionState> sync(final Object input) {
        // The preference is read when sync is called, not on subscription, so the returned error
        // Flowable stays an error even if a session is opened later.
        if(!this.sessionState.getBoolean(com.solraria.kaas.library.c.KaasPreferences.Key.SESSION_OPEN)) {
            return Flowable.error(new SessionClosedException("SDK session is closed, call KAAS#openSession() first"));
        }
        return this.virtualKeyProvider.Callable().toFlowable().flatMap((key) -> this.observeDevice(key)).map(ConnectionStateChanged::toBleConnectionState);
    }

    // Falls back to scanning for the device when the client cannot provide it directly
    private Publisher<KaasBleConnection.BleConnectionState> observeDevice(VirtualKeyPrivate key) {
        KaasDevice device = this.bleClient.getKaasDevice(key.getBluetoothName());
        // The scan gives a single result; no state is emitted until it finds the device, and from
        // then on that device's states are streamed.
        return com.solraria.kaas.library.Utils.isNull(device) ?
                this.bleClient.scanKaasDevice(key.getBluetoothName()).toFlowable().map(KaasScanResult::getKaasDevice).flatMap(KaasDevice::observeConnectionStateChanges) :
                device.observeConnectionStateChanges();
    }

    private static BleConnectionState toBleConnectionState(final KaasBleConnection.BleConnectionState state) {
        // The mapping goes by constant name, so a library state with no SDK constant of the same
        // name throws IllegalArgumentException inside map, which errors the stream.
        return BleConnectionState.valueOf(state.name());
    }

    @Override
    protected final String Callable() {
        return "ConnectionStateChanged";
    }

    private final KaasBleClient bleClient;
    private final KaasPreferences sessionState;
    private final com.solraria.kaas.library.internal.sync virtualKeyProvider;
}
