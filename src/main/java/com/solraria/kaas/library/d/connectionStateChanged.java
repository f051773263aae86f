package com.solraria.kaas.library.d;

import com.solraria.kaas.core.repository.ClientDeviceRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class connectionStateChanged
    implements MembersInjector {
  private Provider<ClientDeviceRepository> clientDeviceRepositoryProvider;

  public connectionStateChanged(Provider<ClientDeviceRepository> clientDeviceRepositoryProvider) {
    this.clientDeviceRepositoryProvider = clientDeviceRepositoryProvider;
  }

  @Override
  public final void injectMembers(Object instance) {
    ((scan) instance).clientDeviceRepository = clientDeviceRepositoryProvider.get();
  }

  public static void sync(
      scan instance, ClientDeviceRepository clientDeviceRepository) {
    instance.clientDeviceRepository = clientDeviceRepository;
  }
}
