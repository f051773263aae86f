package com.solraria.kaas.library;

import android.app.Application;
import android.util.Log;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.library.d.DisconnectVehicleCommand;
import com.solraria.kaas.library.d.GetVirtualKeys;
import com.solraria.kaas.library.d.ReadVehicleData;
import com.solraria.kaas.library.d.OpenSession;
import com.solraria.kaas.library.d.SendCommand;
import com.solraria.kaas.library.d.DiscoverVehicleData;
import com.solraria.kaas.library.d.UpdateVirtualKey;
import com.solraria.kaas.library.d.SessionTokenRequest;
import com.solraria.kaas.library.d.GetVehicleData;
import com.solraria.kaas.library.d.VehicleDataChanged;
import com.solraria.kaas.library.d.SelectVirtualKey;
import com.solraria.kaas.library.d.UpdateClientDevice;
import com.solraria.kaas.library.d.ScanVehicle;
import com.solraria.kaas.library.d.CloseSession;
import com.solraria.kaas.library.d.RevokeVirtualKey;
import com.solraria.kaas.library.d.CreateSessionRequestToken;
import com.solraria.kaas.library.d.ConnectionStateChanged;
import com.solraria.kaas.library.exception.AlreadyInitializedException;
import com.solraria.kaas.library.exception.NotInitializedException;
import com.solraria.kaas.library.external.BleConnectionState;
import com.solraria.kaas.library.external.BluetoothState;
import com.solraria.kaas.library.external.Command;
import com.solraria.kaas.library.external.CommandResult;
import com.solraria.kaas.library.external.ConnectionResult;
import com.solraria.kaas.library.external.CreateVirtualKeyRequest;
import com.solraria.kaas.library.external.DataItem;
import com.solraria.kaas.library.external.Item;
import com.solraria.kaas.library.external.OpenSessionResult;
import com.solraria.kaas.library.external.RevokeVirtualKeyRequest;
import com.solraria.kaas.library.external.RevokeVirtualKeyResult;
import com.solraria.kaas.library.external.ScanResult;
import com.solraria.kaas.library.external.SelectVirtualKeyRequest;
import com.solraria.kaas.library.external.SessionRequest;
import com.solraria.kaas.library.external.SessionResponse;
import com.solraria.kaas.library.external.SynthesisChangedRequest;
import com.solraria.kaas.library.external.SynthesisRequest;
import com.solraria.kaas.library.external.SynthesisResponse;
import com.solraria.kaas.library.external.UpdateVirtualKeyRequest;
import com.solraria.kaas.library.external.UserAuthenticationController;
import com.solraria.kaas.library.external.VehicleDataResponse;
import com.solraria.kaas.library.external.VirtualKey;
import com.solraria.kaas.library.push.NoPushController;
import com.solraria.kaas.library.push.PushController;
import com.solraria.kaas.library.push.PushMessage;
import com.solraria.kaas.logging.Plop;
import com.guardsquare.dexguard.runtime.detection.DebugDetector;
import com.guardsquare.dexguard.runtime.detection.EmulatorDetector;
import com.guardsquare.dexguard.runtime.detection.RootDetector;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import net.danlew.android.joda.JodaTimeAndroid;

/**
 * This class provides the APIs of the KAAS SDK for Android.
 *
 */
public enum KAAS {
    /**
     * The only instance. All SDK state lives in its fields, so init, clear and every API call act
     * on this one object.
     */
    shared;

    private static final String ERROR_NULL_ARGUMENT = "%s can not be null";
    private static final String KAAS_URL = "https://api.kaas-backend.example/";
    private static final String ERROR_VIRTUAL_KEY = "VirtualKey";
    private static final String ERROR_COMMAND = "Command";
    private static final String ERROR_SYNTHESIS_CHANGES = "SynthesisChangedRequest";
    /**
     * Null until init and again after clear. Most public methods throw NotInitializedException
     * while it is null; init and clear do not check it, and changeUrl dereferences it directly.
     */
    private com.solraria.kaas.library.internal.d.d.ClientComponent kaasLibraryComponent;

    /**
     * Injected fields stay null until initializeInjector calls
     * kaasLibraryComponent.inject(this). Each field's name, not its type, tells which public
     * method uses it; for example the field closeSession is of type CloseSession.
     */
    @Inject
    com.solraria.kaas.library.c.KaasPreferences kaasPreferences;

    @Inject
    com.solraria.kaas.library.c.SecuredPreferences sensitivePreferences;

    @Inject
    CreateSessionRequestToken createSessionRequestTokenAction;

