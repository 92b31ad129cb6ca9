/*
 * Wraps scrollPathToVisible on an MJTree as a Runnable. The constructor finds the method on the
 * tree's runtime class, setArgs stores the TreePath in a reused array, and run invokes it. Call
 * setArgs before each run.
 */
package com.mathworks.toolbox.dspblks.runnable;

import com.mathworks.mwswing.MJTree;

import java.lang.reflect.Method;

import javax.swing.tree.TreePath;

public class ScrollPathToVisibleRunnable implements Runnable {
   private MJTree fTree;
   private Method fMethod;
   private Object[] fArgs;
   
   public ScrollPathToVisibleRunnable( MJTree tree ) 
      throws NoSuchMethodException
   {
      fTree = tree;  
      Method[] methods = fTree.getClass().getMethods();
      int j = 0;
      // Keeps the first public method with this name.
      for( int i = 0; i < methods.length; ++i ) 
         if ( methods[i].getName().equals( "scrollPathToVisible" ) ) {
            fMethod = methods[i];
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
         fMethod.invoke( fTree, fArgs ); 
      }
      catch( Exception exc ) { 
         System.err.println( "ScrollPathToVisibleRunnable: Could not throw " +
                             "error > " + exc );    
      }
   }
}
