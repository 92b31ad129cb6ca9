/*
 * Holds a result that can be set only once, moving from UNRESOLVED to RESOLVED or FAILED; any
 * later set call throws. A value and an error share one field, and the state tells them apart. The
 * lazily created Future is signalled when the promise settles.
 */
package com.mathworks.connector;

public class Promise<T> {
  public enum State {
    UNRESOLVED, RESOLVED, FAILED
  }

  private Future<T> future;
  // Read without this lock, as a future reads it under its own lock while setValue signals it.
  private volatile State state = State.UNRESOLVED;
  private Object value;

  /**
   * Creates the future at most once, so every caller shares the same future and its single
   * continuation slot.
   */
  public synchronized Future<T> getFuture() {
    if (future == null) {
      future = new Future<T>(this);
    }

    return future;
  }

  public synchronized void setValue(T value) {
    if (state == State.UNRESOLVED) {
      this.value = value;
      state = State.RESOLVED;

      if (future != null) {
        future.signal();
      }

    } else {
      throw new IllegalStateException("Promise is already resolved.");
    }
  }

  public synchronized void setError(Throwable value) {
    if (state == State.UNRESOLVED) {
      this.value = value;
      state = State.FAILED;

      if (future != null) {
        future.signal();
      }

    } else {
      throw new IllegalStateException("Promise is already resolved.");
    }
  }

  public State getState() {
    return state;
  }

  /**
   * Returns null unless RESOLVED, so a stored Throwable is never returned here.
   */
  public T getValue() {
    if (state == State.RESOLVED) {
      return (T)value;
    }

    return null;
  }

  public Throwable getError() {
    if (state == State.FAILED) {
      return (Throwable)value;
    }

    return null;
  }
}
