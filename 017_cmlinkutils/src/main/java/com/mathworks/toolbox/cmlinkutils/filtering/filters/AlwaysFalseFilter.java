/*
 * A filter that rejects every object in every context. Its description is the literal "false"
 * whatever its parent, so it never gains brackets inside operator descriptions.
 */
package com.mathworks.toolbox.cmlinkutils.filtering.filters;

import com.mathworks.toolbox.cmlinkutils.filtering.Filter;

public class AlwaysFalseFilter<T, S, E extends Exception> implements Filter<T, S, E> {
    @Override
    public boolean isApplicable(T t, S s) throws E {
        return false;
    }

    @Override
    public String getDescription() {
        return "false";
    }

    @Override
    public String getDescription(Filter<T, S, E> parent) {
        return getDescription();
    }
}
