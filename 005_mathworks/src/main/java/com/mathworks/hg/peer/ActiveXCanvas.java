package com.mathworks.hg.peer;

import com.mathworks.hg.peer.event.ActiveXPositionEvent;
import com.mathworks.hg.peer.event.ActiveXPositionListener;
import com.mathworks.hg.types.HGRectangle;
import com.mathworks.hg.util.HGPeerQueueUser;
import com.mathworks.hg.util.HGPeerRunnable;
import com.mathworks.hg.util.HGUtils;
import com.mathworks.jmi.Matlab;
import com.mathworks.util.NativeJava;

import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

/**
 * Heavyweight canvas that hosts a native ActiveX control window. It keeps AWT bounds in step with
 * the HG position and tells position listeners when that position changes.
 */
public class ActiveXCanvas extends AxisCanvas implements HGPeerQueueUser {

  private double fContainerHandle = (double) 0;
  private FigurePeer fFigurePeer;
  private long fControlHwnd; // Native window handle of the control.

  // Method description for HGPeerQueueUser
  private static int sPositionChangeID = 0;
  /**
   * Indexed by method ID. sPositionChangeID (0) must select "PositionChanged", and
   * getUserLastMethodID returns the length, 1.
   */
  private static String[] sPositionChangeDescriptions = {
    "PositionChanged",
  };

  // Listeners notified of position changes
  private EventListenerList fListenerList = new EventListenerList();

  // Track the position of this control
  private double fHGX = 0.0;
  private double fHGY = 0.0;
  private double fHGW = 0.0;
  private double fHGH = 0.0;

  public ActiveXCanvas(FigurePeer fPeer) {

    // Call super constructor first.
    super();

    // get figure information
    fFigurePeer = fPeer;

    // The control handle is looked up lazily.
    fControlHwnd = 0;
  }

  void setNativeControlWindowHandle(long newHwnd) {
    fControlHwnd = newHwnd;
  }

  /**
   * A handle of 0 means not yet known. It is then looked up natively and cached. If the lookup
   * returns 0, it runs again on the next call.
   */
  public long getNativeControlWindowHandle() {
    // If the HWND is not yet set, get it.
    if (fControlHwnd == 0) {
      fControlHwnd = getNativeActiveXControlWindowHandle();
    }
    return fControlHwnd;
  }

  // Method to retrieve the HWND that contains the ActiveX
  native long getNativeActiveXControlWindowHandle();

  native void preRemoveNotify(long controlHwnd, long toplevelHWND);

  native void postAddNotify(long controlHwnd, long toplevelHWND);

  public void addNotify() {
    super.addNotify();
    // Canvas native events are switched off before the control is attached. They are switched back
    // on through the canvas-event API only after postAddNotify.
    NativeJava.disableNativeEvents(getNativeWindowHandle()); // deactivate Java Canvas since doing our own
    postAddNotify(getNativeControlWindowHandle(), getNativeWindowHandle());

    // Use new API to enable Native Java Canvas events
    NativeJava.enableNativeCanvasEvents(this, getNativeWindowHandle());
  }

  public void removeNotify() {
    // Must run before super.removeNotify, because AxisCanvas.removeNotify resets the canvas window
    // handle to 0.
    preRemoveNotify(getNativeControlWindowHandle(), getNativeWindowHandle());
    super.removeNotify();
  }

  public void setContainer(double newContainerHandle) {
    fContainerHandle = newContainerHandle;
  }

  /**
   * Off the EDT the call is queued with the position captured as finals. On the EDT it runs at
   * once.
   */
  public void setPosition(final double x, final double y, final double w, final double h) {
    // Are we on the Java Event Dispatch Thread?
    if (SwingUtilities.isEventDispatchThread()) {
      // We are on the Swing Dispatch queue so go on processing
      setPositionAWT(x, y, w, h);
    } else {
      // We are not on the Swing dispatch queue so queue the call for later
      HGUtils.invokeLater(new HGPeerRunnable(this, sPositionChangeID, 7) {
        public void run() {
          setPositionAWT(x, y, w, h);
        }
      });
    }
  }

