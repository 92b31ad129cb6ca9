/*
 * Exposes the read side of a Promise: callers block in get or waitForReady until it settles, or
 * attach one Continuation through then. When the promise settles it calls signal, which wakes any
 * waiters and runs a pending continuation. That continuation's own promise carries the chained
 * result.
 */
package com.mathworks.connector;

public class Future<T> {
  private Promise<T> promise;
  private Continuation<?,T> continuation;

  /**
   * Package-private; in this package only Promise.getFuture creates one, so each promise has at
   * most one future.
   */
  Future(Promise<T> promise) {
    this.promise = promise;
  }

  /**
   * Throws a RuntimeException that wraps the stored error, or wraps an InterruptedException when
   * the wait was interrupted before the promise settled.
   */
  public synchronized T get() {
    waitForReady();

    if (promise.getState() == Promise.State.RESOLVED) {
      return promise.getValue();
    } else if (promise.getState() == Promise.State.UNRESOLVED) {
      throw new RuntimeException(new InterruptedException("Interrupted while waiting for the promise."));
    } else {
      throw new RuntimeException(promise.getError());
    }
  }

  public synchronized void waitForReady() {
    try {
      while(promise.getState() == Promise.State.UNRESOLVED) {
        wait();
      }
    } catch(InterruptedException e) {
      // Restores the interrupt flag and leaves the loop, possibly still UNRESOLVED, which get then
      // reports as an interruption.
      Thread.currentThread().interrupt();
      e.printStackTrace();
    }
  }

  /**
   * A second call throws; the returned future settles with what the continuation returns or
   * throws.
   */
  public synchronized <OUT> Future<OUT> then(Continuation<OUT,T> continuation) {
    if (this.continuation != null) {
      throw new IllegalStateException("Future already has a continuation set.");
    } else {
      // Defer until the promise settles, or run right away if it already has.
      if (promise.getState() == Promise.State.UNRESOLVED) {
        this.continuation = continuation;
      } else {
        continuation.execute(this);
      }

      return continuation.promise.getFuture();
    }
  }

  public synchronized boolean isReady() {
    return promise.getState() != Promise.State.UNRESOLVED; 
  }

  public synchronized boolean hasValue() {
    return promise.getState() == Promise.State.RESOLVED;
  }

  public synchronized boolean hasError() {
    return promise.getState() == Promise.State.FAILED;
  }

  public synchronized void signal() {
    // Promise calls this under its own lock after changing state, so woken waiters see the new
    // state.
    notifyAll();

    if (continuation != null) {
      continuation.execute(this);
    }
  }

  public static <T> Future<T> makeReadyFuture(T value) {
    Promise<T> promise = new Promise<T>();
    promise.setValue(value);
    return promise.getFuture();
  }

  public static <T> Future<T> makeFailedFuture(Throwable value) {
    Promise<T> promise = new Promise<T>();
    promise.setError(value);
    return promise.getFuture();
  }

  public static abstract class Continuation<OUT,IN> {
    private Promise<OUT> promise = new Promise<OUT>();

    /**
     * Catches every Throwable from call so that a failing continuation fails its own promise
     * instead of escaping into signal or then.
     */
    private void execute(Future<IN> future) {
      try {
        OUT output = call(future);
        promise.setValue(output);
      } catch(Throwable t) {
        promise.setError(t);
      }
    }

    public abstract OUT call(Future<IN> future);
  }
}
