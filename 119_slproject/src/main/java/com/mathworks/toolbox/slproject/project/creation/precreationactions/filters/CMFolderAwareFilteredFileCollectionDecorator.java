/*
 * Wraps another collection so that a walk skips folders named after the CM adapter's forbidden
 * names, passing every other folder on to the wrapped collection.
 */
package com.mathworks.toolbox.slproject.project.creation.precreationactions.filters;

import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;
import com.mathworks.toolbox.slproject.project.creation.precreationactions.FilteredFileCollection;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;

public class CMFolderAwareFilteredFileCollectionDecorator extends FilteredFileCollectionDecorator {
    private final InternalCMAdapter fCMAdapter;

    public CMFolderAwareFilteredFileCollectionDecorator(final FilteredFileCollection delegate, final InternalCMAdapter cmAdapter) {
        super(delegate);
        fCMAdapter = cmAdapter;
    }

    /**
     * Skips any folder whose name is one of the adapter's forbidden file names.
     */
    @Override
    public FileVisitResult preVisitDirectory(final Path dir, final BasicFileAttributes attrs) throws IOException {
        // Path.endsWith(String) compares whole trailing name elements, so a name "x" matches the
        // folder "/a/x" but not "/a/bx".
        for(final String name : fCMAdapter.getForbiddenFileNames()) {
            // endsWith converts the name to a path, which throws InvalidPathException for a name
            // the file system cannot parse; such a name is treated as no match.
            try {
                if(dir.endsWith(name)) {
                    return FileVisitResult.SKIP_SUBTREE;
                }
            } catch (final InvalidPathException ignored) {
                //not a match, try the next name
            }
        }
        // Only unmatched folders reach the delegate, so a skipped folder and its contents are
        // never seen by it.
        return super.preVisitDirectory(dir, attrs);
    }

}
