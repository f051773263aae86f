/*
 * Turns a caller's DataItems into one VehicleDataResponse read from the connected vehicle.
 * Callable checks the session flag, then waits for the current VirtualKeyPrivate. Inside flatMap
 * it finds the device by the key's bluetooth name and picks a controller by class and module type.
 * requestVehicleData chunks the items into SynthesisRequests, sends them in order, and folds every
 * SynthesisResponse into fields by Item key. The static helpers decode raw values: toBits and the
 * three apply methods turn a 16-bit word into per-position door, lock or window states, and
 * toTransmissionPosition rounds a Float code.
 */
package com.solraria.kaas.library.d;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.ble.KaasBleConnection;
import com.solraria.kaas.ble.KaasDevice;
import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.entity.ModuleType;
import com.solraria.kaas.library.exception.SessionClosedException;
import com.solraria.kaas.library.exception.ble.KaaSBleException;
import com.solraria.kaas.library.external.DataItem;
import com.solraria.kaas.library.external.Item;
import com.solraria.kaas.library.external.SynthesisObject;
import com.solraria.kaas.library.external.SynthesisRequest;
import com.solraria.kaas.library.external.SynthesisResponse;
import com.solraria.kaas.library.external.VehicleDataResponse;
import com.solraria.kaas.library.external.VehicleDataResponse.BaseItem;
import com.solraria.kaas.library.external.VehicleDataResponse.BatteryCapacity;
import com.solraria.kaas.library.external.VehicleDataResponse.BatteryVoltage;
import com.solraria.kaas.library.external.VehicleDataResponse.BooleanItem;
import com.solraria.kaas.library.external.VehicleDataResponse.CoolantTemperature;
import com.solraria.kaas.library.external.VehicleDataResponse.DoorCloseState;
import com.solraria.kaas.library.external.VehicleDataResponse.DoorLockState;
import com.solraria.kaas.library.external.VehicleDataResponse.DoorsCloseStatus;
import com.solraria.kaas.library.external.VehicleDataResponse.DoorsLockStatus;
import com.solraria.kaas.library.external.VehicleDataResponse.EngineSpeed;
import com.solraria.kaas.library.external.VehicleDataResponse.FloatArrayItem;
import com.solraria.kaas.library.external.VehicleDataResponse.FloatItem;
import com.solraria.kaas.library.external.VehicleDataResponse.FuelLevel;
import com.solraria.kaas.library.external.VehicleDataResponse.GasLevel;
import com.solraria.kaas.library.external.VehicleDataResponse.GpsLocation;
import com.solraria.kaas.library.external.VehicleDataResponse.IgnitionStatus;
import com.solraria.kaas.library.external.VehicleDataResponse.IntegerItem;
import com.solraria.kaas.library.external.VehicleDataResponse.LongItem;
import com.solraria.kaas.library.external.VehicleDataResponse.Odometer;
import com.solraria.kaas.library.external.VehicleDataResponse.RemainingEngineOilLife;
import com.solraria.kaas.library.external.VehicleDataResponse.StateOfCharge;
import com.solraria.kaas.library.external.VehicleDataResponse.StringItem;
import com.solraria.kaas.library.external.VehicleDataResponse.TransmissionPosition;
import com.solraria.kaas.library.external.VehicleDataResponse.VehicleSpeed;
import com.solraria.kaas.library.external.VehicleDataResponse.WindowCloseState;
import com.solraria.kaas.library.external.VehicleDataResponse.WindowsCloseStatus;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Reads vehicle data over BLE. It checks the session, finds the device for the virtual key, picks
 * the controller for the key's module type, sends the requested items in size-limited chunks and
 * merges all replies into one VehicleDataResponse.
 */
public class GetVehicleData extends Command {

