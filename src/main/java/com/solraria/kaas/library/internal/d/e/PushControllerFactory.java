/*
 * Supplies the PushController binding by returning the controller handed to the KaasModule
 * constructor; get() calls the module each time and rejects null.
 */
package com.solraria.kaas.library.internal.d.e;

import com.solraria.kaas.library.push.PushController;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PushControllerFactory implements Factory<PushController> {
  private final KaasModule module;

  private PushControllerFactory(KaasModule module) {
    this.module = module;
  }

  @Override
  public final PushController get() {
    // Returns the constructor-supplied controller, never a new one.
    return Preconditions.checkNotNull(module.providePushController(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static PushControllerFactory create(KaasModule module) {
    return new PushControllerFactory(module);
  }
}
