/*
 * Describes metadata paths that the path manager classes as label nodes, giving every such path
 * one fixed localized string in the same way as the category describer.
 */
package com.mathworks.toolbox.slproject.project.metadata.info.pathdescribers;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.metadata.MetadataPath;
import com.mathworks.toolbox.slproject.project.metadata.MetadataPathManager;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

public class LabelPathDescriber extends MetadataPathDescriber {
    public LabelPathDescriber(MetadataPathManager pathManager) {
        super(pathManager);
    }

    @Override
    public boolean canDescribe(MetadataPath entity) {
        // Only the manager's label-node check decides.
        return getPathManager().isLabelNode(entity);
    }

    @Override
    public String getDescriptionFor(MetadataPath entity) throws ProjectException {
        return SlProjectResources.getString("file.describer.labelNode");
    }
}
