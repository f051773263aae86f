package com.solraria.kaas.library.d;

import com.solraria.kaas.core.repository.ClientDeviceRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class connect implements Factory {
  private Provider<com.solraria.kaas.library.b.getState> stateProvider;

  private Provider<com.solraria.kaas.library.b.reactivex> reporterProvider;

  private Provider<ClientDeviceRepository> clientDeviceRepositoryProvider;

  public connect(
      Provider<com.solraria.kaas.library.b.getState> stateProvider,
      Provider<com.solraria.kaas.library.b.reactivex> reporterProvider,
      Provider<ClientDeviceRepository> clientDeviceRepositoryProvider) {
    this.stateProvider = stateProvider;
    this.reporterProvider = reporterProvider;
    this.clientDeviceRepositoryProvider = clientDeviceRepositoryProvider;
  }

  public static scan getState(
      com.solraria.kaas.library.b.getState state,
      com.solraria.kaas.library.b.reactivex reporter) {
    return new scan(state, reporter);
  }

  @Override
  public final Object get() {
    scan instance =
        new scan(stateProvider.get(), reporterProvider.get());
    connectionStateChanged.sync(instance, clientDeviceRepositoryProvider.get());
    return instance;
  }
}
