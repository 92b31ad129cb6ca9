package com.mathworks.toolbox.distcomp.pmode.io;

import com.mathworks.toolbox.distcomp.pmode.PackageInfo;
import com.mathworks.toolbox.parallel.pctutil.concurrent.NamedThreadFactory;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;

/**
 * A class which limits consumption of arbitrary amounts of heap and direct memory, up to a given limit.
 */

public final class RateLimiter
{
   private final String fLogString;

   private final Lock fLock = new ReentrantLock();
   private final Condition fMemoryReleased = fLock.newCondition();
   private final Condition fWaitingThreads = fLock.newCondition();

   private final int fHeapKbLimit;
   private final int fDirectKbLimit;

   private int fHeapKbConsumed = 0;
   private int fDirectKbConsumed = 0;

   private int fNumMessagesQueued = 0;

   private int fNumThreadsWaiting = 0;

   private final Set<RateLimiterListener> fRateLimiterListeners = 
       Collections.newSetFromMap(new ConcurrentHashMap<RateLimiterListener, Boolean>());

   private final ExecutorService fExecutorService =
       Executors.newSingleThreadExecutor(
           NamedThreadFactory.createDaemonThreadFactory("RateLimiter-", PackageInfo.LOGGER));

   private final BlockingQueue<RateLimiterEvent> fNotificationQueue =
       new LinkedBlockingQueue<RateLimiterEvent>();

   public RateLimiter(final String logString, final int heapKbLimit, final int directKbLimit)
   {
      fLogString = logString;
      fHeapKbLimit = heapKbLimit;
      fDirectKbLimit = directKbLimit;
   }
   
   public RateLimiterWithQEMethods getRateLimiterWithQEAccess()
   {
      return new RateLimiterWithQEMethods();
   }

   /**
    * Given a certain amount of heap + direct memory which will be consumed, update internal counts.
    * @param heapKb An a rough estimate of the number of KiloBytes of heap memory to consume
    * @param directKb An a rough estimate of the number of KiloBytes of direct memory to consume
    */
   void consume(final int heapKb, final int directKb)
   {
      fLock.lock();
      final boolean hasGoneOverLimit;
      try 
      {
         fHeapKbConsumed += heapKb;
         fDirectKbConsumed += directKb;

         fNumMessagesQueued++;

         hasGoneOverLimit = (fHeapKbConsumed > fHeapKbLimit || fDirectKbConsumed > fDirectKbLimit);

         final Level level = hasGoneOverLimit ? DistcompLevel.TWO : DistcompLevel.SIX;
         if ( Log.LOGGER.isLoggable(level) ) {
            Log.LOGGER.log( 
                    level,
                    fLogString + " consume (" + heapKb + ", " + directKb + ") - " +
                    "HeapKb: " + fHeapKbConsumed + "/" + fHeapKbLimit + ", " +
                    "DirectKb: " + fDirectKbConsumed + "/" + fDirectKbLimit + ", " +
                    "NumMsgQueued: " + fNumMessagesQueued);
         }
         if ( hasGoneOverLimit ) {
         fNotificationQueue.offer(RateLimiterEvent.GOING_OVER);
         }
      }
      finally
      {
         fLock.unlock();
      }

      if (hasGoneOverLimit)
      {
         fExecutorService.submit(new Runnable() {
            @Override
            public void run() {
               notifyListeners();
            }
         });
      }
   }

   private void notifyListeners()
   {
      while (!fNotificationQueue.isEmpty())
      {
         RateLimiterEvent event = fNotificationQueue.remove();
         if (event == RateLimiterEvent.GOING_OVER)
         {
            Log.LOGGER.log(DistcompLevel.TWO, fLogString + "Went over limit. Notifying listeners");
         }
         else if (event == RateLimiterEvent.GOING_UNDER)
         {
            Log.LOGGER.log(DistcompLevel.TWO, fLogString + "Went back under limit. Notifying listeners");
         }

         for (RateLimiterListener rl : fRateLimiterListeners)
         {
            if (event == RateLimiterEvent.GOING_OVER)
            {
               rl.onGoingOverLimit();
            }
            else if (event == RateLimiterEvent.GOING_UNDER)
            {
               rl.onGoingBackUnderLimit();
            }
         }
      }
   }

