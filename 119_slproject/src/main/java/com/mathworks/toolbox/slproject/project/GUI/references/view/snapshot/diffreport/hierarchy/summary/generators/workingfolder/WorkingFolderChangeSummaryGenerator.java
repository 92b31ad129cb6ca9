/*
 * Builds the summary for a working folder change in a snapshot diff report. It looks up a message
 * by change type, filled with the folder's name. It then adds an indented line: for CHANGED, a
 * before-to-after path message; otherwise, the active reference's path. Paths are shown relative
 * to the project with a "$/" prefix.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.summary.generators.workingfolder;

import com.mathworks.toolbox.cmlinkutils.trees.path.PathEntry;
import com.mathworks.toolbox.cmlinkutils.types.ChangeType;
import com.mathworks.toolbox.shared.computils.util.Unique;
import com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.summary.ProjectChangeSummaryGenerator;
import com.mathworks.toolbox.slproject.project.snapshot.file.ProjectChange;
import com.mathworks.toolbox.slproject.project.snapshot.workingfolder.changetypes.WorkingFolderChange;
import com.mathworks.toolbox.slproject.project.workingfolder.storage.WorkingFolderReference;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

public class WorkingFolderChangeSummaryGenerator implements ProjectChangeSummaryGenerator<Unique> {
   @Override
   public boolean canHandle(ProjectChange projectChange) {
      return projectChange instanceof WorkingFolderChange;
   }

   @Override
   public String generateReport(ProjectChange projectChange, PathEntry<Unique> pathEntry) {
      WorkingFolderChange workingFolderChange = (WorkingFolderChange) projectChange;

      WorkingFolderReference reference = workingFolderChange.getActiveReference();
      // The key ends with the change type's string form, and the folder name is the message's
      // single argument.
      String summary = SlProjectResources.getString("view.references.snapshot.compare.diffTree.workingFolder." +
                                                    workingFolderChange.getChangeType(), workingFolderChange.getName());
      // Each detail line starts on a new line, indented by four spaces.
      String inset = "\n    ";

      // A CHANGED folder shows both the old and new stored paths, for example "$/a" and "$/b",
      // formatted by the pathChange message.
      if (workingFolderChange.getChangeType() == ChangeType.CHANGED) {
         return summary + inset +
                SlProjectResources.getString("view.references.snapshot.compare.diffTree.workingFolder.pathChange",
                              displayPath(workingFolderChange.getReferenceBefore()),
                              displayPath(workingFolderChange.getReferenceAfter())
                );
      }
      // Any other change type shows only the active reference's path.
      return summary + inset + displayPath(reference);
   }

   /**
    * Adds the "$/" prefix to the stored path; for example, stored path "work" becomes "$/work".
    */
   private static String displayPath(WorkingFolderReference reference) {
      return "$/" + reference.getStoredPath();
   }
}
