/*
 * Supplies the RestApi binding. get() obtains the initialised RepositoryFactory from its provider
 * and lets the module read the RestApi from it, so the factory's init always precedes the read.
 */
package com.solraria.kaas.library.internal.d.e;

import com.solraria.kaas.core.repository.RepositoryFactory;
import com.solraria.kaas.core.repository.net.RestApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RestApiFactory implements Factory<RestApi> {
  private final KaasModule module;

  /**
   * Queried on every get(), not at construction.
   */
  private final Provider<RepositoryFactory> repositoryFactoryProvider;

  private RestApiFactory(KaasModule module,
      Provider<RepositoryFactory> repositoryFactoryProvider) {
    this.module = module;
    this.repositoryFactoryProvider = repositoryFactoryProvider;
  }

  @Override
  public final RestApi get() {
    // A null RestApi from the factory throws NullPointerException instead of being injected.
    return Preconditions.checkNotNull(module.provideRestApi(repositoryFactoryProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static RestApiFactory create(KaasModule module,
      Provider<RepositoryFactory> repositoryFactoryProvider) {
    return new RestApiFactory(module, repositoryFactoryProvider);
  }
}
