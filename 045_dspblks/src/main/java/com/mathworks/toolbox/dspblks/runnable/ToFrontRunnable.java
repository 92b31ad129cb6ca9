/*
 * Wraps MJFrame.toFront as a Runnable. The constructor finds the method by reflection on the
 * frame's runtime class, and run calls it with no arguments.
 */
package com.mathworks.toolbox.dspblks.runnable;

import com.mathworks.mwswing.MJFrame;

import java.lang.reflect.Method;

public class ToFrontRunnable implements Runnable {
   private MJFrame fFrame;
   private Method fMethod;
   
   public ToFrontRunnable( MJFrame frame ) throws NoSuchMethodException 
   {
      fFrame = frame;  
      fMethod = null;
      Method[] methods = fFrame.getClass().getMethods();
      int j = 0;
      for( int i = 0; i < methods.length; ++i ) 
         if( methods[i].getName().equals( "toFront" ) ) {
            fMethod = methods[i];
            break;
         } 
   }
         
   public void run() {
      try {
         // A null argument array is accepted by Method.invoke for a method taking no parameters.
         fMethod.invoke( fFrame, null ); 
      }
      catch( Exception exc ) { 
         System.err.println( "ToFrontRunnable: Could not throw " +
                             "error > " + exc );    
      }
   } 
}