    @Inject
    SessionTokenRequest getSessionRequestTokenAction;

    @Inject
    OpenSession openSessionAction;

    @Inject
    CloseSession closeSession;

    @Inject
    GetVirtualKeys getVirtualKeys;

    @Inject
    com.solraria.kaas.library.d.CreateVirtualKeyCommand createVirtualKeyAction;

    @Inject
    UpdateVirtualKey updateVirtualKeyAction;

    @Inject
    com.solraria.kaas.library.d.GetSelectedVirtualKey getSelectedVirtualKey;

    @Inject
    SelectVirtualKey selectVirtualKeyAction;

    @Inject
    RevokeVirtualKey revokeVirtualKey;

    @Inject
    ScanVehicle scanVehicle;

    @Inject
    com.solraria.kaas.library.d.ConnectionStateCommand connectionState;

    @Inject
    DisconnectVehicleCommand disconnectVehicle;

    @Inject
    com.solraria.kaas.library.d.ConnectVehicle connectVehicle;

    @Inject
    SendCommand sendCommand;

    @Inject
    ReadVehicleData readRawVehicleDataAction;

    @Inject
    GetVehicleData getVehicleData;

    @Inject
    DiscoverVehicleData discoverVehicleData;

    @Inject
    VehicleDataChanged vehicleDataChanged;

    @Inject
    ConnectionStateChanged connectionStateChanged;

    @Inject
    com.solraria.kaas.library.d.BluetoothStateChangedCommand bluetoothStateChanged;

    @Inject
    UpdateClientDevice updateClientDevice;

    private Config config;

    /**
     * KAAS initialization
     *
     * @param application client application
     */
    public void init(Application application) {
        // The Config constructor throws IllegalArgumentException for a null application before
        // init(Config) runs.
        init(new Config(application));
    }

    public void init(Config config) {
        final String ERROR_MESSAGE = String.format(ERROR_NULL_ARGUMENT, "config");
        if (Utils.isNull(config)) {
            throw new IllegalArgumentException(ERROR_MESSAGE);
        }

        // Initialization is tracked through config, not the component. config is stored in
        // initializeInjector, so once that step has run a second init throws
        // AlreadyInitializedException, even if a later step below threw.
        if (Utils.isNotNull(this.config)) {
            throw new AlreadyInitializedException();
        }

        // Order matters: the injector must run first because the safety check calls closeSession,
        // which needs the component, and initializeRepository reads the injected preference
        // fields.
        initializeInjector(config);
        initializeSafetyCheck(config.application, config.acceptRootedDevice, config.acceptRunOnSimulator, config.acceptDebubgMode);
        initExternalLibraries(config.application);
        initializeRepository();
    }

    /**
     * Remove all reference definitions in the kaas instance to clean memory
     *
     * @throws IllegalAccessException
     */
    public void clear() throws IllegalAccessException
    {
        // getDeclaredFields also returns the static constants and the enum constant itself. Those
        // are final and skipped, so only the component, the injected fields and config are nulled.
        // With config null again, init may be called anew.
        Field[] fields = getClass().getDeclaredFields();
        for (Field field : fields)
        {
            // Needed because the fields are private or package-private; without it set would throw
            // IllegalAccessException.
            field.setAccessible(true);
            if (!Modifier.isFinal(field.getModifiers()))
            {
                // Every non-final field here is a reference type. A non-final primitive field
                // would make set(this, null) throw IllegalArgumentException.
                field.set(this, null);
            }
        }
    }

    /**
     * Return whether there is an open session or not
     *
     * @throws NotInitializedException if KAAS SDK has not been initialized yet.
     * @return whether session has been opened.
     */
    public boolean isSessionOpened() {
        if (Utils.isNull(kaasLibraryComponent)) {
            throw new NotInitializedException();
        }

        return kaasPreferences.getBoolean(com.solraria.kaas.library.c.KaasPreferences.Key.SESSION_OPEN);
    }

    /**
     * Obtain a Session Request Token
     * @throws NotInitializedException if KAAS SDK has not been initialized yet.
     * @return SessionRequest Single containing the transaction identifier and token.
     */
    public Callable<SessionRequest, Single<SessionRequest>> getSessionRequestToken() {
        if (Utils.isNull(kaasLibraryComponent)) {
            throw new NotInitializedException();
        }
        // Passes the same isEnabled() value that createSessionRequestToken(boolean) tests, so this
        // variant never throws that IllegalArgumentException. It goes through
        // getSessionRequestTokenAction, not createSessionRequestTokenAction.
        boolean authenticationRequired = getLibraryComponent().isEnabled();
        return getSessionRequestTokenAction.async(authenticationRequired);
    }

