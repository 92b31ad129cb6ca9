/*
 * Describes a label-data node by the file it belongs to: the node's parent path is handed to an
 * internal file describer, both for the check and for the text.
 */
package com.mathworks.toolbox.slproject.project.metadata.info.pathdescribers;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.metadata.MetadataPath;
import com.mathworks.toolbox.slproject.project.metadata.MetadataPathManager;

public class LabelDataPathDescriber extends MetadataPathDescriber {
    private final MetadataPathDescriber fParentFileDescriber;

    public LabelDataPathDescriber(MetadataPathManager pathManager) {
        super(pathManager);
        fParentFileDescriber = new FileMetadataPathDescriber(pathManager);
    }

    @Override
    public boolean canDescribe(MetadataPath entity) {
        // Both conditions must hold; the short-circuit means getParent() is only evaluated for
        // label-data nodes.
        return getPathManager().isLabelDataNode(entity) && fParentFileDescriber.canDescribe(entity.getParent());
    }

    @Override
    public String getDescriptionFor(MetadataPath entity) throws ProjectException {
        // Relies on canDescribe having passed; otherwise the parent may map to no file.
        return fParentFileDescriber.getDescriptionFor(entity.getParent());
    }
}
