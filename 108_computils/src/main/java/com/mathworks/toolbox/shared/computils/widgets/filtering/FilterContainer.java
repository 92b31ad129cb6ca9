/*
 * Contract for a disposable holder of one current filter. Listeners get a bare change signal and
 * read the filter back through getFilter.
 */
package com.mathworks.toolbox.shared.computils.widgets.filtering;

import com.mathworks.toolbox.shared.computils.filtering.Filter;
import com.mathworks.util.Disposable;

public interface FilterContainer<T, S, E extends Exception> extends Disposable {
    
    Filter<T, S, E> getFilter();

    void setFilter(Filter<T, S, E> filter);

    void add(Listener l);

    void remove(Listener l);

    public interface Listener {
        void filterChanged();
    }

}
