/*
 * Returns the stored virtual keys after checking each one's signature against the middleware
 * public key held in preferences. sync refuses to start while the session flag is off. It then
 * asks the key provider for the selected key and remembers it in selectedKey, loads the key list
 * from the repository, fetches ECU messages for the keys' shared devices and verifies every key's
 * signature. Finally it asks the provider again; if that call fails with a VirtualKeyException,
 * the BLE device named by the remembered key is disconnected, but the verified list is still
 * converted and returned.
 */
package com.solraria.kaas.library.d;

import android.util.Base64;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.ble.KaasDevice;
import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.EcuMessageRepository;
import com.solraria.kaas.core.repository.VirtualKeyRepository;
import com.solraria.kaas.core.security.SecurityController;
import com.solraria.kaas.library.exception.SessionClosedException;
import com.solraria.kaas.library.exception.VirtualKeyException;
import com.solraria.kaas.library.external.VirtualKey;
import com.solraria.kaas.logging.Plop;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * The parameter type is Object, and sync never reads it.
 */
public class GetVirtualKeys extends Command<List<VirtualKey>, Object> {

    private final VirtualKeyRepository virtualKeyRepository;
    private final EcuMessageRepository ecuMessageRepository;
    private final com.solraria.kaas.library.c.KaasPreferences sessionGate;
    private final SecurityController securityController;
    private final com.solraria.kaas.library.a.VirtualKeyConverter resultMapper;
    private final com.solraria.kaas.library.internal.sync virtualKeyProvider;
    private final KaasBleClient bleClient;

    /**
     * Written by selectKey and read by handleKeyError; it survives between calls, so a key from an
     * earlier run stays here when the current one has no Bluetooth name.
     */
    private VirtualKeyPrivate selectedKey;

    @Inject
    public GetVirtualKeys(
            com.solraria.kaas.library.b.getState getState,
            com.solraria.kaas.library.b.reactivex getResultReporter,
            SecurityController securityController,
            com.solraria.kaas.library.c.KaasPreferences sessionGate,
            com.solraria.kaas.library.a.VirtualKeyConverter resultMapper,
            VirtualKeyRepository virtualKeyRepository,
            EcuMessageRepository ecuMessageRepository,
            CloseSession commandDecoder,
            com.solraria.kaas.library.internal.sync virtualKeyProvider,
            KaasBleClient bleClient) {

        super(getState, getResultReporter, commandDecoder);
        this.securityController = securityController;
        this.sessionGate = sessionGate;
        this.resultMapper = resultMapper;
        this.virtualKeyRepository = virtualKeyRepository;
        this.ecuMessageRepository = ecuMessageRepository;
        this.virtualKeyProvider = virtualKeyProvider;
        this.bleClient = bleClient;
    }

