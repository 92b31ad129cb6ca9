/*
 * Contract for summarising one ProjectChange at a path entry; callers check canHandle first and
 * use the first generator that accepts the change.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.summary;

import com.mathworks.toolbox.cmlinkutils.trees.path.PathEntry;
import com.mathworks.toolbox.slproject.project.snapshot.file.ProjectChange;

public interface ProjectChangeSummaryGenerator<T> {
    boolean canHandle(ProjectChange projectChange);

    String generateReport(ProjectChange projectChange, PathEntry<T> entry);
}
