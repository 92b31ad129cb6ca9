/*
 * Builds the filtered file collection that chooses project files, picking a variant by whether a
 * CM adapter is present. Without one, files with derived extensions are dropped and slprj or sfprj
 * folders are skipped. With one, only files the adapter tracks under the root are kept, and
 * folders named after its forbidden names are skipped.
 */
package com.mathworks.toolbox.slproject.project.creation.precreationactions;

import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;
import com.mathworks.toolbox.slproject.project.creation.precreationactions.filters.CMFolderAwareFilteredFileCollectionDecorator;
import com.mathworks.toolbox.slproject.project.creation.precreationactions.filters.NonDerivedFilesCollection;
import com.mathworks.toolbox.slproject.project.creation.precreationactions.filters.SlprjAwareFilteredFileCollectionDecorator;
import com.mathworks.toolbox.slproject.project.creation.precreationactions.filters.UnderCMFilesCollection;

import java.io.File;

import org.apache.commons.collections15.Factory;

public class FileListingStrategy implements Factory<FilteredFileCollection> {
    private final InternalCMAdapter fInternalCMAdapter;
    private final File fRoot;

    public FileListingStrategy(final InternalCMAdapter internalCMAdapter, final File root) {
        fInternalCMAdapter = internalCMAdapter;
        fRoot = root;
    }

    @Override
    public FilteredFileCollection create() {
        // A null adapter selects the non-CM variant, and the root is then unused.
        if (fInternalCMAdapter == null) {
            return new SlprjAwareFilteredFileCollectionDecorator(new NonDerivedFilesCollection());
        } else {
            return new CMFolderAwareFilteredFileCollectionDecorator(new UnderCMFilesCollection(fInternalCMAdapter, fRoot), fInternalCMAdapter);
        }
    }
}
