/*
 * Builds the summary text for a project reference change in a snapshot diff report. canHandle
 * accepts only ReferenceChange instances, and generateReport casts to that type, so callers check
 * canHandle first. The text is a resource message chosen by the reference type and the change
 * type, followed by the reference's stored path on an indented line.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.summary.generators.reference;

import com.mathworks.toolbox.cmlinkutils.trees.path.PathEntry;
import com.mathworks.toolbox.shared.computils.util.Unique;
import com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.summary.ProjectChangeSummaryGenerator;
import com.mathworks.toolbox.slproject.project.references.project.ProjectReference;
import com.mathworks.toolbox.slproject.project.snapshot.file.ProjectChange;
import com.mathworks.toolbox.slproject.project.snapshot.reference.changetypes.ReferenceChange;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

public class ProjectReferenceChangeSummaryGenerator implements ProjectChangeSummaryGenerator<Unique> {
   @Override
   public boolean canHandle(ProjectChange projectChange) {
      return projectChange instanceof ReferenceChange;
   }

   @Override
   public String generateReport(ProjectChange projectChange, PathEntry<Unique> pathEntry) {
      ReferenceChange change = (ReferenceChange) projectChange;
      ProjectReference reference = change.getActiveReference();

      // Only the exact, case-sensitive type "Relative" selects the relative key; any other type
      // falls into the absolute one. For example, a "Relative" reference with change type CHANGED
      // looks up "...diffTree.references.relative.CHANGED".
      String relativePrefix = reference.getType().equals("Relative") ? ".relative." : ".absolute.";
      String summary = SlProjectResources.getString("view.references.snapshot.compare.diffTree.references" + relativePrefix + change.getChangeType());
      // The stored path goes on its own line, indented by four spaces under the message.
      summary += "\n    " + reference.getStoredPath();
      return summary;
   }
}
