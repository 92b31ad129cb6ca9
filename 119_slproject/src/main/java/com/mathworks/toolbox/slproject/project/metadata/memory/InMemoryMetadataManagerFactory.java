/*
 * Creates InMemoryMetadataManager instances, each new and empty, ignoring the root folder and the
 * status cache. canBuild reports false for any folder, so this factory never claims a project
 * folder from its contents.
 */
package com.mathworks.toolbox.slproject.project.metadata.memory;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.FileStatusCache;
import com.mathworks.toolbox.slproject.project.metadata.MetadataManager;
import com.mathworks.toolbox.slproject.project.metadata.MetadataManagerFactory;

import java.io.File;

public class InMemoryMetadataManagerFactory implements MetadataManagerFactory {
    @Override
    public MetadataManager build(File rootFolder, FileStatusCache statusFactory) throws ProjectException {
        return new InMemoryMetadataManager();
    }

    @Override
    public boolean canBuild(File rootFolder) {
        return false;
    }

    @Override
    public String getName() {
        return this.getClass().getName();
    }

    @Override
    public boolean isLegacy() {
        return false;
    }

    @Override
    public String getId() {
        // Fixed identifier, unlike getName, which returns the class name.
        return "memory";
    }
}
