/*
 * Supplies the RtcSyncRepository binding by resolving the RepositoryFactory through its provider
 * and reading the repository from it via KaasModule. The factory stores only its inputs and caches
 * no result.
 */
package com.solraria.kaas.library.internal.d.e;

import com.solraria.kaas.core.repository.RepositoryFactory;
import com.solraria.kaas.core.repository.RtcSyncRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RtcSyncRepositoryFactory implements Factory<RtcSyncRepository> {
  private final KaasModule module;

  /**
   * Resolved lazily inside get(), which defers init of the repository factory until this binding
   * is used.
   */
  private final Provider<RepositoryFactory> repositoryFactoryProvider;

  private RtcSyncRepositoryFactory(KaasModule module,
      Provider<RepositoryFactory> repositoryFactoryProvider) {
    this.module = module;
    this.repositoryFactoryProvider = repositoryFactoryProvider;
  }

  @Override
  public final RtcSyncRepository get() {
    // Provider call runs before the module getter; a null result throws NullPointerException.
    return Preconditions.checkNotNull(module.provideRtcSyncRepository(repositoryFactoryProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static RtcSyncRepositoryFactory create(KaasModule module,
      Provider<RepositoryFactory> repositoryFactoryProvider) {
    return new RtcSyncRepositoryFactory(module, repositoryFactoryProvider);
  }
}
