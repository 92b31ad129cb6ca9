/*
 * Generic per-change summary that accepts every ProjectChange and looks up a localized string
 * whose resource key is the change's ID, a dot, and the string form of its change type.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.summary.generators;

import com.mathworks.toolbox.cmlinkutils.trees.path.PathEntry;
import com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.summary.ProjectChangeSummaryGenerator;
import com.mathworks.toolbox.slproject.project.snapshot.file.ProjectChange;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

public class ProjectFileChangeSummaryGenerator implements ProjectChangeSummaryGenerator<String> {
    @Override
    public boolean canHandle(ProjectChange projectChange) {
        // Because it accepts everything, this generator is the catch-all and has to stay after the
        // more specific generators in any first-match list.
        return true;
    }

    @Override
    public String generateReport(ProjectChange projectChange, PathEntry<String> path) {
        final String resourceIdentifier = projectChange.getChangeID() + "." + projectChange.getChangeType();
        return SlProjectResources.getString(resourceIdentifier);
    }
}
