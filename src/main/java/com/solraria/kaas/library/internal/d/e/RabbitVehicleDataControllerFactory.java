/*
 * Supplies the getState binding qualified as RabbitVehicleDataController. get() fetches a
 * RabbitSynthesisSource from its provider and passes it through
 * KaasModule.provideRabbitVehicleDataController unchanged. It shares the getState type with the
 * Mouse factory; only the component's qualifier wiring keeps the two apart.
 */
package com.solraria.kaas.library.internal.d.e;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RabbitVehicleDataControllerFactory implements Factory<com.solraria.kaas.library.internal.b.getState> {
  private final KaasModule module;

  /**
   * Resolved lazily on each get() call.
   */
  private final Provider<com.solraria.kaas.library.internal.b.RabbitSynthesisSource> reactivexProvider;

  private RabbitVehicleDataControllerFactory(KaasModule module,
      Provider<com.solraria.kaas.library.internal.b.RabbitSynthesisSource> reactivexProvider) {
    this.module = module;
    this.reactivexProvider = reactivexProvider;
  }

  @Override
  public final com.solraria.kaas.library.internal.b.getState get() {
    // Returns the RabbitSynthesisSource instance from reactivexProvider unchanged; a null one
    // throws NullPointerException instead of being injected.
    return Preconditions.checkNotNull(module.provideRabbitVehicleDataController(reactivexProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static entry point, since the constructor is private; arguments are stored without checks.
   */
  public static RabbitVehicleDataControllerFactory create(KaasModule module,
      Provider<com.solraria.kaas.library.internal.b.RabbitSynthesisSource> reactivexProvider) {
    return new RabbitVehicleDataControllerFactory(module, reactivexProvider);
  }
}
