package com.mathworks.toolbox.slproject.project.searching;

import com.mathworks.toolbox.slproject.project.FileStatusCache;
import com.mathworks.toolbox.slproject.project.searching.filereaders.FileReaderFactory;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.collections15.Predicate;
import org.apache.commons.io.FilenameUtils;

/**
 * Predicate for determining whether a project file can be searched or not
 */
public class SearchableTextFilePredicate implements Predicate<File> {

    private final Collection<String> fExtensions;
    private final FileStatusCache fStatusCache;

    /**
     * The status cache may be null. In that case directories are not excluded, and only the
     * extension test applies.
     */
    public SearchableTextFilePredicate(final FileStatusCache fileStatusCache, final Collection<FileReaderFactory> fileReaderFactories) {
        fStatusCache = fileStatusCache;

        // Extensions from all factories are merged, and duplicates collapse into one entry.
        // FilenameUtils.isExtension compares them case-sensitively and without the leading dot.
        final Set<String> uniqueExtensions = new HashSet<String>();
        for (FileReaderFactory factory : fileReaderFactories) {
            uniqueExtensions.addAll(factory.getExtensions());
        }

        // With no factories the set is empty, and FilenameUtils.isExtension then accepts only
        // names that have no extension.
        fExtensions = Collections.unmodifiableSet(uniqueExtensions);
    }

    /**
     * @param searchTextFile to check
     * @return true if the specified file is not a directory and has one of the
     *         {@link FileReaderFactory} registered extensions
     */
    @Override
    public boolean evaluate(final File searchTextFile) {
        // Directories are excluded using the status cache, when one is available
        return (fStatusCache == null || !fStatusCache.isDirectory(searchTextFile)) && FilenameUtils.isExtension(searchTextFile.getName(), fExtensions);    }
}
