/*
 * Produces the summary for one shortcut node in the diff tree. It pulls the ShortcutChange out of
 * a ShortcutDiffNode and hands it to a new ShortcutChangeSummaryGenerator. canHandle gates on the
 * node type that the cast depends on.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.summary.generators.shortcut;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.shortcut.ShortcutDiffNode;
import com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.summary.NodeSummaryGenerator;
import com.mathworks.toolbox.slproject.project.snapshot.shortcut.changetypes.ShortcutChange;

public class ShortcutNodeSummaryGenerator implements NodeSummaryGenerator {
   @Override
   public boolean canHandle(HierarchicalNode<?, ProjectException> node) {
      return node instanceof ShortcutDiffNode;
   }

   @Override
   public String generateReport(HierarchicalNode<?, ProjectException> node) {
      ShortcutChange change = ((ShortcutDiffNode) node).getChange();
      // Passes null for the path entry, because the shortcut text is built from the change itself.
      return new ShortcutChangeSummaryGenerator().generateReport(change, null);
   }
}
