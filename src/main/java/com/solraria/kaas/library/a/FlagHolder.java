/*
 * Holds one boolean for getFlag; the @Inject empty constructor leaves it false, so only the other
 * constructor can make it true.
 */
package com.solraria.kaas.library.a;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton

public final class FlagHolder
{

  private boolean flag;

  public FlagHolder(boolean flag)
  {
    this.flag = flag;
  }

  @Inject
  public
  FlagHolder
      (
          
      )
  {
  }

  public final boolean getFlag()
  {
    return flag;
  }
}
