/*
 * Builds the library's object graph from one KaasModule and injects it into a KAAS instance. The
 * constructor wraps each factory in a DoubleCheck provider, so every object held in a field is
 * created lazily on its first get and then reused for the life of this component. inject builds
 * the command objects and hands each to KAAS through a KaasMembersInjector setter, in a fixed
 * order. The build helpers and the inline constructor calls make new composite objects on every
 * call, so different targets hold distinct session, key-state, device-state and sync objects that
 * share the same cached preferences, repositories and clients. Builder is the public entry point:
 * it requires a non-null module, and each build yields a separate component with its own set of
 * cached instances.
 */
package com.solraria.kaas.library.internal.d.d;

import android.content.Context;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.core.repository.CertificatePinner;
import com.solraria.kaas.core.repository.ClientDeviceRepository;
import com.solraria.kaas.core.repository.EcuCommandRepository;
import com.solraria.kaas.core.repository.EcuMessageRepository;
import com.solraria.kaas.core.repository.RepositoryFactory;
import com.solraria.kaas.core.repository.RtcSyncRepository;
import com.solraria.kaas.core.repository.VirtualKeyRepository;
import com.solraria.kaas.core.repository.net.RestApi;
import com.solraria.kaas.core.security.SecurityController;
import com.solraria.kaas.core.security.SecurityFactory;
import com.solraria.kaas.library.KaasMembersInjector;
import com.solraria.kaas.library.b.BackgroundExecutor;
import com.solraria.kaas.library.d.ScanVehicleFactory;
import com.solraria.kaas.library.d.CreateVirtualKeyCommand;
import com.solraria.kaas.library.d.DisconnectVehicleFactory;
import com.solraria.kaas.library.d.DiscoverVehicleDataFactory;
import com.solraria.kaas.library.d.SessionTokenRequestFactory;
import com.solraria.kaas.library.d.GetVehicleDataFactory;
import com.solraria.kaas.library.d.VehicleDataChangedFactory;
import com.solraria.kaas.library.d.UpdateClientDeviceFactory;
import com.solraria.kaas.library.d.UpdateClientDeviceMembersInjector;
import com.solraria.kaas.library.d.SendCommand;
import com.solraria.kaas.library.d.ReadVehicleDataFactory;
import com.solraria.kaas.library.d.ConnectVehicleFactory;
import com.solraria.kaas.library.d.UpdateVirtualKey;
import com.solraria.kaas.library.d.SelectVirtualKey;
import com.solraria.kaas.library.d.UpdateClientDevice;
import com.solraria.kaas.library.d.RevokeVirtualKey;
import com.solraria.kaas.library.internal.d.e.*;
import com.solraria.kaas.library.push.PushController;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Создание и сборка объектов на основе переданного в конструктор класса-модуля.
 */
public final class DaggerClientComponent implements ClientComponent {

    /**
     * Модуль, предоставляющий зависимости
     */
    private final KaasModule module;

    /**
     * Контекст
     */
    private Provider<Context> contextProvider;

    /**
     * Cached KaasPreferences built from contextProvider; passed to nearly every target and to
     * every sync object created in this class.
     */
    private Provider<com.solraria.kaas.library.c.KaasPreferences> clientConfigProvider;

    /**
     * Cached SecuredPreferences built from the same context; used by inject's
     * sensitive-preferences setter, by OpenSession and by every CloseSession built in
     * buildDeviceState.
     */
    private Provider<com.solraria.kaas.library.c.SecuredPreferences> deviceInfoProvider;

    /**
     * Cached BackgroundExecutor whose factory takes no inputs; its only consumer here is the
     * module factory behind bleStateProvider.
     */
    private Provider<BackgroundExecutor> scannerProvider;

    /**
     * Cached object made by the module from scannerProvider; it is the first argument of every
     * command object built in this class.
     */
    private Provider<com.solraria.kaas.library.b.getState> bleStateProvider;

    /**
     * Cached Utils from a factory with no inputs; used only as the input to stateProvider.
     */
    private Provider<com.solraria.kaas.library.Utils> handlerProvider;

    /**
     * Cached object made by the module from handlerProvider; it is the second argument of every
     * command object built here.
     */
    private Provider<com.solraria.kaas.library.b.reactivex> stateProvider;

