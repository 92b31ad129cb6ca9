/*
 * Project path change, named through its resource key.
 */
package com.mathworks.toolbox.slproject.project.snapshot.file.changetypes;

import com.mathworks.toolbox.cmlinkutils.types.ChangeType;

public class ProjectPathChange extends TypedProjectChange{
    public static final String TYPE_ID = "2ProjectPathChange"; //$NON-NLS-1$

    public ProjectPathChange(final ChangeType changeType) {
        super(changeType);
    }

    @Override
    public String getChangeID() {
        return "view.references.snapshot.compare.diffTree.file.path"; //$NON-NLS-1$
    }

    @Override
    public String getTypeID() {
        return TYPE_ID;
    }
}
