/*
 * Robolectric tests of the virtual-key calls against the in-process KeyBackend. openWithVehicle
 * inits the SDK, opens a session and registers the shared device "car-1" with a SimulatedVehicle's
 * public key; create and keys wrap createVirtualKey and the getVirtualKeys stream. The tests cover
 * the full key lifecycle, selection and how revocation ends it, refused requests, and a key
 * altered in the backend's storage that must fail the signature check. They also cover the need
 * for an open session and a push message whose resync is observed through the log.
 */
package com.solraria.kaas.library;

import static com.solraria.kaas.library.Apps.allowAll;
import static com.solraria.kaas.library.Apps.await;
import static com.solraria.kaas.library.Apps.awaitError;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solraria.kaas.ble.SimulatedVehicle;
import com.solraria.kaas.core.KeyBackend;
import com.solraria.kaas.core.repository.entity.ModuleType;
import com.solraria.kaas.core.security.exception.SecurityException;
import com.solraria.kaas.library.exception.NoSelectedVirtualKeyException;
import com.solraria.kaas.library.exception.SessionClosedException;
import com.solraria.kaas.library.exception.VirtualKeyException;
import com.solraria.kaas.library.external.CreateVirtualKeyRequest;
import com.solraria.kaas.library.external.RevokeVirtualKeyRequest;
import com.solraria.kaas.library.external.RevokeVirtualKeyResult;
import com.solraria.kaas.library.external.SelectVirtualKeyRequest;
import com.solraria.kaas.library.external.UpdateVirtualKeyRequest;
import com.solraria.kaas.library.external.VirtualKey;
import com.solraria.kaas.library.push.PushMessage;
import com.solraria.kaas.logging.Plop;

