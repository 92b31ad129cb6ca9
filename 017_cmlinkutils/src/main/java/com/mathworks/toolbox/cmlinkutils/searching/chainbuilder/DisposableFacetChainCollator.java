/*
 * Decorator that forwards to the wrapped collator but ignores addAll and addListener once its
 * disposed flag is true; reads and refresh are always forwarded.
 */
package com.mathworks.toolbox.cmlinkutils.searching.chainbuilder;

import com.mathworks.toolbox.cmlinkutils.searching.searchers.searchdata.SearchData;

import java.util.Collection;
import java.util.concurrent.atomic.AtomicBoolean;

public class DisposableFacetChainCollator<T extends SearchData<?>> extends FacetChainCollatorDecorator<T>
{
    /**
     * Starts false; atomic, so a check from any thread reads the latest value.
     */
    private final AtomicBoolean fDisposed;

    public DisposableFacetChainCollator( FacetChainCollator<T> collator )
    {
        super(collator);
        fDisposed = new AtomicBoolean(false);
    }

    @Override
    public void addAll( Collection<T> x )
    {
        if (!fDisposed.get())
        {
            super.addAll(x);
        }
    }

    @Override
    public void addListener( Listener<T> x )
    {
        if (!fDisposed.get())
        {
            super.addListener(x);
        }
    }
}
