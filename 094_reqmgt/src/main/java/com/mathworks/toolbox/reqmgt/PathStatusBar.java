package com.mathworks.toolbox.reqmgt;

import com.mathworks.mwt.MWStatusBar;
import com.mathworks.toolbox.reqmgt.ui.Tree;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * This class implements a status bar that appears on the RequirementBrowser to display the path
 * of the selected element in the tree.
 */
class PathStatusBar extends MWStatusBar implements ItemListener {

  /**
   * Constructs a status bar.
   */
  public PathStatusBar() {
    setBorderOn(true);
  }

  /**
   * This method clears the status bar text when the status bar is displayed.
   */
  public void addNotify() {
    super.addNotify();
    // This runs on every addNotify, so adding the bar to a container again also clears any old
    // path.
    this.setStatusText("");
  }

  /**
   * This method sets the status bar text to the selected path for the chosen element in the tree
   * when a selected event occurs in the tree.
   * @param e the event that routes to this method
   */
  public void itemStateChanged(ItemEvent e) {
      
    if (e.getStateChange() == ItemEvent.DESELECTED) {
      // A deselect clears the text, and the select event that follows sets the new path.
      this.setStatusText("");  
    } else {
      // Index 1 of the node's user object is its path, which is cleaned up before display.
      Object[] treeSelection = (Object[])((Tree)e.getSource()).getSelectedNode().getUserObject();
      this.setStatusText(ReqUtil.cleanUp((String)treeSelection[1]));
    }
  }

}
