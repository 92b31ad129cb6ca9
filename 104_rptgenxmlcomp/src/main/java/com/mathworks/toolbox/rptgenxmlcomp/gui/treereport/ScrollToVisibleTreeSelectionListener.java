package com.mathworks.toolbox.rptgenxmlcomp.gui.treereport;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;

import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

/**
 * TreeSelectionListener that ensures a selected node will be visible by
 * scrolling to it.
 * 
 */
public class ScrollToVisibleTreeSelectionListener implements TreeSelectionListener {
  
  /**
   * The event path may be one that was just deselected. The added-path check keeps the tree from
   * scrolling to it.
   */
  public void valueChanged(TreeSelectionEvent e) {
    TreePath childPath = e.getPath();
    
    JTree tree = (JTree) e.getSource();
    // Only paths ending in a LightweightNode scroll; other nodes are ignored.
    if (!(childPath.getLastPathComponent() instanceof LightweightNode)) {
      return;
    }
    
    // Only scroll when the event path was added to the selection.
    if (e.isAddedPath()) {
      tree.scrollPathToVisible(childPath);
    }    
  }
}
