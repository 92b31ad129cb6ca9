/*
 * Keeps FilterContainer listeners in a copy-on-write list and lets subclasses notify them all.
 * Each broadcast walks a snapshot, so listeners added or removed during a broadcast only affect
 * later rounds.
 */
package com.mathworks.toolbox.cmlinkutils.widgets.filtering;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BroadcastingFilterContainer<T, S, E extends Exception> implements FilterContainer<T, S, E>
{
  private final Collection<Listener> fListeners;

  public BroadcastingFilterContainer()
  {
    fListeners = new CopyOnWriteArrayList<Listener>();
  }

  @Override
  public void add(final Listener listener)
  {
    fListeners.add(listener);
  }

  @Override
  public void remove(final Listener listener)
  {
    fListeners.remove(listener);
  }

  protected void broadcastFilterChange()
  {
    for (final Listener listener : fListeners)
    {
      listener.filterChanged();
    }
  }

  @Override
  public void dispose()
  {
    // After dispose, no earlier listener hears later changes, though new listeners can still be
    // added.
    fListeners.clear();
  }
}
