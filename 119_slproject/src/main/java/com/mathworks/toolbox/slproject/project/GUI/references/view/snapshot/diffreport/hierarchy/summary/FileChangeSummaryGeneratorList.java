/*
 * Builds a new two-element list of per-change summary generators on each call to produce, with the
 * label generator ahead of the generic project file generator, so the label generator gets the
 * first chance at a change and anything it declines falls through to the generic one, which
 * accepts every change.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.summary;

import com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.summary.generators.ProjectFileChangeSummaryGenerator;
import com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.summary.generators.label.LabelFileChangeSummaryGenerator;

import java.util.Arrays;
import java.util.Collection;

public class FileChangeSummaryGeneratorList {
    public static Collection<ProjectChangeSummaryGenerator<String>> produce() {
        return Arrays.<ProjectChangeSummaryGenerator<String>>asList(new LabelFileChangeSummaryGenerator(),
                                                                    new ProjectFileChangeSummaryGenerator());
    }
}
