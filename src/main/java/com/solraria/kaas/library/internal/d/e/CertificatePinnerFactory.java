/*
 * Exposes KaasModule.provideCertificatePinner as a Dagger factory, the first link in the chain
 * that ends at RepositoryFactory, since the repository config consumes this pinner.
 */
package com.solraria.kaas.library.internal.d.e;

import com.solraria.kaas.core.repository.CertificatePinner;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CertificatePinnerFactory implements Factory<CertificatePinner> {
  private final KaasModule module;

  private CertificatePinnerFactory(KaasModule module) {
    this.module = module;
  }

  @Override
  public final CertificatePinner get() {
    // Calls the module on every get(); a null pinner fails here with NullPointerException.
    return Preconditions.checkNotNull(module.provideCertificatePinner(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static CertificatePinnerFactory create(KaasModule module) {
    return new CertificatePinnerFactory(module);
  }
}
