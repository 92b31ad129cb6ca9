package com.mathworks.toolbox.slproject.project.creation.precreationactions.filters;

import com.mathworks.toolbox.slproject.project.creation.precreationactions.FilteredFileCollection;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.util.ArrayList;
import java.util.Collection;

/**
 * A file collection that walks on through every entry; subclasses add the entries they keep to
 * {@link #fFiles} and hand them to the populate action.
 */
public abstract class AbstractFilteredFileCollection extends SimpleFileVisitor<Path> implements FilteredFileCollection {
    protected final Collection<File> fFiles = new ArrayList<>();
}
