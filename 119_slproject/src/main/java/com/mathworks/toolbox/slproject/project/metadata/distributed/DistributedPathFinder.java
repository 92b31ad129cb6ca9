package com.mathworks.toolbox.slproject.project.metadata.distributed;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.metadata.MetadataPath;
import com.mathworks.toolbox.slproject.project.metadata.info.PathFinder;

import java.io.File;

/**
 * Finds the Path associated with a file
 */
public class DistributedPathFinder implements PathFinder {
    private final DistributedMetadataPathHandler fPathHandler;
    private final File fRootDir;


    public DistributedPathFinder(DistributedMetadataManager distributedMetadataManager) {
        fRootDir = distributedMetadataManager.getRootDirectory();
        // The handler uses the manager's root, so getPathForDefinitionFile resolves against the
        // same folder that hasPath tests.
        fPathHandler = new DistributedMetadataPathHandler(fRootDir);
    }

    public MetadataPath getPathForDefinitionFile(File file) throws ProjectException {
        return fPathHandler.getPath(file);
    }

    public boolean hasPath(File file) {
        final String absolutePath = file.getAbsolutePath();
        final String rootDirPath = fRootDir.getAbsolutePath();
        // This is a text prefix test on absolute paths, with no normalisation; the prefix ends at
        // a separator. The root itself also counts.
        final String rootPrefix = rootDirPath.endsWith(File.separator)
                ? rootDirPath : rootDirPath + File.separator;
        return absolutePath.equals(rootDirPath) || absolutePath.startsWith(rootPrefix);
    }
}
