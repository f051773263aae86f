// Stands in for the backend client library's server side: the key backend, in process.
package com.solraria.kaas.core;

import com.solraria.kaas.core.repository.RtcSyncPrivate;
import com.solraria.kaas.core.repository.entity.ModuleType;
import com.solraria.kaas.core.repository.exception.ApiUnauthorizedException;
import com.solraria.kaas.core.repository.net.request.CreateVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.request.RevokeVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.request.RtcSyncJsonRequest;
import com.solraria.kaas.core.repository.net.request.UpdateClientDeviceJsonRequest;
import com.solraria.kaas.core.repository.net.request.UpdateVirtualKeyJsonRequest;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.joda.time.DateTime;

/**
 * Keeps shared devices (vehicles), client devices (phone sessions), virtual keys, ECU messages and
 * ECU commands. The public methods after the test API are the endpoints the repositories call with
 * the RestApi's credentials; each fails with ApiUnauthorizedException for credentials it did not
 * issue or has expired.
 */
public final class KeyBackend {
    public static final KeyBackend INSTANCE = new KeyBackend();

    /** Backend address (host/path) handed out in session responses; the phone prefixes "https://". */
    private static final String URL = "api.kaas-backend.example/";
    /** The one address where this backend answers; a call through a RestApi set to another fails. */
    public static final String ADDRESS = "https://" + URL;

    private final SecureRandom random = new SecureRandom();
    private final KeyPair keyPair = newEcKeyPair();
    private final Map<String, SharedDevice> sharedDevices = new HashMap<>();
    private final Map<String, ClientDevice> clientDevices = new HashMap<>();
    private final Map<String, StoredKey> virtualKeys = new LinkedHashMap<>();
    private final Map<String, List<EcuMessagePrivate>> ecuMessages = new HashMap<>();
    private final Map<String, Long> lastEcuSerials = new HashMap<>();
    private final Map<String, List<EcuCommandPrivate>> ecuCommands = new HashMap<>();
    private long lastKeySerial;

    private KeyBackend() {
    }

    // ---- test-facing API

    /** "1$"+Base64(JSON session request) -> "1$"+Base64(JSON session response) with fresh credentials. */
    public synchronized String answerSessionRequest(String sessionRequestToken) {
        final JsonObject request = decodeToken(sessionRequestToken);
        final JsonElement version = request.get("version");
        if (version == null || !version.isJsonPrimitive() || !"1".equals(version.getAsString())) {
            throw new IllegalArgumentException("Unsupported session request version: " + version);
        }
        final String online = text(request, "onlinePublicKey");
        final String offline = text(request, "offlinePublicKey");
        if (online == null || online.isEmpty()) {
            throw new IllegalArgumentException("Session request without online public key");
        }
        checkPublicKey(online);
        if (offline != null && !offline.isEmpty()) {
            checkPublicKey(offline);
        }
        final ClientDevice client = new ClientDevice(randomHex(), randomHex(), online,
                offline == null || offline.isEmpty() ? null : offline, text(request, "pushProviderToken"));
        clientDevices.put(client.apiKey, client);

        final JsonObject clearText = new JsonObject();
        clearText.addProperty("url", URL);
        clearText.addProperty("apiKey", client.apiKey);
        clearText.addProperty("secretKey", client.secretKey);
        final JsonObject response = new JsonObject();
        response.add("clearTextMessage", clearText);
        response.addProperty("backendPublicKey", base64(keyPair.getPublic().getEncoded()));
        return "1$" + base64(response.toString().getBytes(StandardCharsets.UTF_8));
    }

    public synchronized void registerSharedDevice(String sharedDeviceId, String bluetoothName, ModuleType type,
                                                  String publicKeyBase64) {
        sharedDevices.put(sharedDeviceId, new SharedDevice(bluetoothName, type, publicKeyBase64));
    }

    public synchronized String getPushToken(String apiKey) {
        final ClientDevice client = clientDevices.get(apiKey);
        return client == null ? null : client.pushToken;
    }

    public synchronized void expireSessions() {
        for (ClientDevice client : clientDevices.values()) {
            client.expired = true;
        }
    }

