/*
 * Runs the SDK's public API from start to finish on a Robolectric main looper. It initialises
 * KAAS, opens a session with a token that KeyBackend answers, and registers a SimulatedVehicle. It
 * then creates and selects a virtual key for that vehicle, scans, connects, and sends two
 * commands, reading the doors' lock status after each one. Finally it tears everything down. Every
 * call goes through reactivex() and is waited for before the next step, so the steps run strictly
 * in order.
 */
package com.solraria.kaas.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solraria.kaas.ble.SimulatedVehicle;
import com.solraria.kaas.core.KeyBackend;
import com.solraria.kaas.core.repository.entity.ModuleType;
import com.solraria.kaas.library.KAAS;
import com.solraria.kaas.library.external.Command;
import com.solraria.kaas.library.external.ConnectionResult;
import com.solraria.kaas.library.external.CreateVirtualKeyRequest;
import com.solraria.kaas.library.external.DataItem;
import com.solraria.kaas.library.external.Item;
import com.solraria.kaas.library.external.SelectVirtualKeyRequest;
import com.solraria.kaas.library.external.SessionRequest;
import com.solraria.kaas.library.external.SessionResponse;
import com.solraria.kaas.library.external.VehicleDataResponse;
import com.solraria.kaas.library.external.VirtualKey;

import io.reactivex.Single;
import io.reactivex.observers.TestObserver;
import io.reactivex.subscribers.TestSubscriber;

import org.joda.time.DateTime;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's side of one flow through the SDK and the stand-ins in stubs/: session, key, scan,
 * connect, lock, read the doors' locks, disconnect. Robolectric is the Android host, so it runs
 * through JUnit's runner (README gives the command); it checks nothing, it prints each result.
 */
@RunWith(RobolectricTestRunner.class)
public class KaasExample {

    @org.junit.Test
    public void run() throws Throwable {
        // init must come before every other KAAS call, so it runs first and synchronously.
        // isSessionOpened is read straight after it to show the state before openSession.
        KAAS.shared.init(new KAAS.Config(RuntimeEnvironment.getApplication())
                .allowRooted().allowRunOnSimulator().allowDebugMode());
        print("init, session opened", KAAS.shared.isSessionOpened());

        final SessionRequest request = await(KAAS.shared.createSessionRequestToken().reactivex());
        // Only the first 24 characters of the token are printed; substring throws if the token is
        // shorter than that.
        print("session request token", request.getToken().substring(0, 24) + "...");
        // What the app's server does with the token: ask the key backend for a session response.
        final String response = KeyBackend.INSTANCE.answerSessionRequest(request.getToken());
        // The backend's answer is wrapped in a SessionResponse. Later calls such as getVehicleData
        // return SessionClosedException while the session flag is not set, so this must finish
        // before the key and vehicle steps.
        print("openSession", await(KAAS.shared.openSession(new SessionResponse(response)).reactivex()));

        final SimulatedVehicle car = new SimulatedVehicle("EXAMPLE-CAR", ModuleType.RABBIT);
        // The id vehicle-1 registered here is the one CreateVirtualKeyRequest names next. The
        // bluetooth name and module type match car's own.
        KeyBackend.INSTANCE.registerSharedDevice("vehicle-1", "EXAMPLE-CAR", ModuleType.RABBIT, car.getPublicKey());
        // The key's validity runs from now to seven days from now.
        final VirtualKey key = await(KAAS.shared.createVirtualKey(new CreateVirtualKeyRequest(null, "vehicle-1",
                DateTime.now(), DateTime.now().plusDays(7), 100, "6", false)).reactivex());
        print("createVirtualKey", key.getId());
        // getVirtualKeys yields a stream, so firstOrError turns its first list into a Single that
        // await can wait on.
        print("getVirtualKeys", await(KAAS.shared.getVirtualKeys().reactivex().firstOrError()).size() + " key(s)");
        // selectVirtualKey is given the id that createVirtualKey returned, so the key just created
        // becomes the selected one.
        print("selectVirtualKey", await(KAAS.shared.selectVirtualKey(new SelectVirtualKeyRequest(key.getId())).reactivex()).getId());

        print("scan", await(KAAS.shared.scan(5).reactivex()));
        // connect returns a Flowable, not a Single, so it cannot go through await. It is
        // subscribed with test(), and the looper is idled until the first value or error arrives.
        final TestSubscriber<ConnectionResult> connection = KAAS.shared.connect(10).reactivex().test();
        while (connection.valueCount() + connection.errorCount() == 0) {
            idle();
        }
        // Only the first signal is printed. The subscriber stays subscribed, so later connection
        // values are collected but never shown.
        print("connect", connection.errorCount() == 0 ? connection.values().get(0) : connection.errors().get(0));

        // One request object serves both reads. It asks for ITEM_DOORS_LOCK_STATUS with entry
        // length 3, which counts toward GetVehicleData's chunk limit of 245.
        final DataItem doorsLock = new DataItem(new DataItem.Entry(Item.ITEM_DOORS_LOCK_STATUS, 3));
        // Each command is awaited before the doors-lock read that follows it, so each printed
        // state is read only after that command has completed.
        print("sendCommand(unlock)", await(KAAS.shared.sendCommand(new Command((byte) 0x02)).reactivex()));
        VehicleDataResponse data = await(KAAS.shared.getVehicleData(doorsLock).reactivex());
        print("doors lock, front left", data.doorsLockStatus.getDoorFrontLeft());
        print("sendCommand(lock)", await(KAAS.shared.sendCommand(new Command((byte) 0x01)).reactivex()));
        data = await(KAAS.shared.getVehicleData(doorsLock).reactivex());
        print("doors lock, front left", data.doorsLockStatus.getDoorFrontLeft());

        // Teardown runs disconnect, then closeSession, then clear. isSessionOpened is printed just
        // before clear to show the state after closing.
        print("disconnect", await(KAAS.shared.disconnect().reactivex()));
        print("closeSession", await(KAAS.shared.closeSession().reactivex()));
        print("session opened", KAAS.shared.isSessionOpened());
        KAAS.shared.clear();
    }

    private static void print(String step, Object result) {
        System.out.println(step + ": " + result);
    }

    /** Results are delivered on the main thread: run its looper until the answer is there. */
    private static <T> T await(Single<T> single) throws Throwable {
        final TestObserver<T> observer = single.test();
        // Polls instead of blocking, because a blocked main thread could not run the looper that
        // delivers the result.
        while (observer.valueCount() + observer.errorCount() == 0) {
            idle();
        }
        if (observer.errorCount() > 0) {
            // Only the first error is rethrown, with its own type, which is why run declares
            // throws Throwable.
            throw observer.errors().get(0);
        }
        return observer.values().get(0);
    }

    private static void idle() throws InterruptedException {
        // idle runs every task already queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        // The short sleep lets work on other threads post its result before the next pass.
        Thread.sleep(5);
    }
}
