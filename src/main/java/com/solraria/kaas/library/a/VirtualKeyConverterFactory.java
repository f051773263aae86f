/*
 * Supplies VirtualKeyConverter objects to Dagger: get builds a new converter on each call, while
 * create always returns the one shared factory held by InstanceHolder.
 */
package com.solraria.kaas.library.a;

import dagger.internal.Factory;

public final class VirtualKeyConverterFactory implements Factory
{

  @Override
  public final Object get()
  {
    return new VirtualKeyConverter();
  }

  public static
  VirtualKeyConverterFactory
  create
      (
          
      )
  {
    return InstanceHolder.INSTANCE;
  }
  private static final class InstanceHolder
  {

    private static final VirtualKeyConverterFactory INSTANCE = new
        VirtualKeyConverterFactory();
  }
}
