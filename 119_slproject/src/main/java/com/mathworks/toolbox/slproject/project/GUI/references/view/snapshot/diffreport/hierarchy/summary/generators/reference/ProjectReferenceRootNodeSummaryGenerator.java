/*
 * Summarises the root node of the references branch of the diff tree. It reuses
 * UniquePathBasedRootNodeSummaryGenerator, gives it a ProjectReferenceNodeSummaryGenerator for
 * per-node text, and limits canHandle to ReferencesRootNode.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.summary.generators.reference;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.reference.ReferencesRootNode;
import com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.summary.generators.UniquePathBasedRootNodeSummaryGenerator;

public class ProjectReferenceRootNodeSummaryGenerator extends UniquePathBasedRootNodeSummaryGenerator {
   public ProjectReferenceRootNodeSummaryGenerator() {
      super(new ProjectReferenceNodeSummaryGenerator());
   }

   @Override
   public boolean canHandle(HierarchicalNode<?, ProjectException> node) {
      return node instanceof ReferencesRootNode;
   }
}