    /**
     * Read on every call for the SESSION_OPEN flag; this class never writes it.
     */
    private final com.solraria.kaas.library.c.KaasPreferences sessionState;
    /**
     * Looked up by bluetooth name on every call; a null result is treated as no connection.
     */
    private final KaasBleClient bleClient;
    /**
     * Its Callable() yields the Single of the current VirtualKeyPrivate that starts the whole
     * chain.
     */
    private final com.solraria.kaas.library.internal.sync virtualKeyProvider;
    /**
     * Used only for RABBIT keys, and only when it is a RabbitSynthesisSource.
     */
    private final com.solraria.kaas.library.internal.b.getState rabbitDataController;
    /**
     * Used only for MOUSE keys, and only when it is an UnsupportedSynthesisSource.
     */
    private final com.solraria.kaas.library.internal.b.getState mouseDataController;

    @Override
    protected final String Callable() {
        return "GetVehicleData";
    }

    @Inject
    GetVehicleData(
            com.solraria.kaas.library.b.getState sdkRemote,
            com.solraria.kaas.library.b.reactivex deviceLocal,
            com.solraria.kaas.library.c.KaasPreferences sessionState,
            KaasBleClient bleClient,
            com.solraria.kaas.library.internal.sync virtualKeyProvider,
            @Named("RabbitVehicleDataController")
                    com.solraria.kaas.library.internal.b.getState rabbitDataController,
            @Named("MouseVehicleDataController")
                    com.solraria.kaas.library.internal.b.getState mouseDataController
    ) {
        // Only the two-argument super constructor is used, so no close command is set. An
        // ApiUnauthorizedException from this command reaches the caller unchanged.
        super(
                sdkRemote,
                deviceLocal
        );
        this.sessionState = sessionState;
        this.bleClient = bleClient;
        this.virtualKeyProvider = virtualKeyProvider;
        this.rabbitDataController = rabbitDataController;
        this.mouseDataController = mouseDataController;
    }

    /**
     * Built only through of(), because the constructor is private.
     */
    public static final class Params {

        private final DataItem[] dataItems;

        /**
         * The array is stored as passed, without a copy. A caller that passes an array and changes
         * it later changes this request.
         */
        private Params(DataItem... dataItems) {
            this.dataItems = dataItems;
        }

        /**
         * With no arguments the array is empty. The resulting failure comes later, in
         * requestVehicleData, not here.
         */
        public static Params of(DataItem... dataItems) {
            return new Params(dataItems);
        }

        @Override
        public final String toString() {
            // Lists each DataItem's own toString, in the order the items were passed.
            return "Params{" +
                    "dataItems=" + Arrays.asList(dataItems).toString() +
                    '}';
        }
    }

