/*
 * Declares the Dagger bindings for the library: the constructor's Application, PushController and
 * boolean seed providers, and the rest are built from them. Network access follows one chain: the
 * certificate pinner feeds the repository config, the config initialises the shared
 * RepositoryFactory.INSTANCE, and the repositories and RestApi are then read from that factory, so
 * init runs before any getter. Security follows a shorter chain from a config to
 * SecurityFactory.INSTANCE. The remaining providers bind an interface to an injected
 * implementation without wrapping, two of them distinguished by @Named qualifiers.
 */
package com.solraria.kaas.library.internal.d.e;

import android.app.Application;
import android.content.Context;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.core.repository.CertificatePinner;
import com.solraria.kaas.core.repository.ClientDeviceRepository;
import com.solraria.kaas.core.repository.EcuCommandRepository;
import com.solraria.kaas.core.repository.EcuMessageRepository;
import com.solraria.kaas.core.repository.HttpLogLevel;
import com.solraria.kaas.core.repository.RepositoryFactory;
import com.solraria.kaas.core.repository.RtcSyncRepository;
import com.solraria.kaas.core.repository.VirtualKeyRepository;
import com.solraria.kaas.core.repository.net.RestApi;
import com.solraria.kaas.core.security.SecurityController;
import com.solraria.kaas.core.security.SecurityFactory;
import com.solraria.kaas.library.push.PushController;
import com.polidea.rxandroidble2.RxBleClient;

import dagger.Module;
import dagger.Provides;

import java.util.concurrent.TimeUnit;

import javax.inject.Named;
import javax.inject.Singleton;

@Module
public class KaasModule {
    /**
     * Serves both as the Context binding and as the argument to the configs and BLE clients built
     * here.
     */
    private final Application application;
    private final PushController pushController;
    /**
     * Set once in the constructor and read only by provideStateNotRunning.
     */
    private final boolean stateNotRunning;

    /**
     * A null pushController is accepted here and only fails later, when PushControllerFactory
     * checks the provider's result.
     */
    public KaasModule(Application application, PushController pushController, boolean states) {
        this.application = application;
        this.pushController = pushController;
        this.stateNotRunning = states;
    }

    @Provides
    @Singleton
    SecurityController provideSecurityController(SecurityFactory.Config config) {
        return SecurityFactory.INSTANCE.getSecurityController(config);
    }

    @Provides
    @Singleton
    SecurityFactory.Config provideSecurityConfig() {
        // The value returned by the chained setter is what gets injected, with a 5-second TLS
        // handshake timeout.
        return new SecurityFactory.Config(application).setTlsHandshakeTimeout(5, TimeUnit.SECONDS);
    }

    @Provides
    @Singleton
    KaasBleClient provideBleClient() {
        // Separate from the RxBleClient singleton below; both are created from the same
        // Application but share no instance.
        return KaasBleClient.create(application);
    }

    @Provides
    @Singleton
    PushController providePushController() {
        return pushController;
    }

    @Provides
    @Singleton
    RxBleClient provideRxBleClient() {
        return RxBleClient.create(application);
    }

    @Provides
    @Singleton
    Context provideContext() {
        // Returns the stored Application itself; no new Context is created.
        return application;
    }

    @Provides
    @Singleton
    VirtualKeyRepository provideVirtualKeyRepository(RepositoryFactory repositoryFactory) {
        // Reads from the factory supplied by provideRepositoryFactory, which has already passed
        // the config to init.
        return repositoryFactory.getVirtualKeyRepository();
    }

    @Provides
    @Singleton
    RepositoryFactory.Config provideRepositoryConfig(CertificatePinner pinner) {
        // HTTP logging is off and each call is limited to 15 seconds; the pinner comes from
        // provideCertificatePinner, so changes to the pin set reach this config.
        return new RepositoryFactory.Config(application)
                .setHttpLoggingLevel(HttpLogLevel.NONE)
                .setCallTimeout(15, TimeUnit.SECONDS)
                .addCertificatePinner(pinner);
    }

