/*
 * Holds one current filter that can be read or replaced. Registered listeners are told of changes,
 * and Disposable adds a dispose step.
 */
package com.mathworks.toolbox.cmlinkutils.widgets.filtering;

import com.mathworks.toolbox.cmlinkutils.filtering.Filter;
import com.mathworks.util.Disposable;

public interface FilterContainer<T, S, E extends Exception> extends Disposable
{
  public Filter<T, S, E> getFilter();

  public void setFilter(Filter<T, S, E> filter);

  public void add(Listener listener);

  public void remove(Listener listener);

  public interface Listener
  {
    public void filterChanged();
  }
}