    /**
     * Контроллер пуш-сообщений
     */
    private Provider<PushController> pushControllerProvider;

    /**
     * Конфигурация средств защиты
     */
    private Provider<SecurityFactory.Config> securityConfigProvider;

    /**
     * Контроллер защиты
     */
    private Provider<SecurityController> securityControllerProvider;

    /**
     * Пиннинг сертификатов
     */
    private Provider<CertificatePinner> certificatePinnerProvider;

    /**
     * Конфигурация создания репозиториев
     */
    private Provider<RepositoryFactory.Config> repositoryConfigProvider;

    /**
     * Фабрика репозиториев
     */
    private Provider<RepositoryFactory> repositoryFactoryProvider;

    /**
     * REST API
     */
    private Provider<RestApi> restApiProvider;

    /**
     * Репозиторий для работы с ключами
     */
    private Provider<VirtualKeyRepository> virtualKeyRepositoryProvider;

    /**
     * Репозиторий для работы с сообщениями
     */
    private Provider<EcuMessageRepository> ecuMessageRepositoryProvider;

    /**
     * Репозиторий для работы с командами
     */
    private Provider<EcuCommandRepository> ecuCommandRepositoryProvider;

    /**
     * Клиент для работы с Bluetooth
     */
    private Provider<KaasBleClient> bleClientProvider;

    /**
     * Репозиторий для работы с RTC
     */
    private Provider<RtcSyncRepository> rtcSyncRepositoryProvider;

    /**
     * Cached VirtualKeyConverter from a factory with no inputs; the one instance goes to
     * GetVirtualKeys, GetSelectedVirtualKey, SelectVirtualKey, CreateVirtualKeyCommand and
     * UpdateVirtualKey.
     */
    private Provider<com.solraria.kaas.library.a.VirtualKeyConverter> sessionProvider;

    /**
     * Same declared type as selectedKeyProvider but a separate cached instance, made by a
     * different module factory from a different synthesis source; the four vehicle-data targets
     * always receive both, this one first.
     */
    private Provider<com.solraria.kaas.library.internal.b.getState> selectProvider;

    private Provider<com.solraria.kaas.library.internal.b.getState> selectedKeyProvider;

    /**
     * Репозиторий клиентских устройств
     */
    private Provider<ClientDeviceRepository> clientDeviceRepositoryProvider;

    /**
     * Package-private constructor that ignores its byte argument and delegates to the private
     * constructor; Builder.build calls it with 0.
     */
    DaggerClientComponent(KaasModule module, byte i) {
        this(module);
    }

