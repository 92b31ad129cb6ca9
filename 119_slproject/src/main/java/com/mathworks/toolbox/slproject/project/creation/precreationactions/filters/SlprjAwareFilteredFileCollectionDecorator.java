/*
 * Wraps a collection so that a walk skips any folder named exactly "slprj" or "sfprj", passing
 * everything else to the wrapped collection.
 */
package com.mathworks.toolbox.slproject.project.creation.precreationactions.filters;

import com.mathworks.toolbox.slproject.project.creation.precreationactions.FilteredFileCollection;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Arrays;
import java.util.Collection;

public class SlprjAwareFilteredFileCollectionDecorator extends FilteredFileCollectionDecorator {
    private final Collection<String> SLPRJ_FOLDERS = Arrays.asList("slprj", "sfprj");

    public SlprjAwareFilteredFileCollectionDecorator(final FilteredFileCollection delegate) {
        super(delegate);
    }

    @Override
    public FileVisitResult preVisitDirectory(final Path dir, final BasicFileAttributes attrs) throws IOException {
        // getFileName is null for a path with no name elements, such as a file system root, so
        // such a folder is passed on instead of compared. The match is case-sensitive, so "SLPRJ"
        // is not skipped.
        final Path dirName = dir.getFileName();
        if (dirName != null && SLPRJ_FOLDERS.contains(dirName.toString())) {
            return FileVisitResult.SKIP_SUBTREE;
        }
        return super.preVisitDirectory(dir, attrs);
    }

}