    /**
     * The raw Command supertype makes the parameter Object, which is why this signature overrides
     * Callable(Params).
     */
    @Override
    public final Single<VehicleDataResponse> Callable(Object o) {
        // Any argument other than Params throws ClassCastException here, before a Single exists,
        // rather than arriving as an error signal.
        Params params = (Params) o;
        // The session is checked before the key lookup, so a closed session never reaches the BLE
        // client.
        if (!sessionState.getBoolean(com.solraria.kaas.library.c.KaasPreferences.Key.SESSION_OPEN)) {
            // Returned as an error Single, not thrown, so it passes through Command's error
            // mapping and logging like any other failure.
            return Single.error(
                    new SessionClosedException("SDK session is closed, call KAAS#openSession() first")
            );
        }
        // Only the array reference is taken now. Its entries are read later, when the key Single
        // emits, so changes to the caller's array before then are seen.
        final DataItem[] dataItems = params.dataItems;
        // The list order decides which controller is tried first. Each module type matches at most
        // one controller type, so the order does not change the result.
        final List<com.solraria.kaas.library.internal.b.getState> states =
                Arrays.asList(rabbitDataController, mouseDataController);
        // Nothing inside flatMap runs until the returned Single is subscribed, and it then runs
        // after Command's subscribeOn has moved the work to the executor.
        return virtualKeyProvider.Callable()
                .flatMap(new Function<VirtualKeyPrivate, SingleSource<VehicleDataResponse>>() {
                    @Override
                    public SingleSource<VehicleDataResponse> apply(VirtualKeyPrivate vkp) throws Exception {
                        // The bluetooth name stored on the key picks the device, so scan and
                        // connect must have registered it under that name.
                        KaasDevice kaasDevice = bleClient.getKaasDevice(vkp.getBluetoothName());
                        // This is thrown inside flatMap, so it reaches the caller as an error of
                        // the returned Single.
                        if (com.solraria.kaas.library.Utils.isNull(kaasDevice)) {
                            throw new KaaSBleException("No active connection or device not scanned");
                        }
                        // The connection held by the device at this moment is used for every chunk
                        // of this request.
                        final KaasBleConnection connection = kaasDevice.getKaasBleConnection();
                        // A controller is used only when both its type and the key's module type
                        // match: RabbitSynthesisSource with RABBIT, UnsupportedSynthesisSource with MOUSE. Any other module
                        // type falls through to the IllegalArgumentException below.
                        for (com.solraria.kaas.library.internal.b.getState dataController : states) {
                            if (dataController instanceof com.solraria.kaas.library.internal.b.RabbitSynthesisSource
                                    && vkp.getSharedDeviceModuleType() == ModuleType.RABBIT
                            ) {
                                return requestVehicleData(connection, dataController);
                            }
                            if (dataController instanceof com.solraria.kaas.library.internal.b.UnsupportedSynthesisSource
                                    && vkp.getSharedDeviceModuleType() == ModuleType.MOUSE
                            ) {
                                return requestVehicleData(connection, dataController);
                            }
                        }
                        // Reached for any other module type. It is also reached when a
                        // controller's class does not match its injected name, for example a
                        // RABBIT key whose rabbitDataController is not a RabbitSynthesisSource.
                        return Single.error(
                                new IllegalArgumentException("Implementation not available")
                        );
                    }

                    // requestSynthesis is called for every chunk before any of them is subscribed;
                    // concat then subscribes to the returned Singles one at a time.
                    private Single<VehicleDataResponse> requestVehicleData(
                            KaasBleConnection connection,
                            com.solraria.kaas.library.internal.b.getState dataController
                    ) {
                        // Limit on the summed item lengths of one SynthesisRequest. The counter
                        // starts at 1 for each new request.
                        // The item that opens a request counts toward it too.
                        final char MAX_SYNTHESISREQ_LENGTH = 245;

                        // splits the requested items into requests that stay below the maximum length
                        List<SynthesisRequest> synthesisReqs = new ArrayList<>();
                        // MAX_SYNTHESISREQ_LENGTH is a char, but it widens to the int 245 in the
                        // comparison, so it acts as a plain number.
                        SynthesisRequest currentRequest = new SynthesisRequest();
                        int currentRequestLen = 1;
                        // Example where every item has length 10: 1 + 24 * 10 = 241, and the 25th
                        // item reaches 251 >= 245. The first request is closed with 24 items, and
                        // the 25th item opens the next one.
                        for (DataItem dataItem : dataItems) {
                            // Entries of all DataItems feed the same running request, so the
                            // boundary between two DataItems never starts a new request by itself.
                            for (DataItem.Entry entry : dataItem.dataItems) {
                                // Duplicates are skipped only within the current request. An item
                                // already placed in an earlier request is requested again.
                                if (!currentRequest.getItemList().contains(entry.item.getValue())) {
                                    currentRequestLen += entry.length;
                                    // The test uses >=, so a running total of exactly 245 also
                                    // moves the entry into a new request. The counter is restarted
                                    // as 1 plus that entry's length.
                                    if (currentRequestLen >= MAX_SYNTHESISREQ_LENGTH) {
                                        synthesisReqs.add(currentRequest);
                                        currentRequest = new SynthesisRequest();
                                        currentRequestLen = 1 + entry.length;
                                    }
                                    // The duplicate check above compares against these same
                                    // values.
                                    currentRequest.addItem(entry.item.getValue());
                                }
                            }
                        }

                        // A trailing request with no items is never sent.
                        if (!currentRequest.getItemList().isEmpty()) {
                            synthesisReqs.add(currentRequest);
                        }

                        // Index i of requests corresponds to index i of synthesisReqs.
                        List<Single<SynthesisResponse>> requests = new ArrayList<>();
                        for(SynthesisRequest synthesisRequest : synthesisReqs) {
                            requests.add(dataController.requestSynthesis(connection, synthesisRequest));
                        }

                        // concat subscribes to the requests one after another, so they run in
                        // order over the same connection. buffer gathers all responses into one
                        // list in request order, and any failing request fails the whole result.
                        // With no items at all, synthesisReqs is empty and buffer(0) rejects its
                        // count, so the result is an error.
                        return Single.concat(requests)
                                .buffer(synthesisReqs.size())
                                .singleOrError()
                                .map(new Function<List<SynthesisResponse>, VehicleDataResponse>() {
                                    @Override
                                    public VehicleDataResponse apply(List<SynthesisResponse> responses) throws Exception {
                                        // One response collects the items of every chunk; fields
                                        // for keys that no chunk reports are never written here.
                                        VehicleDataResponse response = new VehicleDataResponse();

                                        BaseItem item;

                                        // Responses are walked in request order, so when a key
                                        // appears in two chunks, the later chunk is applied last.
                                        for (SynthesisResponse synthesisResponse : responses) {
                                            // Entries are visited in the map's own iteration
                                            // order, which decides the order of generic within one
                                            // response.
                                            for (Map.Entry<Item, List<SynthesisObject>> listEntry : synthesisResponse.getSynthesisResponseItems().entrySet()) {
                                                Item key = listEntry.getKey();
                                                // Reset for each entry, so a key with an empty list
                                                // cannot reuse the item built for the previous key.
                                                item = null;
                                                // Only the last SynthesisObject of an entry is kept.
                                                // An entry with an empty list leaves item null.
                                                for (SynthesisObject object : listEntry.getValue()) {
                                                    // Types are tested in this order. A List becomes a
                                                    // FloatArrayItem without its elements being checked,
                                                    // and any other type is kept as a plain BaseItem.
                                                    if (object.getValue() instanceof Float) {
                                                        // Whatever the value type, the object's timestamp,
                                                        // unit and error are copied into the new item.
                                                        item = new FloatItem(
                                                                (Float) object.getValue(),
                                                                object.getTimestamp(),
                                                                object.getUnit(),
                                                                object.getError()
                                                        );
                                                    } else if (object.getValue() instanceof Long) {
                                                        item = new LongItem(
                                                                (Long) object.getValue(),
                                                                object.getTimestamp(),
                                                                object.getUnit(),
                                                                object.getError()
                                                        );
                                                    } else if (object.getValue() instanceof Integer) {
                                                        item = new IntegerItem(
                                                                (Integer) object.getValue(),
                                                                object.getTimestamp(),
                                                                object.getUnit(),
                                                                object.getError()
                                                        );
                                                    } else if (object.getValue() instanceof String) {
                                                        item = new StringItem(
                                                                (String) object.getValue(),
                                                                object.getTimestamp(),
                                                                object.getUnit(),
                                                                object.getError()
                                                        );
                                                    } else if (object.getValue() instanceof Boolean) {
                                                        item = new BooleanItem(
                                                                (Boolean) object.getValue(),
                                                                object.getTimestamp(),
                                                                object.getUnit(),
                                                                object.getError()
                                                        );
                                                    } else if (object.getValue() instanceof java.util.List) {
                                                        item = new FloatArrayItem(
                                                                (java.util.List) object.getValue(),
                                                                object.getTimestamp(),
                                                                object.getUnit(),
                                                                object.getError()
                                                        );
                                                    } else {
                                                        item = new BaseItem<>(
                                                                object.getValue(),
                                                                object.getTimestamp(),
                                                                object.getUnit(),
                                                                object.getError()
                                                        );
                                                    }
                                                }

                                                // An entry with no objects is skipped entirely and
                                                // leaves any earlier value for that key in place.
                                                if (!com.solraria.kaas.library.Utils.isNull(item)) {

                                                    // A discarded entry is not added to generic either.
                                                    // It also leaves in place any value an earlier
                                                    // response set for the same key.
                                                    if (item.getError() != 0) {
                                                        continue; // discard item in case of error
                                                    }

                                                    // Each plain key overwrites its field, so when a key
                                                    // arrives in several responses the last one wins.
                                                    // ITEM_ANON0 and the tyre and status groups below
                                                    // behave differently.
                                                    switch (key) {
                                                        case ITEM_FUELLEVEL:
                                                            // Each wrapper is built from the item as it is; the
                                                            // value type is not checked here, so any BaseItem
                                                            // subtype may be wrapped.
                                                            response.fuelLevel = new FuelLevel(item);
                                                            break;
                                                        case ITEM_GAS_LEVEL:
                                                            response.gasLevel = new GasLevel(item);
                                                            break;
                                                        case ITEM_STATEOFCHARGE:
                                                            response.stateOfCharge = new StateOfCharge(item);
                                                            break;
                                                        case ITEM_ANON0:
                                                            if (com.solraria.kaas.library.Utils.isNull(response.transmissionPosition)) {
                                                                // ITEM_TRANSMISSION takes precedence over ITEM_ANON0
                                                                response.transmissionPosition = toTransmissionPosition(item);
                                                            }
                                                            break;
                                                        // This write is unconditional, so it wins whether it
                                                        // arrives before or after ITEM_ANON0.
                                                        case ITEM_TRANSMISSION:
                                                            response.transmissionPosition = toTransmissionPosition(item);
                                                            break;
                                                        case ITEM_BATTERYVOLTAGE:
                                                            response.batteryVoltage = new BatteryVoltage(item);
                                                            break;
                                                        case ITEM_BATTERYCAPACITY:
                                                            response.batteryCapacity = new BatteryCapacity(item);
                                                            break;
                                                        case ITEM_ENGINEOIL_REMAININGLIFE:
                                                            response.remainingEngineOilLife = new RemainingEngineOilLife(item);
                                                            break;
                                                        case ITEM_COOLANTTEMPERATURE:
                                                            response.coolantTemperature = new CoolantTemperature(item);
                                                            break;
                                                        case ITEM_ENGINESPEED:
                                                            response.engineSpeed = new EngineSpeed(item);
                                                            break;
                                                        case ITEM_VEHICLESPEED:
                                                            response.vehicleSpeed = new VehicleSpeed(item);
                                                            break;
                                                        case ITEM_GNSS_POSITION:
                                                            // A GNSS value that is not a list is replaced by an
                                                            // empty list that keeps its time, unit and error.
                                                            // GpsLocation therefore always receives a list.
                                                            if(item instanceof FloatArrayItem == false) {
                                                                item = new BaseItem<>(Arrays.asList(), item.getTime(), item.getUnit(), item.getError());
                                                            }
                                                            response.gpsLocation = new GpsLocation(item);
                                                            break;
                                                        case ITEM_ODOMETER:
                                                            response.odometer = new Odometer(item);
                                                            break;
                                                        case ITEM_IGNITIONSTATUS:
                                                            // A Float status is rounded to the nearest int
                                                            // before wrapping, so 0.6f gives 1.
                                                            if(item instanceof FloatItem) {
                                                                response.ignitionStatus = new IgnitionStatus(new IntegerItem(
                                                                        (int) Math.round((Float)item.getValue()),
                                                                        item.getTime(),
                                                                        item.getUnit(),
                                                                        item.getError()
                                                                ));
                                                            } else {
                                                                // Any non-Float status, such as an IntegerItem or
                                                                // LongItem, is wrapped unchanged.
                                                                response.ignitionStatus = new IgnitionStatus(item);
                                                            }
                                                            break;
                                                        case ITEM_TYREPRESSUREFRONTLEFT:
                                                            // The four tyre items share one TirePressure,
                                                            // created from whichever corner's item comes first.
                                                            // Each corner then sets only its own value. The
                                                            // value must be a Float; otherwise the cast throws
                                                            // and the returned Single fails.
                                                            if (com.solraria.kaas.library.Utils.isNull(response.tirePressure)) response.tirePressure = new VehicleDataResponse.TirePressure(item);
                                                            response.tirePressure.setFrontLeft((Float) item.getValue());
                                                            break;
                                                        case ITEM_TYREPRESSUREFRONTRIGHT:
                                                            if (com.solraria.kaas.library.Utils.isNull(response.tirePressure)) response.tirePressure = new VehicleDataResponse.TirePressure(item);
                                                            response.tirePressure.setFrontRight((Float) item.getValue());
                                                            break;
                                                        case ITEM_TYREPRESSUREREARLEFT:
                                                            if (com.solraria.kaas.library.Utils.isNull(response.tirePressure)) response.tirePressure = new VehicleDataResponse.TirePressure(item);
                                                            response.tirePressure.setRearLeft((Float) item.getValue());
                                                            break;
                                                        case ITEM_TYREPRESSUREREARRIGHT:
                                                            if (com.solraria.kaas.library.Utils.isNull(response.tirePressure)) response.tirePressure = new VehicleDataResponse.TirePressure(item);
                                                            response.tirePressure.setRearRight((Float) item.getValue());
                                                            break;
                                                        case ITEM_DOORS_CLOSE_STATUS:
                                                            // The status object is created once, and each item
                                                            // is then merged into it through its bit fields. A
                                                            // second item for the group rewrites every position.
                                                            if (com.solraria.kaas.library.Utils.isNull(response.doorsCloseStatus)) response.doorsCloseStatus = new DoorsCloseStatus(item);
                                                            // applyDoorsCloseStatus returns the same object it
                                                            // was given, so this assignment keeps the existing
                                                            // reference.
                                                            response.doorsCloseStatus = applyDoorsCloseStatus(response.doorsCloseStatus, item);
                                                            break;
                                                        case ITEM_DOORS_LOCK_STATUS:
                                                            // Same merge rule as the door close status, using
                                                            // the lock bit layout.
                                                            if (com.solraria.kaas.library.Utils.isNull(response.doorsLockStatus)) response.doorsLockStatus = new DoorsLockStatus(item);
                                                            response.doorsLockStatus = applyDoorsLockStatus(response.doorsLockStatus, item);
                                                            break;
                                                        case ITEM_WINDOWS_CLOSE_STATUS:
                                                            // Same merge rule as the door close status, using
                                                            // the window bit layout.
                                                            if (com.solraria.kaas.library.Utils.isNull(response.windowsStatus)) response.windowsStatus = new WindowsCloseStatus(item);
                                                            response.windowsStatus = applyWindowsCloseStatus(response.windowsStatus, item);
                                                            break;
                                                        default:
                                                            // Keys without a dedicated field are collected as
                                                            // they are, in arrival order.
                                                            response.generic.add(item);
                                                    }
                                                }
                                            }
                                        }

                                        return response;
                                    }
                                });
                    }
                });
    }

