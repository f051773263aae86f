/*
 * Exposes the module's boolean flag as a boxed Boolean binding; no null check is needed since the
 * source is primitive.
 */
package com.solraria.kaas.library.internal.d.e;

import dagger.internal.Factory;

public final class StateNotRunningFactory implements Factory<Boolean> {
  private KaasModule module;

  public StateNotRunningFactory(KaasModule module) {
    this.module = module;
  }

  @Override
  public final Boolean get() {
    // Autoboxes the primitive returned by the static helper.
    return provideStateNotRunning(module);
  }

  public static boolean provideStateNotRunning(KaasModule instance) {
    return instance.provideStateNotRunning();
  }
}
