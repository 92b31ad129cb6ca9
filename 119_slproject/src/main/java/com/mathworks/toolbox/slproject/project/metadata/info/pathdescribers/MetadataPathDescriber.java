/*
 * Base for the path describers: it holds the MetadataPathManager that subclasses use to classify
 * paths and look up files, leaving canDescribe and getDescriptionFor to them.
 */
package com.mathworks.toolbox.slproject.project.metadata.info.pathdescribers;

import com.mathworks.toolbox.slproject.project.metadata.MetadataPath;
import com.mathworks.toolbox.slproject.project.metadata.MetadataPathManager;
import com.mathworks.toolbox.slproject.project.metadata.info.EntityDescriber;

/**
 * An abstract EntityDescriber class, served for describing metadata paths
 */
public abstract class MetadataPathDescriber implements EntityDescriber<MetadataPath> {
    private final MetadataPathManager fPathManager;

    protected MetadataPathDescriber(MetadataPathManager pathManager) {
        fPathManager = pathManager;
    }

    protected MetadataPathManager getPathManager() {
        return fPathManager;
    }

}