    // Pins the backend's TLS public keys
    @Provides
    @Singleton
    CertificatePinner provideCertificatePinner() {
        // Both pins are registered for the same host, in this order, and the built pinner is the
        // single instance the repository config receives.
        return new CertificatePinner.Builder()
                .add("backend.example", "sha256/NrE5cYNe9ufBNH/MLZISXTYxFLQNZHUNpMTlA3K62bs=")
                .add("backend.example", "sha256/dGXZHtkBqCWnoPftHtXQfY8z9BmO2Uc8mF37Vr2nBU0=")
                .build();
    }

    @Provides
    @Singleton
    RepositoryFactory provideRepositoryFactory(RepositoryFactory.Config config) {
        // init must run before the getters below read from INSTANCE; requiring the config as a
        // parameter makes Dagger build it first, and the @Singleton scope lets the component reuse
        // the result instead of calling init again.
        RepositoryFactory.INSTANCE.init(config);
        return RepositoryFactory.INSTANCE;
    }

    @Provides
    @Singleton
    EcuMessageRepository provideEcuMessageRepository(RepositoryFactory repositoryFactory) {
        return repositoryFactory.getEcuMessageRepository();
    }

    @Provides
    @Singleton
    EcuCommandRepository provideEcuCommandRepository(RepositoryFactory repositoryFactory) {
        return repositoryFactory.getEcuCommandRepository();
    }

    @Provides
    @Singleton
    ClientDeviceRepository provideClientDeviceRepository(RepositoryFactory repositoryFactory) {
        return repositoryFactory.getClientDeviceRepository();
    }

    @Provides
    @Singleton
    RtcSyncRepository provideRtcSyncRepository(RepositoryFactory repositoryFactory) {
        return repositoryFactory.getRtcSyncRepository();
    }

    @Provides
    @Singleton
    RestApi provideRestApi(RepositoryFactory repositoryFactory) {
        return repositoryFactory.getRestApi();
    }

    /**
     * Unscoped, unlike the others, but it returns a final field, so every injection sees the value
     * given to the constructor.
     */
    @Provides
    boolean provideStateNotRunning() {
        return stateNotRunning;
    }

    @Provides
    @Singleton
    @Named("MouseVehicleDataController")
    com.solraria.kaas.library.internal.b.getState provideMouseVehicleDataController(com.solraria.kaas.library.internal.b.UnsupportedSynthesisSource callable) {
        // Binds the interface to the injected UnsupportedSynthesisSource instance without wrapping it.
        return callable;
    }

    @Provides
    @Singleton
    com.solraria.kaas.library.c.BasePreferences provideLibraryCAsync(com.solraria.kaas.library.c.KaasPreferences callable) {
        return callable;
    }

    @Provides
    @Singleton
    com.solraria.kaas.library.internal.e.b.TimeSync provideInternalEAsync(com.solraria.kaas.library.internal.e.b.TimeSynchronizer callable) {
        // Pass-through binding: TimeSync is served by the injected TimeSynchronizer.
        return callable;
    }

    @Provides
    @Singleton
    @Named("SecuredPreferences")
    com.solraria.kaas.library.c.BasePreferences provideLibraryCAsyncFrom(com.solraria.kaas.library.c.SecuredPreferences libraryCAsync) {
        return libraryCAsync;
    }

    @Provides
    @Singleton
    com.solraria.kaas.library.b.reactivex provideLibraryB(com.solraria.kaas.library.Utils libraryBState) {
        // Pass-through binding: library.b.reactivex is served by the injected library.Utils
        // instance itself.
        return libraryBState;
    }

    @Provides
    @Singleton
    @Named("RabbitVehicleDataController")
    com.solraria.kaas.library.internal.b.getState provideRabbitVehicleDataController(com.solraria.kaas.library.internal.b.RabbitSynthesisSource libraryBReactivex) {
        // Same getState type as the Mouse binding above; only the @Named value tells them apart.
        return libraryBReactivex;
    }

    @Provides
    @Singleton
    com.solraria.kaas.library.b.getState provideLibraryBState(com.solraria.kaas.library.b.BackgroundExecutor libraryBSync) {
        // Pass-through: library.b.getState is served by the BackgroundExecutor instance.
        return libraryBSync;
    }
}
