/*
 * Supplies VehicleDataChanged objects to the dependency graph. get() pulls one value from each of
 * the seven providers and passes them to the constructor in a fixed order. newInstance does the
 * same from values the caller already holds. A null provider field makes get() throw
 * NullPointerException before any object is built.
 */
package com.solraria.kaas.library.d;

import com.solraria.kaas.ble.KaasBleClient;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Dagger factory for VehicleDataChanged. Each get() call builds a new instance from the current
 * provider values.
 */
public final class VehicleDataChangedFactory implements
    Factory<VehicleDataChanged> {

  /**
   * Field order follows the constructor's parameter order, which get() relies on.
   */
  private Provider<com.solraria.kaas.library.b.getState> state;

  private Provider<com.solraria.kaas.library.b.reactivex> reactivex;

  private Provider<com.solraria.kaas.library.c.KaasPreferences> callable;

  private Provider<KaasBleClient> client;

  private Provider<com.solraria.kaas.library.internal.sync> sync;

  /**
   * Both controllers have the same type, so only their position in the constructor call tells them
   * apart. Swapping the two get() calls would swap the controllers.
   */
  private Provider<com.solraria.kaas.library.internal.b.getState>
      firstVehicleDataController;

  private Provider<com.solraria.kaas.library.internal.b.getState>
      secondVehicleDataController;

  @Override
  public VehicleDataChanged get() {
    // Each call asks every provider again, so whether two results share a dependency depends on
    // each provider's scope.
    return new VehicleDataChanged(state.get(), reactivex
        .get(), callable
        .get(), client.get(), sync
        .get(), firstVehicleDataController
        .get(), secondVehicleDataController.get());
  }

  /**
   * Static construction path for callers that already hold every dependency.
   */
  public static VehicleDataChanged newInstance(
      com.solraria.kaas.library.b.getState state,
      com.solraria.kaas.library.b.reactivex reactivex,
      com.solraria.kaas.library.c.KaasPreferences callable,
      KaasBleClient client,
      com.solraria.kaas.library.internal.sync sync,
      com.solraria.kaas.library.internal.b.getState firstVehicleDataController,
      com.solraria.kaas.library.internal.b.getState secondVehicleDataController) {
    // Same argument order as get(), so both paths put each dependency in the same slot.
    return new VehicleDataChanged(
        state, reactivex, callable, client, sync, firstVehicleDataController,
        secondVehicleDataController);
  }
}
