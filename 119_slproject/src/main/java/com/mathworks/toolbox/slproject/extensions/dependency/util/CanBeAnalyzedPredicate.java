/*
 * Accepts a file for analysis when the dependency registry lists its extension as analyzable and,
 * if a status cache was supplied, the cache does not mark the file as a directory.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.util;

import com.mathworks.toolbox.shared.computils.file.FileUtil;
import com.mathworks.toolbox.slproject.extensions.dependency.registry.DependencyRegistry;
import com.mathworks.toolbox.slproject.project.FileStatusCache;

import java.io.File;

import org.apache.commons.collections15.Predicate;

public class CanBeAnalyzedPredicate implements Predicate<File> {

    private final DependencyRegistry fRegistry;
    private final FileStatusCache fStatusCache;

    public CanBeAnalyzedPredicate(FileStatusCache statusCache,
                                  DependencyRegistry registry) {
        fStatusCache = statusCache;
        fRegistry = registry;
    }

    public boolean evaluate(final File file) {
        // A null cache skips the directory check entirely, so only the extension decides.
        return (fStatusCache == null || !fStatusCache.isDirectory(file)) &&
                fRegistry.getAnalyzableExtensions().contains(FileUtil.getFileExtension(file));
    }

}
