/*
 * Checks that the session is open, then turns the key Single from virtualKeySource into a
 * Flowable. For the key it receives, it finds the BLE connection by Bluetooth name and passes that
 * connection and the caller's SynthesisChangedRequest to subscribeSynthesis on one controller. The
 * Flowable that controller returns becomes the stream the subscriber sees.
 */
package com.solraria.kaas.library.d;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.ble.KaasBleConnection;
import com.solraria.kaas.core.repository.entity.ModuleType;
import com.solraria.kaas.library.exception.SessionClosedException;
import com.solraria.kaas.library.external.SynthesisChangedRequest;

import io.reactivex.Flowable;

import java.util.Arrays;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Streams vehicle data for the current virtual key through the controller that matches the shared
 * device's module type.
 */
public class VehicleDataChanged extends Command {
    /**
     * SESSION_OPEN is read from it on every call of sync; nothing about the session is cached.
     */
    private final com.solraria.kaas.library.c.KaasPreferences sessionStore;
    private final KaasBleClient bleClient;
    /**
     * An error from it ends the stream with that error before any BLE lookup is made.
     */
    private final com.solraria.kaas.library.internal.sync virtualKeySource;
    private final com.solraria.kaas.library.internal.b.getState rabbitController;
    private final com.solraria.kaas.library.internal.b.getState mouseController;

    @Override
    public final Flowable sync(Object o) {
        // The cast runs before the session check, so a wrong argument type throws
        // ClassCastException even when the session is closed.
        final Params params = (Params) o;
        // A closed session fails at once with SessionClosedException, before any key lookup or BLE
        // work.
        if (!sessionStore.getBoolean(com.solraria.kaas.library.c.KaasPreferences.Key.SESSION_OPEN))
            return Flowable.error(new SessionClosedException("SDK session is closed, call KAAS#openSession() first"));

        // The session state is read when sync is called, and the chain built here does not read it
        // again on subscribe.
        return virtualKeySource.Callable()
                .toFlowable()
                .flatMap(vkp -> {
                    // The BLE connection is looked up by the key's Bluetooth name each time the
                    // key source emits.
                    final KaasBleConnection kaasBleConnection = bleClient.getKaasDevice(vkp.getBluetoothName()).getKaasBleConnection();

                    // Pick the controller matching the module type of the shared device
                    for (com.solraria.kaas.library.internal.b.getState controller : Arrays.asList(rabbitController, mouseController)) {
                        // Both the controller's type and the device's module type must match, and
                        // the first matching entry in the list wins.
                        if (controller instanceof com.solraria.kaas.library.internal.b.RabbitSynthesisSource && vkp.getSharedDeviceModuleType() == ModuleType.RABBIT) {
                            // The controller's Flowable becomes the whole stream, so its
                            // completion or error ends the subscription.
                            return controller.subscribeSynthesis(kaasBleConnection, params.synthesisChangedRequest);
                        }
                        if (controller instanceof com.solraria.kaas.library.internal.b.UnsupportedSynthesisSource && vkp.getSharedDeviceModuleType() == ModuleType.MOUSE) {
                            // This is reached only after the rabbit entry failed its check; the
                            // same request object is passed unchanged to whichever controller is
                            // chosen.
                            return controller.subscribeSynthesis(kaasBleConnection, params.synthesisChangedRequest);
                        }
                    }
                    // Reached when the module type is neither RABBIT nor MOUSE, or when no
                    // injected controller has the matching type.
                    return Flowable.error(new IllegalArgumentException("Implementation not available"));
                });
    }

    /**
     * Apart from the two values passed to Command, the dependencies are stored as given, with no
     * null checks here.
     */
    @Inject
    VehicleDataChanged(com.solraria.kaas.library.b.getState executor,
                       com.solraria.kaas.library.b.reactivex schedulerProvider,
                       com.solraria.kaas.library.c.KaasPreferences sessionStore,
                       KaasBleClient bleClient,
                       com.solraria.kaas.library.internal.sync virtualKeySource,
                       @Named("RabbitVehicleDataController") com.solraria.kaas.library.internal.b.getState rabbitController,
                       @Named("MouseVehicleDataController") com.solraria.kaas.library.internal.b.getState mouseController) {
        super(executor, schedulerProvider);
        this.sessionStore = sessionStore;
        this.bleClient = bleClient;
        this.virtualKeySource = virtualKeySource;
        this.rabbitController = rabbitController;
        this.mouseController = mouseController;
    }

    @Override
    protected final String Callable() {
        // Used as the log tag for this command.
        return "VehicleDataChanged";
    }

    /**
     * Parameter holder; its toString appears in the base class's log lines.
     */
    public static final class Params {
        /**
         * It is passed unchanged to subscribeSynthesis; of() is the only way to set it, since the
         * constructor is private.
         */
        private final SynthesisChangedRequest synthesisChangedRequest;

        private Params(SynthesisChangedRequest synthesisChangedRequest) {
            this.synthesisChangedRequest = synthesisChangedRequest;
        }

        public static Params of(SynthesisChangedRequest synthesisChangedRequest) {
            return new Params(synthesisChangedRequest);
        }

        @Override
        public final String toString() {
            return "Params{" +
                    "synthesisChangedRequest=" + synthesisChangedRequest +
                    '}';
        }
    }
}
