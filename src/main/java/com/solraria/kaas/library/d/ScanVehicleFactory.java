/*
 * Builds ScanVehicle for Dagger. get() asks each provider for a fresh value on every call, so
 * whether dependencies are shared depends on how those providers are bound. The static method
 * builds the same object without going through providers.
 */
package com.solraria.kaas.library.d;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.library.b.getState;
import com.solraria.kaas.library.b.reactivex;
import com.solraria.kaas.library.c.KaasPreferences;
import com.solraria.kaas.library.internal.sync;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Each get() builds a new ScanVehicle from the five providers, in the order state, callbacks,
 * preferences, bleClient, virtualKeySource.
 */
public final class ScanVehicleFactory implements Factory<ScanVehicle> {
  /**
   * The provider fields are set once in the constructor and never reassigned; the factory holds no
   * other state.
   */
  private Provider<getState> state;
  private Provider<reactivex> callbacks;
  private Provider<KaasPreferences> preferences;
  private Provider<KaasBleClient> bleClient;
  private Provider<sync> virtualKeySource;

  public ScanVehicleFactory(Provider<getState> state, Provider<reactivex> callbacks, Provider<KaasPreferences> preferences, Provider<KaasBleClient> bleClient, Provider<sync> virtualKeySource) {
    this.state = state;
    this.callbacks = callbacks;
    this.preferences = preferences;
    this.bleClient = bleClient;
    this.virtualKeySource = virtualKeySource;
  }

  @Override
  public ScanVehicle get() {    return new ScanVehicle(state.get(), callbacks.get(), preferences.get(), bleClient.get(), virtualKeySource.get() );
      }

  /**
   * Builds the same object directly from values the caller already holds, without providers.
   */
  public static ScanVehicle proxyBluetoothStateChangedCommand(getState state, reactivex callbacks, KaasPreferences preferences, KaasBleClient bleClient, sync virtualKeySource) {
    return new ScanVehicle(state, callbacks, preferences, bleClient, virtualKeySource);
  }
}