    /**
     * Obtain a Session Request Token without credentials change validation.
     * Same as {@link #createSessionRequestToken(boolean)} with parameter false.
     * @throws NotInitializedException if KAAS SDK has not been initialized yet.
     * @return SessionRequest Single containing the transaction identifier and token.
     */
    public Callable<SessionRequest, Single<SessionRequest>> createSessionRequestToken() {
        // false skips the authentication check, so only NotInitializedException can be thrown
        // here.
        return createSessionRequestToken(false);
    }

    /**
     * When user authentication is enabled on the {@link Config}, calling this API will require user
     * credentials check. For example, this method can be used to check account credentials changes.
     *
     * @throws NotInitializedException if KAAS SDK has not been initialized yet.
     * @throws IllegalArgumentException if authenticationRequired is true but user authentication it's not enabled in {@link Config} .
     *
     * @return SessionRequest Single containing the transaction identifier and token.
     */
    public Callable<SessionRequest, Single<SessionRequest>> createSessionRequestToken(boolean authenticationRequired) {
        if (Utils.isNull(kaasLibraryComponent)) {
            throw new NotInitializedException();
        }

        // Per the message below, isEnabled() is false unless user authentication was set up; a request
        // for authentication is then rejected before any action runs.
        if (authenticationRequired && !this.kaasLibraryComponent.isEnabled()) {
            throw new IllegalArgumentException("If user authentication is required, provide a `UserAuthenticationController` implementation using Config#userAuthenticationController().");
        }

        return createSessionRequestTokenAction.async(authenticationRequired);
    }

    /**
     * Open session
     * @param sessionResponse Session response received from the production KAAS backend
     * @throws NotInitializedException if KAAS SDK has not been initialized yet.
     * @return Single containing the data required to establish a device-phone trust relationship.
     */
    public Callable<OpenSessionResult, Single<OpenSessionResult>> openSession(SessionResponse sessionResponse) {
        if (Utils.isNull(kaasLibraryComponent)) {
            throw new NotInitializedException();
        }

        final String ERROR_MESSAGE = String.format(ERROR_NULL_ARGUMENT, "sessionResponse");
        // Checked before getToken() so a null response gives IllegalArgumentException instead of
        // NullPointerException.
        if (Utils.isNull(sessionResponse)) {
            throw new IllegalArgumentException(ERROR_MESSAGE);
        }
        return openSessionAction.async(OpenSession.Params.of(sessionResponse.getToken()));
    }

    /**
     * Close open session
     * @throws NotInitializedException if KAAS SDK has not been initialized yet.
     * @return Single indicating completion
     */
    public Callable<Boolean, Single<Boolean>> closeSession() {
        if (Utils.isNull(kaasLibraryComponent)) {
            throw new NotInitializedException();
        }
        // null: closing takes no input.
        return closeSession.async(null);
    }

    /**
     * Retrieve all virtual keys.
     * @throws NotInitializedException if KAAS SDK has not been initialized yet.
     * @return Flowable containing the list of virtual keys associated to the current user.
     */
    public Callable<List<VirtualKey>, Flowable<List<VirtualKey>>> getVirtualKeys() {
        if (Utils.isNull(kaasLibraryComponent)) {
            throw new NotInitializedException();
        }
        return getVirtualKeys.getState(null);
    }

    /**
     * Create a virtual key.
     *
     * @throws IllegalArgumentException if the required request parameter is null
     * @throws NotInitializedException if KAAS SDK has not been initialized yet.
     *
     * @param virtualKeyRequest Request with the virtual key to be created
     * @return Single containing the created virtual key
     */
    public Callable<VirtualKey, Single<VirtualKey>> createVirtualKey(CreateVirtualKeyRequest virtualKeyRequest) {
        if (Utils.isNull(kaasLibraryComponent)) {
            throw new NotInitializedException();
        }
        final String ERROR_MESSAGE = String.format(ERROR_NULL_ARGUMENT, "CreateVirtualKeyRequest");
        if(Utils.isNull(virtualKeyRequest)) {
            throw new IllegalArgumentException(ERROR_MESSAGE);
        }
        return createVirtualKeyAction.async(virtualKeyRequest);
    }

