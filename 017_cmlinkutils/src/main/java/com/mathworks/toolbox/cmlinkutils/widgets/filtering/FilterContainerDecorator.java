/*
 * Forwards every FilterContainer call unchanged to the wrapped container and holds no state of its
 * own. Listeners added through it are registered on the delegate and hear its broadcasts, and
 * dispose disposes the delegate.
 */
package com.mathworks.toolbox.cmlinkutils.widgets.filtering;

import com.mathworks.toolbox.cmlinkutils.filtering.Filter;

public class FilterContainerDecorator<T, S, E extends Exception> implements FilterContainer<T, S, E>
{
  private final FilterContainer<T, S, E> fDelegate;

  public FilterContainerDecorator(FilterContainer<T, S, E> delegate)
  {
    fDelegate = delegate;
  }

  @Override
  public Filter<T, S, E> getFilter()
  {
    return fDelegate.getFilter();
  }

  @Override
  public void setFilter(Filter<T, S, E> filter)
  {
    fDelegate.setFilter(filter);
  }

  @Override
  public void add(Listener listener)
  {
    fDelegate.add(listener);
  }

  @Override
  public void remove(Listener listener)
  {
    fDelegate.remove(listener);
  }

  @Override
  public void dispose()
  {
    fDelegate.dispose();
  }
}