    /** How many ECU command records the phones have uploaded for a shared device. */
    public synchronized int ecuCommandCount(String sharedDeviceId) {
        final List<EcuCommandPrivate> uploaded = ecuCommands.get(sharedDeviceId);
        return uploaded == null ? 0 : uploaded.size();
    }

    public synchronized void reset() {
        sharedDevices.clear();
        clientDevices.clear();
        virtualKeys.clear();
        ecuMessages.clear();
        lastEcuSerials.clear();
        ecuCommands.clear();
        lastKeySerial = 0;
    }

    // ---- endpoints called by the repositories

    /** The caller's live (not revoked) keys. */
    public synchronized List<VirtualKeyPrivate> getVirtualKeys(String apiKey, String secretKey) {
        final ClientDevice client = authorize(apiKey, secretKey);
        final List<VirtualKeyPrivate> keys = new ArrayList<>();
        for (StoredKey stored : virtualKeys.values()) {
            if (stored.owner == client && !stored.revoked) {
                keys.add(stored.key.copy());
            }
        }
        return keys;
    }

    public synchronized VirtualKeyPrivate createVirtualKey(String apiKey, String secretKey,
                                                           CreateVirtualKeyJsonRequest request) {
        final ClientDevice client = authorize(apiKey, secretKey);
        final SharedDevice device = sharedDevices.get(request.getSharedDeviceId());
        if (device == null) {
            throw new IllegalArgumentException("Unknown shared device: " + request.getSharedDeviceId());
        }
        final String id = request.getId() != null ? request.getId() : UUID.randomUUID().toString();
        if (virtualKeys.containsKey(id)) {
            throw new IllegalArgumentException("Virtual key id already in use: " + id);
        }
        final VirtualKeyPrivate key = new VirtualKeyPrivate();
        key.id = id;
        key.sharedDeviceId = request.getSharedDeviceId();
        key.bluetoothName = device.bluetoothName;
        key.sharedDeviceModuleType = device.moduleType;
        key.sharedDevicePublicKey = device.publicKey;
        key.serialNumber = ++lastKeySerial;
        key.ecuMessageVersion = 1;
        key.virtualKeyVersion = 1;
        key.intervalStartDate = new DateTime();
        key.intervalEndDate = key.intervalStartDate.plusYears(1);
        apply(key, request.getValidityStartDate(), request.getValidityEndDate(), request.getNumberOfActionsAllowed(),
                request.getActionsAllowed(), request.isFlagPublicKeyOnline());
        final StoredKey stored = new StoredKey(key, client);
        virtualKeys.put(id, stored);
        recordKeyMessage(stored);
        return key.copy();
    }

    /** Null validity dates keep the key's current ones; the version goes up by one. */
    public synchronized VirtualKeyPrivate updateVirtualKey(String apiKey, String secretKey,
                                                           UpdateVirtualKeyJsonRequest request) {
        final StoredKey stored = liveKey(authorize(apiKey, secretKey), request.getId());
        if (stored == null) {
            throw new IllegalArgumentException("Unknown virtual key: " + request.getId());
        }
        stored.key.virtualKeyVersion++;
        apply(stored.key, request.getValidityStartDate(), request.getValidityEndDate(),
                request.getNumberOfActionsAllowed(), request.getActionsAllowed(), request.isFlagPublicKeyOnline());
        recordKeyMessage(stored);
        return stored.key.copy();
    }

    /** The revoked key, or null when the caller has no live key with that id. */
    public synchronized VirtualKeyPrivate revokeVirtualKey(String apiKey, String secretKey,
                                                           RevokeVirtualKeyJsonRequest request) {
        final StoredKey stored = liveKey(authorize(apiKey, secretKey), request.getId());
        if (stored == null) {
            return null;
        }
        stored.revoked = true;
        recordKeyMessage(stored);
        return stored.key.copy();
    }

