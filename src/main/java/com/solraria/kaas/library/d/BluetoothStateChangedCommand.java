/*
 * Streams Bluetooth readiness to SDK callers by translating each state emitted by the BLE client
 * into the public BluetoothState enum. The stream is built only while the SESSION_OPEN flag is
 * set; otherwise the Flowable fails at once with SessionClosedException. The input argument is
 * unused.
 */
package com.solraria.kaas.library.d;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.library.b.getState;
import com.solraria.kaas.library.b.reactivex;
import com.solraria.kaas.library.c.KaasPreferences;
import com.solraria.kaas.library.exception.SessionClosedException;
import com.solraria.kaas.library.external.BluetoothState;

import io.reactivex.Flowable;

import javax.inject.Inject;

public class BluetoothStateChangedCommand extends Command<BluetoothState, Object> {
    private final KaasPreferences preferences;
    private final KaasBleClient bleClient;

    @Inject
    public BluetoothStateChangedCommand(final getState state,
                                        final reactivex callbacks,
                                        final KaasPreferences preferences,
                                        final KaasBleClient bleClient) {
        super(state, callbacks);
        this.preferences = preferences;
        this.bleClient = bleClient;
    }

    @Override
    protected final Flowable<BluetoothState> sync(final Object _ignored) {
        // The flag is read once, when the Flowable is built, not on each emission, so a session
        // closed later does not end a stream that is already running.
        if (!preferences.getBoolean(KaasPreferences.Key.SESSION_OPEN))
            return Flowable.error(new SessionClosedException("SDK session is closed, call KAAS#openSession() first"));

        // An exception thrown inside map, such as the one for an unmapped state, ends the Flowable
        // with onError.
        return bleClient.observeStateChanges().map(state -> toBluetoothState(state));
    }

    /**
     * Maps each constant to the one of the same name. The default branch is reached only for a
     * KaasBleClient.State constant not listed here, so a state added there must also be mapped
     * here.
     */
    private static BluetoothState toBluetoothState(final KaasBleClient.State state) throws Exception {
        switch (state) {
            case BLUETOOTH_NOT_AVAILABLE:
                return BluetoothState.BLUETOOTH_NOT_AVAILABLE;
            case LOCATION_PERMISSION_NOT_GRANTED:
                return BluetoothState.LOCATION_PERMISSION_NOT_GRANTED;
            case BLUETOOTH_NOT_ENABLED:
                return BluetoothState.BLUETOOTH_NOT_ENABLED;
            case LOCATION_SERVICES_NOT_ENABLED:
                return BluetoothState.LOCATION_SERVICES_NOT_ENABLED;
            case READY:
                return BluetoothState.READY;
            default:
                throw new UnsupportedOperationException(String.format("State %s not handled", state));
        }
    }

    /**
     * Fixed name string for this command.
     */
    @Override
    protected final String Callable() {
        return "BluetoothStateChanged";
    }
}
