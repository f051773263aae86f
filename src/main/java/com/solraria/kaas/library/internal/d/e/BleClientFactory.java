/*
 * Supplies the KaasBleClient binding by calling KaasModule.provideBleClient; create() is the only
 * way to build one, and get() caches nothing.
 */
package com.solraria.kaas.library.internal.d.e;

import com.solraria.kaas.ble.KaasBleClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class BleClientFactory implements Factory<KaasBleClient> {
  private final KaasModule module;

  private BleClientFactory(KaasModule module) {
    this.module = module;
  }

  @Override
  public final KaasBleClient get() {
    // Each call asks the module again; a null result throws NullPointerException with this message
    // instead of being injected.
    return Preconditions.checkNotNull(module.provideBleClient(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static BleClientFactory create(KaasModule module) {
    return new BleClientFactory(module);
  }
}