    /**
     * Assignments must keep this order, because each factory.create receives providers from
     * earlier fields. Moving a line above the field it reads would hand a null provider to that
     * factory. Nothing is instantiated here; objects appear on the first get.
     */
    private DaggerClientComponent(KaasModule module) {
        this.module = module;
        this.contextProvider = DoubleCheck.provider(ContextFactory.create(module));
        // Preferences and secured preferences both receive the same cached context provider, so
        // they read from one Context instance.
        this.clientConfigProvider = DoubleCheck.provider(com.solraria.kaas.library.c.KaasPreferencesFactory.create(contextProvider));
        this.deviceInfoProvider = DoubleCheck.provider(com.solraria.kaas.library.c.SecuredPreferencesFactory.create(contextProvider));
        this.scannerProvider = DoubleCheck.provider(com.solraria.kaas.library.b.BackgroundExecutorFactory.create());
        // The module turns the executor into the state object used by every command; the executor
        // has no other consumer in this class.
        this.bleStateProvider = DoubleCheck.provider(LibraryBStateFactory.create(module, scannerProvider));
        this.handlerProvider = DoubleCheck.provider(com.solraria.kaas.library.b.StateFactory.create());
        this.stateProvider = DoubleCheck.provider(LibraryBFactory.create(module, handlerProvider));
        this.pushControllerProvider = DoubleCheck.provider(PushControllerFactory.create(module));
        this.securityConfigProvider = DoubleCheck.provider(SecurityConfigFactory.create(module));
        this.securityControllerProvider = DoubleCheck.provider(SecurityControllerFactory.create(module, securityConfigProvider));
        this.certificatePinnerProvider = DoubleCheck.provider(CertificatePinnerFactory.create(module));
        this.repositoryConfigProvider = DoubleCheck.provider(RepositoryConfigFactory.create(module, certificatePinnerProvider));
        this.repositoryFactoryProvider = DoubleCheck.provider(RepositoryInstanceFactory.create(module, repositoryConfigProvider));
        // The REST API and the repositories below are all derived from one cached
        // RepositoryFactory, which was itself configured with the cached certificate pinner, so
        // they share that configuration.
        this.restApiProvider = DoubleCheck.provider(RestApiFactory.create(module, repositoryFactoryProvider));
        this.virtualKeyRepositoryProvider = DoubleCheck.provider(VirtualKeyRepositoryFactory.create(module, repositoryFactoryProvider));
        this.ecuMessageRepositoryProvider = DoubleCheck.provider(EcuMessageRepositoryFactory.create(module, repositoryFactoryProvider));
        this.ecuCommandRepositoryProvider = DoubleCheck.provider(EcuCommandRepositoryFactory.create(module, repositoryFactoryProvider));
        // The BLE client is built from the module alone, with no dependency on the repository
        // chain.
        this.bleClientProvider = DoubleCheck.provider(BleClientFactory.create(module));
        this.rtcSyncRepositoryProvider = DoubleCheck.provider(RtcSyncRepositoryFactory.create(module, repositoryFactoryProvider));
        this.sessionProvider = DoubleCheck.provider(com.solraria.kaas.library.a.VirtualKeyConverterFactory.create());
        // Both vehicle-data controllers are built from synthesis sources created inline, so
        // neither source is cached separately from the controller that wraps it.
        this.selectProvider = DoubleCheck.provider(RabbitVehicleDataControllerFactory.create(module, com.solraria.kaas.library.internal.b.RabbitSynthesisSourceFactory.create()));
        this.selectedKeyProvider = DoubleCheck.provider(MouseVehicleDataControllerFactory.create(module, com.solraria.kaas.library.internal.b.UnsupportedSynthesisSourceFactory.create()));
        // Used only for UpdateClientDevice, where it is set through a members injector instead of
        // a constructor argument.
        this.clientDeviceRepositoryProvider = DoubleCheck.provider(ClientDeviceRepositoryFactory.create(module, repositoryFactoryProvider));
    }

    /**
     * Creates an empty Builder; a module must be supplied before build.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Delegates to the factory's static proxy each time it is called and caches nothing here.
     * inject calls it twice: once for the session-token setter and once inside
     * CreateSessionRequestToken.
     */
    private com.solraria.kaas.library.d.SessionTokenRequest buildSessionState() {
        return SessionTokenRequestFactory.proxyIsSessionOpenedCommand(
                bleStateProvider.get(),
                stateProvider.get(),
                pushControllerProvider.get(),
                securityControllerProvider.get()
        );
    }

    /**
     * Builds a new disconnect command, including a new sync object, on every call. It is invoked
     * directly for SelectVirtualKey and DisconnectVehicle, and once more inside every
     * buildDeviceState call.
     */
    private com.solraria.kaas.library.d.DisconnectVehicleCommand buildKeyState() {
        return DisconnectVehicleFactory.proxyDisconnectVehicleCommand(
                bleStateProvider.get(),
                stateProvider.get(),
                clientConfigProvider.get(),
                bleClientProvider.get(),
                new com.solraria.kaas.library.internal.sync(
                        clientConfigProvider.get(),
                        virtualKeyRepositoryProvider.get()
                )
        );
    }

    /**
     * Constructs a new CloseSession on every call, each wrapping its own buildKeyState result.
     * inject calls it six times in all: for CloseSession, GetVirtualKeys, CreateVirtualKeyCommand,
     * RevokeVirtualKey, UpdateVirtualKey and CreateSessionRequestToken.
     */
    private com.solraria.kaas.library.d.CloseSession buildDeviceState() {
        return new com.solraria.kaas.library.d.CloseSession(
                bleStateProvider.get(),
                stateProvider.get(),
                securityControllerProvider.get(),
                virtualKeyRepositoryProvider.get(),
                clientConfigProvider.get(),
                deviceInfoProvider.get(),
                ecuMessageRepositoryProvider.get(),
                ecuCommandRepositoryProvider.get(),
                buildKeyState()
        );
    }

    /**
     * Returns the same cached RestApi that inject hands to OpenSession.
     */
    @Override
    public RestApi restApi() {
        return restApiProvider.get();
    }