    // 16 bits of the value, least significant bit first
    private static char[] toBits(BaseItem item) {
        // A Float is truncated toward zero, so 3.9f gives 3. Any other value must be an Integer,
        // because the (int) cast on an Object unboxes through Integer and throws
        // ClassCastException for a Long or any other type.
        int int16 = (item.getValue() instanceof Float) ? Integer.valueOf(((Float) item.getValue()).intValue()) : (int)item.getValue();
        // The binary string is reversed so that index i holds bit i, then padded on the right with
        // '0' to 16 places. For example, 259 (0x0103) has bits 0, 1 and 8 set. Values above 0xFFFF
        // and negative values give more than 16 chars, and the halves read only the first 16.
        String bin = Integer.toBinaryString((int16));
        // String.format pads with spaces, and replace turns them into '0'. For 259 the reversed
        // string 110000001 becomes 1100000010000000. For 0 the result is sixteen '0's, so every
        // position reads NOT_AVAILABLE.
        return String.format("%-16s", new StringBuilder(bin).reverse().toString())
                .replace(' ', '0').toCharArray();
    }

    private static char[] firstHalf(char[] bitField) {
        // Bits 0 to 7 say whether position i is reported at all.
        return Arrays.copyOfRange(bitField, 0, 8);
    }

    static char[] secondHalf(char[] bitField) {
        // Bits 8 to 15 hold the state of position i. Each is read only where the matching low bit
        // is set.
        return Arrays.copyOfRange(bitField, 8, 16);
    }

