/*
 * Records a project reference's difference between snapshots. Its name and active reference come
 * from the before side when the reference was deleted, otherwise from the after side.
 */
package com.mathworks.toolbox.slproject.project.snapshot.reference.changetypes;

import com.mathworks.toolbox.slproject.project.references.project.ProjectReference;
import com.mathworks.toolbox.slproject.project.snapshot.label.changetypes.UniqueChange;

public class ReferenceChange extends UniqueChange<ProjectReference> {
    public static final String TYPE_ID = "ProjectReferenceChange";

    public ReferenceChange(ProjectReference before, ProjectReference after) {
        super(before, after);
    }

    /**
     * Returns a fixed resource key for every instance instead of the inherited UUID-based id.
     */
    public String getChangeID() {
        return "view.references.snapshot.compare.diffTree.refrences";
    }

    public String getTypeID() {
        return TYPE_ID;
    }

    public String getName() {
        // The stored path of whichever side is active.
        return  getActiveEntry().getStoredPath();
    }

    public ProjectReference getActiveReference() {
        return getActiveEntry();
    }
}
