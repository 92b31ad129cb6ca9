/*
 * Wraps a ProjectChange so it can also act as a Unique tree-node content, forwarding every
 * ProjectChange query to the wrapped change and deriving the UUID from its change ID.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy;

import com.mathworks.toolbox.cmlinkutils.types.ChangeType;
import com.mathworks.toolbox.shared.computils.util.Unique;
import com.mathworks.toolbox.slproject.project.snapshot.file.ProjectChange;

public class UniqueProjectChange implements ProjectChange, Unique {
    private final ProjectChange fProjectChange;

    public UniqueProjectChange(ProjectChange fileChange) {
        fProjectChange = fileChange;
    }

    public ChangeType getChangeType() {
        return fProjectChange.getChangeType();
    }

    public String getChangeID() {
        return fProjectChange.getChangeID();
    }

    /**
     * Two wrappers around changes with the same change ID report the same UUID, even when they are
     * distinct objects.
     */
    public String getUUID() {
        return getChangeID();
    }

    public String getName() {
        return fProjectChange.getName();
    }

    public String getTypeID() {
        return fProjectChange.getTypeID();
    }

    /**
     * Gives back the exact change object passed to the constructor, unwrapped.
     */
    public ProjectChange getBaseFileChange() {
        return fProjectChange;
    }
}
