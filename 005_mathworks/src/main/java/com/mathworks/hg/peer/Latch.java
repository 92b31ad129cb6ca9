package com.mathworks.hg.peer;

/**
 * A latch is a boolean condition that is set at most once,
 * ever transitioning from false to true. Once it is set,
 * the acquire operation always succeeds.  Latches can be used
 * to ensure that various operations do not proceed until
 * another event (initialization, resource availability) has
 * occurred. Latches are truly one-shot, not resettable and
 * are not ever locked, so they cannot be used for
 * mutual exclusion.
**/
public class Latch implements Sync {
  /**
   * Only ever changes from false to true, under the object's lock.
   */
  protected boolean latched_;

  public Latch() { 
    latched_ = false; 
  }

  /**
   * Set the latch, allowing all acquires to succeed. Use release() here
   * because once the latch is set, it doesn't matter
   * how many release are called.
  **/
  public synchronized void release() { 
    latched_ = true; 
    // Wakes every waiter, since all of them may proceed once the latch is set.
    notifyAll();
  }

  /** 
   * Wait until the latch is set. Never reset the latch
   **/
  public void acquire() throws InterruptedException {

     // Checked before waiting and clears the interrupt flag. An interrupted thread fails here even
     // when the latch is already set.
     if (Thread.interrupted()) throw new InterruptedException();

     // The condition is rechecked after each wake-up, so a spurious wake-up cannot return early.
     synchronized (this) { 
       while (!latched_) wait(); 
     }
     return;
  }



  /** 
   * Not implemented; always returns false.
   **/
  public boolean attempt(long msecs) throws InterruptedException {
     if (Thread.interrupted()) throw new InterruptedException();
     System.out.println( "com.mathworks.hg.peer.Latch.attempt method is not currently implemented." );
     return false;
  }

}
