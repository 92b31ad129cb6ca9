/*
 * Base for Applyable types that keep listeners. Subclasses call broadcastChange, which calls
 * changed on each listener in turn on the caller's thread; listeners cannot be removed.
 */
package com.mathworks.toolbox.cmlinkutils.widgets.apply;

import com.mathworks.util.collections.CopyOnWriteList;

public abstract class BroadcastingApplyable<E extends Exception> implements Applyable<E>
{
  private final CopyOnWriteList<Listener> fListeners = new CopyOnWriteList<Listener>();

  protected BroadcastingApplyable()
  {
    // Default Constructor is Protected
  }

  protected void broadcastChange()
  {
    for (final Listener listener : fListeners)
    {
      listener.changed();
    }
  }

  @Override
  public void add(final Listener listener)
  {
    fListeners.add(listener);
  }
}
