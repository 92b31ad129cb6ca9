/*
 * Base for changes whose kind is fixed at construction and whose display name is the localized
 * resource string for getChangeID().
 */
package com.mathworks.toolbox.slproject.project.snapshot.file.changetypes;

import com.mathworks.toolbox.cmlinkutils.types.ChangeType;
import com.mathworks.toolbox.slproject.project.snapshot.file.ProjectChange;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

public abstract class TypedProjectChange implements ProjectChange {
    private final ChangeType fChangeType;

    protected TypedProjectChange(final ChangeType changeType) {
        fChangeType = changeType;
    }

    public ChangeType getChangeType() {
        return fChangeType;
    }

    public String getName() {
        // Subclasses set the name by choosing the resource key. ContentChange instead overrides
        // this method to return an empty name.
        return SlProjectResources.getString(getChangeID());
    }
}
