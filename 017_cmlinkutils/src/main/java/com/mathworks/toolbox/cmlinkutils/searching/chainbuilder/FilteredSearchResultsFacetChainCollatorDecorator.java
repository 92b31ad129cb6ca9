/*
 * Decorator that filters results on read. getResults passes each result of the wrapped collator
 * through the filter currently held by a FilterContainer, evaluated against a fixed context.
 * Additions and unfiltered reads go straight to the delegate.
 */
package com.mathworks.toolbox.cmlinkutils.searching.chainbuilder;

import com.mathworks.toolbox.cmlinkutils.filtering.Filter;
import com.mathworks.toolbox.cmlinkutils.searching.searchers.searchdata.SearchData;
import com.mathworks.toolbox.cmlinkutils.widgets.filtering.FilterContainer;
import com.mathworks.toolbox.shared.computils.collections.Transformer;
import com.mathworks.toolbox.shared.computils.collections.memory.ListTransformer;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;

import java.util.Collection;

public class FilteredSearchResultsFacetChainCollatorDecorator<T extends SearchData<?>, S, E extends Exception> extends FacetChainCollatorDecorator<T>
{
    private final S fContext;
    private final FilterContainer<T, S, E> fFilter;
    private final ExceptionHandler fExceptionHandler;

    public FilteredSearchResultsFacetChainCollatorDecorator( FacetChainCollator<T> chainCollator, S context, FilterContainer<T, S, E> filter, ExceptionHandler exceptionHandler )
    {
        super(chainCollator);
        fContext = context;
        fFilter = filter;
        fExceptionHandler = exceptionHandler;
    }

    @SuppressWarnings ("unchecked")
    @Override
    public Collection<T> getResults()
    {
        Collection<T> results = super.getResults();
        // The filter is fetched on each call, so a filter changed in the container applies from
        // the next read.
        final Filter<T, S, E> filter = fFilter.getFilter();

        try
        {
            return ListTransformer.transform(results, new Transformer<T, T, E>(){
    
                public T transform( T data ) throws E
                {
                    // Keeps a result when the filter applies to it in fContext and maps it to null
                    // otherwise.
                    if ( filter.isApplicable(data, fContext) )
                    return data;
                    
                    return null;
                }});
        }
        catch ( Exception e )
        {
            // On any exception, including one thrown by the filter, the handler is called and the
            // unfiltered results are returned.
            fExceptionHandler.handle(e);
        }
        
        return results;
    }
}
