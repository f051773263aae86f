/*
 * Supplies the SecurityController: get() resolves the config through its provider, then the module
 * asks SecurityFactory.INSTANCE for a controller built from it. Config creation happens first on
 * every call.
 */
package com.solraria.kaas.library.internal.d.e;

import com.solraria.kaas.core.security.SecurityController;
import com.solraria.kaas.core.security.SecurityFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SecurityControllerFactory implements Factory<SecurityController> {
  private final KaasModule module;

  /**
   * Queried only in get(), so the config is built lazily.
   */
  private final Provider<SecurityFactory.Config> configProvider;

  private SecurityControllerFactory(KaasModule module, Provider<SecurityFactory.Config> configProvider) {
    this.module = module;
    this.configProvider = configProvider;
  }

  @Override
  public final SecurityController get() {
    // A null controller from the module throws NullPointerException here.
    return Preconditions.checkNotNull(module.provideSecurityController(configProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static SecurityControllerFactory create(KaasModule module,
      Provider<SecurityFactory.Config> configProvider) {
    return new SecurityControllerFactory(module, configProvider);
  }
}