    @Override
    protected final Flowable<List<VirtualKey>> sync(Object params) {
        // The flag is checked when sync is called, not when the Flowable is subscribed, so a
        // session closed in between is not caught here.
        if (!sessionGate.getBoolean(com.solraria.kaas.library.c.KaasPreferences.Key.SESSION_OPEN)) {
            return Flowable.error(new SessionClosedException("SDK session is closed, call KAAS#openSession() first"));
        }

        // A failure of the first provider call is never surfaced: createEmptyKey replaces it with
        // a blank key, so the repository list is still loaded.
        return virtualKeyProvider.Callable()
                .onErrorResumeNext(GetVirtualKeys::createEmptyKey)
                .flatMap(this::selectKey)
                .flatMap((List<VirtualKeyPrivate> virtualKeys) -> loadEcuMessages(virtualKeys))
                .flattenAsFlowable((List<VirtualKeyPrivate> virtualKeys) -> toIterable(virtualKeys))
                .flatMap(new Function<Object, Flowable<VirtualKeyPrivate>>() {

                    @Override
                    public Flowable<VirtualKeyPrivate> apply(Object o) throws Exception {
                        final VirtualKeyPrivate virtualKey = (VirtualKeyPrivate) o;

                        // The public key is read from preferences with a null default, so
                        // MIDDLEWARE_PUBLIC must be stored before any key is checked.
                        final byte[] rawFullBackendPublicKey = Base64.decode(
                                sessionGate.getString(com.solraria.kaas.library.c.KaasPreferences.Key.MIDDLEWARE_PUBLIC, null),
                                Base64.DEFAULT
                        );
                        final byte[] rawVirtualKey = serializeKey(virtualKey);
                        final byte[] rawVirtualKeySignature = Base64.decode(virtualKey.getSignatureMiddleware(), Base64.DEFAULT);

                        return securityController.verifyData(rawFullBackendPublicKey, rawVirtualKey, rawVirtualKeySignature)
                                .flatMap((Boolean aBoolean) -> verifySignature(virtualKey, aBoolean))
                                .toFlowable();
                    }

                    // Turns a false result into an error instead of dropping the key, so one bad
                    // signature fails the whole request.
                    private SingleSource<VirtualKeyPrivate> verifySignature(VirtualKeyPrivate virtualKey, Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            return Single.just(virtualKey);
                        } else {
                            return Single.error(new com.solraria.kaas.core.security.exception.SecurityException("Invalid virtual key signature"));
                        }
                    }

                })
                .toList()
                .flatMap((List<VirtualKeyPrivate> virtualKeys) -> verifyKeys(virtualKeys))
                .map(resultMapper::convertAll)
                .toFlowable();
    }

    private static SingleSource<VirtualKeyPrivate> createEmptyKey(Throwable throwable) throws Exception {
        return Single.just(new VirtualKeyPrivate());
    }

    /**
     * The incoming key only sets the selection; the result is the first list the repository emits,
     * and an empty repository stream becomes a NoSuchElementException through firstOrError.
     */
    private SingleSource<List<VirtualKeyPrivate>> selectKey(VirtualKeyPrivate virtualKeyPrivate) throws Exception {
        if (com.solraria.kaas.library.Utils.isNotNull(virtualKeyPrivate.getBluetoothName())) {
            selectedKey = virtualKeyPrivate;
        }

        return virtualKeyRepository.getVirtualKeys().firstOrError();
    }

    private SingleSource<List<VirtualKeyPrivate>> loadEcuMessages(List<VirtualKeyPrivate> virtualKeys) throws Exception {
        List<String> sharedDeviceIds = new ArrayList<>();

        // Collects distinct, non-empty shared device IDs; for keys with IDs "A", "A" and "" the
        // lookup receives just ["A"].
        for (VirtualKeyPrivate virtualKeyPrivate : virtualKeys) {
            if (!sharedDeviceIds.contains(virtualKeyPrivate.getSharedDeviceId())
                    && !com.solraria.kaas.library.Utils.isNullOrEmpty(virtualKeyPrivate.getSharedDeviceId())) {
                sharedDeviceIds.add(virtualKeyPrivate.getSharedDeviceId());
            }
        }

        // With no shared device to ask about, the repository call is skipped and the list goes
        // straight on.
        if (com.solraria.kaas.library.Utils.isNullOrEmpty(sharedDeviceIds)) {
            return Single.just(virtualKeys);
        }

        // The ECU messages are fetched for the shared devices, the keys themselves are passed on unchanged
        return ecuMessageRepository.getEcuMessages(sharedDeviceIds).map(ecuMessages -> selectList(virtualKeys, ecuMessages));
    }

    /**
     * Runs only after every signature has passed; the provider's value is discarded, and only its
     * success or failure matters.
     */
    private SingleSource<List<VirtualKeyPrivate>> verifyKeys(List<VirtualKeyPrivate> virtualKeys) throws Exception {
        return virtualKeyProvider.Callable()
                .map((VirtualKeyPrivate virtualKeyPrivate) -> keepList(virtualKeys, virtualKeyPrivate))
                .onErrorResumeNext((Throwable throwable) -> handleKeyError(virtualKeys, throwable));
    }

    /**
     * Every error is absorbed here, not only VirtualKeyException, so this step always yields the
     * verified list; only a VirtualKeyException with a remembered Bluetooth name leads to a
     * disconnect.
     */
    private SingleSource<List<VirtualKeyPrivate>> handleKeyError(List<VirtualKeyPrivate> virtualKeys, Throwable throwable) throws Exception {
        if (throwable instanceof VirtualKeyException) {
            Plop.w("Virtual key selected is no more available.");

            if (com.solraria.kaas.library.Utils.isNotNull(selectedKey)
                    && com.solraria.kaas.library.Utils.isNotNull(selectedKey.getBluetoothName())) {
                final KaasDevice kaasDevice = bleClient.getKaasDevice(selectedKey.getBluetoothName());
                if (com.solraria.kaas.library.Utils.isNotNull(kaasDevice)) {
                    Plop.w("KaaS SDK will be disconnected from KaaS Device as the selected key is no more available.");
                    kaasDevice.disconnect();
                }
            }
        }

        return Single.just(virtualKeys);
    }

    /**
     * Concatenates the key fields in a fixed order into the bytes passed to verifyData; changing
     * the order, a field width or the text encoding changes the checked bytes, and the signature
     * check with them.
     */
    private static byte[] serializeKey(VirtualKeyPrivate virtualKeyPrivate) {

        final List<byte[]> rawValues = new ArrayList<>();

        // Id
        rawValues.add(virtualKeyPrivate.getId().getBytes());

        // Serial number
        rawValues.add(com.solraria.kaas.library.Utils.toBytes((int) virtualKeyPrivate.getSerialNumber(), 4));

        // Date start
        rawValues.add(com.solraria.kaas.library.Utils.toBytes((int) (virtualKeyPrivate.getIntervalStartDate().getMillis() / 1000), 4));
        // Date end
        rawValues.add(com.solraria.kaas.library.Utils.toBytes((int) (virtualKeyPrivate.getIntervalEndDate().getMillis() / 1000), 4));

        // Shared Device Id
        rawValues.add(virtualKeyPrivate.getSharedDeviceId().getBytes());
        // Bluetooth name
        rawValues.add(virtualKeyPrivate.getBluetoothName().getBytes());
        // Shared device public key
        rawValues.add(Base64.decode(virtualKeyPrivate.getSharedDevicePublicKey(), Base64.DEFAULT));

        // ECU message version
        rawValues.add(com.solraria.kaas.library.Utils.toBytes((int) virtualKeyPrivate.getEcuMessageVersion(), 1));

        // Online flag
        if (virtualKeyPrivate.isFlagClientDevicePublicKeyOnline()) {
            rawValues.add(new byte[] { 0x01 });
        } else {
            rawValues.add(new byte[] { 0x00 });
        }

        // Actions allowed
        rawValues.add(virtualKeyPrivate.getClientDeviceActionsAllowed().getBytes());
        // Number of allowed actions
        rawValues.add(com.solraria.kaas.library.Utils.toBytes(virtualKeyPrivate.getClientDeviceNumberOfActionsAllowed(), 4));

        // Null entries are skipped in both passes so that the size and the copy offsets agree; for
        // pieces of 4, 1 and 4 bytes the result is 9 bytes, and they land at offsets 0, 4 and 5.
        int length = 0;
        for (byte[] rawValue : rawValues) {
            if (com.solraria.kaas.library.Utils.isNotNull(rawValue)) {
                length += rawValue.length;
            }
        }

        final byte[] result = new byte[length];

        int position = 0;
        for (byte[] rawValue : rawValues) {
            if (com.solraria.kaas.library.Utils.isNotNull(rawValue)) {
                System.arraycopy(rawValue, 0, result, position, rawValue.length);
                position += rawValue.length;
            }
        }

        return result;
    }

    /**
     * The provider's key is ignored, and the list passes through unchanged.
     */
    private static List<VirtualKeyPrivate> keepList(List<VirtualKeyPrivate> virtualKeys, VirtualKeyPrivate virtualKeyPrivate) throws Exception {
        return virtualKeys;
    }

    private static Iterable<VirtualKeyPrivate> toIterable(List<VirtualKeyPrivate> virtualKeys) throws Exception {
        return virtualKeys;
    }

    /**
     * The chain waits for the ECU fetch to succeed before this runs, and a failed fetch ends the
     * request; the messages themselves are ignored.
     */
    private static List<VirtualKeyPrivate> selectList(List<VirtualKeyPrivate> virtualKeys, List<?> ecuMessages) throws Exception {
        return virtualKeys;
    }

    @Override
    protected final String Callable() {
        return "GetVirtualKeys";
    }

}