    /**
     * Update a virtual key.
     *
     * @throws IllegalArgumentException if the required request parameter is null
     * @throws NotInitializedException if KAAS SDK has not been initialized yet.
     *
     * @param virtualKeyRequest Request with the virtual key to be updated
     * @return Single containing the updated virtual key
     */
    public Callable<VirtualKey, Single<VirtualKey>> updateVirtualKey(UpdateVirtualKeyRequest virtualKeyRequest) {
        if (Utils.isNull(kaasLibraryComponent)) {
            throw new NotInitializedException();
        }
        final String ERROR_MESSAGE = String.format(ERROR_NULL_ARGUMENT, "UpdateVirtualKeyRequest");
        if (Utils.isNull(virtualKeyRequest)) {
            throw new IllegalArgumentException(ERROR_MESSAGE);
        }

        return updateVirtualKeyAction.async(virtualKeyRequest);
    }

    /**
     * Select virtual key as the one which will be used for connection. This method can accept both virtual keys or key shares.
     *
     * @throws IllegalArgumentException if the required request parameter is null
     * @throws NotInitializedException if KAAS SDK has not been initialized yet.
     *
     * @param virtualKey virtual key or key share that will be selected
     * @return Single containing the selected virtual key or key share
     *
     */
    public Callable<VirtualKey, Single<VirtualKey>> selectVirtualKey(SelectVirtualKeyRequest virtualKey) {
        if (Utils.isNull(kaasLibraryComponent)) {
            throw new NotInitializedException();
        }
        final String ERROR_MESSAGE = String.format(ERROR_NULL_ARGUMENT, "SelectVirtualKeyRequest");
        if (Utils.isNull(virtualKey)) {
            throw new IllegalArgumentException(ERROR_MESSAGE);
        }

        return selectVirtualKeyAction.async(virtualKey);
    }

    /**
     * Retrieve selected virtual key or key share.
     * @throws NotInitializedException if KAAS SDK has not been initialized yet.
     * @return Single containing the selected virtual key
     *
     */
    public Callable<VirtualKey, Single<VirtualKey>> getSelectedVirtualKey() {
        if (Utils.isNull(kaasLibraryComponent)) {
            throw new NotInitializedException();
        }

        return getSelectedVirtualKey.async(null);
    }

    /**
     * Delete virtual key or revoke key share.
     *
     * @param virtualKey virtual key or key share to be deleted
     * @return Single containing the result of revoking the key
     * @throws IllegalArgumentException if the required request parameter is null
     * @throws NotInitializedException if KAAS SDK has not been initialized yet.
     */
    public Callable<RevokeVirtualKeyResult, Single<RevokeVirtualKeyResult>> revokeVirtualKey(RevokeVirtualKeyRequest virtualKey) {
        if (Utils.isNull(kaasLibraryComponent)) {
            throw new NotInitializedException();
        }
        final String ERROR_MESSAGE = String.format(ERROR_NULL_ARGUMENT, "RevokeVirtualKeyRequest");
        if (Utils.isNull(virtualKey)) {
            throw new IllegalArgumentException(ERROR_MESSAGE);
        }

        return revokeVirtualKey.async(virtualKey);
    }

    /**
     * Whenever Bluetooth state changes, event information is received here
     * @throws NotInitializedException if KAAS SDK has not been initialized yet.
     * @return Flowable containing the rx.Single containing the current BLE adapter state.
     */
    public Callable<BluetoothState, Flowable<BluetoothState>> bluetoothStateChanged() {
        if (Utils.isNull(kaasLibraryComponent)) {
            throw new NotInitializedException();
        }
        return bluetoothStateChanged.getState(null);
    }

    /**
     * Scan the specified vehicle.
     * @param seconds to wait for the vehicle to appear before scan abortion.
     * @throws NotInitializedException if KAAS SDK has not been initialized yet.
     * @return Single containing the scan results
     */
    public Callable<ScanResult, Single<ScanResult>> scan(int seconds) {
        if (Utils.isNull(kaasLibraryComponent)) {
            throw new NotInitializedException();
        }

        // No range check: zero or negative seconds are passed on unchanged, always in
        // TimeUnit.SECONDS.
        return scanVehicle.async(ScanVehicle.Params.of(seconds, TimeUnit.SECONDS));
    }

    /**
     * Initiate a new communication channel with the selected vehicle.
     * This method need to be called before any communication attempt with your car. It also must be called after a call to scan.
     * @throws NotInitializedException if KAAS SDK has not been initialized yet.
     * @return Flowable containing the communication status updates
     */
    public Callable<ConnectionResult, Flowable<ConnectionResult>> connect() {
        if (Utils.isNull(kaasLibraryComponent)) {
            throw new NotInitializedException();
        }

        // A fresh builder per call, so settings never carry over between connect calls.
        com.solraria.kaas.library.d.ConnectVehicle.ConnectParams.Builder builder = new com.solraria.kaas.library.d.ConnectVehicle.ConnectParams.Builder();

        // Defaults are a 30 second timeout with retry off, so connect() behaves as connect(30,
        // false).
        return connectVehicle.getState(builder.timeout(30L, TimeUnit.SECONDS).disableDeviceTimeSynchronization(false).build());
    }

