/*
 * Dagger factory that builds a KaasPreferences from the provided Context.
 */
package com.solraria.kaas.library.c;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class KaasPreferencesFactory implements Factory<KaasPreferences> {
  private final Provider<Context> contextProvider;

  private KaasPreferencesFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public KaasPreferences get() {    return new KaasPreferences(contextProvider.get());
      }

  /**
   * The only way to obtain this factory, since the constructor is private.
   */
  public static KaasPreferencesFactory create(Provider<Context> contextProvider) {
    return new KaasPreferencesFactory(contextProvider);
  }
}
