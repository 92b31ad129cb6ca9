/*
 * Produces the summary for one reference node in the diff tree. It takes the ReferenceChange held
 * by a ReferenceDiffNode and hands it to a new ProjectReferenceChangeSummaryGenerator. The cast in
 * generateReport relies on canHandle having accepted the node first.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.summary.generators.reference;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.reference.ReferenceDiffNode;
import com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.summary.NodeSummaryGenerator;
import com.mathworks.toolbox.slproject.project.snapshot.reference.changetypes.ReferenceChange;

public class ProjectReferenceNodeSummaryGenerator implements NodeSummaryGenerator {
   @Override
   public boolean canHandle(HierarchicalNode<?, ProjectException> node) {
      return node instanceof ReferenceDiffNode;
   }

   @Override
   public String generateReport(HierarchicalNode<?, ProjectException> node) {
      ReferenceChange change = ((ReferenceDiffNode) node).getChange();
      // Passes null for the path entry, because the change generator builds its text from the
      // change alone.
      return new ProjectReferenceChangeSummaryGenerator().generateReport(change, null);
   }
}
