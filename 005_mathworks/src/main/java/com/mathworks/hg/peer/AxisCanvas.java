package com.mathworks.hg.peer;

import com.mathworks.jmi.Matlab;
import com.mathworks.util.PlatformInfo;

import java.awt.Canvas;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.Rectangle;

import javax.swing.DebugGraphics;

/**
 * Heavyweight drawing surface whose paint is native. The nativehg library is loaded only when
 * MATLAB is available.
 */
public class AxisCanvas extends Canvas
	implements AxisComponent
{
   private long fNativeWindowHandle = 0;
   private boolean fPaintEnabled = false;

   public void setPaintEnabled(boolean on) { fPaintEnabled=on; }
   public boolean getPaintEnabled() { return(fPaintEnabled);}

   public long getNativeWindowHandle() { return(fNativeWindowHandle); }
   public void setNativeWindowHandle(long handle) { fNativeWindowHandle=handle; }

   public Graphics getUIJGraphics() { return( super.getGraphics() ); }

   public AxisCanvas(GraphicsConfiguration config)
   {
      super(config);
      
      // Load the Java Peer Native Library
      if(Matlab.isMatlabAvailable())
         System.loadLibrary("nativehg");
   }

   public AxisCanvas()
   {
      // A null configuration makes Canvas use the default graphics configuration.
      this(null);
   }

   // wrap the graphics in a debug graphics that does not clear
   public Graphics getGraphics() 
   {
      // Callers always get a wrapper whose clearRect drops the clear, so earlier drawing stays on
      // screen.
      HGDebugGraphics g = new HGDebugGraphics(super.getGraphics());
      g.setDebugOptions(DebugGraphics.NONE_OPTION);
      return(g);
   }

   /**
    * Update the component by painting it.
    *
    * @param g  graphics context on which to draw
    */
   public void update(Graphics g)
   {
      // Paints directly, skipping the background clear done by the default update.
      paint( g );
   }

   // this must be implemented by a native class.
   public native void paint( Graphics g );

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
      // -1 marks the native handle as pending. removeNotify sets it back to 0.
      fNativeWindowHandle = -1;
      // On Windows, while painting is disabled, the native paint is called once with null graphics
      // right after the peer is created.
      if (PlatformInfo.isWindows() && (fPaintEnabled == false)) {
         // native paint without graphics while painting is disabled
         paint(null);
      }
   }

   // this must be implemented by a native class.
   private native boolean preDestroyHook();

   /**
    * The native hook runs before super.removeNotify, while the peer still exists. The handle is
    * zeroed only afterwards.
    */
   public void removeNotify()
   {
      // JAVA release since pRender object is now being deallocated
      preDestroyHook();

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
       // fClearRect is never set true here, so clears are always dropped. The message prints only
       // when a debug option other than NONE is set.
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
