/*
 * Supplies the EcuMessageRepository binding. Each get() pulls the RepositoryFactory from its
 * provider and lets the module read the message repository from it, so the factory's init precedes
 * the read.
 */
package com.solraria.kaas.library.internal.d.e;

import com.solraria.kaas.core.repository.EcuMessageRepository;
import com.solraria.kaas.core.repository.RepositoryFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EcuMessageRepositoryFactory implements Factory<EcuMessageRepository> {
  private final KaasModule module;

  /**
   * Not resolved in the constructor; each get() asks it again, so scoping of the factory depends
   * on how this provider was built.
   */
  private final Provider<RepositoryFactory> repositoryFactoryProvider;

  private EcuMessageRepositoryFactory(KaasModule module,
      Provider<RepositoryFactory> repositoryFactoryProvider) {
    this.module = module;
    this.repositoryFactoryProvider = repositoryFactoryProvider;
  }

  @Override
  public final EcuMessageRepository get() {
    // Fails with NullPointerException when the module returns null.
    return Preconditions.checkNotNull(module.provideEcuMessageRepository(repositoryFactoryProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static EcuMessageRepositoryFactory create(KaasModule module,
      Provider<RepositoryFactory> repositoryFactoryProvider) {
    return new EcuMessageRepositoryFactory(module, repositoryFactoryProvider);
  }
}
