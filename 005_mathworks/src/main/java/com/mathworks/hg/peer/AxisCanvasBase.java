package com.mathworks.hg.peer;

import java.awt.Canvas;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.Rectangle;

import javax.swing.DebugGraphics;

/**
 * Same surface as AxisCanvas, but it loads no native library, and update paints nothing.
 */
public class AxisCanvasBase extends Canvas
	implements AxisComponent
{
   private long fNativeWindowHandle = 0;
   private boolean fPaintEnabled = false;

   public void setPaintEnabled(boolean on) { fPaintEnabled=on; }
   public boolean getPaintEnabled() { return(fPaintEnabled);}

   public long getNativeWindowHandle() { return(fNativeWindowHandle); }
   public void setNativeWindowHandle(long handle) { fNativeWindowHandle=handle; }

   public Graphics getUIJGraphics() { return( super.getGraphics() ); }

   public AxisCanvasBase(GraphicsConfiguration config)
   {
      super(config);
   }

   public AxisCanvasBase()
   {
      this(null);
   }

   // wrap the graphics in a debug graphics that does not clear
   public Graphics getGraphics() 
   {
      // Callers always get a wrapper whose clearRect drops the clear.
      HGDebugGraphics g = new HGDebugGraphics(super.getGraphics());
      g.setDebugOptions(DebugGraphics.NONE_OPTION);
      return(g);
   }

   /**
    * Update the component.
    *
    * @param g  graphics context on which to draw
    */
   public void update(Graphics g)
   {
      // do nothing here.
      // the peer processing will do all the drawing
   }


   /**
    * This defines the hook used to peform the painting.
    *
    * @param g  graphics context on which to draw
    */
   public void paintCallback(Graphics g)
   {
      java.lang.System.out.println("Paint callback not implemented");
   }

   // addNotify(), removeNotify
   // Setup the paint callbacks.
   public void addNotify()
   {
      super.addNotify();
      // -1 marks the native handle as pending. Unlike AxisCanvas, no initial native paint happens
      // here.
      fNativeWindowHandle = -1;
   }

   // this must be implemented by a native class.
   private native boolean preDestroyHook();

   /**
    * The hook runs while the peer still exists. The handle is reset to 0 only after
    * super.removeNotify.
    */
   public void removeNotify()
   {
      // JAVA release since pRender object is now being deallocated
      try {
         preDestroyHook();
      } catch (UnsatisfiedLinkError e) {
         // no native library is loaded for this class; nothing to release
      }

      super.removeNotify();
      fNativeWindowHandle = 0;
   }

   // debug graphics that suppresses clearRect
   class HGDebugGraphics extends DebugGraphics
   {
      private boolean fClearRect = false;
      
      public HGDebugGraphics(Graphics g) { super(g); }
      public void clearRect(int x, int y, int width, int height)
     {
       // fClearRect is never set true here, so clears are always dropped.
       if(fClearRect)
         super.clearRect(x,y,width,height);
       else if (getDebugOptions() != 0 &&
               getDebugOptions() != DebugGraphics.NONE_OPTION) {
          java.lang.System.out.println("NOT Clearing rect: "+
                                       new Rectangle(x,y,width,height));
       }
      }
   }
}
