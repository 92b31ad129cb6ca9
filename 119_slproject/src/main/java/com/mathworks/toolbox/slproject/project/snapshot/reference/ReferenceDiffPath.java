/*
 * Acts as a diff path node for one project reference, named by its stored path.
 */
package com.mathworks.toolbox.slproject.project.snapshot.reference;

import com.mathworks.toolbox.slproject.project.references.project.ProjectReference;
import com.mathworks.toolbox.slproject.project.snapshot.UniquePath;

public class ReferenceDiffPath extends UniquePath<ProjectReference> {
    public ReferenceDiffPath(ProjectReference reference) {
        super(reference);
    }

    /**
     * Uses the stored path rather than a resolved location as the node name.
     */
    public String getName() {
        return getRawPath().getStoredPath();
    }
}
