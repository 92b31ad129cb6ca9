package com.mathworks.hg.peer;

import com.mathworks.jmi.Matlab;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * A panel for drawing hg axis on.
 */
public class AxisPanel extends JPanel implements AxisComponent
{
  private boolean fPaintEnabled = false;
  public void setPaintEnabled(boolean on) { fPaintEnabled=on; }
  public boolean getPaintEnabled() { return(fPaintEnabled);}

  // native window handle
  private long fNativeWindowHandle = 0;

  // Create an AxisPanel
  public AxisPanel() 
  {
     // Load the Java Peer Native Library
     if(Matlab.isMatlabAvailable())
        System.loadLibrary("nativehg");
  }

  // addNotify(), removeNotify
  // Setup the paint callbacks.
  public void addNotify() {
    super.addNotify();
    // Set the flag to force a query to get the new native window handle
    // when the first paint happens
    fNativeWindowHandle = -1;
    // The cached enclosing window is dropped, so it is looked up again after the panel is
    // re-added.
    fHeavy = null;
  }

  public Graphics getUIJGraphics() { return( super.getGraphics() ); }

  public long getNativeWindowHandle() { return(fNativeWindowHandle); }

  // cache the top level window we are looking for
  private Component fHeavy = null;


  /**
   * paint method.  Looks up the native window handle
   * when it is not yet known, then paints.
   */
  public void paint( final Graphics g ) {

      // Both 0 (never added) and -1 (re-added) trigger the lookup. If it returns 0 or -1, the
      // lookup repeats on every paint.
      if( (fNativeWindowHandle==0) || (fNativeWindowHandle==-1)) {
        // find the native handle of the enclosing window
        fHeavy = SwingUtilities.windowForComponent(this);
        fNativeWindowHandle = findNativeWindowHandle(fHeavy);
      }
      paintCallback(g);
   }

  public native long findNativeWindowHandle(Component heavy);

  public void setNativeWindowHandle(long pWindow) { fNativeWindowHandle=pWindow; }

  /**
   * Subclasses override this. The default only prints a stack trace.
   */
  public void paintCallback(Graphics g) { Thread.dumpStack(); }
}
