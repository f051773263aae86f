/*
 * Supplies the VirtualKeyRepository binding. get() obtains the RepositoryFactory from its provider
 * and asks the module to read the virtual key repository from it, so initialisation of the factory
 * always precedes the read.
 */
package com.solraria.kaas.library.internal.d.e;

import com.solraria.kaas.core.repository.RepositoryFactory;
import com.solraria.kaas.core.repository.VirtualKeyRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class VirtualKeyRepositoryFactory implements Factory<VirtualKeyRepository> {
  private final KaasModule module;

  /**
   * Resolved on each get(), not at construction, keeping factory creation lazy.
   */
  private final Provider<RepositoryFactory> repositoryFactoryProvider;

  private VirtualKeyRepositoryFactory(KaasModule module,
      Provider<RepositoryFactory> repositoryFactoryProvider) {
    this.module = module;
    this.repositoryFactoryProvider = repositoryFactoryProvider;
  }

  @Override
  public final VirtualKeyRepository get() {
    // A null repository throws NullPointerException with this message instead of being injected.
    return Preconditions.checkNotNull(module.provideVirtualKeyRepository(repositoryFactoryProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static VirtualKeyRepositoryFactory create(KaasModule module,
      Provider<RepositoryFactory> repositoryFactoryProvider) {
    return new VirtualKeyRepositoryFactory(module, repositoryFactoryProvider);
  }
}
