/*
 * Wraps DefaultTreeModel.insertNodeInto as a Runnable. The constructor finds the method by
 * reflection, setArgs stores child, parent and index in one reused array, and run invokes it with
 * them. Call setArgs before each run, since it overwrites the previous arguments.
 */
package com.mathworks.toolbox.dspblks.runnable;

import java.lang.reflect.Method;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;

public class InsertNodeIntoRunnable implements Runnable {
   private DefaultTreeModel fTreeModel;
   private Method fMethod;
   private Object[] fArgs;
   
   public InsertNodeIntoRunnable( DefaultTreeModel treeModel ) 
      throws NoSuchMethodException
   {
      fTreeModel = treeModel;  
      Method[] methods = fTreeModel.getClass().getMethods();
      int j = 0;
      // Keeps the first public method with this name, whatever its parameters.
      for( int i = 0; i < methods.length; ++i ) 
         if ( methods[i].getName().equals( "insertNodeInto" ) ) {
            fMethod = methods[i];
            break;
         }
      fArgs = new Object[3];
   }

   public void setArgs( MutableTreeNode node1, MutableTreeNode node2, int i )
   {
      fArgs[0] = node1;
      fArgs[1] = node2;
      // Boxed because reflection passes the int index as an Integer.
      fArgs[2] = new Integer( i );
   }
   
   public void run() {
      try {
         fMethod.invoke( fTreeModel, fArgs ); 
      }
      catch( Exception exc ) { 
         System.err.println( "InsertNodeIntoRunnable: Could not throw " +
                             "error > " + exc );    
      }
   }
}