    /**
     * Sets one slot on type and returns that same object. Index 0 is the single door or single
     * window value. An index outside the handled cases, or a state whose type does not match the
     * container, leaves type unchanged.
     */
    static Object assignState(Object type, Object state, int index) {
        // The three blocks are separate ifs. Each tests a different container type, so at most one
        // of them acts.
        if (type instanceof WindowsCloseStatus && state instanceof WindowCloseState) {
            switch (index) {
                case 0:
                    ((WindowsCloseStatus) type).setOneWindow((WindowCloseState) state);
                    break;
                case 1:
                    ((WindowsCloseStatus) type).setWindowFrontLeft((WindowCloseState) state);
                    break;
                case 2:
                    ((WindowsCloseStatus) type).setWindowFrontRight((WindowCloseState) state);
                    break;
                case 3:
                    ((WindowsCloseStatus) type).setWindowRearLeft((WindowCloseState) state);
                    break;
                case 4:
                    ((WindowsCloseStatus) type).setWindowRearRight((WindowCloseState) state);
                    break;
                case 5:
                    ((WindowsCloseStatus) type).setRoofOpen((WindowCloseState) state);
                    break;
            }
        }
        // Doors have a seventh slot, the front lid at index 6, which windows do not have.
        if (type instanceof DoorsCloseStatus && state instanceof DoorCloseState) {
            switch (index) {
                case 0:
                    ((DoorsCloseStatus) type).setOneDoor((DoorCloseState) state);
                    break;
                case 1:
                    ((DoorsCloseStatus) type).setDoorFrontLeft((DoorCloseState) state);
                    break;
                case 2:
                    ((DoorsCloseStatus) type).setDoorFrontRight((DoorCloseState) state);
                    break;
                case 3:
                    ((DoorsCloseStatus) type).setDoorRearLeft((DoorCloseState) state);
                    break;
                case 4:
                    ((DoorsCloseStatus) type).setDoorRearRight((DoorCloseState) state);
                    break;
                case 5:
                    ((DoorsCloseStatus) type).setRearLid((DoorCloseState) state);
                    break;
                case 6:
                    ((DoorsCloseStatus) type).setFrontLid((DoorCloseState) state);
                    break;
            }
        }
        // Lock positions use the same index order as the door close positions.
        if (type instanceof DoorsLockStatus && state instanceof DoorLockState) {
            switch (index) {
                case 0:
                    ((DoorsLockStatus) type).setOneDoor((DoorLockState) state);
                    break;
                case 1:
                    ((DoorsLockStatus) type).setDoorFrontLeft((DoorLockState) state);
                    break;
                case 2:
                    ((DoorsLockStatus) type).setDoorFrontRight((DoorLockState) state);
                    break;
                case 3:
                    ((DoorsLockStatus) type).setDoorRearLeft((DoorLockState) state);
                    break;
                case 4:
                    ((DoorsLockStatus) type).setDoorRearRight((DoorLockState) state);
                    break;
                case 5:
                    ((DoorsLockStatus) type).setRearLid((DoorLockState) state);
                    break;
                case 6:
                    ((DoorsLockStatus) type).setFrontLid((DoorLockState) state);
                    break;
            }
        }
        // The same object comes back, so callers that reassign the result still hold their
        // original object.
        return type;
    }

