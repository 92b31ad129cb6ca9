/*
 * Produces the summary for one working folder node in the diff tree. It extracts the
 * WorkingFolderChange from a WorkingFolderDiffNode and formats it with a new
 * WorkingFolderChangeSummaryGenerator. The cast relies on canHandle having accepted the node.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.summary.generators.workingfolder;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.summary.NodeSummaryGenerator;
import com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.workingfolder.WorkingFolderDiffNode;
import com.mathworks.toolbox.slproject.project.snapshot.workingfolder.changetypes.WorkingFolderChange;

public class WorkingFolderNodeSummaryGenerator implements NodeSummaryGenerator {
   @Override
   public boolean canHandle(HierarchicalNode<?, ProjectException> node) {
      return node instanceof WorkingFolderDiffNode;
   }

   @Override
   public String generateReport(HierarchicalNode<?, ProjectException> node) {
      WorkingFolderChange change = ((WorkingFolderDiffNode) node).getChange();
      // Passes null for the path entry, because the working folder text comes from the change
      // alone.
      return new WorkingFolderChangeSummaryGenerator().generateReport(change, null);
   }
}
