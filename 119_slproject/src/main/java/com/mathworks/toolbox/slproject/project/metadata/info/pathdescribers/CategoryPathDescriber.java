/*
 * Describes metadata paths that the path manager classes as category nodes, giving each such path
 * the same fixed localized string whatever its contents.
 */
package com.mathworks.toolbox.slproject.project.metadata.info.pathdescribers;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.metadata.MetadataPath;
import com.mathworks.toolbox.slproject.project.metadata.MetadataPathManager;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

public class CategoryPathDescriber extends MetadataPathDescriber {
    public CategoryPathDescriber(MetadataPathManager pathManager) {
        super(pathManager);
    }

    @Override
    public boolean canDescribe(MetadataPath entity) {
        // Classification is left entirely to the shared path manager; the path itself is not
        // inspected here.
        return getPathManager().isCategoryNode(entity);
    }

    @Override
    public String getDescriptionFor(MetadataPath entity) throws ProjectException {
        // The entity is ignored, so all category nodes get identical text.
        return SlProjectResources.getString("file.describer.categoryNode");
    }
}
