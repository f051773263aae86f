/*
 * Builds ReadVehicleData for Dagger. get() pulls one fresh value from each of six providers on
 * every call and passes them to the package-private constructor. newInstance does the same from
 * values the caller already holds. The constructor takes state, reporter, client, key provider,
 * rabbit, mouse, which is not the order of this class's own constructor, so arguments must be
 * matched by role, not position.
 */
package com.solraria.kaas.library.d;

import com.solraria.kaas.ble.KaasBleClient;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ReadVehicleDataFactory implements Factory {
  private Provider<KaasBleClient> clientProvider;

  /**
   * The two controller providers have the same type; whichever binding each one carries ends up in
   * the matching ReadVehicleData field, so swapping them swaps the controllers.
   */
  private Provider<com.solraria.kaas.library.internal.b.getState> rabbitControllerProvider;

  private Provider<com.solraria.kaas.library.internal.b.getState> mouseControllerProvider;

  private Provider<com.solraria.kaas.library.internal.sync> virtualKeyProviderProvider;

  private Provider<com.solraria.kaas.library.b.getState> stateProvider;

  private Provider<com.solraria.kaas.library.b.reactivex> reporterProvider;

  public ReadVehicleDataFactory(
      Provider<KaasBleClient> clientProvider,
      Provider<com.solraria.kaas.library.internal.b.getState> rabbitControllerProvider,
      Provider<com.solraria.kaas.library.internal.b.getState> mouseControllerProvider,
      Provider<com.solraria.kaas.library.internal.sync> virtualKeyProviderProvider,
      Provider<com.solraria.kaas.library.b.getState> stateProvider,
      Provider<com.solraria.kaas.library.b.reactivex> reporterProvider) {
    this.clientProvider = clientProvider;
    this.rabbitControllerProvider = rabbitControllerProvider;
    this.mouseControllerProvider = mouseControllerProvider;
    this.virtualKeyProviderProvider = virtualKeyProviderProvider;
    this.stateProvider = stateProvider;
    this.reporterProvider = reporterProvider;
  }

  public static ReadVehicleData newInstance(
      com.solraria.kaas.library.b.getState state,
      com.solraria.kaas.library.b.reactivex reporter,
      KaasBleClient client,
      com.solraria.kaas.library.internal.sync virtualKeyProvider,
      com.solraria.kaas.library.internal.b.getState rabbitController,
      com.solraria.kaas.library.internal.b.getState mouseController) {
    return new ReadVehicleData(
        state,
        reporter,
        client,
        virtualKeyProvider,
        rabbitController,
        mouseController);
  }

  /**
   * The return type is Object because Factory is implemented raw here, so callers must cast the
   * result to ReadVehicleData.
   */
  @Override
  public final Object get() {
    return new ReadVehicleData(
        stateProvider.get(),
        reporterProvider.get(),
        clientProvider.get(),
        virtualKeyProviderProvider.get(),
        rabbitControllerProvider.get(),
        mouseControllerProvider.get());
  }
}
