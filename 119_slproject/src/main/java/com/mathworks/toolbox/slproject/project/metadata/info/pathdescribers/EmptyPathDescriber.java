/*
 * Handles a metadata path whose path string is empty by giving it the generic text of a privately
 * built FallbackPathDescriber over the same path manager.
 */
package com.mathworks.toolbox.slproject.project.metadata.info.pathdescribers;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.metadata.MetadataPath;
import com.mathworks.toolbox.slproject.project.metadata.MetadataPathManager;

public class EmptyPathDescriber extends MetadataPathDescriber {
    private final MetadataPathDescriber fFallbackPathDescripter;

    public EmptyPathDescriber(MetadataPathManager pathManager) {
        super(pathManager);
        // Reusing the fallback keeps the empty-path text identical to the catch-all text; its
        // canDescribe is never consulted.
        fFallbackPathDescripter = new FallbackPathDescriber(pathManager);
    }

    @Override
    public boolean canDescribe(MetadataPath entity) {
        // getPath() must not return null here, since isEmpty is called on it directly.
        return entity.getPath().isEmpty();
    }

    @Override
    public String getDescriptionFor(MetadataPath entity) throws ProjectException {
        return fFallbackPathDescripter.getDescriptionFor(entity);
    }
}
