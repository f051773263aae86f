// Stand-in for the maker's BLE library: the client (host Bluetooth state, scan, known devices).
package com.solraria.kaas.ble;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;

import com.solraria.kaas.ble.internal.scan.KaasScanResult;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class KaasBleClient {
    private final Context context;
    /** Devices found by a scan, by bluetooth name. */
    private final Map<String, KaasDevice> devices = Collections.synchronizedMap(new HashMap<>());

    private KaasBleClient(Context context) {
        this.context = context;
    }

    public static KaasBleClient create(Context context) {
        return new KaasBleClient(context.getApplicationContext());
    }

    /**
     * Emits once a vehicle with that name is in range (or the known device of that name is connected).
     * Never completes or times out by itself.
     */
    public Single<KaasScanResult> scanKaasDevice(String bluetoothName) {
        return SimulatedVehicle.airChanges()
                .filter(change -> SimulatedVehicle.isVisible(bluetoothName) || isConnected(bluetoothName))
                .firstOrError()
                .map(change -> {
                    synchronized (devices) {
                        KaasDevice device = devices.get(bluetoothName);
                        if (device == null) {
                            device = new KaasDevice(bluetoothName);
                            devices.put(bluetoothName, device);
                        }
                        return new KaasScanResult(device);
                    }
                });
    }

    /** The device a scan found under that name, or null. */
    public KaasDevice getKaasDevice(String bluetoothName) {
        return devices.get(bluetoothName);
    }

    /**
     * The host's state now, then again (when it differs) on each Bluetooth adapter state or location
     * provider broadcast.
     */
    public Flowable<State> observeStateChanges() {
        return Flowable.<State>create(emitter -> {
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    emitter.onNext(currentState());
                }
            };
            IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
            if (Build.VERSION.SDK_INT >= 33) {
                context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                context.registerReceiver(receiver, filter);
            }
            emitter.setCancellable(() -> context.unregisterReceiver(receiver));
            emitter.onNext(currentState());
        }, BackpressureStrategy.LATEST).distinctUntilChanged();
    }

    private State currentState() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return State.BLUETOOTH_NOT_AVAILABLE;
        }
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return State.LOCATION_PERMISSION_NOT_GRANTED;
        }
        if (!adapter.isEnabled()) {
            return State.BLUETOOTH_NOT_ENABLED;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null || !locationManager.isLocationEnabled()) {
            return State.LOCATION_SERVICES_NOT_ENABLED;
        }
        return State.READY;
    }

    private boolean isConnected(String bluetoothName) {
        KaasDevice device = devices.get(bluetoothName);
        return device != null && device.getConnectionState().isConnected();
    }

    public enum State {
        BLUETOOTH_NOT_AVAILABLE,
        LOCATION_PERMISSION_NOT_GRANTED,
        BLUETOOTH_NOT_ENABLED,
        LOCATION_SERVICES_NOT_ENABLED,
        READY
    }
}
