/*
 * Base for the tree nodes that wrap a UDD object; subclasses return the type string that
 * ControllerNode compares.
 */
package com.mathworks.toolbox.dspblks.node;

import com.mathworks.jmi.bean.UDDObject;

import javax.swing.tree.DefaultMutableTreeNode;

public abstract class FixptNode extends DefaultMutableTreeNode {   
   
   public FixptNode( UDDObject obj ) {
      super( obj );
   }   
   
   public abstract String getNodeType();
}
