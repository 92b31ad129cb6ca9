/*
 * Catch-all describer: it accepts any metadata path and answers with one generic localized string,
 * so it can back up more specific describers, as EmptyPathDescriber does.
 */
package com.mathworks.toolbox.slproject.project.metadata.info.pathdescribers;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.metadata.MetadataPath;
import com.mathworks.toolbox.slproject.project.metadata.MetadataPathManager;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

public class FallbackPathDescriber extends MetadataPathDescriber {
    public FallbackPathDescriber(MetadataPathManager pathManager) {
        super(pathManager);
    }

    @Override
    public boolean canDescribe(MetadataPath entity) {
        // True for any path, including an empty one.
        return true;
    }

    @Override
    public String getDescriptionFor(MetadataPath entity) throws ProjectException {
        return SlProjectResources.getString("file.describer.metadataFallback");
    }
}
