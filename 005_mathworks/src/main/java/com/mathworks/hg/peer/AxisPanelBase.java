package com.mathworks.hg.peer;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * A panel for drawing hg axis on.
 */
public class AxisPanelBase extends JPanel implements AxisComponent
{
  private boolean fPaintEnabled = false;
  public void setPaintEnabled(boolean on) { fPaintEnabled=on; }
  public boolean getPaintEnabled() { return(fPaintEnabled);}

  // native window handle
  private long fNativeWindowHandle = 0;

  // addNotify(), removeNotify
  // Setup the paint callbacks.
  public void addNotify() {
    super.addNotify();
    // Set the flag to force a query to get the new native window handle
    // when the first paint happens
    fNativeWindowHandle = -1;
    fHeavy = null;
  }

  public Graphics getUIJGraphics() { return( super.getGraphics() ); }

  public long getNativeWindowHandle() { return(fNativeWindowHandle); }

  // cache the top level window we are looking for
  private Component fHeavy = null;


  /**
   * paint method.  Marks the native window handle as set
   * when it is not yet known, then paints.
   */
  public void paint( final Graphics g ) {

      // No native lookup happens here. The handle becomes 1, so later paints skip this branch
      // until addNotify sets -1 again.
      if( (fNativeWindowHandle==0) || (fNativeWindowHandle==-1)) {
        fNativeWindowHandle = 1;
      }
      paintCallback(g);
   }

  public void setNativeWindowHandle(long pWindow) { fNativeWindowHandle=pWindow; }

  /**
   * Subclasses override this. The default only prints a stack trace.
   */
  public void paintCallback(Graphics g) { Thread.dumpStack(); }
}
