/*
 * Reads vehicle data for the current virtual key over BLE through one of two injected controllers.
 * Callable(Object) first obtains the key from virtualKeyProvider. requestVehicleData then finds
 * the device by the key's Bluetooth name and hands its connection and the request to the
 * controller whose type matches the shared device's module type. The caller gets whatever Single
 * that controller returns, or an error when no device or controller matches. The no-argument
 * Callable returns the command name "ReadVehicleData".
 */
package com.solraria.kaas.library.d;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.ble.KaasBleConnection;
import com.solraria.kaas.ble.KaasDevice;
import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.entity.ModuleType;
import com.solraria.kaas.library.exception.ble.KaaSBleException;
import com.solraria.kaas.library.external.SynthesisRequest;

import io.reactivex.Single;
import io.reactivex.SingleSource;

import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

public class ReadVehicleData extends Command {

    private final KaasBleClient bleClient;
    /**
     * Every call of Callable(Object) asks it again for the key, so nothing about the key is kept
     * in this object.
     */
    private final com.solraria.kaas.library.internal.sync virtualKeyProvider;
    private final com.solraria.kaas.library.internal.b.getState rabbitController;
    private final com.solraria.kaas.library.internal.b.getState mouseController;

    @Inject
    ReadVehicleData(
            com.solraria.kaas.library.b.getState getState,
            com.solraria.kaas.library.b.reactivex getResultReporter,
            KaasBleClient bleClient,
            com.solraria.kaas.library.internal.sync virtualKeyProvider,
            @Named("RabbitVehicleDataController") com.solraria.kaas.library.internal.b.getState rabbitController,
            @Named("MouseVehicleDataController") com.solraria.kaas.library.internal.b.getState mouseController) {

        super(getState, getResultReporter);
        this.bleClient = bleClient;
        this.virtualKeyProvider = virtualKeyProvider;
        this.rabbitController = rabbitController;
        this.mouseController = mouseController;
    }

    @Override
    public final Single Callable(Object o) {
        // The cast throws ClassCastException if the caller passes anything other than
        // ReadVehicleData.Params.
        final Params params = (Params) o;
        final SynthesisRequest synthesisRequest = params.synthesisRequest;

        // A Single error from virtualKeyProvider skips the device lookup and reaches the
        // subscriber unchanged. The controller list is rebuilt on each emission, always with
        // rabbit first and mouse second.
        return virtualKeyProvider.Callable()
                .flatMap((VirtualKeyPrivate virtualKeyPrivate) -> requestVehicleData(
                        bleClient,
                        Arrays.asList(
                            rabbitController,
                            mouseController
                        ),
                        synthesisRequest,
                        virtualKeyPrivate
                ));
    }

    /**
     * It is declared to throw Exception because it runs inside the flatMap mapper, where RxJava
     * turns a thrown exception into an error on the resulting Single instead of letting it escape
     * to the caller.
     */
    private static SingleSource requestVehicleData(
            KaasBleClient bleClient,
            List<com.solraria.kaas.library.internal.b.getState> implementations,
            SynthesisRequest synthesisRequest,
            VirtualKeyPrivate virtualKeyPrivate) throws Exception {
        // The lookup goes by Bluetooth name only; a null result leads to the KaaSBleException
        // below.
        final KaasDevice kaasDevice = bleClient.getKaasDevice(virtualKeyPrivate.getBluetoothName());
        if (com.solraria.kaas.library.Utils.isNull(kaasDevice)) {
            throw new KaaSBleException("No active connection or device not scanned");
        }

        final KaasBleConnection connection = kaasDevice.getKaasBleConnection();

        // Each controller must pass both tests, its runtime type and the key's module type. For
        // example, with a MOUSE key the rabbit entry fails its test, the mouse entry then passes,
        // and its Single is returned.
        for (com.solraria.kaas.library.internal.b.getState impl : implementations) {
            if (impl instanceof com.solraria.kaas.library.internal.b.RabbitSynthesisSource && virtualKeyPrivate.getSharedDeviceModuleType() == ModuleType.RABBIT) {
                return impl.requestSynthesis(connection, synthesisRequest);
            } else if (impl instanceof com.solraria.kaas.library.internal.b.UnsupportedSynthesisSource && virtualKeyPrivate.getSharedDeviceModuleType() == ModuleType.MOUSE) {
                return impl.requestSynthesis(connection, synthesisRequest);
            }
        }

        // This is reached for any other module type, or when the injected objects do not have the
        // expected runtime types.
        return Single.error(new IllegalArgumentException("Implementation not available"));
    }

    @Override
    protected final String Callable() {
        return "ReadVehicleData";
    }

    /**
     * The constructor is private, so of() is the only way to build it; the request is stored
     * exactly as given, null included.
     */
    public static final class Params {

        private final SynthesisRequest synthesisRequest;

        private Params(SynthesisRequest synthesisRequest) {
            this.synthesisRequest = synthesisRequest;
        }

        public static Params of(SynthesisRequest synthesisRequest) {
            return new Params(synthesisRequest);
        }

        @Override
        public String toString() {
            return "Params{" +
                    "synthesisRequest=" + synthesisRequest +
                    '}';
        }
    }

}
