/*
 * Gives Dagger a new BackgroundExecutor, and so a new thread pool, on every get call; create
 * always hands back the single factory held in InstanceHolder.
 */
package com.solraria.kaas.library.b;

import dagger.internal.Factory;

public final class BackgroundExecutorFactory implements Factory
{

  
  @Override
  public final Object get()
  {
    return new BackgroundExecutor();
  }

  public static
  BackgroundExecutorFactory
  create
      (
          
      )
  {
    return InstanceHolder.INSTANCE;
  }
  private static final class InstanceHolder
  {

    private static final BackgroundExecutorFactory INSTANCE = new
        BackgroundExecutorFactory();
  }
}
