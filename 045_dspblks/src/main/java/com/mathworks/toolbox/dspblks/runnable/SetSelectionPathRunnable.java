/*
 * Wraps setSelectionPath on an MJTree's selection model as a Runnable. The constructor finds the
 * method by reflection on the selection model's class, setArgs stores the TreePath, and run
 * invokes it on the tree's current selection model.
 */
package com.mathworks.toolbox.dspblks.runnable;

import com.mathworks.mwswing.MJTree;

import java.lang.reflect.Method;

import javax.swing.tree.TreePath;

public class SetSelectionPathRunnable implements Runnable {
   private MJTree fTree;
   private Method fMethod;
   private Object[] fArgs;               
   
   public SetSelectionPathRunnable( MJTree tree ) 
      throws NoSuchMethodException
   {
      fTree = tree;  
      fMethod = null;
      Method[] methods = fTree.getSelectionModel().getClass().getMethods();
      int j = 0;
      // Every method with this name replaces fMethod, and the loop stops early only at one whose
      // first parameter is TreeSelectionModel. Otherwise the last match found is kept.
      for( int i = 0; i < methods.length; ++i ) 
         if ( methods[i].getName().equals( "setSelectionPath" ) ) {
            fMethod = methods[i];
            if( fMethod.getParameterTypes()[0].getName().
                                               equals( "javax.swing.tree.TreeSelectionModel" ) )
                     break;      
         }
      fArgs = new Object[1];
   }

   public void setArgs( TreePath path )
   {
      fArgs[0] = path;
   }
      
   public void run() {
      try {
         // Fetches the selection model again on each run rather than holding the one seen at
         // construction.
         fMethod.invoke( fTree.getSelectionModel(), fArgs ); 
      }
      catch( Exception exc ) { 
         System.err.println( "SetSelectionPathRunnable: Could not throw " +
                                "error > " + exc );    
      }
   }
}
