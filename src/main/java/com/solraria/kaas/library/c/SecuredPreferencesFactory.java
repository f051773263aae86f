/*
 * Dagger factory that builds a SecuredPreferences from the provided Context.
 */
package com.solraria.kaas.library.c;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SecuredPreferencesFactory implements Factory<SecuredPreferences> {
  private final Provider<Context> contextProvider;

  private SecuredPreferencesFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SecuredPreferences get() {    return new SecuredPreferences(contextProvider.get());
      }

  /**
   * The only way to obtain this factory, since the constructor is private.
   */
  public static SecuredPreferencesFactory create(Provider<Context> contextProvider) {
    return new SecuredPreferencesFactory(contextProvider);
  }
}
