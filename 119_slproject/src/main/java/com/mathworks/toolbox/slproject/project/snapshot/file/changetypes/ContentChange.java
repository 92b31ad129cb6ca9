/*
 * File content change whose name and type id are fixed constants.
 */
package com.mathworks.toolbox.slproject.project.snapshot.file.changetypes;

import com.mathworks.toolbox.cmlinkutils.types.ChangeType;

public class ContentChange extends TypedProjectChange{
    public static final String TYPE_ID = "1FileContentChange"; //$NON-NLS-1$

    public ContentChange(final ChangeType changeType) {
        super(changeType);
    }

    @Override
    public String getChangeID() {
        return "view.references.snapshot.compare.diffTree.file.content"; //$NON-NLS-1$
    }

    @Override
    public String getName() {
        // Overrides the resource-based name from TypedProjectChange and always returns an empty
        // name.
        return ""; //$NON-NLS-1$
    }

    @Override
    public String getTypeID() {
        return TYPE_ID;
    }
}
