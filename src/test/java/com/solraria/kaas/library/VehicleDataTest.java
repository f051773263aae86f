/*
 * Robolectric tests of the vehicle-data calls against a SimulatedVehicle reached through the SDK's
 * connection. connectTo does the shared setup in order: init, open a session, make a car with a
 * selected key, then connect. Each test then reads through discoverVehicleData,
 * readRawVehicleData, getVehicleData or the vehicleDataChanged stream, sometimes changing the car
 * first with setReading or sendCommand. Values that no test sets, such as fuel 64.5, are what the
 * simulated car reports on its own. Apps.reset and SimulatedVehicle.removeAll both run after each
 * test.
 */
package com.solraria.kaas.library;

import static com.solraria.kaas.library.Apps.allowAll;
import static com.solraria.kaas.library.Apps.await;
import static com.solraria.kaas.library.Apps.awaitError;
import static com.solraria.kaas.library.Apps.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.SparseArray;

import com.solraria.kaas.ble.SimulatedVehicle;
import com.solraria.kaas.core.repository.entity.ModuleType;
import com.solraria.kaas.library.exception.SessionClosedException;
import com.solraria.kaas.library.exception.ble.KaaSBleException;
import com.solraria.kaas.library.external.Command;
import com.solraria.kaas.library.external.CommandResult;
import com.solraria.kaas.library.external.ConnectionResult;
import com.solraria.kaas.library.external.DataItem;
import com.solraria.kaas.library.external.Item;
import com.solraria.kaas.library.external.SynthesisChangedOptions;
import com.solraria.kaas.library.external.SynthesisChangedRequest;
import com.solraria.kaas.library.external.SynthesisObject;
import com.solraria.kaas.library.external.SynthesisRequest;
import com.solraria.kaas.library.external.SynthesisResponse;
import com.solraria.kaas.library.external.VehicleDataResponse;

