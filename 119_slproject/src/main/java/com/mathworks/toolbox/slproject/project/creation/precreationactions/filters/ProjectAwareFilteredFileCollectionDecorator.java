/*
 * Wraps a collection so that a walk skips any folder that is itself, or directly contains, one of
 * the metadata root folders listed by MetadataRoots. Other folders are passed on to the wrapped
 * collection.
 */
package com.mathworks.toolbox.slproject.project.creation.precreationactions.filters;

import com.mathworks.toolbox.slproject.project.creation.precreationactions.FilteredFileCollection;
import com.mathworks.toolbox.slproject.project.metadata.MetadataRoots;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;

public class ProjectAwareFilteredFileCollectionDecorator extends FilteredFileCollectionDecorator {
    public ProjectAwareFilteredFileCollectionDecorator(final FilteredFileCollection delegate) {
        super(delegate);
    }

    @Override
    public FileVisitResult preVisitDirectory(final Path dir, final BasicFileAttributes attrs) throws IOException {
        for (final String name : MetadataRoots.getSupportedRootFolders()) {
            // With a root name "r", both "/a/r" and "/a" (when "/a/r" exists) are skipped. If the
            // walk's start folder holds one, the delegate sees nothing.
            if (Files.exists(dir.resolve(name)) || dir.endsWith(name)) {
                return FileVisitResult.SKIP_SUBTREE;
            }
        }
        return super.preVisitDirectory(dir, attrs);
    }

}
