/*
 * Dagger factory for DisconnectVehicleCommand, whose constructor is package-private. get() pulls
 * one value from each of the five providers and builds a new command on every call.
 * proxyDisconnectVehicleCommand builds one from instances the caller already has.
 */
package com.solraria.kaas.library.d;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.library.b.getState;
import com.solraria.kaas.library.b.reactivex;
import com.solraria.kaas.library.c.KaasPreferences;
import com.solraria.kaas.library.internal.sync;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DisconnectVehicleFactory implements Factory<DisconnectVehicleCommand> {
  private Provider<getState> state;
  private Provider<reactivex> callbacks;
  private Provider<KaasPreferences> preferences;
  private Provider<KaasBleClient> bleClient;
  private Provider<sync> virtualKeySource;

  public DisconnectVehicleFactory(Provider<getState> state, Provider<reactivex> callbacks, Provider<KaasPreferences> preferences, Provider<KaasBleClient> bleClient, Provider<sync> virtualKeySource) {
    this.state = state;
    this.callbacks = callbacks;
    this.preferences = preferences;
    this.bleClient = bleClient;
    this.virtualKeySource = virtualKeySource;
  }

  @Override
  public DisconnectVehicleCommand get() {    return new DisconnectVehicleCommand(state.get(), callbacks.get(), preferences.get(), bleClient.get(), virtualKeySource.get() );
      }

  /**
   * Lets callers holding ready dependencies create the command directly, without providers.
   */
  public static DisconnectVehicleCommand proxyDisconnectVehicleCommand(getState state, reactivex callbacks, KaasPreferences preferences, KaasBleClient bleClient, sync virtualKeySource) {
    return new DisconnectVehicleCommand(state, callbacks, preferences, bleClient, virtualKeySource);
  }
}