    /**
     * A Float code is rounded to the nearest int before wrapping, so 2.5f gives 3 and 1.4f gives
     * 1. Other item types are passed on as they are.
     */
    static TransmissionPosition toTransmissionPosition(BaseItem item) {
        BaseItem baseItem;
        if (item instanceof FloatItem) {
            // Math.round rounds halves up, so -0.5f gives 0 and -1.5f gives -1.
            baseItem = new IntegerItem(
                    Integer.valueOf((int) (Math.round(((Float) item.getValue())))),
                    item.getTime(),
                    item.getUnit(),
                    item.getError()
            );
        } else {
            baseItem = item;
        }
        return new TransmissionPosition(baseItem);
    }

    /**
     * Decodes the low 16 bits of the item's value into the door close slots of type, changing that
     * object in place. 66051 (0x10103) therefore decodes exactly like 259.
     */
    static DoorsCloseStatus applyDoorsCloseStatus(DoorsCloseStatus type, BaseItem item) {
        DoorsCloseStatus response = type;
        // toBits throws ClassCastException for a value that is neither Float nor Integer, which
        // fails the whole vehicle data Single.
        final char[] int16 = toBits(item);
        final char[] first = firstHalf(int16);

        final char[] second = secondHalf(int16);
        // All 8 positions are written every time. A later item for the same group therefore
        // overwrites every state an earlier item set, including with NOT_AVAILABLE. With 259,
        // position 0 is OPEN, position 1 is CLOSED and positions 2 to 6 are NOT_AVAILABLE.
        // assignState drops position 7.
        for(int i = 0; i<first.length; i++){
            if(first[i] == '1') {
                if(second[i] == '1') {
                    response = (DoorsCloseStatus) assignState(response, DoorCloseState.OPEN, i);
                } else {
                    response = (DoorsCloseStatus) assignState(response, DoorCloseState.CLOSED, i);
                }
            } else {
                response = (DoorsCloseStatus) assignState(response, DoorCloseState.NOT_AVAILABLE, i);
            }
        }
        return response;
    }