import io.reactivex.Single;
import io.reactivex.subscribers.TestSubscriber;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VirtualKeyTest {

    /**
     * A fixed start lets validity dates be compared exactly; keys from create run from START to
     * START plus 30 days.
     */
    private static final DateTime START = new DateTime(2030, 1, 1, 0, 0);

    @After
    public void reset() throws Exception {
        Apps.reset();
        SimulatedVehicle.removeAll();
    }

    /** An open session and a vehicle "car-1" registered with the backend. */
    private static void openWithVehicle() throws Throwable {
        KAAS.shared.init(allowAll());
        Apps.openSession();
        // The backend must know car-1 before a key can name it; the SimulatedVehicle supplies the
        // public key it is registered with.
        KeyBackend.INSTANCE.registerSharedDevice("car-1", "KAAS-1", ModuleType.RABBIT,
                new SimulatedVehicle("KAAS-1", ModuleType.RABBIT).getPublicKey());
    }

    private static VirtualKey create(String id, String mask) throws Throwable {
        // Apart from id and mask, every argument is fixed: the validity window, 10, and false. The
        // update test later replaces several of these values and checks them.
        return await(KAAS.shared.createVirtualKey(new CreateVirtualKeyRequest(id, "car-1", START,
                START.plusDays(30), 10, mask, false)).reactivex());
    }

    private static List<VirtualKey> keys() throws Throwable {
        // getVirtualKeys is a stream, so this waits for its first value or error. The first error
        // is rethrown so callers see the real exception; otherwise the first emitted list is
        // returned.
        final TestSubscriber<List<VirtualKey>> keys = Apps.subscribe(KAAS.shared.getVirtualKeys().reactivex());
        Apps.idleUntil(() -> keys.valueCount() + keys.errorCount() > 0, 20000);
        if (keys.errorCount() > 0) {
            throw keys.errors().get(0);
        }
        return keys.values().get(0);
    }

    @Test
    public void createListUpdateAndRevoke() throws Throwable {
        openWithVehicle();
        final VirtualKey first = create("vk-1", "6");
        assertEquals("KAAS-1", first.getBluetoothName());
        assertEquals("car-1", first.getVehicleId());
        assertEquals(ModuleType.RABBIT, first.getSharedDeviceModuleType());
        assertEquals(START, first.getValidityStartDate());
        // A second key with mask "2" lets the listing check order and per-key fields.
        create("vk-2", "2");

        final List<VirtualKey> listed = keys();
        // The listing returns keys in creation order, vk-1 then vk-2.
        assertEquals(2, listed.size());
        assertEquals("vk-1", listed.get(0).getId());
        assertEquals("2", listed.get(1).getActionsAllowedMask());

        final VirtualKey updated = await(KAAS.shared.updateVirtualKey(new UpdateVirtualKeyRequest("vk-1", null, 1,
                null, START.plusDays(60), 3, "4", true)).reactivex());
        assertEquals("4", updated.getActionsAllowedMask());
        // After this single update, the returned key reports virtualKeyVersion 2.
        assertEquals(2, updated.getVirtualKeyVersion());

        assertEquals(RevokeVirtualKeyResult.OK,
                await(KAAS.shared.revokeVirtualKey(new RevokeVirtualKeyRequest("vk-2")).reactivex()));
        // The update's effects are checked on a fresh listing, not on the returned key, so the
        // backend must have stored them.
        final List<VirtualKey> left = keys();
        assertEquals(1, left.size());
        assertEquals(3, left.get(0).getNumberOfActionsAllowed());
        assertTrue(left.get(0).isEnableUserAuthenticated());
        assertEquals(START.plusDays(60), left.get(0).getValidityEndDate());
    }

    @Test
    public void selectByIdOrKeyAndReadBack() throws Throwable {
        openWithVehicle();
        create("vk-1", "6");
        final VirtualKey second = create("vk-2", "6");
        // With no selection, the call fails with NoSelectedVirtualKeyException instead of emitting
        // nothing.
        assertTrue(awaitError(KAAS.shared.getSelectedVirtualKey().reactivex()) instanceof NoSelectedVirtualKeyException);

        // SelectVirtualKeyRequest takes an id here and a VirtualKey object further down; both
        // forms select.
        assertEquals("vk-1", await(KAAS.shared.selectVirtualKey(new SelectVirtualKeyRequest("vk-1")).reactivex()).getId());
        assertEquals("vk-1", await(KAAS.shared.getSelectedVirtualKey().reactivex()).getId());

        // Switching to another key disconnects from the first one's vehicle first.
        await(KAAS.shared.selectVirtualKey(new SelectVirtualKeyRequest(second)).reactivex());
        assertEquals("vk-2", await(KAAS.shared.getSelectedVirtualKey().reactivex()).getId());

        // Once the selected key is revoked and the keys re-synced, the selection is gone.
        await(KAAS.shared.revokeVirtualKey(new RevokeVirtualKeyRequest("vk-2")).reactivex());
        // keys() forces the re-sync. The later error is checked only as a VirtualKeyException.
        assertEquals(1, keys().size());
        assertTrue(awaitError(KAAS.shared.getSelectedVirtualKey().reactivex()) instanceof VirtualKeyException);
    }

    @Test
    public void badRequestsFail() throws Throwable {
        openWithVehicle();
        // An unknown id fails the stream with VirtualKeyException. Revoking an unknown id, by
        // contrast, is not an error: it returns REVOCATION_FAILED.
        assertTrue(awaitError(KAAS.shared.selectVirtualKey(new SelectVirtualKeyRequest("nope")).reactivex())
                instanceof VirtualKeyException);
        // The cast picks the String constructor, since a bare null would match both constructors.
        assertTrue(awaitError(KAAS.shared.selectVirtualKey(new SelectVirtualKeyRequest((String) null)).reactivex())
                instanceof IllegalArgumentException);
        assertEquals(RevokeVirtualKeyResult.REVOCATION_FAILED,
                await(KAAS.shared.revokeVirtualKey(new RevokeVirtualKeyRequest("nope")).reactivex()));
    }

    @Test
    public void tamperedKeyFailsTheSignatureCheck() throws Throwable {
        openWithVehicle();
        create("vk-1", "6");
        assertEquals(1, keys().size());

        // The stored key grants itself every command; its signature stays the one issued.
        final Field keysField = KeyBackend.class.getDeclaredField("virtualKeys");
        // Reflection reaches into KeyBackend's private storage: the virtualKeys map, the entry's
        // key field, then its clientDeviceActionsAllowed string. If any of these field names
        // change, the test fails with NoSuchFieldException.
        keysField.setAccessible(true);
        final Object stored = ((Map<?, ?>) keysField.get(KeyBackend.INSTANCE)).get("vk-1");
        final Field keyField = stored.getClass().getDeclaredField("key");
        keyField.setAccessible(true);
        final Object key = keyField.get(stored);
        final Field mask = key.getClass().getDeclaredField("clientDeviceActionsAllowed");
        mask.setAccessible(true);
        mask.set(key, "ffffffff");

        // The next listing must reject the altered key and fail the whole stream with
        // SecurityException, rather than return the changed key.
        final TestSubscriber<List<VirtualKey>> listed = Apps.subscribe(KAAS.shared.getVirtualKeys().reactivex());
        Apps.idleUntil(() -> listed.errorCount() > 0, 20000);
        listed.assertError(SecurityException.class);
    }

    @Test
    public void keyJobsNeedAnOpenSession() throws Throwable {
        KAAS.shared.init(allowAll());
        final TestSubscriber<List<VirtualKey>> listed = Apps.subscribe(KAAS.shared.getVirtualKeys().reactivex());
        Apps.idleUntil(() -> listed.errorCount() > 0, 20000);
        listed.assertError(SessionClosedException.class);

        // Every one of the five calls must fail with SessionClosedException. None fails on
        // arguments, even though car-1 was never registered in this test, so the session check
        // runs first.
        final List<Single<?>> jobs = List.of(
                KAAS.shared.createVirtualKey(new CreateVirtualKeyRequest("vk", "car-1", START, START, 1, "6", false)).reactivex(),
                KAAS.shared.updateVirtualKey(new UpdateVirtualKeyRequest("vk", null, 1, START, START, 1, "6", false)).reactivex(),
                KAAS.shared.revokeVirtualKey(new RevokeVirtualKeyRequest("vk")).reactivex(),
                KAAS.shared.selectVirtualKey(new SelectVirtualKeyRequest("vk")).reactivex(),
                KAAS.shared.getSelectedVirtualKey().reactivex());
        for (Single<?> job : jobs) {
            assertTrue(awaitError(job) instanceof SessionClosedException);
        }
    }

    @Test
    public void pushMessageResyncsKeys() throws Throwable {
        final List<String> lines = new CopyOnWriteArrayList<>();
        KAAS.shared.init(allowAll().setLogger(new Plop.Tree() {
            @Override
            protected void log(int priority, String tag, String message, Throwable t) {
                // Only the message is kept, since the expected text is matched on its own.
                lines.add(message);
            }
        }));
        Apps.openSession();
        KAAS.shared.onNotificationReceive(new PushMessage(Collections.singletonMap("type", "keys")));
        // The only check is the wait for this log message, which must match the SDK's text exactly
        // as written.
        Apps.idleUntil(() -> lines.contains("Synchonized keys done."), 20000);
    }
}
