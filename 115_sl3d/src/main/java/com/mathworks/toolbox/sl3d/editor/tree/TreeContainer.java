/*
 * Scroll pane that holds the scene tree and passes any focus it gains straight on to that tree, so
 * keys reach the tree.
 */
package com.mathworks.toolbox.sl3d.editor.tree;

import com.mathworks.mwswing.MJScrollPane;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

public class TreeContainer extends MJScrollPane implements FocusListener
{  
  SceneTree fTree           = null;          // Parent tree
      
  public TreeContainer(SceneTree tree)
  {
    super(tree);
    fTree = tree;
  }
    
  public void focusGained(FocusEvent event )
  {    
    fTree.requestFocusInWindow();
  }
  
  public void focusLost(FocusEvent event) {};
}