    static DoorsLockStatus applyDoorsLockStatus(DoorsLockStatus type, BaseItem item) {
        DoorsLockStatus response = type;
        final char[] int16 = toBits(item);
        final char[] first = firstHalf(int16);

        final char[] second = secondHalf(int16);
        // Same layout as the door close bits. A clear low bit gives NOT_AVAILABLE; a set high bit
        // gives UNLOCKED and a clear one gives LOCKED.
        for(int i = 0; i<first.length; i++){
            // With 259, position 0 has both bits set and reads UNLOCKED. Position 1 has bit 1 set
            // and bit 9 clear, so it reads LOCKED. Every other position reads NOT_AVAILABLE.
            if(first[i] == '1') {
                if(second[i] == '1') {
                    response = (DoorsLockStatus) assignState(response, DoorLockState.UNLOCKED, i);
                } else {
                    response = (DoorsLockStatus) assignState(response, DoorLockState.LOCKED, i);
                }
            } else {
                response = (DoorsLockStatus) assignState(response, DoorLockState.NOT_AVAILABLE, i);
            }
        }
        return response;
    }

    static WindowsCloseStatus applyWindowsCloseStatus(WindowsCloseStatus type, BaseItem item) {
        WindowsCloseStatus response = type;
        final char[] int16 = toBits(item);
        final char[] first = firstHalf(int16);

        final char[] second = secondHalf(int16);
        // Same layout as the door bits. Positions 6 and 7 have no window slot, so assignState
        // drops them.
        for(int i = 0; i<first.length; i++){
            // With 0x0101 only position 0 is reported, and its set bit 8 makes the single window
            // OPEN; all other window slots become NOT_AVAILABLE.
            if(first[i] == '1') {
                if(second[i] == '1') {
                    response = (WindowsCloseStatus) assignState(response, WindowCloseState.OPEN, i);
                } else {
                    response = (WindowsCloseStatus) assignState(response, WindowCloseState.CLOSED, i);
                }
            } else {
                response = (WindowsCloseStatus) assignState(response, WindowCloseState.NOT_AVAILABLE, i);
            }
        }
        return response;
    }
}