    /**
     * Initiate a new communication channel with the selected vehicle.
     * This method need to be called before any communication attempt with your car. It also must be called after a call to scan.
     * @param connectionTimeoutSeconds if the connection has not been initiated once the specified timeout has expired the connection will be cancelled
     * @throws NotInitializedException if KAAS SDK has not been initialized yet.
     * @return Flowable containing the communication status updates
     */
    public Callable<ConnectionResult, Flowable<ConnectionResult>> connect(int connectionTimeoutSeconds) {
        if (Utils.isNull(kaasLibraryComponent)) {
            throw new NotInitializedException();
        }

        com.solraria.kaas.library.d.ConnectVehicle.ConnectParams.Builder builder = new com.solraria.kaas.library.d.ConnectVehicle.ConnectParams.Builder();

        // Retry stays off; this equals connect(connectionTimeoutSeconds, false).
        return connectVehicle.getState(builder.timeout(connectionTimeoutSeconds, TimeUnit.SECONDS).disableDeviceTimeSynchronization(false).build());
    }

    /**
     * Initiate a new communication channel with the selected vehicle.
     * This method need to be called before any communication attempt with your car. It also must be called after a call to scan.
     * @param connectionTimeoutSeconds if the connection has not been initiated once the specified timeout has expired the connection will be cancelled
     * @param retry if connection has failed, should retry attempt.
     *              Caution: this can impact the user experience and battery consumption.
     * @throws NotInitializedException if KAAS SDK has not been initialized yet.
     * @return Flowable containing the communication status updates
     */
    public Callable<ConnectionResult, Flowable<ConnectionResult>> connect(int connectionTimeoutSeconds, boolean retry) {
        if (Utils.isNull(kaasLibraryComponent)) {
            throw new NotInitializedException();
        }

        com.solraria.kaas.library.d.ConnectVehicle.ConnectParams.Builder builder = new com.solraria.kaas.library.d.ConnectVehicle.ConnectParams.Builder();

        return connectVehicle.getState(builder.timeout(connectionTimeoutSeconds, TimeUnit.SECONDS).disableDeviceTimeSynchronization(retry).build());
    }

    /**
     * Whenever BLE connection state changes, event information is received here
     * @throws NotInitializedException if KAAS SDK has not been initialized yet.
     * @return Flowable containing the rx.Single containing the current BLE connection state.
     */
    public Callable<BleConnectionState, Flowable<BleConnectionState>> connectionStateChanged() {
        if (Utils.isNull(kaasLibraryComponent)) {
            throw new NotInitializedException();
        }
        return connectionStateChanged.getState(null);
    }

    /**
     * Retrieve connection status.
     * @throws NotInitializedException if KAAS SDK has not been initialized yet.
     * @return Single containing true if connected
     */
    public Callable<Boolean, Single<Boolean>> isConnected() {
        if (Utils.isNull(kaasLibraryComponent)) {
            throw new NotInitializedException();
        }
        return connectionState.async(null);
    }

    /**
     * Disconnect from the vehicle.
     * @throws NotInitializedException if KAAS SDK has not been initialized yet.
     * @return Single indicating completion
     */
    public Callable<Boolean, Single<Boolean>> disconnect() {
        if (Utils.isNull(kaasLibraryComponent)) {
            throw new NotInitializedException();
        }
        return disconnectVehicle.async(null);
    }

    /**
     * Send command to the vehicle
     * @throws IllegalArgumentException if the required request parameter is null
     * @throws NotInitializedException if KAAS SDK has not been initialized yet.
     * @param command be carried out
     * @return Single containing the data returned by vehicles
     */
    public Callable<CommandResult, Single<CommandResult>> sendCommand(Command command) {
        // Default timeout 6, passed as a bare int; no unit is attached here.
        return this.sendCommand(command, 6);
    }

