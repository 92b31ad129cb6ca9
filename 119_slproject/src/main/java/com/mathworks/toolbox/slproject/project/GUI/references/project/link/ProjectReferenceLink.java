/*
 * A tree link to a project reference that also records whether the referenced project was loaded
 * when the link was made.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.project.link;

import com.mathworks.toolbox.slproject.project.references.project.ProjectReference;

public class ProjectReferenceLink extends ReferenceLink<ProjectReference> {
    private final boolean fIsActive;
    private final ProjectReference fReference;


    public ProjectReferenceLink(String parentId, ProjectReference reference, boolean active) {
        super(parentId, reference);
        fReference = reference;
        fIsActive = active;
    }

    public boolean isActive() {
        return fIsActive;
    }

    @Override
    public String getUUID() {
        // The active flag is part of the identifier, so the same reference gets different IDs when
        // loaded and when not, e.g. "Prj:<ref uuid>:true:<base id>".
        return "Prj" + SEP + fReference.getUUID() + SEP + fIsActive + SEP + super.getUUID();
    }


}
