/*
 * Wraps a file predicate so that a file not present on disk evaluates to false, and the wrapped
 * predicate is not consulted for it.
 */
package com.mathworks.toolbox.shared.computils.file;

import com.mathworks.toolbox.shared.computils.filtering.PredicateDecorator;

import java.io.File;

import org.apache.commons.collections15.Predicate;

public class FileExistsPredicateDecorator extends PredicateDecorator
{
    public FileExistsPredicateDecorator(final Predicate<File> predicate)
    {
        super(predicate);
    }

    @Override
    public boolean evaluate(final File file)
    {
        return file.exists() && super.evaluate(file);
    }
}
