/*
 * Wraps a File predicate and answers each evaluate call by forwarding it to the wrapped predicate,
 * returning that result unchanged.
 */
package com.mathworks.toolbox.cmlinkutils.filtering;

import java.io.File;

import org.apache.commons.collections15.Predicate;

public class PredicateDecorator implements Predicate<File> {

    private final Predicate<File> fDelegate;

    public PredicateDecorator( final Predicate<File> delegate ) {
        fDelegate = delegate;
    }

    @Override
    public boolean evaluate(final File file) {
        return fDelegate.evaluate(file);
    }

}
