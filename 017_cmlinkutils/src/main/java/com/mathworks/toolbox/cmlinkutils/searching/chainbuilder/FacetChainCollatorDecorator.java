/*
 * Pass-through decorator: every FacetChainCollator call goes straight to the wrapped delegate, so
 * subclasses override only the calls they change, as the disposable and filtering decorators do.
 */
package com.mathworks.toolbox.cmlinkutils.searching.chainbuilder;

import com.mathworks.toolbox.cmlinkutils.searching.searchers.searchdata.SearchData;

import java.util.Collection;

public class FacetChainCollatorDecorator<T extends SearchData<?>> implements FacetChainCollator<T>
{
    private final FacetChainCollator<T> fDelegate;

    public FacetChainCollatorDecorator( FacetChainCollator<T> delegate )
    {
        fDelegate = delegate;
    }

    /**
     * Returns the delegate's UUID, so a decorated collator and the collator it wraps share one
     * identity.
     */
    @Override
    public String getUUID()
    {
        return fDelegate.getUUID();
    }

    @Override
    public void addAll( Collection<T> x )
    {
        fDelegate.addAll(x);
    }

    @Override
    public Collection<T> getResults()
    {
        return fDelegate.getResults();
    }

    @Override
    public Collection<T> getUnfilteredResults()
    {
        return fDelegate.getUnfilteredResults();
    }

    @Override
    public void refresh()
    {
        fDelegate.refresh();
    }

    @Override
    public void addListener( Listener<T> listener )
    {
        fDelegate.addListener(listener);
    }
}
