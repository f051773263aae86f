/*
 * Dagger factory for DiscoverVehicleData. It keeps one Provider per constructor argument and, on
 * each get(), takes a value from every provider and calls the package-private constructor.
 * newInstance calls the same constructor with values the caller already holds.
 */
package com.solraria.kaas.library.d;

import com.solraria.kaas.ble.KaasBleClient;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DiscoverVehicleDataFactory implements Factory<DiscoverVehicleData> {
  private Provider<com.solraria.kaas.library.b.getState> state;

  private Provider<com.solraria.kaas.library.b.reactivex> reactivex;

  /**
   * Holds the KaasPreferences provider whose value becomes the command's session.
   */
  private Provider<com.solraria.kaas.library.c.KaasPreferences> callable;

  private Provider<KaasBleClient> client;

  private Provider<com.solraria.kaas.library.internal.sync> sync;

  /**
   * The two controller providers share a type, so only argument order keeps them apart. Swapping
   * them still compiles but hands the Rabbit binding to the Mouse parameter.
   */
  private Provider<com.solraria.kaas.library.internal.b.getState> rabbitDataController;

  private Provider<com.solraria.kaas.library.internal.b.getState> mouseDataController;

  public DiscoverVehicleDataFactory(
      Provider<com.solraria.kaas.library.b.getState> state,
      Provider<com.solraria.kaas.library.b.reactivex> reactivex,
      Provider<com.solraria.kaas.library.c.KaasPreferences> callable,
      Provider<KaasBleClient> client,
      Provider<com.solraria.kaas.library.internal.sync> sync,
      Provider<com.solraria.kaas.library.internal.b.getState> rabbitDataController,
      Provider<com.solraria.kaas.library.internal.b.getState> mouseDataController) {
    this.state = state;
    this.reactivex = reactivex;
    this.callable = callable;
    this.client = client;
    this.sync = sync;
    this.rabbitDataController = rabbitDataController;
    this.mouseDataController = mouseDataController;
  }

  @Override
  public DiscoverVehicleData get() {
    return new DiscoverVehicleData(
        state.get(),
        reactivex.get(),
        callable.get(),
        client.get(),
        sync.get(),
        rabbitDataController.get(),
        mouseDataController.get());
  }

  /**
   * Skips the providers, so the caller must pass the arguments in constructor order, with the
   * Rabbit controller before the Mouse controller.
   */
  public static DiscoverVehicleData newInstance(
      com.solraria.kaas.library.b.getState state,
      com.solraria.kaas.library.b.reactivex reactivex,
      com.solraria.kaas.library.c.KaasPreferences callable,
      KaasBleClient client,
      com.solraria.kaas.library.internal.sync sync,
      com.solraria.kaas.library.internal.b.getState rabbitDataController,
      com.solraria.kaas.library.internal.b.getState mouseDataController) {
    return new DiscoverVehicleData(
        state, reactivex, callable, client, sync, rabbitDataController, mouseDataController);
  }
}
