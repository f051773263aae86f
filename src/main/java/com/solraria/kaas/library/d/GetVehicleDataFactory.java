/*
 * Builds GetVehicleData objects for dependency injection: the constructor only stores seven
 * providers, and get() resolves all of them and hands the results to the GetVehicleData
 * constructor in one fixed positional order. The static newInstance takes the same seven values
 * already resolved and uses that same order, so both routes must change together if that
 * constructor changes.
 */
package com.solraria.kaas.library.d;

import com.solraria.kaas.ble.KaasBleClient;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Dagger factory for GetVehicleData. Each get() call builds a new instance from the current provider
 * values.
 */
public final class GetVehicleDataFactory implements Factory<GetVehicleData> {
  /**
   * The provider fields are assigned once, in the constructor, and are only read after that.
   */
  private Provider<com.solraria.kaas.library.b.getState> state;

  private Provider<com.solraria.kaas.library.b.reactivex> reactivex;

  private Provider<com.solraria.kaas.library.c.KaasPreferences> callable;

  private Provider<KaasBleClient> client;

  private Provider<com.solraria.kaas.library.internal.sync> sync;

  /**
   * The two controllers have the same type, so the order of the arguments below is the only thing
   * that keeps them apart.
   */
  private Provider<com.solraria.kaas.library.internal.b.getState> firstVehicleDataController;

  private Provider<com.solraria.kaas.library.internal.b.getState> secondVehicleDataController;

  /**
   * No null checks are made, so a null provider is only noticed when get() calls it.
   */
  public GetVehicleDataFactory(
      Provider<com.solraria.kaas.library.b.getState> state,
      Provider<com.solraria.kaas.library.b.reactivex> reactivex,
      Provider<com.solraria.kaas.library.c.KaasPreferences> callable,
      Provider<KaasBleClient> client,
      Provider<com.solraria.kaas.library.internal.sync> sync,
      Provider<com.solraria.kaas.library.internal.b.getState> firstVehicleDataController,
      Provider<com.solraria.kaas.library.internal.b.getState> secondVehicleDataController) {
    this.state = state;
    this.reactivex = reactivex;
    this.callable = callable;
    this.client = client;
    this.sync = sync;
    this.firstVehicleDataController = firstVehicleDataController;
    this.secondVehicleDataController = secondVehicleDataController;
  }

  @Override
  public GetVehicleData get() {
    // Java evaluates these arguments left to right, so the providers are asked in field order;
    // each provider decides whether it returns a fresh object or a shared one.
    return new GetVehicleData(
        state.get(), 
        reactivex.get(), 
        callable.get(), 
        client.get(), 
        sync.get(), 
        firstVehicleDataController.get(), 
        secondVehicleDataController.get());
  }

  /**
   * Builds an instance from dependencies that are already resolved, without going through the
   * providers.
   */
  public static GetVehicleData newInstance(
      com.solraria.kaas.library.b.getState state, 
      com.solraria.kaas.library.b.reactivex reactivex,
      com.solraria.kaas.library.c.KaasPreferences callable,
      KaasBleClient client,
      com.solraria.kaas.library.internal.sync sync,
      com.solraria.kaas.library.internal.b.getState firstVehicleDataController,
      com.solraria.kaas.library.internal.b.getState secondVehicleDataController) {
    // As in get(), the first controller must come before the second, because nothing but position
    // tells them apart.
    return new GetVehicleData(
        state, reactivex, callable, client, sync, firstVehicleDataController,
        secondVehicleDataController);
  }
}
