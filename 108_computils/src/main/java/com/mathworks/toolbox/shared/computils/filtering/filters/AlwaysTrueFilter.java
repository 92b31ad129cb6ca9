/*
 * Supplies a filter that accepts every target whatever the context. It never throws, and it
 * describes itself with the fixed text "true".
 */
package com.mathworks.toolbox.shared.computils.filtering.filters;

import com.mathworks.toolbox.shared.computils.filtering.Filter;

/**
 * A Filter which always returns true.
 */
public class AlwaysTrueFilter<T, S, E extends Exception> implements Filter<T, S, E>
{
    private static final String TRUE = "true";
    
    @Override
    public boolean isApplicable(final T target, final S context) throws E
    {
        return true;
    }

    @Override
    public String getDescription()
    {
        return TRUE;
    }

    /**
     * The other filter is ignored, so no combining prefix is ever added and this gives the same
     * text as the plain description.
     */
    @Override
    public String getDescription(final Filter<T, S, E> protect)
    {
        return this.getDescription();
    }

}
