package com.mathworks.toolbox.distcomp.mjs.jobmanager.statenotification;

import com.mathworks.toolbox.distcomp.mjs.core.JobManager;
import com.mathworks.toolbox.distcomp.mjs.core.util.RepeatingRunner;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.PackageInfo;
import com.mathworks.toolbox.distcomp.util.SystemTimeProvider;
import com.mathworks.toolbox.distcomp.util.TimeProvider;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;

/**
 * The MJS activity notifier that interfaces with a MJS and makes use of a {@link NotificationSender}.
 * The notifier takes the MJS into consideration and will send Busy or Idle notifications according
 * to the state of all the MJS's jobs.
 * This class counts every registered busy activity but will not invoke a new busy notification within
 * a minimum update interval time window.
 */
public class MJSActivityNotifier implements ActivityNotifier {
  
  private final JobManager fJobManager;
  private final NotificationSender fNotificationSender;
  private final TimeProvider fTimeProvider;
  
  private final long fMinimumUpdateInterval;
  
  // the active non-job busy counter
  private final AtomicInteger fBusyCounter = new AtomicInteger(0);
  /**
   * Guards fLastUpdateTime and fWasLastUpdateIdle, which are always read and written together.
   */
  private final Lock fLock = new ReentrantLock();
  
  private long fLastUpdateTime;
  /**
   * Starts true so that the first busy check sends at once, even within the first interval after
   * construction.
   */
  private boolean fWasLastUpdateIdle = true;
  private volatile RepeatingRunner fRepeatingRunner;
  
  /**
   * Static initializer to instantiate and initialize a MJSActivityNotifier.
   * 
   * @param jobManager the JobManager to consider
   * @param notificationSender the sender of the busy or idle notifications.
   * @param minimumUpdateInterval the interval to determine if updates may be sent.
   * @return a new instance of a {@link MJSActivityNotifier}
   */
  public static MJSActivityNotifier create(final JobManager jobManager, final NotificationSender notificationSender, final long minimumUpdateInterval) {
    return create(jobManager, notificationSender, minimumUpdateInterval, new SystemTimeProvider());
  }
  
  /**
   * Static initializer to instantiate and initialize a MJSActivityNotifier.
   * 
   * @param jobManager the JobManager to consider
   * @param notificationSender the sender of the busy or idle notifications.
   * @param minimumUpdateInterval the interval to determine if updates may be sent.
   * @param timeProvider the time provider to use for system time stamps.
   * @return a new instance of a {@link MJSActivityNotifier}
   */
  public static MJSActivityNotifier create(final JobManager jobManager, final NotificationSender notificationSender, final long minimumUpdateInterval, final TimeProvider timeProvider) {
    MJSActivityNotifier mjsActivityNotifier = new MJSActivityNotifier(jobManager, notificationSender, minimumUpdateInterval, timeProvider);
    // run and addBusy both use fRepeatingRunner, so an instance is only usable after init; the
    // private constructor makes create the only way to get one.
    mjsActivityNotifier.init();
    return mjsActivityNotifier;
  }
  
  /**
   * Constructor for a {@link MJSActivityNotifier}.
   * @see {@link MJSActivityNotifier#create(JobManager, NotificationSender, long)}
   * @see {@link MJSActivityNotifier#create(JobManager, NotificationSender, long, TimeProvider)}
   */
  private MJSActivityNotifier(JobManager jobManager, NotificationSender notificationSender, long minimumUpdateInterval, TimeProvider timeProvider) {
    fJobManager = jobManager;
    fNotificationSender = notificationSender;
    fTimeProvider = timeProvider;
    // Counting from construction means no idle notification goes out until more than
    // fMinimumUpdateInterval has passed.
    fLastUpdateTime = fTimeProvider.currentTimeMillis();
    fMinimumUpdateInterval = minimumUpdateInterval;
  }
  
  /**
   * Initializes and prepares the notification runner.
   * Does not start it.
   */
  private void init() {
    // preparing, not running
    fRepeatingRunner = RepeatingRunner.createAndPrepareToRun(this::doRun);
  }
  
  @Override
  public void run() {
    // Only schedules doRun on the runner; the caller does not wait for the notification.
    fRepeatingRunner.markForRun();
  }
  
