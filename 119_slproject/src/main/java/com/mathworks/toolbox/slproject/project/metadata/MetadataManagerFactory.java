/*
 * Builds a MetadataManager for a project directory; MetadataFactoryFinder calls canBuild to choose
 * a factory.
 */
package com.mathworks.toolbox.slproject.project.metadata;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.FileStatusCache;

import java.io.File;

public interface MetadataManagerFactory {
    MetadataManager build(File directory, FileStatusCache fileStatusCache) throws ProjectException;

    boolean canBuild(File directory);

    /**
     * With the null default, getNamedFactory never selects this factory.
     */
    default String getId() {
        return null;
    }

    String getName();

    boolean isLegacy();
}