    /** Every ECU message recorded for these shared devices, by device then rising serial. */
    public synchronized List<EcuMessagePrivate> getEcuMessages(String apiKey, String secretKey,
                                                               List<String> sharedDeviceIds) {
        authorize(apiKey, secretKey);
        final List<EcuMessagePrivate> messages = new ArrayList<>();
        for (String sharedDeviceId : sharedDeviceIds) {
            final List<EcuMessagePrivate> recorded = ecuMessages.get(sharedDeviceId);
            if (recorded != null) {
                messages.addAll(recorded);
            }
        }
        return messages;
    }

    public synchronized boolean sendEcuCommands(String apiKey, String secretKey, List<EcuCommandPrivate> commands) {
        authorize(apiKey, secretKey);
        for (EcuCommandPrivate command : commands) {
            ecuCommands.computeIfAbsent(command.sharedDeviceId, id -> new ArrayList<>()).add(command);
        }
        return true;
    }

    public synchronized boolean updateClientDevice(String apiKey, String secretKey,
                                                   UpdateClientDeviceJsonRequest request) {
        authorize(apiKey, secretKey).pushToken = request.getPushToken();
        return true;
    }

    /** An RTC message for the seed; it takes the device's next ECU serial but is not kept in its list. */
    public synchronized RtcSyncPrivate getRtcSync(String apiKey, String secretKey, RtcSyncJsonRequest request) {
        authorize(apiKey, secretKey);
        final long serial = nextEcuSerial(request.getSharedDeviceId());
        final JsonObject message = new JsonObject();
        message.addProperty("type", "RTC");
        message.addProperty("serial", serial);
        message.addProperty("sharedDeviceId", request.getSharedDeviceId());
        message.addProperty("seed", request.getSeed());
        message.addProperty("time", System.currentTimeMillis());
        return new RtcSyncPrivate(new EcuMessagePrivate(serial, base64(message.toString().getBytes(StandardCharsets.UTF_8))));
    }

    // ---- internals

    private ClientDevice authorize(String apiKey, String secretKey) {
        final ClientDevice client = apiKey == null ? null : clientDevices.get(apiKey);
        if (client == null || client.expired || !client.secretKey.equals(secretKey)) {
            throw new ApiUnauthorizedException("HTTP 401 Unauthorized");
        }
        return client;
    }

    private StoredKey liveKey(ClientDevice client, String id) {
        final StoredKey stored = id == null ? null : virtualKeys.get(id);
        return stored == null || stored.owner != client || stored.revoked ? null : stored;
    }

    private void apply(VirtualKeyPrivate key, DateTime validityStart, DateTime validityEnd, int numberOfActionsAllowed,
                       String actionsAllowed, boolean flagPublicKeyOnline) {
        if (validityStart != null) {
            key.intervalStartDate = validityStart;
            key.validityStartDate = validityStart.toString();
        }
        if (validityEnd != null) {
            key.intervalEndDate = validityEnd;
            key.validityEndDate = validityEnd.toString();
        }
        key.clientDeviceNumberOfActionsAllowed = numberOfActionsAllowed;
        key.clientDeviceActionsAllowed = actionsAllowed;
        key.flagClientDevicePublicKeyOnline = flagPublicKeyOnline;
        key.signatureMiddleware = base64(sign(keyBlob(key)));
    }

    /** The bytes the phone rebuilds to check the signature (GetVirtualKeys.serializeKey). */
    private static byte[] keyBlob(VirtualKeyPrivate key) {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        put(out, key.id.getBytes(StandardCharsets.UTF_8));
        put(out, u32((int) key.serialNumber));
        put(out, u32((int) (key.intervalStartDate.getMillis() / 1000)));
        put(out, u32((int) (key.intervalEndDate.getMillis() / 1000)));
        put(out, key.sharedDeviceId.getBytes(StandardCharsets.UTF_8));
        put(out, key.bluetoothName.getBytes(StandardCharsets.UTF_8));
        put(out, Base64.getMimeDecoder().decode(key.sharedDevicePublicKey));
        out.write(key.ecuMessageVersion);
        out.write(key.flagClientDevicePublicKeyOnline ? 1 : 0);
        put(out, key.clientDeviceActionsAllowed.getBytes(StandardCharsets.UTF_8));
        put(out, u32(key.clientDeviceNumberOfActionsAllowed));
        return out.toByteArray();
    }

