// Stand-in for the car: a simulated vehicle box "in the air" that the BLE stand-in scans, links to and talks to (session frames are plain, no encryption).
package com.solraria.kaas.ble;

import android.util.SparseArray;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.polidea.rxandroidble2.exceptions.BleDisconnectedException;
import com.solraria.kaas.ble.internal.connection.rabbit.AuthService;
import com.solraria.kaas.ble.internal.connection.rabbit.TransferService;
import com.solraria.kaas.ble.internal.connection.rabbit.VehicleDataService;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.Notification;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.Request;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.Response;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.sprot.SegProtocolError;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.request.GetVehicleDataRequest;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.request.SubscribeVehicleDataRequest;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.request.SubscriptionOptions;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.response.DiscoverVehicleDataResponse;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.response.VehicleDataItemResponse;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.response.VehicleDataResponse;
import com.solraria.kaas.core.repository.entity.ModuleType;

import io.reactivex.Flowable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.processors.FlowableProcessor;
import io.reactivex.processors.PublishProcessor;
import io.reactivex.schedulers.Schedulers;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.AbstractMap.SimpleImmutableEntry;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * A vehicle box in range of the phone. Every vehicle does its work on one thread ("the radio"), in arrival
 * order, and its answers reach the phone on Schedulers.io(). Its state: the last ECU message serial, the
 * time-sync state and seed, the keys it accepts (from KEY messages), the readings (doors, lock, ...) and the
 * records of executed commands waiting to be read from se/get.
 */
