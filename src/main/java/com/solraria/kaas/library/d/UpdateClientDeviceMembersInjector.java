/*
 * Sets the clientDeviceRepository field on an UpdateClientDevice that already exists.
 * injectMembers takes the value from its provider; the static method takes one the caller
 * supplies.
 */
package com.solraria.kaas.library.d;

import com.solraria.kaas.core.repository.ClientDeviceRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UpdateClientDeviceMembersInjector
    implements MembersInjector {
  private Provider<ClientDeviceRepository> clientDeviceRepositoryProvider;

  public UpdateClientDeviceMembersInjector(Provider<ClientDeviceRepository> clientDeviceRepositoryProvider) {
    this.clientDeviceRepositoryProvider = clientDeviceRepositoryProvider;
  }

  @Override
  public final void injectMembers(Object instance) {
    ((UpdateClientDevice) instance).clientDeviceRepository = clientDeviceRepositoryProvider.get();
  }

  /**
   * It writes the field directly, which works only because the field is package-private and both
   * classes share a package.
   */
  public static void injectClientDeviceRepository(
      UpdateClientDevice instance, ClientDeviceRepository clientDeviceRepository) {
    instance.clientDeviceRepository = clientDeviceRepository;
  }
}
