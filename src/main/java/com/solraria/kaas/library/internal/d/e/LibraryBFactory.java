/*
 * Adapts KaasModule.provideLibraryB to Dagger's Factory contract, resolving its input lazily on
 * each get() and rejecting a null result.
 */
package com.solraria.kaas.library.internal.d.e;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Dagger factory for the library.b.reactivex binding, built from whatever the library.Utils
 * provider supplies.
 */
public final class LibraryBFactory implements Factory<com.solraria.kaas.library.b.reactivex>{
  private final KaasModule module;

  /**
   * Resolved on every get(); whether the same Utils comes back each time depends on how this
   * provider was built.
   */
  private final Provider<com.solraria.kaas.library.Utils> stateProvider;

  private LibraryBFactory(KaasModule module,
      Provider<com.solraria.kaas.library.Utils> stateProvider) {
    this.module = module;
    this.stateProvider = stateProvider;
  }

  @Override
  public final com.solraria.kaas.library.b.reactivex get() {
    // The module returns its argument unchanged, so a null from stateProvider throws
    // NullPointerException here.
    return Preconditions.checkNotNull(module.provideLibraryB(stateProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static LibraryBFactory create(KaasModule module,
      Provider<com.solraria.kaas.library.Utils> stateProvider) {
    return new LibraryBFactory(module, stateProvider);
  }
}
