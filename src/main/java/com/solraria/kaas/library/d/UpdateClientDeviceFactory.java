/*
 * Creates UpdateClientDevice in two steps. First the constructor receives state and reporter. Then
 * the repository is set by field injection through UpdateClientDeviceMembersInjector.
 */
package com.solraria.kaas.library.d;

import com.solraria.kaas.core.repository.ClientDeviceRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UpdateClientDeviceFactory implements Factory {
  private Provider<com.solraria.kaas.library.b.getState> stateProvider;

  private Provider<com.solraria.kaas.library.b.reactivex> reporterProvider;

  private Provider<ClientDeviceRepository> clientDeviceRepositoryProvider;

  public UpdateClientDeviceFactory(
      Provider<com.solraria.kaas.library.b.getState> stateProvider,
      Provider<com.solraria.kaas.library.b.reactivex> reporterProvider,
      Provider<ClientDeviceRepository> clientDeviceRepositoryProvider) {
    this.stateProvider = stateProvider;
    this.reporterProvider = reporterProvider;
    this.clientDeviceRepositoryProvider = clientDeviceRepositoryProvider;
  }

  /**
   * This performs only the first step, so a caller using it must set clientDeviceRepository
   * itself, for example with injectClientDeviceRepository, before the command runs.
   */
  public static UpdateClientDevice newInstance(
      com.solraria.kaas.library.b.getState state,
      com.solraria.kaas.library.b.reactivex reporter) {
    return new UpdateClientDevice(state, reporter);
  }

  @Override
  public final Object get() {
    UpdateClientDevice instance =
        new UpdateClientDevice(stateProvider.get(), reporterProvider.get());
    // This must follow construction. Without it the repository field stays null and Callable would
    // throw NullPointerException.
    UpdateClientDeviceMembersInjector.injectClientDeviceRepository(instance, clientDeviceRepositoryProvider.get());
    return instance;
  }
}
