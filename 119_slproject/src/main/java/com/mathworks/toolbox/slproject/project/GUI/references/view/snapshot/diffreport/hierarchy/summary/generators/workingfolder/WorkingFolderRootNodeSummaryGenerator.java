/*
 * Summarises the root node of the working folders branch of the diff tree. It hands a
 * WorkingFolderNodeSummaryGenerator to UniquePathBasedRootNodeSummaryGenerator for per-node text
 * and limits canHandle to WorkingFolderDiffRootNode.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.summary.generators.workingfolder;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.summary.generators.UniquePathBasedRootNodeSummaryGenerator;
import com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.workingfolder.WorkingFolderDiffRootNode;

public class WorkingFolderRootNodeSummaryGenerator extends UniquePathBasedRootNodeSummaryGenerator {
   public WorkingFolderRootNodeSummaryGenerator() {
      super(new WorkingFolderNodeSummaryGenerator());
   }

   @Override
   public boolean canHandle(HierarchicalNode<?, ProjectException> node) {
      return node instanceof WorkingFolderDiffRootNode;
   }
}
