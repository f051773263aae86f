/*
 * Supplies the Scheduler on which command results are observed.
 */
package com.solraria.kaas.library.b;

import io.reactivex.Scheduler;

public interface reactivex
{

  /**
   * Each implementation decides which RxJava Scheduler is handed out.
   */
  Scheduler getScheduler
      (
          
      );
}
