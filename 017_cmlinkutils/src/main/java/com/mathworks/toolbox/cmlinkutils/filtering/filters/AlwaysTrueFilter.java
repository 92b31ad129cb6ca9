/*
 * A filter that accepts every object in every context. It is described by the literal "true"
 * whatever its parent, so it prints without brackets inside operator descriptions.
 */
package com.mathworks.toolbox.cmlinkutils.filtering.filters;

import com.mathworks.toolbox.cmlinkutils.filtering.Filter;

public class AlwaysTrueFilter<T, S, E extends Exception> implements Filter<T, S, E> {
    private static final String TRUE = "true";

    @Override
    public boolean isApplicable(T t, S s) throws E {
        return true;
    }

    @Override
    public String getDescription() {
        return TRUE;
    }

    @Override
    public String getDescription(Filter<T, S, E> parent) {
        return getDescription();
    }
}
