package com.solraria.kaas.library.a;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton

public final class sync
{

  private boolean flag;

  public sync(boolean flag)
  {
    this.flag = flag;
  }

  /**
   * The injected constructor leaves flag at the boolean default, false.
   */
  @Inject
  public
  sync
      (
          
      )
  {
  }

  public final boolean getState()
  {
    return flag;
  }
}