    /**
     * Send command to the vehicle
     * @throws IllegalArgumentException if the required request parameter is null
     * @throws NotInitializedException if KAAS SDK has not been initialized yet.
     * @param command be carried out
     * @param timeout to wait before the command has been successfully executed and the response received from the car
     * @return Single containing the data returned by vehicles
     */
    public Callable<CommandResult, Single<CommandResult>> sendCommand(Command command, int timeout) {
        if (Utils.isNull(kaasLibraryComponent)) {
            throw new NotInitializedException();
        }

        final String ERROR_MESSAGE = String.format(ERROR_NULL_ARGUMENT, "Command");
        if (Utils.isNull(command)) {
            throw new IllegalArgumentException(ERROR_MESSAGE);
        }

        return sendCommand.async(SendCommand.Params.of(command, timeout));
    }

    /**
     * Read raw vehicle data from selected vehicle.
     *
     * @throws NotInitializedException if KAAS SDK has not been initialized yet.
     *
     * @param synthesisRequest requested information
     * @return Single containing the data received from sync function
     */
    public Callable<SynthesisResponse, Single<SynthesisResponse>> readRawVehicleData(SynthesisRequest synthesisRequest) {
        if (Utils.isNull(kaasLibraryComponent)) {
            throw new NotInitializedException();
        }

        return readRawVehicleDataAction.async(ReadVehicleData.Params.of(synthesisRequest));
    }

    /**
     * Read vehicle data from selected vehicle.
     *
     * @throws NotInitializedException if KAAS SDK has not been initialized yet.
     *
     * @param dataItems requested information.
     * @return Single containing the data received from sync function
     */
    public Callable<VehicleDataResponse, Single<VehicleDataResponse>> getVehicleData(DataItem... dataItems) {
        if (Utils.isNull(kaasLibraryComponent)) {
            throw new NotInitializedException();
        }

        // Varargs: getVehicleData() with no arguments passes a zero-length array, while an
        // explicit null argument passes null; neither is checked here.
        return getVehicleData.async(GetVehicleData.Params.of(dataItems));

    }

    /**
     * Discover vehicle data
     * @throws NotInitializedException if KAAS SDK has not been initialized yet.
     * @return list of discovered items
     */
    public Callable<List<Item>, Single<List<Item>>> discoverVehicleData() {
        if (Utils.isNull(kaasLibraryComponent)) {
            throw new NotInitializedException();
        }

        return discoverVehicleData.async(null);
    }

    /**
     *
     * Listen for vehicle data changes events.
     *
     * @throws NotInitializedException if KAAS SDK has not been initialized yet.
     *
     * @param request requested information.
     * @return {@link Flowable} containing the changed data received from vehicle.
     */
    public Callable<SynthesisResponse, Flowable<SynthesisResponse>> vehicleDataChanged(SynthesisChangedRequest request) {
        if (Utils.isNull(kaasLibraryComponent)) {
            throw new NotInitializedException();
        }
        return vehicleDataChanged.getState(VehicleDataChanged.Params.of(request));
    }

    /**
     * @hide
     * @throws NotInitializedException if KAAS SDK has not been initialized yet.
     */
    public UserAuthenticationController getUserAuthenticationController() {
        if (Utils.isNull(kaasLibraryComponent)) {
            throw new NotInitializedException();
        }

        // config is stored together with the component, so it is non-null here. The result is null
        // when Config.userAuthenticationController was never called.
        return this.config.userAuthenticationController;
    }

    /**
     * @hide
     * @throws NotInitializedException if KAAS SDK has not been initialized yet.
     * @return Framework to interact with gatts
     */
    public KaasBleClient getKaasBleClient() {
        if (Utils.isNull(kaasLibraryComponent)) {
            throw new NotInitializedException();
        }
        return this.kaasLibraryComponent.bleClient();
    }

    /**
     * Each detector runs only when its accept flag is false, and a nonzero return from any
     * detector marks the device. With all three flags true, no detector is called.
     */
    private void initializeSafetyCheck(Application application, boolean acceptRootedDevice, boolean acceptRunOnEmulator, boolean acceptDebuggableDevice) {
        boolean isDeviceUnsafe = false;
        if (!acceptRootedDevice) {
            isDeviceUnsafe |= RootDetector.isDeviceRooted(application) != 0;
        }
        if (!acceptRunOnEmulator) {
            isDeviceUnsafe |= EmulatorDetector.isRunningInEmulator(application) != 0;
        }

        if (!acceptDebuggableDevice){
            // The non-short-circuit | makes both debug checks run; either nonzero result is
            // enough.
            isDeviceUnsafe |= (
                    (DebugDetector.isDebuggable(application) != 0) |
                    (DebugDetector.isDebuggerConnected() != 0)
            );
        }

        if (isDeviceUnsafe) {
            // Runs after initializeInjector, so the component is set and closeSession() passes its
            // NotInitializedException check; the returned Callable is discarded.
            // Dropping the component afterwards makes every API throw NotInitializedException.
            this.closeSession();
            this.kaasLibraryComponent = null;
            // Thrown out of init after config was stored, so init cannot be repeated without
            // clear().
            throw new IllegalStateException("KAAS SDK is not running on a safe device!");
        }
    }

