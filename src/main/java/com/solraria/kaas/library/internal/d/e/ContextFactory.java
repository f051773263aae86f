/*
 * Hands out the module's Application as the Context binding; get() calls provideContext each time
 * and rejects null.
 */
package com.solraria.kaas.library.internal.d.e;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ContextFactory implements Factory<Context> {
  private final KaasModule module;

  private ContextFactory(KaasModule module) {
    this.module = module;
  }

  @Override
  public final Context get() {
    // A null Application passed to the KaasModule constructor surfaces here as
    // NullPointerException.
    return Preconditions.checkNotNull(module.provideContext(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ContextFactory create(KaasModule module) {
    return new ContextFactory(module);
  }
}
