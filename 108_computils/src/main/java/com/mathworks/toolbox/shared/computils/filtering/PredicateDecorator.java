package com.mathworks.toolbox.shared.computils.filtering;

import java.io.File;

import org.apache.commons.collections15.Predicate;

/**
 * Forwards every evaluation unchanged to the wrapped predicate, which must be non-null by the
 * first call.
 */
public class PredicateDecorator implements Predicate<File>
{
    private final Predicate<File> fDelegate;
    
    /**
     * Construct a PredicateDecorator which forwards all calls to the given predicate.
     * @param delegate The predicate this decorator wraps.
     */
    public PredicateDecorator(final Predicate<File> delegate)
    {
        fDelegate = delegate;
    }

    @Override
    public boolean evaluate(final File file)
    {
        return fDelegate.evaluate(file);
    }
}