   /**
    * Given a certain amount of heap memory which will no longer be consumed, update internal counts.
    * @param heapKb The rough number of kilobytes of memory that will no longer be consumed.
    * @param directKb The rough number of kilobytes of memory that will no longer be consumed.
    */
   void release(final int heapKb, final int directKb)
   {
      fLock.lock();
      final boolean changedToUnderLimit;
      try
      {
         final boolean wasOverLimit = (fHeapKbConsumed > fHeapKbLimit || fDirectKbConsumed > fDirectKbLimit);

         fHeapKbConsumed -= heapKb;
         fDirectKbConsumed -= directKb;

         fNumMessagesQueued--;

         boolean isOverLimit = (fHeapKbConsumed > fHeapKbLimit || fDirectKbConsumed > fDirectKbLimit);

         changedToUnderLimit = wasOverLimit && !isOverLimit;
         final Level level = changedToUnderLimit ? DistcompLevel.TWO : DistcompLevel.SIX;
         if ( Log.LOGGER.isLoggable(level) )
         {
            Log.LOGGER.log(
                    level,
                    fLogString + " release (" + heapKb + ", " + directKb + ") - " +
                    "HeapKb: " + fHeapKbConsumed + "/" + fHeapKbLimit + ", " +
                    "DirectKb: " + fDirectKbConsumed + "/" + fDirectKbLimit + ", " +
                    "NumMsgQueued: " + fNumMessagesQueued);
         }

         fMemoryReleased.signalAll();
         
         if ( fNumMessagesQueued == 0 )
         {
            assert fHeapKbConsumed == 0 : "Should not be consuming any heap memory when no messages are queued. " +
                    "fHeapKbConsumed: " + fHeapKbConsumed + " of " + fHeapKbLimit;

            assert fDirectKbConsumed == 0 : "Should not be consuming any direct memory when no messages are queued. " +
                    "fDirectKbConsumed: " + fDirectKbConsumed + " of " + fDirectKbLimit;
         }

         assert (fHeapKbConsumed >= 0) : "Should not have a negative amount of heap memory consumed. " +
                 "fHeapKbConsumed: " + fHeapKbConsumed + " of " + fHeapKbLimit;

         assert (fDirectKbConsumed >= 0) : "Should not have a negative amount of direct memory consumed. " +
                 "fDirectKbConsumed: " + fDirectKbConsumed + " of " + fDirectKbLimit;

         if ( changedToUnderLimit ) {
            fNotificationQueue.offer(RateLimiterEvent.GOING_UNDER);
         }
      }
      finally
      {
         fLock.unlock();
      }

      if (changedToUnderLimit)
      {
         fExecutorService.submit(new Runnable() {
            @Override
            public void run() {
               notifyListeners();
            }
         });
      }
   }

   /**
    * Given a certain amount of heap memory which will be consumed, update internal counts.
    * If, at the time of the request, the rate limiter has exceeded its limit, block this
    * thread until it is okay to consume the requested amounts of memory.
    * @param heapKb An estimate of the amount in KiloBytes of heap memory which will be consumed.
    * @param directKb An estimate of the amount in KiloBytes of direct memory which will be consumed.
    */
   void waitToConsume(final int heapKb, final int directKb)
   {
      fLock.lock();
      try
      {
         while (fHeapKbConsumed > fHeapKbLimit || fDirectKbConsumed > fDirectKbLimit)
         {
            if ( Log.LOGGER.isLoggable(DistcompLevel.FOUR) )
            {
               Log.LOGGER.log(DistcompLevel.FOUR, fLogString + ".waitToConsume(" + heapKb + ", " + directKb + ") is waiting...");
            }

            fNumThreadsWaiting++;
            fWaitingThreads.signalAll();

            // Waits without reacting to interrupts.
            fMemoryReleased.awaitUninterruptibly();

            fNumThreadsWaiting--;
            fWaitingThreads.signalAll();
         }

         consume(heapKb, directKb);
      }
      finally
      {
         fLock.unlock();
      }
   }

   /** 
    * Returns true iff the limiter is in an exceeded state.
    */
   boolean isLimitExceeded()
   {
      fLock.lock();
      try
      {
         return fHeapKbConsumed > fHeapKbLimit || fDirectKbConsumed > fDirectKbLimit;
      }
      finally
      {
         fLock.unlock();
      }
   }

   void registerListener(RateLimiterListener rl)
   {
      fRateLimiterListeners.add(rl);
   }

   void removeListener(RateLimiterListener rl)
   {
      fRateLimiterListeners.remove(rl);
   }
   
   public class RateLimiterWithQEMethods
   {
      private RateLimiterWithQEMethods()
      {
      }

      public void qeConsume(int heapKb, int directKb)
      {
         consume(heapKb, directKb);
      }

      public void qeRelease(int heapKb, int directKb)
      {
         release(heapKb, directKb);
      }

      public boolean qeIsLimitExceeded()
      {
         return isLimitExceeded();
      }

      public boolean qeHasWaitingThreads()
      {
         fLock.lock();
         try
         {
            return fNumThreadsWaiting > 0;
         }
         finally
         {
            fLock.unlock();
         }
      }

      public void qeWaitForWaitingThreads()
         throws InterruptedException
      {
         fLock.lock();
         try
         {
            while (fNumThreadsWaiting == 0)
            {
               fWaitingThreads.await();
            }
         }
         finally
         {
            fLock.unlock();
         }
      }

      public void qeWaitForNoWaitingThreads()
         throws InterruptedException
      {
         fLock.lock();
         try
         {
            while (fNumThreadsWaiting != 0)
            {
               fWaitingThreads.await();
            }
         }
         finally
         {
            fLock.unlock();
         }
      }

      public boolean qeHasOutstandingPermits()
      {
         fLock.lock();
         try
         {
            return (fDirectKbConsumed > 0) || (fHeapKbConsumed > 0);
         }
         finally
         {
            fLock.unlock();
         }
      }
   }

   private enum RateLimiterEvent {
      GOING_OVER, GOING_UNDER
   }
}
