/*
 * Ignores everything: getFilter always returns null, even after setFilter, and listeners are never
 * stored, so none is ever notified.
 */
package com.mathworks.toolbox.cmlinkutils.widgets.filtering;

import com.mathworks.toolbox.cmlinkutils.filtering.Filter;

public class NullFilterContainer<T, S, E extends Exception> implements FilterContainer<T, S, E>
{
  @Override
  public Filter<T, S, E> getFilter()
  {
    return null;
  }

  @Override
  public void setFilter(final Filter<T, S, E> filter)
  {
    // Do Nothing
  }

  @Override
  public void add(final Listener listener)
  {
    // Do Nothing
  }

  @Override
  public void remove(final Listener listener)
  {
    // Do Nothing
  }

  @Override
  public void dispose()
  {
    // Do Nothing
  }
}
