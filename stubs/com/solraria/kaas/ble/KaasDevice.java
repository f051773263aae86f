// Stand-in for the maker's BLE library: a scanned vehicle box, its link and its connection state.
package com.solraria.kaas.ble;

import com.solraria.kaas.ble.KaasBleConnection.BleConnectionState;
import com.solraria.kaas.ble.exception.BleAuthenticationException;
import com.solraria.kaas.ble.internal.authentication.AuthenticationController.AuthenticationState;
import com.solraria.kaas.ble.internal.connection.rabbit.RabbitBleConnection;
import com.solraria.kaas.ble.internal.connection.rcktwo.RckTwoBleConnection;
import com.polidea.rxandroidble2.exceptions.BleAlreadyConnectedException;
import com.polidea.rxandroidble2.exceptions.BleDisconnectedException;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.processors.BehaviorProcessor;

public final class KaasDevice {
    private final String bluetoothName;
    private final BehaviorProcessor<BleConnectionState> states =
            BehaviorProcessor.createDefault(BleConnectionState.DISCONNECTED);
    /** The connection being set up or up; guarded by this. */
    private Attempt current;

    KaasDevice(String bluetoothName) {
        this.bluetoothName = bluetoothName;
    }

    public BleConnectionState getConnectionState() {
        return states.getValue();
    }

    /** The current state first, then every change. */
    public Flowable<BleConnectionState> observeConnectionStateChanges() {
        return states.onBackpressureLatest();
    }

    /** The connection being set up or up, null when disconnected. */
    public synchronized KaasBleConnection getKaasBleConnection() {
        return current == null ? null : current.connection;
    }

    /**
     * Links to the vehicle, builds the connection for the config's protocol and authenticates it with the
     * config's controller. Emits the connection once authenticated and stays open while linked; errors with
     * BleAuthenticationException when authentication is not successful, with the controller's error when it
     * fails, and with BleDisconnectedException when the link goes (disconnect(), vehicle out of range).
     * Cancelling the subscription tears the link down too.
     */
    public Flowable<KaasBleConnection> establishConnection(KaasDeviceConfig config) {
        return Flowable.create(emitter -> start(config, emitter), BackpressureStrategy.BUFFER);
    }

    public void disconnect() {
        Attempt attempt;
        synchronized (this) {
            attempt = current;
        }
        if (attempt != null) {
            end(attempt, new BleDisconnectedException(bluetoothName));
        }
    }

    private void start(KaasDeviceConfig config, FlowableEmitter<KaasBleConnection> emitter) {
        SimulatedVehicle vehicle = SimulatedVehicle.find(bluetoothName);
        Attempt attempt = new Attempt(config, emitter);
        Throwable refusal = null;
        synchronized (this) {
            if (current != null) {
                refusal = new BleAlreadyConnectedException(bluetoothName);
            } else if (vehicle == null || !vehicle.isInRange()) {
                refusal = new BleDisconnectedException(bluetoothName);
            } else {
                try {
                    attempt.link = vehicle.connect(config.getProtocol(),
                            () -> end(attempt, new BleDisconnectedException(bluetoothName)));
                } catch (IllegalStateException e) {
                    refusal = e;
                }
            }
            if (refusal == null) {
                attempt.connection = config.getProtocol() == KaasDeviceConfig.RCK_TWO
                        ? new RckTwoBleConnection(attempt.link, attempt.link)
                        : new RabbitBleConnection(attempt.link, attempt.link, attempt.link);
                current = attempt;
                setState(BleConnectionState.CONNECTING);
            }
        }
        if (refusal != null) {
            emitter.onError(refusal);
            return;
        }
        emitter.setCancellable(() -> end(attempt, null));
        try {
            attempt.authenticateCalled = true;
            attempt.authentication.add(config.getAuthenticationController().authenticate(attempt.connection)
                    .subscribe(state -> onAuthentication(attempt, state), e -> end(attempt, e)));
        } catch (RuntimeException e) {
            end(attempt, e);
        }
    }

    private void onAuthentication(Attempt attempt, AuthenticationState state) {
        if (!state.isSuccessful()) {
            end(attempt, new BleAuthenticationException("Authentication ended with " + state));
            return;
        }
        synchronized (this) {
            if (attempt.ended) {
                return;
            }
            setState(BleConnectionState.CONNECTED);
        }
        attempt.emitter.onNext(attempt.connection);
    }

    /** Tears one attempt down once: stops authentication, revokes, drops the link; error goes downstream. */
    private void end(Attempt attempt, Throwable error) {
        synchronized (this) {
            if (attempt.ended) {
                return;
            }
            attempt.ended = true;
            current = null;
            setState(BleConnectionState.DISCONNECTING);
        }
        attempt.authentication.dispose();
        if (attempt.authenticateCalled) {
            attempt.config.getAuthenticationController().revoke();
        }
        attempt.link.close();
        synchronized (this) {
            if (current == null) {
                setState(BleConnectionState.DISCONNECTED);
            }
        }
        if (error != null) {
            attempt.emitter.tryOnError(error);
        }
    }

    private void setState(BleConnectionState state) {
        if (states.getValue() != state) {
            states.onNext(state);
        }
    }

    private static final class Attempt {
        final KaasDeviceConfig config;
        final FlowableEmitter<KaasBleConnection> emitter;
        final CompositeDisposable authentication = new CompositeDisposable();
        SimulatedVehicle.Link link;
        KaasBleConnection connection;
        boolean authenticateCalled;
        boolean ended;

        Attempt(KaasDeviceConfig config, FlowableEmitter<KaasBleConnection> emitter) {
            this.config = config;
            this.emitter = emitter;
        }
    }
}