    private void initializeInjector(Config config) {
        // Double-checked: the outer test skips locking once the component is built, and the inner
        // test under the lock keeps two threads from each building one.
        if (kaasLibraryComponent == null) {
            synchronized (this) {
                if (kaasLibraryComponent == null) {
                    // The component takes the application, push controller and
                    // enableUserAuthentication flag from config; they stay fixed until clear() and
                    // a new init.
                    kaasLibraryComponent = com.solraria.kaas.library.internal.d.d.DaggerClientComponent.builder()
                            .module(new com.solraria.kaas.library.internal.d.e.KaasModule(config.application, config.pushController, config.enableUserAuthentication))
                            .build();

                    //store config to allow other functions to use it
                    this.config = config;

                    // Fills the @Inject fields of this instance; before this line they are all
                    // null.
                    kaasLibraryComponent.inject(this);
                    // Set only when Config.setLogger was called.
                    if (config.tree != null) {
                        Plop.addTree(config.tree);
                    }
                }
            }
        }
    }

    private com.solraria.kaas.library.internal.d.d.ClientComponent getLibraryComponent() {
        return kaasLibraryComponent;
    }

    /**
     * Token refresh has to be communicated to KAAS by invoking this method. Application may have
     * to implement callbacks, both failure and success, and handle it accordingly.
     *
     * @param token FCM token. Must not be null.
     * @return {@link io.reactivex.Single} to be subscribed on application side. One can subscribe
     * with either success/failure callback or to get the success status as boolean.
     * @throws NotInitializedException if KAAS SDK has not been initialized yet.
     * @throws IllegalArgumentException if token is null.
     * */
    public Callable<Boolean, Single<Boolean>> onTokenRefresh(String token) {

        if (Utils.isNull(kaasLibraryComponent)) {
            throw new NotInitializedException();
        }

        if (Utils.isNull(token)) {
            throw new IllegalArgumentException("pushToken cannot be null");
        }

        return updateClientDevice.async(UpdateClientDevice.Params.of(token));
    }

    /**
     * This method should be called to notify KAAS of a a received message from Google's firebase
     * cloud messaging (FCM).
     *
     * @param pushMessage data received from Google FCM server.
     * @throws IllegalArgumentException if pushMessage is null.
     * @throws NotInitializedException  if KAAS SDK has not been initialized yet.
     */
    public void onNotificationReceive(PushMessage pushMessage){

        if (Utils.isNull(kaasLibraryComponent)) {
            throw new NotInitializedException();
        }

        if (Utils.isNull(pushMessage)) {
            throw new IllegalArgumentException("pushMessage cannot be null");
        }

        // Only syncs the virtual keys; the content of the push message is not used.
        getVirtualKeys.getState(null)
                .reactivex()
                .subscribe(
                        vehicleTokens -> Plop.d("Synchonized keys done."),
                        throwable -> Plop.e("Synchonized keys failed.", throwable));
    }

    /**
     * Enables Joda-Time library.
     * @param application client application
     */
    private void initExternalLibraries(Application application) {
        // A failure here is only logged so it does not stop init; initializeRepository still runs.
        try {
            JodaTimeAndroid.init(application);
        } catch (Exception exception) {
            Plop.e(exception);
        }
    }

    /**
     * Building the username and password from keys in secure preferences.
     * If a key is not stored yet, a random value is used instead.
     */
    private void initializeRepository() {
        // A UUID string has 36 characters with four hyphens, leaving 32 hex digits. The same
        // random value is the fallback for both username and password, and a new one is drawn on
        // every init.
        String noKey = UUID.randomUUID().toString().replace("-","");
        // A stored API_KEY or SECRET_KEY takes precedence; noKey is used only for a missing entry.
        String username = sensitivePreferences.getString(com.solraria.kaas.library.c.SecuredPreferences.SecureKey.API_KEY, noKey);
        String password = sensitivePreferences.getString(com.solraria.kaas.library.c.SecuredPreferences.SecureKey.SECRET_KEY, noKey);
        String baseUrl = kaasPreferences.getString(com.solraria.kaas.library.c.KaasPreferences.Key.BASE_URL, KAAS_URL);
        // A stored empty string also falls back to KAAS_URL. A whitespace-only value is not empty,
        // so it passes this test and trims to an empty string.
        if (Utils.isNullOrEmpty(baseUrl)){
            baseUrl = KAAS_URL;
        }
        // A rejected URL is only logged; setAuthentication below still runs.
        try {
            kaasLibraryComponent.restApi().baseUrl(baseUrl.trim());
        } catch (IllegalArgumentException e){
            Plop.e(e);
        }
        kaasLibraryComponent.restApi().setAuthentication(username, password);
    }

