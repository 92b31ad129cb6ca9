package com.mathworks.toolbox.slproject.project.metadata.info;

import com.mathworks.toolbox.slproject.project.metadata.MetadataManager;

/**
 * This factory will create a path finder based on the form of the project
 * metadata being used.
 */
interface PathFinderFactory {
    
    /**
     * Implementations may return null when no path finder fits the manager's type.
     */
    PathFinder create(MetadataManager manager);

}