    private static void put(ByteArrayOutputStream out, byte[] bytes) {
        out.write(bytes, 0, bytes.length);
    }

    private void recordKeyMessage(StoredKey stored) {
        final VirtualKeyPrivate key = stored.key;
        final long serial = nextEcuSerial(key.sharedDeviceId);
        final JsonObject message = new JsonObject();
        message.addProperty("type", "KEY");
        message.addProperty("serial", serial);
        message.addProperty("sharedDeviceId", key.sharedDeviceId);
        message.addProperty("keyId", key.id);
        message.addProperty("clientPublicKey", key.flagClientDevicePublicKeyOnline || stored.owner.offlinePublicKey == null
                ? stored.owner.onlinePublicKey : stored.owner.offlinePublicKey);
        message.addProperty("actionsAllowed", key.clientDeviceActionsAllowed);
        message.addProperty("numberOfActionsAllowed", key.clientDeviceNumberOfActionsAllowed);
        message.addProperty("revoked", stored.revoked);
        ecuMessages.computeIfAbsent(key.sharedDeviceId, id -> new ArrayList<>())
                .add(new EcuMessagePrivate(serial, base64(message.toString().getBytes(StandardCharsets.UTF_8))));
    }

    private long nextEcuSerial(String sharedDeviceId) {
        final long serial = lastEcuSerials.getOrDefault(sharedDeviceId, 0L) + 1;
        lastEcuSerials.put(sharedDeviceId, serial);
        return serial;
    }

    private byte[] sign(byte[] data) {
        try {
            final Signature signature = Signature.getInstance("SHA256withECDSA");
            signature.initSign(keyPair.getPrivate());
            signature.update(data);
            return signature.sign();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject decodeToken(String token) {
        final int separator = token == null ? -1 : token.indexOf('$');
        if (separator < 0 || !"1".equals(token.substring(0, separator))) {
            throw new IllegalArgumentException("Not a version 1 session request token");
        }
        try {
            final byte[] json = Base64.getDecoder().decode(token.substring(separator + 1).replaceAll("\\s", ""));
            return JsonParser.parseString(new String(json, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (JsonParseException | IllegalStateException e) {
            throw new IllegalArgumentException("Malformed session request token", e);
        }
    }

    private static String text(JsonObject object, String name) {
        final JsonElement element = object.get(name);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private static void checkPublicKey(String base64Key) {
        try {
            KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(Base64.getMimeDecoder().decode(base64Key)));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new IllegalArgumentException("Malformed public key in session request", e);
        }
    }

    private static KeyPair newEcKeyPair() {
        try {
            final KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(new ECGenParameterSpec("secp256r1"));
            return generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private String randomHex() {
        final byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        final StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static byte[] u32(int value) {
        return ByteBuffer.allocate(4).putInt(value).array();
    }

    private static String base64(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }

    private static final class SharedDevice {
        final String bluetoothName;
        final ModuleType moduleType;
        final String publicKey;

        SharedDevice(String bluetoothName, ModuleType moduleType, String publicKey) {
            this.bluetoothName = bluetoothName;
            this.moduleType = moduleType;
            this.publicKey = publicKey;
        }
    }

    private static final class ClientDevice {
        final String apiKey;
        final String secretKey;
        final String onlinePublicKey;
        final String offlinePublicKey;
        String pushToken;
        boolean expired;

        ClientDevice(String apiKey, String secretKey, String onlinePublicKey, String offlinePublicKey, String pushToken) {
            this.apiKey = apiKey;
            this.secretKey = secretKey;
            this.onlinePublicKey = onlinePublicKey;
            this.offlinePublicKey = offlinePublicKey;
            this.pushToken = pushToken;
        }
    }

    private static final class StoredKey {
        final VirtualKeyPrivate key;
        final ClientDevice owner;
        boolean revoked;

        StoredKey(VirtualKeyPrivate key, ClientDevice owner) {
            this.key = key;
            this.owner = owner;
        }
    }
}