    /**
     * No caching provider wraps this value, so the module is asked again on every call and the
     * result can change between calls.
     */
    @Override
    public boolean isEnabled() {
        return StateNotRunningFactory.provideStateNotRunning(module);
    }

    /**
     * Returns the same cached client instance that inject passes to the connection, scan and
     * vehicle-data targets.
     */
    @Override
    public KaasBleClient bleClient() {
        return bleClientProvider.get();
    }

    /**
     * Fills every KAAS dependency through KaasMembersInjector setters. Each call builds a fresh
     * set of command objects while reusing this component's cached providers, so calling it twice
     * on one KAAS replaces the earlier objects, and calling it on two KAAS instances shares the
     * cached singletons between them.
     */
    @Override
    public void inject(com.solraria.kaas.library.KAAS tssClient) {
        // KAAS receives the same preference instances that are passed to the commands below.
        KaasMembersInjector.setKaasPreferences(tssClient, clientConfigProvider.get());
        KaasMembersInjector.setSensitivePreferences(tssClient, deviceInfoProvider.get());
        KaasMembersInjector.setGetSessionRequestToken(tssClient, buildSessionState());

        // Значения не используются
        securityControllerProvider.get();
        // The first get on a DoubleCheck provider creates and caches the object; a later get
        // returns it without building anything new.
        contextProvider.get();
        // OpenSession is the only injected target that receives the RestApi; it gets the cached
        // instance that restApi() also returns.
        KaasMembersInjector.setOpenSession_2(
                tssClient,
                new com.solraria.kaas.library.d.OpenSession(
                        bleStateProvider.get(),
                        stateProvider.get(),
                        clientConfigProvider.get(),
                        deviceInfoProvider.get(),
                        restApiProvider.get()
                )
        );

        // This device state is separate from the ones built later for GetVirtualKeys,
        // CreateVirtualKeyCommand, RevokeVirtualKey, UpdateVirtualKey and CreateSessionRequestToken.
        KaasMembersInjector.setCloseSession(tssClient, buildDeviceState());

        // The most heavily wired target. A new TimeSynchronizer, EcuMessageSyncer and
        // EcuCommandSender are built for it on each inject call, and it is the only place in this
        // class where the RTC sync repository is used.
        KaasMembersInjector.setConnectVehicle(tssClient,
                ConnectVehicleFactory.newInstance(
                        bleStateProvider.get(),
                        stateProvider.get(),
                        clientConfigProvider.get(),
                        bleClientProvider.get(),
                        virtualKeyRepositoryProvider.get(),
                        new com.solraria.kaas.library.internal.sync(
                                clientConfigProvider.get(),
                                virtualKeyRepositoryProvider.get()
                        ),
                        new com.solraria.kaas.library.internal.e.b.TimeSynchronizer(
                                contextProvider.get(),
                                rtcSyncRepositoryProvider.get()
                        ),
                        securityControllerProvider.get(),
                        new com.solraria.kaas.library.internal.e.EcuMessageSyncer(
                                ecuMessageRepositoryProvider.get()
                        ),
                        new com.solraria.kaas.library.internal.e.EcuCommandSender(
                                ecuCommandRepositoryProvider.get()
                        )
                )
        );

        // Receives the two state objects, the preferences, the BLE client and its own new sync
        // object, the same inputs as buildKeyState.
        KaasMembersInjector.setScanVehicle(tssClient,
                ScanVehicleFactory.proxyBluetoothStateChangedCommand(
                        bleStateProvider.get(),
                        stateProvider.get(),
                        clientConfigProvider.get(),
                        bleClientProvider.get(),
                        new com.solraria.kaas.library.internal.sync(
                                clientConfigProvider.get(),
                                virtualKeyRepositoryProvider.get()
                        )
                )
        );

        // This target and the next get identical argument lists, each with its own new sync
        // object.
        KaasMembersInjector.setConnectionStateChanged(tssClient,
                new com.solraria.kaas.library.d.ConnectionStateChanged(
                        bleStateProvider.get(),
                        stateProvider.get(),
                        clientConfigProvider.get(),
                        new com.solraria.kaas.library.internal.sync(
                                clientConfigProvider.get(),
                                virtualKeyRepositoryProvider.get()
                        ),
                        bleClientProvider.get()
                )
        );

        // Its sync object is separate from the one in ConnectionStateChanged, although both are
        // built from the same preferences and key repository.
        KaasMembersInjector.setConnectionState(tssClient,
                new com.solraria.kaas.library.d.ConnectionStateCommand(
                        bleStateProvider.get(),
                        stateProvider.get(),
                        clientConfigProvider.get(),
                        new com.solraria.kaas.library.internal.sync(
                                clientConfigProvider.get(),
                                virtualKeyRepositoryProvider.get()
                        ),
                        bleClientProvider.get()
                )
        );

        // GetVirtualKeys is the only target given sessionProvider together with a device state and
        // the ECU message repository.
        KaasMembersInjector.setGetVirtualKeys(tssClient,
                new com.solraria.kaas.library.d.GetVirtualKeys(
                        bleStateProvider.get(),
                        stateProvider.get(),
                        securityControllerProvider.get(),
                        clientConfigProvider.get(),
                        sessionProvider.get(),
                        virtualKeyRepositoryProvider.get(),
                        ecuMessageRepositoryProvider.get(),
                        buildDeviceState(),
                        new com.solraria.kaas.library.internal.sync(
                                clientConfigProvider.get(),
                                virtualKeyRepositoryProvider.get()
                        ),
                        bleClientProvider.get()
                )
        );

        // sessionProvider is a singleton, so this target, SelectVirtualKey, CreateVirtualKeyCommand and
        // UpdateVirtualKey all see one session object.
        KaasMembersInjector.setGetSelectedVirtualKey(tssClient,
                new com.solraria.kaas.library.d.GetSelectedVirtualKey(
                        bleStateProvider.get(),
                        stateProvider.get(),
                        clientConfigProvider.get(),
                        sessionProvider.get(),
                        new com.solraria.kaas.library.internal.sync(
                                clientConfigProvider.get(),
                                virtualKeyRepositoryProvider.get()
                        )
                )
        );

        // Receives a newly built key state, not the one later set for DisconnectVehicle.
        KaasMembersInjector.setSelectVirtualKey_2(tssClient,
                new SelectVirtualKey(
                        bleStateProvider.get(),
                        stateProvider.get(),
                        clientConfigProvider.get(),
                        sessionProvider.get(),
                        virtualKeyRepositoryProvider.get(),
                        buildKeyState()
                )
        );

        // Receives the cached security controller, but no BLE client and no repository beyond
        // those inside its own sync object.
        KaasMembersInjector.setSendCommand(tssClient,
                new SendCommand(
                        bleStateProvider.get(),
                        stateProvider.get(),
                        clientConfigProvider.get(),
                        new com.solraria.kaas.library.internal.sync(
                                clientConfigProvider.get(),
                                virtualKeyRepositoryProvider.get()
                        ),
                        securityControllerProvider.get()
                )
        );

        // The device state passed here is a new CloseSession with its own nested key state.
        KaasMembersInjector.setCreateVirtualKey_2(tssClient,
                new CreateVirtualKeyCommand(
                        bleStateProvider.get(),
                        stateProvider.get(),
                        clientConfigProvider.get(),
                        sessionProvider.get(),
                        virtualKeyRepositoryProvider.get(),
                        buildDeviceState()
                )
        );

        // Unlike the create and update targets, this one gets no sessionProvider instance.
        KaasMembersInjector.setRevokeVirtualKey(tssClient,
                new RevokeVirtualKey(
                        bleStateProvider.get(),
                        stateProvider.get(),
                        clientConfigProvider.get(),
                        virtualKeyRepositoryProvider.get(),
                        buildDeviceState()
                )
        );

        // Same argument shape as CreateVirtualKeyCommand, with a separate device state.
        KaasMembersInjector.setUpdateVirtualKey(tssClient,
                new UpdateVirtualKey(
                        bleStateProvider.get(),
                        stateProvider.get(),
                        clientConfigProvider.get(),
                        sessionProvider.get(),
                        virtualKeyRepositoryProvider.get(),
                        buildDeviceState()
                )
        );

        // The only vehicle-data target without the preferences passed directly; they reach it only
        // through its sync object.
        KaasMembersInjector.setReadRawVehicleData_2(tssClient,
                ReadVehicleDataFactory.newInstance(
                        bleStateProvider.get(),
                        stateProvider.get(),
                        bleClientProvider.get(),
                        new com.solraria.kaas.library.internal.sync(
                                clientConfigProvider.get(),
                                virtualKeyRepositoryProvider.get()
                        ),
                        selectProvider.get(),
                        selectedKeyProvider.get()
                )
        );

        // This target and the two after it receive the same argument list, each with its own sync
        // object but the same pair of cached controllers.
        KaasMembersInjector.setGetVehicleData(tssClient,
                GetVehicleDataFactory.newInstance(
                        bleStateProvider.get(),
                        stateProvider.get(),
                        clientConfigProvider.get(),
                        bleClientProvider.get(),
                        new com.solraria.kaas.library.internal.sync(
                                clientConfigProvider.get(),
                                virtualKeyRepositoryProvider.get()
                        ),
                        selectProvider.get(),
                        selectedKeyProvider.get()
                )
        );

        KaasMembersInjector.setDiscoverVehicleData(tssClient,
                DiscoverVehicleDataFactory.newInstance(
                        bleStateProvider.get(),
                        stateProvider.get(),
                        clientConfigProvider.get(),
                        bleClientProvider.get(),
                        new com.solraria.kaas.library.internal.sync(
                                clientConfigProvider.get(),
                                virtualKeyRepositoryProvider.get()
                        ),
                        selectProvider.get(),
                        selectedKeyProvider.get()
                )
        );

        KaasMembersInjector.setVehicleDataChanged(tssClient,
                VehicleDataChangedFactory.newInstance(
                        bleStateProvider.get(),
                        stateProvider.get(),
                        clientConfigProvider.get(),
                        bleClientProvider.get(),
                        new com.solraria.kaas.library.internal.sync(
                                clientConfigProvider.get(),
                                virtualKeyRepositoryProvider.get()
                        ),
                        selectProvider.get(),
                        selectedKeyProvider.get()
                )
        );

        // Receives a new device state and a new session token request, separate from the ones set
        // earlier by the CloseSession and session-token setters.
        KaasMembersInjector.setCreateSessionRequestToken_2(tssClient,
                new com.solraria.kaas.library.d.CreateSessionRequestToken(
                        bleStateProvider.get(),
                        stateProvider.get(),
                        buildDeviceState(),
                        buildSessionState()
                )
        );

        // Receives no sync object and no repositories, only the two state objects, the preferences
        // and the BLE client.
        KaasMembersInjector.setBluetoothStateChanged(tssClient,
                new com.solraria.kaas.library.d.BluetoothStateChangedCommand(
                        bleStateProvider.get(),
                        stateProvider.get(),
                        clientConfigProvider.get(),
                        bleClientProvider.get()
                )
        );

        // Yet another key state instance, separate from those created for SelectVirtualKey and the
        // device states.
        KaasMembersInjector.setDisconnectVehicle(tssClient, buildKeyState());

        // Built only from the two state objects; its repository is added in the next step.
        UpdateClientDevice scanState = UpdateClientDeviceFactory.newInstance(
                bleStateProvider.get(),
                stateProvider.get()
        );

        // The repository is injected before the object is given to KAAS, so KAAS never holds this
        // object without it.
        UpdateClientDeviceMembersInjector.injectClientDeviceRepository(scanState, clientDeviceRepositoryProvider.get());
        KaasMembersInjector.setUpdateClientDevice(tssClient, scanState);
    }

    /**
     * Collects the single module needed to build the component.
     */
    public static final class Builder {

        /**
         * Модуль компонента
         */
        private KaasModule module;

        /**
         * Private, so instances come only from builder().
         */
        private Builder() { }

        /**
         * @param module set module
         */
        public Builder module(KaasModule module) {
            // Rejects null immediately, so a bad argument fails here rather than later, when the
            // providers are first used. Calling it again replaces the earlier module.
            this.module = Preconditions.checkNotNull(module);
            return this;
        }

        /**
         * @return build client component
         * @see ClientComponent
         */
        public ClientComponent build() {
            // Fails if module was never called. One module is enough, because every provider is
            // derived from it.
            Preconditions.checkBuilderRequirement(module, KaasModule.class);
            // Each build creates a new component, so cached instances are not shared between
            // components built from separate calls.
            return new DaggerClientComponent(module, (byte) 0);
        }
    }
}