  /**
   * Function that will consider the busy state of the MJS and its jobs.
   * If there is notification sent regarding MJS activity, then the action is performed after the
   * invocation of the task, meaning changes to the MJS that happen while this method is invoked will
   * notified in a next update.
   * Do not call this method from outside the RepeatingRunner.
   */
  private void doRun() {
    // The direct busy count is checked first, so the job manager is only asked when nothing is
    // registered directly.
    try {
      // first, consider the directly registered busy activity
      if (fBusyCounter.get() > 0) {
        // busy if there is a busy counter that is larger than 0
        PackageInfo.LOGGER.log(Level.FINER, "Sending busy notification. Reason: directly informed of busy status.");
        sendBusy();
      } else if (fJobManager.isBusy()) {
        // busy if any queued or running jobs
        PackageInfo.LOGGER.log(Level.FINER, "Sending busy notification. Reason: queued or running jobs found.");
        sendBusy();
      } else {
        // idle when no queued or running jobs are found and there is no busy counter that counts
        // lets send idle!
        PackageInfo.LOGGER.log(Level.FINER, "Sending idle notification.");
        sendIdle();
      }
    } catch (InterruptedException e) {
      PackageInfo.LOGGER.log(Level.INFO, "MJSActivityNotifier interrupted.", e);
      // Restores the interrupt flag so the runner's thread can still see the interruption.
      Thread.currentThread().interrupt();
    }
  }
  
  @Override
  public void addBusy() {
    // increase the busy counter
    fBusyCounter.getAndIncrement();
    // Only adding busy schedules a run. Removing busy does not, so a count dropping to zero is
    // only noticed on the next run.
    fRepeatingRunner.markForRun();
  }
  
  @Override
  public void removeBusy() {
    // reduce the busy counter
    fBusyCounter.decrementAndGet();
  }
  
  /**
   *  Sends the busy notification unless a busy notification was already sent in the last
   *  {@link MJSActivityNotifier#fMinimumUpdateInterval}.
   * @throws InterruptedException when the thread is interrupted whilst sending.
   */
  private void sendBusy() throws InterruptedException {
    // lets make sure we do not accidentally send two notification at once.
    // The decision is made inside the locked section, the sending itself happens
    // outside of it, so the boolean send provides us with that wanted behaviour.
    
    boolean send = false;
    
    // Example with an interval of 60000: after a busy send at 1000, busy checks up to 61000 are
    // skipped and one at 61001 sends. After an idle update, busy is sent at once whatever the
    // time.
    fLock.lock();
    try {
      // consider: did we send an update in the last minimum update interval?
      // what if we were idle during the last update?
      // If we did not update in the last interval or were idle, then update.
      if (fTimeProvider.currentTimeMillis() <= fLastUpdateTime + fMinimumUpdateInterval && !fWasLastUpdateIdle) {
        // We actually do not want to send the message (or anything really).
        PackageInfo.LOGGER.log(Level.FINER, "Not sending busy update, already sent one within the last interval");
      } else {
        // OK let's send the busy update.
        send = true;
        // set the values to be set when after the send
        fLastUpdateTime = fTimeProvider.currentTimeMillis();
        fWasLastUpdateIdle = false;
      }
    } finally {
      fLock.unlock();
    }
    
    // The lock is released before this point, so it is never held while the sender runs.
    if (send) {
      // let's send!
      try {
        fNotificationSender.sendBusyNotification();
      } catch (NotificationFailedException e) {
        fLock.lock();
        try {
          // Marking the last update idle makes the next busy check resend at once instead of
          // waiting out the interval. fLastUpdateTime keeps the time of the failed attempt.
          fWasLastUpdateIdle = true;
        } finally {
          fLock.unlock();
        }
        // OK, so we failed. Oh well, let's hope for better luck next time
      }
    }
  }
  
  /**
   * Sends an idle notification when there is no notification sent in the last minimum interval time window.
   * @throws InterruptedException when the thread is interrupted whilst sending.
   */
  private void sendIdle() throws InterruptedException {
    // see sendBusy for consume locking
    boolean send = false;
    
    // Idle is limited by the last update of either kind. Example with an interval of 60000: after
    // a busy send at 1000, no idle goes out before 61001, and none exactly at 61000.
    fLock.lock();
    try {
      // only send when there was no recent update, independent on wether the Agent was busy or not.
      if (fTimeProvider.currentTimeMillis() > fLastUpdateTime + fMinimumUpdateInterval) {
        send = true;
        // and change the fields
        fLastUpdateTime = fTimeProvider.currentTimeMillis();
        fWasLastUpdateIdle = true;
      }
    } finally {
      fLock.unlock();
    }
    
    if (send) {
      try {
        // On failure the fields still read as if idle was sent, so idle is not retried until the
        // interval has passed again.
        fNotificationSender.sendIdleNotification();
      } catch (NotificationFailedException e) {
        // a failed idle notification is ignored
      }
    }
    
  }
  
}