import io.reactivex.subscribers.TestSubscriber;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VehicleDataTest {

    /**
     * Each DataItem.Entry pairs an Item with a number that is passed through as given. TYRES puts
     * the four pressures into one DataItem, so a single getVehicleData call fills tirePressure.
     */
    private static final DataItem FUEL = new DataItem(new DataItem.Entry(Item.ITEM_FUELLEVEL, 5));
    private static final DataItem ODOMETER = new DataItem(new DataItem.Entry(Item.ITEM_ODOMETER, 5));
    private static final DataItem DOORS_LOCK = new DataItem(new DataItem.Entry(Item.ITEM_DOORS_LOCK_STATUS, 3));
    private static final DataItem TYRES = new DataItem(
            new DataItem.Entry(Item.ITEM_TYREPRESSUREFRONTLEFT, 5), new DataItem.Entry(Item.ITEM_TYREPRESSUREFRONTRIGHT, 5),
            new DataItem.Entry(Item.ITEM_TYREPRESSUREREARLEFT, 5), new DataItem.Entry(Item.ITEM_TYREPRESSUREREARRIGHT, 5));

    /**
     * Both are set by connectTo; tests that skip it leave them null.
     */
    private SimulatedVehicle car;
    private TestSubscriber<ConnectionResult> connection;

    @After
    public void reset() throws Exception {
        Apps.reset();
        SimulatedVehicle.removeAll();
    }

    /** Opens a session, makes and selects a key for a new car, and connects to it. */
    private void connectTo(ModuleType type) throws Throwable {
        KAAS.shared.init(allowAll());
        Apps.openSession();
        car = Apps.vehicleWithSelectedKey(type, "6");
        // The flag passed to connect is false only for RABBIT, so the RCK_2 test connects with it
        // set.
        connection = Apps.connect(KAAS.shared.connect(10, type != ModuleType.RABBIT).reactivex());
    }

    @Test
    public void discoverVehicleData() throws Throwable {
        connectTo(ModuleType.RABBIT);
        final List<Item> items = await(KAAS.shared.discoverVehicleData().reactivex());
        // The discovered list serves as the failure message, showing what the car did report.
        assertTrue(items.toString(), items.contains(Item.ITEM_DOORS_LOCK_STATUS));
        assertTrue(items.toString(), items.contains(Item.ITEM_TYREPRESSUREREARRIGHT));
    }

    @Test
    public void readRawVehicleData() throws Throwable {
        connectTo(ModuleType.RABBIT);
        // Setting null takes the odometer reading away, while the fuel reading is set to a known
        // value.
        car.setReading(Item.ITEM_FUELLEVEL.getValue(), 41.5f);
        car.setReading(Item.ITEM_ODOMETER.getValue(), null);
        // The request lists raw item codes from getValue(). The response groups samples per Item,
        // and the first sample of each list is checked.
        final SynthesisRequest request = new SynthesisRequest();
        request.addItem(Item.ITEM_FUELLEVEL.getValue());
        request.addItem(Item.ITEM_ODOMETER.getValue());

        final SynthesisResponse response = await(KAAS.shared.readRawVehicleData(request).reactivex());
        final SynthesisObject fuel = response.getSynthesisResponseItems().get(Item.ITEM_FUELLEVEL).get(0);
        assertEquals(41.5f, fuel.getValue());
        // An error of 0 marks a good sample.
        assertEquals(0, fuel.getError());
        // The car no longer has an odometer: that sample carries an error.
        assertTrue(response.getSynthesisResponseItems().get(Item.ITEM_ODOMETER).get(0).getError() != 0);
    }

    @Test
    public void getVehicleDataFillsTypedFields() throws Throwable {
        connectTo(ModuleType.RABBIT);
        car.setReading(Item.ITEM_ODOMETER.getValue(), null);
        // Unlike readRawVehicleData, getVehicleData leaves a typed field null when its sample
        // carries an error. After the setReading(null) above, odometer therefore stays null while
        // the other fields fill.
        final VehicleDataResponse data = await(KAAS.shared.getVehicleData(FUEL, ODOMETER, DOORS_LOCK, TYRES).reactivex());
        assertEquals(64.5f, data.fuelLevel.getValue());
        assertNull("a sample with an error is dropped", data.odometer);
        assertEquals(VehicleDataResponse.DoorLockState.LOCKED, data.doorsLockStatus.getDoorFrontLeft());
        // A delta of 0f demands an exact float match.
        assertEquals(2.5f, data.tirePressure.getRearRight(), 0f);

        // The command result is ignored. The read that follows must see the front-left door as
        // UNLOCKED, so lock state is read from the car again rather than reused from the first
        // call.
        await(KAAS.shared.sendCommand(new Command((byte) 0x02)).reactivex());
        final VehicleDataResponse unlocked = await(KAAS.shared.getVehicleData(DOORS_LOCK).reactivex());
        assertEquals(VehicleDataResponse.DoorLockState.UNLOCKED, unlocked.doorsLockStatus.getDoorFrontLeft());
    }

    @Test
    public void requestLongerThanOneChunkIsSplitAndMerged() throws Throwable {
        connectTo(ModuleType.RABBIT);
        // Both entries ask for 200, which per the test name spans more than one chunk. The parts
        // must be merged so that both typed fields carry the same values the car gives in the
        // other tests.
        final DataItem large = new DataItem(new DataItem.Entry(Item.ITEM_FUELLEVEL, 200), new DataItem.Entry(Item.ITEM_ODOMETER, 200));
        final VehicleDataResponse data = await(KAAS.shared.getVehicleData(large).reactivex());
        assertEquals(64.5f, data.fuelLevel.getValue());
        assertEquals(12480.4f, data.odometer.getValue());
    }

    @Test
    public void vehicleDataChangedStreamsLockChanges() throws Throwable {
        connectTo(ModuleType.RABBIT);
        final SparseArray<SynthesisChangedOptions> options = new SparseArray<>();
        // SparseArray is keyed by int, so the Item code is unboxed with intValue(); of the
        // options, only the third argument is set.
        options.put(Item.ITEM_DOORS_LOCK_STATUS.getValue().intValue(), new SynthesisChangedOptions(null, null, true, null));
        final TestSubscriber<SynthesisResponse> changes =
                KAAS.shared.vehicleDataChanged(new SynthesisChangedRequest(options)).reactivex().test();
        // The subscription reaches the car on the SDK's executor; give it a moment before the change.
        final long subscribed = System.currentTimeMillis() + 500;
        // idleUntil works as a timed pause here: the condition turns true once 500 ms have passed,
        // the looper keeps running meanwhile, and 2000 is the limit.
        idleUntil(() -> System.currentTimeMillis() > subscribed, 2000);

        // The command that changed the lock state in the typed-read test is the change this
        // subscription must report.
        assertEquals(CommandResult.SUCCESSFUL, await(KAAS.shared.sendCommand(new Command((byte) 0x02)).reactivex()));
        idleUntil(() -> changes.valueCount() > 0, 20000);
        final Object lock = changes.values().get(0).getSynthesisResponseItems()
                .get(Item.ITEM_DOORS_LOCK_STATUS).get(0).getValue();
        // The streamed value is a raw number rather than a DoorLockState, so it is compared as an
        // int.
        assertEquals(0x3E3E, ((Number) lock).intValue());
        // Cancelling ends the subscription before the test's teardown.
        changes.cancel();
    }

    @Test
    public void otherModuleTypesHaveNoVehicleData() throws Throwable {
        connectTo(ModuleType.RCK_2);
        // For an RCK_2 car, the two calls fail differently: getVehicleData with this message and
        // discoverVehicleData with IllegalArgumentException.
        assertEquals("Implementation not available", awaitError(KAAS.shared.getVehicleData(FUEL).reactivex()).getMessage());
        assertTrue(awaitError(KAAS.shared.discoverVehicleData().reactivex()) instanceof IllegalArgumentException);
    }

    @Test
    public void vehicleDataNeedsSessionAndConnection() throws Throwable {
        KAAS.shared.init(allowAll());
        // Before a session, both calls fail with SessionClosedException. With a session and a
        // selected key but no connect, the failure becomes a KaaSBleException, so the session
        // check comes before the connection check.
        assertTrue(awaitError(KAAS.shared.getVehicleData(FUEL).reactivex()) instanceof SessionClosedException);
        assertTrue(awaitError(KAAS.shared.discoverVehicleData().reactivex()) instanceof SessionClosedException);

        Apps.openSession();
        Apps.vehicleWithSelectedKey(ModuleType.RABBIT, "6");
        final Throwable notConnected = awaitError(KAAS.shared.getVehicleData(FUEL).reactivex());
        assertTrue(notConnected instanceof KaaSBleException);
        assertEquals("No active connection or device not scanned", notConnected.getMessage());
    }
}
