package com.mathworks.toolbox.slproject.project.creation.fromfiles;

import com.mathworks.toolbox.cmlinkutils.file.visitor.CancellableFileVisitor;
import com.mathworks.toolbox.cmlinkutils.file.visitor.DelegatingFileVisitor;
import com.mathworks.toolbox.shared.computils.progress.Cancellable;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.creation.precreationactions.FilteredFileCollection;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * Walks a folder tree once and passes every visit to all of its collections through one
 * cancellable visitor. Afterwards the collections hold what they gathered.
 */
public class FileSystemAnalyzer implements Cancellable {
    private final Collection<FilteredFileCollection> fCollections;
    private final CancellableFileVisitor<Path> fFileVisitor;

    FileSystemAnalyzer(final Collection<FilteredFileCollection> fileCollections) {
        // A copy, so later additions to the builder's list do not change this analyzer.
        fCollections = new ArrayList<>(fileCollections);
        fFileVisitor = new CancellableFileVisitor<>(new DelegatingFileVisitor(fCollections));
    }

    /**
     * This blocking call returns once the file tree has been walked. An IO exception thrown during the walk is
     * re-thrown as a ProjectException.
     * @param rootFolder directory to start the file walk in.
     * @throws ProjectException if the walk fails.
     */
    public void start(final File rootFolder) throws ProjectException {
        try {
            // This overload of walkFileTree does not follow symbolic links.
            Files.walkFileTree(rootFolder.toPath(), fFileVisitor);
        } catch (final IOException e) {
            throw new CoreProjectException(e);
        }
    }


    public boolean isCancelled() {
        return fFileVisitor.isCancelled();
    }

    @Override
    public void cancel() {
        fFileVisitor.cancel();
    }

    public Collection<FilteredFileCollection> getFilteredFileCollections() {
        // Read-only view of the list only. The collections inside still change during and after a
        // walk.
        return Collections.unmodifiableCollection(fCollections);
    }
}
