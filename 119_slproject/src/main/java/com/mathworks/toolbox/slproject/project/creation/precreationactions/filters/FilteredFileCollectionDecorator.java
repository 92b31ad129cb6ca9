/*
 * Base for decorators. The delegate is also given to FileVisitorDecorator, and
 * populateActionVisitor forwards straight to it. Subclasses therefore override only the visit
 * steps they filter.
 */
package com.mathworks.toolbox.slproject.project.creation.precreationactions.filters;

import com.mathworks.toolbox.cmlinkutils.file.visitor.FileVisitorDecorator;
import com.mathworks.toolbox.slproject.project.creation.fromfiles.ProjectPopulateAction;
import com.mathworks.toolbox.slproject.project.creation.precreationactions.FilteredFileCollection;

import java.nio.file.Path;

public class FilteredFileCollectionDecorator extends FileVisitorDecorator<Path> implements FilteredFileCollection {

    private final FilteredFileCollection fDelegate;

    public FilteredFileCollectionDecorator(final FilteredFileCollection delegate) {
        super(delegate);
        fDelegate = delegate;
    }

    @Override
    public void populateActionVisitor(final ProjectPopulateAction action) {
        // The delegate holds the gathered files, so population stays its job; a decorator only
        // limits which paths it sees.
        fDelegate.populateActionVisitor(action);
    }
}
