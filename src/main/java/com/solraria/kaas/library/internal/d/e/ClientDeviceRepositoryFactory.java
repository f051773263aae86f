/*
 * Supplies the ClientDeviceRepository binding: get() first resolves the RepositoryFactory through
 * its provider, then asks the module to read the repository from it. The dependency is fetched
 * lazily, at each get() and not at construction.
 */
package com.solraria.kaas.library.internal.d.e;

import com.solraria.kaas.core.repository.ClientDeviceRepository;
import com.solraria.kaas.core.repository.RepositoryFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ClientDeviceRepositoryFactory implements Factory<ClientDeviceRepository> {
  private final KaasModule module;

  /**
   * Resolved on every get(), so RepositoryFactory.init has already run by the time the module
   * reads the repository from it.
   */
  private final Provider<RepositoryFactory> repositoryFactoryProvider;

  private ClientDeviceRepositoryFactory(KaasModule module,
      Provider<RepositoryFactory> repositoryFactoryProvider) {
    this.module = module;
    this.repositoryFactoryProvider = repositoryFactoryProvider;
  }

  @Override
  public final ClientDeviceRepository get() {
    // The provider call runs first, then the module getter; a null repository throws
    // NullPointerException.
    return Preconditions.checkNotNull(module.provideClientDeviceRepository(repositoryFactoryProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ClientDeviceRepositoryFactory create(KaasModule module,
      Provider<RepositoryFactory> repositoryFactoryProvider) {
    return new ClientDeviceRepositoryFactory(module, repositoryFactoryProvider);
  }
}