    /**
     * It helps to set the base URL for the duration of the session only.
     * @param baseUrl String containing the base URL.
     */
    public void changeUrl(String baseUrl){
        // No init check: before init this throws NullPointerException rather than
        // NotInitializedException. The value is used as given, without the trim and empty fallback
        // applied in initializeRepository.
        kaasLibraryComponent.restApi().baseUrl(baseUrl);
    }

    /**
     * Configuration class to be used to set initialization parameters.
     */
    public static class Config {
        /**
         * Final and checked in the constructor, so the safety checks and the component always get
         * a non-null Application.
         */
        private final Application application;
        private UserAuthenticationController userAuthenticationController;
        /**
         * Defaults to NoPushController, and enablePushNotification rejects null, so pushController
         * is never null.
         */
        private PushController pushController = new NoPushController();
        private Plop.Tree tree;
        /**
         * All accept flags default to false, so every safety check runs unless an allow method is
         * called; no method sets one back to false.
         */
        private boolean acceptRootedDevice = false;
        private boolean acceptRunOnSimulator = false;
        /**
         * Becomes true only through userAuthenticationController(), together with storing the
         * controller.
         */
        private boolean enableUserAuthentication = false;
        private boolean acceptDebubgMode = false;

        /**
         * Public constructor.
         * @param application Application instance (use this instead of context)
         */
        public Config(Application application) {
            if(Utils.isNull(application)) {
                throw new IllegalArgumentException("Application cannot be null");
            }
            this.application = application;
        }

        /**
         * SDK won't check if the device is rooted. To be used with caution, not recommended for
         * production!
         *
         * @return config instance.
         */
        public Config allowRooted() {
            this.acceptRootedDevice = true;
            return this;
        }

        /**
         * SDK won't check if the app is running on simulator. To be used with caution, not
         * recommended for production!
         *
         * @return config instance.
         */
        public Config allowRunOnSimulator() {
            this.acceptRunOnSimulator = true;
            return this;
        }

        /**
         * SDK won't check if the app is running on debug mode. To be used with caution, not
         * recommended for production!
         *
         * @return config instance.
         */
        public Config allowDebugMode() {
            this.acceptDebubgMode = true;
            return this;
        }

        /**
         * Sets the UserAuthenticationController used by KAAS and enables user authentication.
         * If not provided, {@link KAAS#createSessionRequestToken(boolean)} called with true
         * throws an {@link IllegalArgumentException}.
         *
         * @param userAuthenticationController Implementation to build a refreshed token.
         * @return config instance.
         * @throws IllegalArgumentException when userAuthenticationController is a null instance.
         */
        public Config userAuthenticationController(UserAuthenticationController userAuthenticationController) {
            if(Utils.isNull(userAuthenticationController)) {
                throw new IllegalArgumentException("UserAuthenticationController");
            }
            this.userAuthenticationController = userAuthenticationController;
            this.enableUserAuthentication = true;
            return this;
        }

        /**
         * KAAS SDK uses {@link Plop Plop} library to save all the logs. This setting allows
         * developers add custom loggers such as crash reporters.
         *
         * @param tree Implementation to save log messages.
         * @return config instance.
         * @throws IllegalArgumentException When tree is null.
         */
        public Config setLogger(Plop.Tree tree) {
            // The warning is logged before the null check, so it appears even when the call then
            // throws.
            Log.w(KAAS.class.getName(), "Important!! KaaS SDK logs are enable, this should be " +
                    "disabled before releasing to production.");
            if(Utils.isNull(tree)) {
                throw new IllegalArgumentException("tree cannot be null");
            }
            this.tree = tree;
            return this;
        }

        /**
         * Sets the handler for push messages received from KAAS.
         *
         * @param pushController Handler for push messages.
         * @return config instance.
         * @throws IllegalArgumentException when pushController is null.
         */
        public Config enablePushNotification(PushController pushController) {
            if (Utils.isNull(pushController)) {
                throw new IllegalArgumentException("Push cannot be null");
            }
            this.pushController = pushController;
            return this;
        }
    }
}
