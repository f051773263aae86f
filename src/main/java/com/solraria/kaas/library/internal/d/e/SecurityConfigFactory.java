/*
 * Supplies SecurityFactory.Config from KaasModule.provideSecurityConfig, the input to the security
 * controller factory.
 */
package com.solraria.kaas.library.internal.d.e;

import com.solraria.kaas.core.security.SecurityFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SecurityConfigFactory implements Factory<SecurityFactory.Config> {
  private final KaasModule module;

  private SecurityConfigFactory(KaasModule module) {
    this.module = module;
  }

  @Override
  public final SecurityFactory.Config get() {
    // Each call builds a new config unless the component caches it; null throws
    // NullPointerException.
    return Preconditions.checkNotNull(module.provideSecurityConfig(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static SecurityConfigFactory create(KaasModule module) {
    return new SecurityConfigFactory(module);
  }
}