public final class SimulatedVehicle {
    private static final List<SimulatedVehicle> AIR = new CopyOnWriteArrayList<>();
    private static final FlowableProcessor<Object> AIR_CHANGES = PublishProcessor.create().toSerialized();
    private static final Scheduler RADIO = Schedulers.from(Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "simulated-vehicles");
        thread.setDaemon(true);
        return thread;
    }));
    private static final SecureRandom RANDOM = new SecureRandom();

    // Session frames (first byte) and commands.
    private static final byte HELLO = 0x01, CHALLENGE = 0x02, PROOF = 0x03, ACCEPTED = 0x04, DATA = 0x10,
            CLOSE = 0x20, REFUSED = 0x7F;
    private static final byte LOCK = 0x01, UNLOCK = 0x02;
    private static final byte COMMAND_UNKNOWN = 0x01, ACTION_NOT_ALLOWED = 0x02;
    // Time-sync states as time/st reports them.
    private static final int SYNCHRONISED = 0, NEEDED = 2;

    private static final long DOORS_CLOSE = 0x650, DOORS_LOCK = 0x690, WINDOWS_CLOSE = 0x6A0;
    /** Present bits (low byte): doors FL, FR, RL, RR (1..4) and the trunk (5); windows FL..RR (1..4). */
    private static final int DOORS_PRESENT = 0x3E, WINDOWS_PRESENT = 0x1E;
    private static final Map<Long, Integer> UNITS = new HashMap<>();

    static {
        UNITS.put(0x210L, 1);   // fuel level, percent
        UNITS.put(0x610L, 2);   // odometer, km
        UNITS.put(0x800L, 4);   // GNSS position, degrees
        for (long tyre = 0x1330; tyre <= 0x1360; tyre += 0x10) {
            UNITS.put(tyre, 3); // tyre pressure, bar
        }
    }

    private final String bluetoothName;
    private final ModuleType moduleType;
    private final KeyPair keyPair;
    private volatile boolean inRange = true;
    private final List<Link> links = new CopyOnWriteArrayList<>();

    // Guarded by this.
    /** The shared device id of the first message applied; later messages must carry the same. */
    private String sharedDeviceId;
    private long lastSerial;
    private int timeState = NEEDED;
    private byte[] seed;
    private final Map<String, AcceptedKey> keys = new HashMap<>();
    private final Map<Long, Object> readings = new TreeMap<>();
    private final Map<Long, Long> readAt = new HashMap<>();
    private final TreeMap<Integer, byte[]> commandRecords = new TreeMap<>();
    private int recordCount;

    /** A vehicle with its own EC key pair, in range, locked, every door, the trunk and the windows closed. */
    public SimulatedVehicle(String bluetoothName, ModuleType moduleType) {
        this.bluetoothName = bluetoothName;
        this.moduleType = moduleType;
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(new ECGenParameterSpec("secp256r1"));
            keyPair = generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        store(0x210L, 64.5f);
        store(0x610L, 12480.4f);
        store(DOORS_CLOSE, DOORS_PRESENT);
        store(DOORS_LOCK, DOORS_PRESENT);
        store(WINDOWS_CLOSE, WINDOWS_PRESENT);
        store(0x800L, Arrays.asList(48.8584f, 2.2945f));
        store(0x1330L, 2.3f);
        store(0x1340L, 2.3f);
        store(0x1350L, 2.5f);
        store(0x1360L, 2.5f);
        AIR.add(this);
        AIR_CHANGES.onNext(this);
    }

    /** The vehicle's public key, Base64 of its X.509 encoding. */
    public String getPublicKey() {
        return Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded());
    }

    /** Out of range: not found by scans, and every link to it drops (BleDisconnectedException). */
    public void setInRange(boolean inRange) {
        this.inRange = inRange;
        if (!inRange) {
            for (Link link : links) {
                link.lose();
            }
        }
        AIR_CHANGES.onNext(this);
    }

    /** True when no present door is unlocked (reading 0x690). */
    public synchronized boolean isLocked() {
        int doors = doorLocks();
        return (doors >> 8 & doors & 0xFF) == 0;
    }

    /** Sets (null: removes) a reading; subscribers to the item get a sample. */
    public void setReading(long itemCode, Object value) {
        store(itemCode, value);
        RADIO.scheduleDirect(() -> publish(itemCode));
    }

    /** Forgets every vehicle; their links drop. */
    public static void removeAll() {
        for (SimulatedVehicle vehicle : AIR) {
            AIR.remove(vehicle);
            vehicle.setInRange(false);
        }
    }

    // ---- for the BLE stand-in

    /** A tick now and one on every change in the air, delivered on Schedulers.io(). */
    static Flowable<Object> airChanges() {
        return AIR_CHANGES.onBackpressureLatest().mergeWith(Flowable.just(AIR)).observeOn(Schedulers.io());
    }

    static boolean isVisible(String bluetoothName) {
        SimulatedVehicle vehicle = find(bluetoothName);
        return vehicle != null && vehicle.inRange;
    }

    /** The vehicle of that name, one in range first. */
    static SimulatedVehicle find(String bluetoothName) {
        SimulatedVehicle found = null;
        for (SimulatedVehicle vehicle : AIR) {
            if (Objects.equals(vehicle.bluetoothName, bluetoothName) && (found == null || vehicle.inRange)) {
                found = vehicle;
            }
        }
        return found;
    }

    boolean isInRange() {
        return inRange;
    }

    /** Opens a link speaking the given protocol (122: RCK_2, else Rabbit); onLost runs when the vehicle drops it. */
    Link connect(int protocol, Runnable onLost) {
        if ((protocol == KaasDeviceConfig.RCK_TWO) != (moduleType == ModuleType.RCK_2)) {
            throw new IllegalStateException(bluetoothName + " is a " + moduleType + " box, it does not speak protocol "
                    + protocol);
        }
        Link link = new Link(onLost);
        links.add(link);
        return link;
    }

    // ---- the vehicle's side (runs on the radio thread)

    private synchronized Response transfer(Request request) {
        String path = request.getResource().toString();
        String call = (request.getBody() == null ? "GET " : "POST ") + path;
        switch (call) {
            case "GET time/st":
                return answer(path, SegProtocolError.NO_ERROR, new byte[] {(byte) timeState});
            case "GET time/seed":
                seed = new byte[16];
                RANDOM.nextBytes(seed);
                return answer(path, SegProtocolError.NO_ERROR, seed.clone());
            case "GET se/msg_id":
                return answer(path, SegProtocolError.NO_ERROR, new byte[] {(byte) (lastSerial >> 24),
                        (byte) (lastSerial >> 16), (byte) (lastSerial >> 8), (byte) lastSerial});
            case "POST se/set":
                return answer(path, apply(request.getBody()), new byte[0]);
            case "GET se/get":
                Map.Entry<Integer, byte[]> oldest = commandRecords.pollFirstEntry();
                return oldest == null ? answer(path, SegProtocolError.NO_DATA, new byte[0])
                        : answer(path, SegProtocolError.NO_ERROR, oldest.getValue());
            default:
                if (call.matches("GET se/get/\\d{1,9}")) {
                    byte[] record = commandRecords.remove(Integer.valueOf(path.substring(7)));
                    return record == null ? answer(path, SegProtocolError.NO_DATA, new byte[0])
                            : answer(path, SegProtocolError.NO_ERROR, record);
                }
                return answer(path, SegProtocolError.UNKNOWN_RESOURCE, new byte[0]);
        }
    }

    private static Response answer(String path, SegProtocolError error, byte[] content) {
        return new Response(path, error, content);
    }

    /** Applies a KEY or RTC ECU message (UTF-8 JSON). */
    private SegProtocolError apply(byte[] body) {
        try {
            JsonObject message = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            String device = message.get("sharedDeviceId").getAsString();
            if (sharedDeviceId != null && !sharedDeviceId.equals(device)) {
                return SegProtocolError.REJECTED;
            }
            switch (message.get("type").getAsString()) {
                case "KEY":
                    long serial = message.get("serial").getAsLong();
                    if (serial <= lastSerial) {
                        return SegProtocolError.REJECTED;
                    }
                    boolean revoked = message.get("revoked").getAsBoolean();
                    PublicKey clientKey = revoked ? null : KeyFactory.getInstance("EC").generatePublic(
                            new X509EncodedKeySpec(Base64.getDecoder().decode(
                                    message.get("clientPublicKey").getAsString())));
                    int actions = Integer.parseUnsignedInt(message.get("actionsAllowed").getAsString(), 16);
                    keys.put(message.get("keyId").getAsString(), new AcceptedKey(clientKey, actions, revoked));
                    lastSerial = serial;
                    break;
                case "RTC":
                    byte[] signedSeed = Base64.getDecoder().decode(message.get("seed").getAsString());
                    message.get("time").getAsLong();
                    if (seed == null || !Arrays.equals(seed, signedSeed)) {
                        return SegProtocolError.REJECTED;
                    }
                    seed = null;
                    if (timeState != SYNCHRONISED) {
                        timeState = SYNCHRONISED;
                        notifyLinks("time/st", new byte[] {(byte) timeState});
                    }
                    break;
                default:
                    return SegProtocolError.INVALID_CONTENT;
            }
            sharedDeviceId = device;
            return SegProtocolError.NO_ERROR;
        } catch (RuntimeException | GeneralSecurityException e) {
            return SegProtocolError.INVALID_CONTENT;
        }
    }

    /** One session frame from the phone; answers go back over the link's AuthService. */
    private synchronized void onFrame(Link link, byte[] frame) throws GeneralSecurityException {
        if (frame.length == 0) {
            return;
        }
        byte[] body = Arrays.copyOfRange(frame, 1, frame.length);
        switch (frame[0]) {
            case HELLO:
                String keyId = new String(body, StandardCharsets.UTF_8);
                AcceptedKey key = keys.get(keyId);
                link.sessionKeyId = null;
                link.challenge = null;
                if (key == null || key.revoked) {
                    link.refuse(key == null ? "unknown key " + keyId : "revoked key " + keyId);
                    return;
                }
                link.helloKeyId = keyId;
                link.challenge = new byte[16];
                RANDOM.nextBytes(link.challenge);
                link.frames.onNext(frame(CHALLENGE, link.challenge));
                return;
            case PROOF:
                AcceptedKey helloKey = keys.get(link.helloKeyId);
                if (link.challenge == null || helloKey.revoked) {
                    link.refuse(link.challenge == null ? "no challenge" : "revoked key " + link.helloKeyId);
                    return;
                }
                Signature signature = Signature.getInstance("SHA256withECDSA");
                signature.initVerify(helloKey.clientKey);
                signature.update(link.challenge);
                link.challenge = null;
                boolean valid;
                try {
                    valid = signature.verify(body);
                } catch (GeneralSecurityException e) {
                    valid = false;
                }
                if (!valid) {
                    link.refuse("bad signature");
                    return;
                }
                link.sessionKeyId = link.helloKeyId;
                link.frames.onNext(new byte[] {ACCEPTED});
                return;
            case DATA:
                if (link.sessionKeyId != null && body.length > 0) {
                    link.frames.onNext(frame(DATA, execute(link.sessionKeyId, body[0])));
                }
                return;
            case CLOSE:
                link.sessionKeyId = null;
                link.challenge = null;
                return;
            default:
        }
    }

    /** Runs a command for a key: [cmd, 0x00, 0x90] when executed, else [cmd, 0x00, 0x00, code]. */
    private byte[] execute(String keyId, byte command) {
        if (command != LOCK && command != UNLOCK) {
            return new byte[] {command, 0x00, 0x00, COMMAND_UNKNOWN};
        }
        AcceptedKey key = keys.get(keyId);
        if (key == null || key.revoked || (key.actions & 1 << command) == 0) {
            return new byte[] {command, 0x00, 0x00, ACTION_NOT_ALLOWED};
        }
        int present = doorLocks() & 0xFF;
        store(DOORS_LOCK, command == LOCK ? present : present << 8 | present);
        publish(DOORS_LOCK);
        int number = ++recordCount;
        JsonObject record = new JsonObject();
        record.addProperty("sharedDeviceId", sharedDeviceId);
        record.addProperty("keyId", keyId);
        record.addProperty("command", command);
        record.addProperty("time", System.currentTimeMillis());
        commandRecords.put(number, record.toString().getBytes(StandardCharsets.UTF_8));
        notifyLinks("se/get/" + number, new byte[0]);
        return new byte[] {command, 0x00, (byte) 0x90};
    }

    private synchronized int doorLocks() {
        Object doors = readings.get(DOORS_LOCK);
        return doors instanceof Number ? ((Number) doors).intValue() : 0;
    }

    private synchronized DiscoverVehicleDataResponse discover() {
        return new DiscoverVehicleDataResponse(new ArrayList<>(readings.keySet()));
    }

    private synchronized VehicleDataResponse read(List<Long> itemCodes) {
        SparseArray<List<VehicleDataItemResponse>> items = new SparseArray<>();
        for (Long itemCode : itemCodes) {
            items.put(itemCode.intValue(), Collections.singletonList(sample(itemCode)));
        }
        return new VehicleDataResponse(items);
    }

    private synchronized VehicleDataItemResponse sample(long itemCode) {
        Object value = readings.get(itemCode);
        if (value == null) {
            return new VehicleDataItemResponse(1, null, null, null);
        }
        return new VehicleDataItemResponse(0, value, readAt.get(itemCode), UNITS.getOrDefault(itemCode, 0));
    }

    private synchronized void store(long itemCode, Object value) {
        if (value == null) {
            readings.remove(itemCode);
        } else {
            readings.put(itemCode, value);
        }
        readAt.put(itemCode, TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()));
    }

    /** Hands the item's current sample to every link's subscribers. */
    private void publish(long itemCode) {
        SimpleImmutableEntry<Long, VehicleDataItemResponse> change = new SimpleImmutableEntry<>(itemCode, sample(itemCode));
        for (Link link : links) {
            link.changes.onNext(change);
        }
    }

    private void notifyLinks(String resource, byte[] content) {
        for (Link link : links) {
            link.notifications.onNext(answer(resource, SegProtocolError.NO_ERROR, content));
        }
    }

    private static byte[] frame(byte type, byte[] body) {
        byte[] frame = new byte[body.length + 1];
        frame[0] = type;
        System.arraycopy(body, 0, frame, 1, body.length);
        return frame;
    }

    private static final class AcceptedKey {
        final PublicKey clientKey;
        final int actions;
        final boolean revoked;

        AcceptedKey(PublicKey clientKey, int actions, boolean revoked) {
            this.clientKey = clientKey;
            this.actions = actions;
            this.revoked = revoked;
        }
    }

    /** One phone's link to this vehicle: its three services, as the phone sees them. */
    final class Link implements TransferService, AuthService, VehicleDataService {
        private final Runnable onLost;
        private volatile boolean open = true;
        private final FlowableProcessor<byte[]> frames = PublishProcessor.<byte[]>create().toSerialized();
        private final FlowableProcessor<Response> notifications = PublishProcessor.<Response>create().toSerialized();
        private final FlowableProcessor<Map.Entry<Long, VehicleDataItemResponse>> changes =
                PublishProcessor.<Map.Entry<Long, VehicleDataItemResponse>>create().toSerialized();
        // Session state, touched on the radio thread only.
        private String helloKeyId;
        private byte[] challenge;
        private String sessionKeyId;

        private Link(Runnable onLost) {
            this.onLost = onLost;
        }

        @Override
        public Single<Response> send(Request request) {
            return ask(() -> transfer(request)).timeout(request.getTimeoutMillis(), TimeUnit.MILLISECONDS);
        }

        @Override
        public Flowable<Response> observeResource(Notification notification) {
            return notifications.filter(response -> notification.covers(response.getResource())).onBackpressureBuffer()
                    .observeOn(Schedulers.io());
        }

        @Override
        public Single<byte[]> send(byte[] payload) {
            return ask(() -> {
                onFrame(this, payload);
                return new byte[0];
            });
        }

        @Override
        public Flowable<byte[]> receive() {
            return frames.onBackpressureBuffer().observeOn(Schedulers.io());
        }

        @Override
        public Single<DiscoverVehicleDataResponse> discoverVehicleData() {
            return ask(SimulatedVehicle.this::discover);
        }

        @Override
        public Single<VehicleDataResponse> requestVehicleData(GetVehicleDataRequest request) {
            return ask(() -> read(request.getItems()));
        }

        @Override
        public Flowable<VehicleDataResponse> vehicleDataReceived(SubscribeVehicleDataRequest request) {
            return changes.filter(change -> {
                if (request == null) {
                    return true;
                }
                SubscriptionOptions options = request.getItemSubscription(change.getKey().intValue());
                return options != null && !Boolean.FALSE.equals(options.getOnChange());
            }).map(change -> {
                SparseArray<List<VehicleDataItemResponse>> items = new SparseArray<>();
                items.put(change.getKey().intValue(), Collections.singletonList(change.getValue()));
                return new VehicleDataResponse(items);
            }).onBackpressureBuffer().observeOn(Schedulers.io());
        }

        /** Hangs up from the phone's side, after whatever the phone sent before. */
        void close() {
            RADIO.scheduleDirect(this::drop);
        }

        /** The vehicle drops the link (out of range); the phone side hears of it on Schedulers.io(). */
        private void lose() {
            RADIO.scheduleDirect(() -> {
                if (drop()) {
                    Schedulers.io().scheduleDirect(onLost);
                }
            });
        }

        private boolean drop() {
            if (!open) {
                return false;
            }
            open = false;
            links.remove(this);
            BleDisconnectedException gone = new BleDisconnectedException(bluetoothName);
            frames.onError(gone);
            notifications.onError(gone);
            changes.onError(gone);
            return true;
        }

        private void refuse(String reason) {
            frames.onNext(frame(REFUSED, reason.getBytes(StandardCharsets.UTF_8)));
        }

        /** The vehicle's answer, worked out on the radio thread and delivered on Schedulers.io(). */
        private <T> Single<T> ask(Callable<T> work) {
            return Single.fromCallable(() -> {
                if (!open) {
                    throw new BleDisconnectedException(bluetoothName);
                }
                return work.call();
            }).subscribeOn(RADIO).observeOn(Schedulers.io());
        }
    }
}
