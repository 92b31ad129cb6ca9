/*
 * Summarises the root node of the shortcuts branch of the diff tree. It plugs a
 * ShortcutNodeSummaryGenerator into UniquePathBasedRootNodeSummaryGenerator and limits canHandle
 * to ShortcutDiffRootNode.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.summary.generators.shortcut;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.shortcut.ShortcutDiffRootNode;
import com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.summary.generators.UniquePathBasedRootNodeSummaryGenerator;

public class ShortcutRootNodeSummaryGenerator extends UniquePathBasedRootNodeSummaryGenerator {
   public ShortcutRootNodeSummaryGenerator() {
      super(new ShortcutNodeSummaryGenerator());
   }

   @Override
   public boolean canHandle(HierarchicalNode<?, ProjectException> node) {
      return node instanceof ShortcutDiffRootNode;
   }
}
