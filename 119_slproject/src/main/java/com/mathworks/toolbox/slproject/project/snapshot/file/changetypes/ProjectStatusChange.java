/*
 * Project status change, named through its resource key.
 */
package com.mathworks.toolbox.slproject.project.snapshot.file.changetypes;

import com.mathworks.toolbox.cmlinkutils.types.ChangeType;

public class ProjectStatusChange extends TypedProjectChange{
    public static final String TYPE_ID = "3ProjectStatusChange"; //$NON-NLS-1$

    public ProjectStatusChange(final ChangeType changeType) {
        super(changeType);
    }

    @Override
    public String getChangeID() {
        return "view.references.snapshot.compare.diffTree.file.project"; //$NON-NLS-1$
    }

    @Override
    public String getTypeID() {
        return TYPE_ID;
    }
}
