package com.mathworks.toolbox.slproject.project.archiving;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.FileStatusCache;
import com.mathworks.toolbox.slproject.project.metadata.MetadataManager;
import com.mathworks.toolbox.slproject.project.metadata.MetadataManagerFactory;
import com.mathworks.toolbox.slproject.project.metadata.MetadataNode;
import com.mathworks.toolbox.slproject.project.metadata.MetadataPath;
import com.mathworks.toolbox.slproject.project.metadata.MetadataPathBuilder;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Copies every path and node of a project's metadata into another metadata manager, either one
 * given or one that the factory builds in a folder.
 */
public class MetadataArchiver {
    private final MetadataManager fSource;
    private final FileStatusCache fFileStatusCache;
    private MetadataManagerFactory fFactory;

    public MetadataArchiver(MetadataManager source, MetadataManagerFactory factory, FileStatusCache fileStatusCache) {
        fSource = source;
        fFactory = factory;
        fFileStatusCache = fileStatusCache == null ? new FileStatusCache() : fileStatusCache;
    }

    public void setMetadataManagerFactory(MetadataManagerFactory factory) {
        fFactory = factory;
    }

    /**
     * Writes the metadata in the factory's format into the given project folder.
     */
    public void archive(File projectFolder) throws ProjectException {
        copy(fFactory.build(projectFolder, fFileStatusCache));
    }

    public void copy(MetadataManager destination) throws ProjectException {
        Collection<MetadataPath> paths = new ArrayList<>();
        Map<MetadataPath, MetadataNode> data = new LinkedHashMap<>();
        Deque<MetadataPath> toVisit = new ArrayDeque<>();
        toVisit.add(new MetadataPathBuilder().build());
        while (!toVisit.isEmpty()) {
            MetadataPath path = toVisit.removeFirst();
            toVisit.addAll(fSource.getChildLocations(path));
            if (path.getPath().isEmpty()) {
                continue;
            }
            paths.add(path);
            if (fSource.isDataDefinedAtPath(path)) {
                data.put(path, fSource.get(path));
            }
        }
        destination.ensurePathsAreDefined(paths);
        destination.set(data);
    }
}
