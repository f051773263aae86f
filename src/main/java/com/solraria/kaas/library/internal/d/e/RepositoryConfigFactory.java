/*
 * Builds the RepositoryFactory.Config binding: get() resolves the CertificatePinner first, then
 * the module wraps it into a config with its timeout and logging settings. This factory sits
 * between the pinner factory and the repository instance factory.
 */
package com.solraria.kaas.library.internal.d.e;

import com.solraria.kaas.core.repository.CertificatePinner;
import com.solraria.kaas.core.repository.RepositoryFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RepositoryConfigFactory implements Factory<RepositoryFactory.Config> {
  private final KaasModule module;

  /**
   * Queried at each get(), so the pinner is built only when the config is requested.
   */
  private final Provider<CertificatePinner> pinnerProvider;

  private RepositoryConfigFactory(KaasModule module,
      Provider<CertificatePinner> pinnerProvider) {
    this.module = module;
    this.pinnerProvider = pinnerProvider;
  }

  @Override
  public final RepositoryFactory.Config get() {
    // Each call produces a new config from the module unless the component caches the result; null
    // throws NullPointerException.
    return Preconditions.checkNotNull(module.provideRepositoryConfig(pinnerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static RepositoryConfigFactory create(KaasModule module,
      Provider<com.solraria.kaas.core.repository.CertificatePinner> pinnerProvider) {
    return new RepositoryConfigFactory(module, pinnerProvider);
  }
}
