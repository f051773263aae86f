package com.solraria.kaas.library.b;

import dagger.internal.Factory;

public final class StateFactory implements Factory
{

  /**
   * Returns a new Utils object on every call; only the factory itself is shared.
   */
  @Override
  public final Object get()
  {
    return new com.solraria.kaas.library.Utils();
  }

  public static
  StateFactory
  create
      (
          
      )
  {
    return InstanceHolder.INSTANCE;
  }
  private static final class InstanceHolder
  {

    private static final StateFactory INSTANCE = new StateFactory();
  }
}