  // Sets the AWT bounds and fires a position event
  // if the position actually changed.
  void setPositionAWT(double newX, double newY, double newW, double newH) {
    HGRectangle hgRectangle = new HGRectangle(newX, newY, newW, newH);
    Rectangle figDims = fFigurePeer.getWindowRect();
    Rectangle AWTRect = UnitPos.pixelPositionToBounds(hgRectangle, figDims.getSize());
    // Bounds are applied on every call. The event below fires only when a value differs by exact
    // double comparison, so a NaN coordinate fires every time.
    setBounds(AWTRect);

    // If we did in fact have a changed position, then fire events
    if ((fHGX != newX) || (fHGY != newY) || (fHGW != newW) || (fHGH != newH)) {
      // things actually changed position
      // Do a Java callback
      fHGX = newX;
      fHGY = newY;
      fHGW = newW;
      fHGH = newH;
      fireActiveXPositionChange(new ActiveXPositionEvent(this, new double[] {
        newX,
        newY,
        newW,
        newH
      }));
    }
  }

  // Method to tell the ActiveX Control to
  // paint it's children (the control itself).
  private native void paintNativeChildren();

  /**
   * On the EDT the native paint is deferred until MATLAB is ready. On any other thread it runs at
   * once on the calling thread.
   */
  public void paintChildren() {
    Runnable paintActiveXControlWindow = new Runnable() {
      public void run() {
        paintNativeChildren();
      }
    };

    // Are we on the Java Event Dispatch Thread?
    // If so, we have to let the ActiveX Control paint itself
    // when Matlab is ready.
    if (SwingUtilities.isEventDispatchThread()) {
      Matlab.whenMatlabReady(paintActiveXControlWindow);
    } else {
      // Off the Event Dispatch Thread paint directly.
      paintActiveXControlWindow.run();
    }
  }

  // Routine to do the actual painting
  public void paintCallback(Graphics g) {
    // (obviously) can only do something if
    // given a valid Graphics passed in.
    if (g == null)
      return;

    // When we refresh the screen, clear it.

    // set the color to the background color we want
    g.setColor(getParent().getBackground());

    // get the current rectangle that we are to draw in
    Rectangle rect = g.getClipBounds();

    // if we don't have a clip rectangle
    if (rect == null)
      rect = getBounds();

    // fill the rectangle we are to drawn in with background color
    g.fillRect(rect.x, rect.y, rect.width, rect.height);
  }

  public int getUserLastMethodID() {
    // One past the highest valid method ID.
    return (sPositionChangeDescriptions.length);
  }

  public String getUserMethodDescription(int methodID) {
    // IDs outside 0..length-1 throw ArrayIndexOutOfBoundsException.
    return (sPositionChangeDescriptions[methodID]);
  }

  public FigurePeer getUserParentFigure() {
    return (fFigurePeer);
  }

  // The listener class is looked up lazily.
  static Class activeXPositionListenerClass;

  public synchronized void removeActiveXPositionListener(ActiveXPositionListener l) {
    // Every add, remove and fire path fills the shared static if it is still null. Class.forName
    // returns the same Class each time.
    if (activeXPositionListenerClass == null) {
      activeXPositionListenerClass = classForName("com.mathworks.hg.peer.event.ActiveXPositionListener");
    }
    fListenerList.remove(activeXPositionListenerClass, l);
  }

  public synchronized void addActiveXPositionListener(ActiveXPositionListener l) {
    if (activeXPositionListenerClass == null) {
      activeXPositionListenerClass = classForName("com.mathworks.hg.peer.event.ActiveXPositionListener");
    }
    fListenerList.add(activeXPositionListenerClass, l);
  }

  protected void fireActiveXPositionChange(ActiveXPositionEvent evt) {
    if (activeXPositionListenerClass == null) {
      activeXPositionListenerClass = classForName("com.mathworks.hg.peer.event.ActiveXPositionListener");
    }

    // getListeners returns a new typed array, so adding or removing listeners during dispatch does
    // not affect this loop.
    Object[] listeners = fListenerList.getListeners(activeXPositionListenerClass);
    for (int ll = 0; ll < listeners.length; ll++) {
      ActiveXPositionListener listener = (ActiveXPositionListener) listeners[ll];
      listener.PositionChanged(evt);
    }
  }

  /**
   * Turns the checked ClassNotFoundException into NoClassDefFoundError, an unchecked Error, so
   * callers need no throws clause.
   */
  static Class classForName(String className) {
    try {
      return (Class.forName(className));
    } catch (ClassNotFoundException cnfe) {
      throw new NoClassDefFoundError(cnfe.getMessage());
    }
  }
}
