/*
 * Keeps the current filter in an AtomicReference and broadcasts whenever setFilter swaps in a
 * different instance.
 */
package com.mathworks.toolbox.cmlinkutils.widgets.filtering;

import com.mathworks.toolbox.cmlinkutils.filtering.Filter;

import java.util.concurrent.atomic.AtomicReference;

public class BasicFilterContainer<T, S, E extends Exception> extends BroadcastingFilterContainer<T, S, E>
{
  private final AtomicReference<Filter<T, S, E>> fFilter;

  public BasicFilterContainer()
  {
    fFilter = new AtomicReference<Filter<T, S, E>>();
  }

  @Override
  public Filter<T, S, E> getFilter()
  {
    return fFilter.get();
  }

  @Override
  public void setFilter(final Filter<T, S, E> filter)
  {
    // The comparison is by reference. Setting the same instance again is silent, but an equal yet
    // distinct filter, or null after a filter, still broadcasts.
    if(fFilter.getAndSet(filter) != filter)
    {
      broadcastFilterChange();
    }
  }
}
