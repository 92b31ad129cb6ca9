/*
 * Builds collections that gather the walked folders that an MLPathAnalyzer, created when the
 * strategy is constructed, reports as on the path. With a CM adapter, the collection is wrapped so
 * that folders named after the adapter's forbidden names are skipped.
 */
package com.mathworks.toolbox.slproject.project.creation.precreationactions;

import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.creation.precreationactions.filters.CMFolderAwareFilteredFileCollectionDecorator;
import com.mathworks.toolbox.slproject.project.creation.precreationactions.filters.FoldersOnPathCollection;
import com.mathworks.toolbox.slproject.project.path.MLPathAnalyzer;

import org.apache.commons.collections15.Factory;

public class PathFolderListingStrategy implements Factory<FilteredFileCollection> {
    private final InternalCMAdapter fInternalCMAdapter;
    private final MLPathAnalyzer fMLPathAnalyzer;

    public PathFolderListingStrategy(final InternalCMAdapter internalCMAdapter) throws ProjectException {
        fInternalCMAdapter = internalCMAdapter;
        // One analyzer is made here and shared by every collection that create returns; building
        // it may throw ProjectException, which fails the constructor.
        fMLPathAnalyzer = MLPathAnalyzer.analyzerForCurrentPathState();
    }

    @Override
    public FilteredFileCollection create() {
        final FoldersOnPathCollection foldersOnPathCollection = new FoldersOnPathCollection(fMLPathAnalyzer);
        if (fInternalCMAdapter == null) {
            return foldersOnPathCollection;
        } else {
            return new CMFolderAwareFilteredFileCollectionDecorator(foldersOnPathCollection, fInternalCMAdapter);
        }
    }
}
