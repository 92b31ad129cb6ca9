/*
 * Describes metadata paths that the path manager maps to a project file, putting that file into a
 * localized message.
 */
package com.mathworks.toolbox.slproject.project.metadata.info.pathdescribers;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.metadata.MetadataPath;
import com.mathworks.toolbox.slproject.project.metadata.MetadataPathManager;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

public class FileMetadataPathDescriber extends MetadataPathDescriber {
    public FileMetadataPathDescriber(MetadataPathManager pathManager) {
        super(pathManager);
    }

    @Override
    public boolean canDescribe(MetadataPath entity) {
        // A non-null file is the test; getDescriptionFor asks the manager again rather than
        // caching, so both calls see its current mapping.
        return getPathManager().getFile(entity) != null;
    }

    @Override
    public String getDescriptionFor(MetadataPath entity) throws ProjectException {
        // The File is the message argument for the resource key.
        return SlProjectResources.getString("file.describer.fileNode", getPathManager().getFile(entity));
    }
}
