/*
 * Supplies the shared RepositoryFactory: get() resolves a config through its provider and hands it
 * to the module, which initialises RepositoryFactory.INSTANCE with it and returns that instance.
 * Each repository factory depends on this one.
 */
package com.solraria.kaas.library.internal.d.e;

import com.solraria.kaas.core.repository.RepositoryFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RepositoryInstanceFactory implements Factory<RepositoryFactory> {
  private final KaasModule module;

  /**
   * Resolved inside get(), so the config and its pinner are built just before init runs.
   */
  private final Provider<RepositoryFactory.Config> configProvider;

  private RepositoryInstanceFactory(KaasModule module,
      Provider<RepositoryFactory.Config> configProvider) {
    this.module = module;
    this.configProvider = configProvider;
  }

  @Override
  public final RepositoryFactory get() {
    // Each call reaches provideRepositoryFactory, which calls init on the shared INSTANCE again
    // with the config obtained here.
    return Preconditions.checkNotNull(module.provideRepositoryFactory(configProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static RepositoryInstanceFactory create(KaasModule module,
      Provider<com.solraria.kaas.core.repository.RepositoryFactory.Config> configProvider) {
    return new RepositoryInstanceFactory(module, configProvider);
  }
}
