/*
 * Supplies the getState binding qualified as MouseVehicleDataController: get() pulls an
 * UnsupportedSynthesisSource from its provider and hands it through
 * KaasModule.provideMouseVehicleDataController. The factory holds no instance of its own, so reuse
 * depends on the provider and on how the component wraps this factory.
 */
package com.solraria.kaas.library.internal.d.e;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MouseVehicleDataControllerFactory implements Factory<com.solraria.kaas.library.internal.b.getState> {
  private final KaasModule module;

  /**
   * Asked only inside get(), so the source is built lazily on first use.
   */
  private final Provider<com.solraria.kaas.library.internal.b.UnsupportedSynthesisSource> callableProvider;

  private MouseVehicleDataControllerFactory(KaasModule module,
      Provider<com.solraria.kaas.library.internal.b.UnsupportedSynthesisSource> callableProvider) {
    this.module = module;
    this.callableProvider = callableProvider;
  }

  @Override
  public final com.solraria.kaas.library.internal.b.getState get() {
    // Returns the UnsupportedSynthesisSource instance from callableProvider unchanged; a null one throws
    // NullPointerException instead of being injected.
    return Preconditions.checkNotNull(module.provideMouseVehicleDataController(callableProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * The only way to build this factory, since the constructor is private; both arguments are
   * stored as given.
   */
  public static MouseVehicleDataControllerFactory create(KaasModule module,
      Provider<com.solraria.kaas.library.internal.b.UnsupportedSynthesisSource> callableProvider) {
    return new MouseVehicleDataControllerFactory(module, callableProvider);
  }
}
