/*
 * Runs background Runnables on one ThreadPoolExecutor, which the constructor builds with its own
 * work queue and a thread-naming factory; execute rejects null tasks and passes every other task
 * to that pool.
 */
package com.solraria.kaas.library.b;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public final class BackgroundExecutor implements getState
{
  private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;

  private static final long KEEP_ALIVE_TIME_VALUE = 10;

  private static final int MAX_POOL_SIZE = 5;

  private static final int THREAD_POOL_SIZE = 1 + 2;

  private final ThreadFactory threadFactory;

  private final ThreadPoolExecutor executor;

  private final BlockingQueue<Runnable> workQueue;

  @Inject
  public BackgroundExecutor()
  {
    super();
    workQueue = new LinkedBlockingQueue<>();
    threadFactory = new RabbitThreadFactory();
    // Core size 3, limit 5 and a 10-second keep-alive; since the LinkedBlockingQueue has no
    // capacity bound, tasks beyond three running ones wait in the queue instead of starting extra
    // threads.
    executor = new ThreadPoolExecutor(THREAD_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_TIME_VALUE,
        KEEP_ALIVE_TIME_UNIT, workQueue, threadFactory);
  }

  @Override
  public final
  void
  execute
      (
          final Runnable runnable
      )
  {
    // When Utils.isNull accepts the runnable, it is rejected with IllegalArgumentException and
    // never reaches the pool.
    if(com.solraria.kaas.library.Utils.isNull(runnable))
    {
      throw new IllegalArgumentException("Runnable to execute cannot be null");
    }

    executor.execute(runnable);
  }

  // Names pool threads "rabbit_" followed by a running number.
  private static final class RabbitThreadFactory implements ThreadFactory
  {

    private int counter;

    private RabbitThreadFactory()
    {
      counter = 0;
    }

    @Override
    public final synchronized
    Thread
    newThread
        (
            final Runnable runnable
        )
    {
      // Post-increment gives rabbit_0 first, then rabbit_1 and so on; synchronized keeps two
      // concurrent calls from reusing a number.
      return new Thread(runnable, "rabbit_" + counter++);
    }
  }
}
