/*
 * Supplies ConnectVehicle objects to Dagger. The constructor stores one Provider per dependency.
 * get() resolves all ten and hands them to the ConnectVehicle constructor, and newInstance does
 * the same from instances already in hand.
 */
package com.solraria.kaas.library.d;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.core.repository.VirtualKeyRepository;
import com.solraria.kaas.core.security.SecurityController;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Dagger factory for ConnectVehicle. Each call to get() builds a new instance from the current provider
 * values; nothing is cached between calls.
 */
public final class ConnectVehicleFactory implements Factory<ConnectVehicle> {
    /**
     * Supplies the getState executor, which goes first to ConnectVehicle.
     */
    private Provider<com.solraria.kaas.library.b.getState> state;
    private Provider<com.solraria.kaas.library.internal.sync> internalSync;
    /**
     * sessionState supplies the KaasPreferences, passed third.
     */
    private Provider<com.solraria.kaas.library.c.KaasPreferences> sessionState;
    /**
     * asyncProvider supplies the EcuMessageSyncer, passed ninth.
     */
    private Provider<com.solraria.kaas.library.internal.e.EcuMessageSyncer> asyncProvider;
    /**
     * callableProvider supplies the TimeSynchronizer, passed seventh.
     */
    private Provider<com.solraria.kaas.library.internal.e.b.TimeSynchronizer> callableProvider;
    private Provider<KaasBleClient> bleClient;
    /**
     * reactivexDep is passed second, right after state.
     */
    private Provider<com.solraria.kaas.library.b.reactivex> reactivexDep;
    private Provider<VirtualKeyRepository> repository;
    /**
     * stateProvider supplies the EcuCommandSender, passed last.
     */
    private Provider<com.solraria.kaas.library.internal.e.EcuCommandSender> stateProvider;
    private Provider<SecurityController> securityController;

    public ConnectVehicleFactory(
            Provider<com.solraria.kaas.library.b.getState> state,
            Provider<com.solraria.kaas.library.internal.sync> internalSync,
            Provider<com.solraria.kaas.library.c.KaasPreferences> sessionState,
            Provider<com.solraria.kaas.library.internal.e.EcuMessageSyncer> asyncProvider,
            Provider<com.solraria.kaas.library.internal.e.b.TimeSynchronizer> callableProvider,
            Provider<KaasBleClient> bleClient,
            Provider<com.solraria.kaas.library.b.reactivex> reactivexDep,
            Provider<VirtualKeyRepository> repository,
            Provider<com.solraria.kaas.library.internal.e.EcuCommandSender> stateProvider,
            Provider<SecurityController> securityController) {
        // Providers are only stored here; no dependency is resolved until get() is called.
        this.state = state;
        this.internalSync = internalSync;
        this.sessionState = sessionState;
        this.asyncProvider = asyncProvider;
        this.callableProvider = callableProvider;
        this.bleClient = bleClient;
        this.reactivexDep = reactivexDep;
        this.repository = repository;
        this.stateProvider = stateProvider;
        this.securityController = securityController;
    }

    @Override
    public final ConnectVehicle get() {
        // Arguments follow the ConnectVehicle constructor order, not the order of the fields above. Keep
        // both this call and the static method in step with the constructor.
        return new ConnectVehicle(this.state.get(), this.reactivexDep.get(), this.sessionState.get(), this.bleClient.get(), this.repository.get(), this.internalSync.get(), this.callableProvider.get(), this.securityController.get(), this.asyncProvider.get(), this.stateProvider.get());
    }

    /**
     * Builds a ConnectVehicle directly from ready instances, without going through the providers. It
     * takes the same arguments in the same order as get() passes them.
     */
    public static ConnectVehicle newInstance(com.solraria.kaas.library.b.getState state,
                                       com.solraria.kaas.library.b.reactivex reactivexDep,
                                       com.solraria.kaas.library.c.KaasPreferences sessionState,
                                       KaasBleClient bleClient,
                                       VirtualKeyRepository repository,
                                       com.solraria.kaas.library.internal.sync internalSync,
                                       com.solraria.kaas.library.internal.e.b.TimeSynchronizer callableDep,
                                       SecurityController securityController,
                                       com.solraria.kaas.library.internal.e.EcuMessageSyncer asyncDep,
                                       com.solraria.kaas.library.internal.e.EcuCommandSender stateDep) {
        // callableDep, asyncDep and stateDep take the places that callableProvider, asyncProvider
        // and stateProvider fill in get().
        return new ConnectVehicle(state, reactivexDep, sessionState, bleClient, repository, internalSync, callableDep, securityController, asyncDep, stateDep);
    }
}
