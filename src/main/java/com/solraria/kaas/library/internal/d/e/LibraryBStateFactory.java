/*
 * Supplies library.b.getState by passing the BackgroundExecutor from its provider through
 * KaasModule.provideLibraryBState, which returns it unchanged. Nothing is cached between calls.
 */
package com.solraria.kaas.library.internal.d.e;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LibraryBStateFactory implements Factory<com.solraria.kaas.library.b.getState>{
  private final KaasModule module;

  /**
   * Queried at each get() rather than in the constructor, deferring creation of the executor until
   * the binding is used.
   */
  private final Provider<com.solraria.kaas.library.b.BackgroundExecutor> syncProvider;

  private LibraryBStateFactory(KaasModule module,
      Provider<com.solraria.kaas.library.b.BackgroundExecutor> syncProvider) {
    this.module = module;
    this.syncProvider = syncProvider;
  }

  @Override
  public final com.solraria.kaas.library.b.getState get() {
    // A null executor throws NullPointerException instead of being injected.
    return Preconditions.checkNotNull(module.provideLibraryBState(syncProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static LibraryBStateFactory create(KaasModule module,
      Provider<com.solraria.kaas.library.b.BackgroundExecutor> syncProvider) {
    return new LibraryBStateFactory(module, syncProvider);
  }
}
