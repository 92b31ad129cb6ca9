/*
 * Wraps DefaultTreeModel.nodeStructureChanged as a Runnable. The constructor finds the method by
 * reflection and setArgs places the node in a reused one-element array. run then makes the call on
 * the stored model. Call setArgs before run.
 */
package com.mathworks.toolbox.dspblks.runnable;

import java.lang.reflect.Method;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;

public class NodeStructureChangedRunnable implements Runnable {
   private DefaultTreeModel fTreeModel;
   private Method fMethod;
   private Object[] fArgs;
   
   public NodeStructureChangedRunnable( DefaultTreeModel treeModel ) 
      throws NoSuchMethodException
   {
      fTreeModel = treeModel;  
      Method[] methods = fTreeModel.getClass().getMethods();
      int j = 0;
      // Keeps the first public method with this name.
      for( int i = 0; i < methods.length; ++i ) 
         if ( methods[i].getName().equals( "nodeStructureChanged" ) ) {
            fMethod = methods[i];
            break;
         }
      fArgs = new Object[1];
   }

   public void setArgs( MutableTreeNode node )
   {
      fArgs[0] = node;
   }
   
   public void run() {
      try {
         fMethod.invoke( fTreeModel, fArgs ); 
      }
      catch( Exception exc ) { 
         // Failures are only printed to standard error, so the caller is never told.
         System.err.println( "NodeStructureChangedRunnable: Could not throw " +
                             "error > " + exc );    
      }
   }
}
