/*
 * Tracks one docking drag from start to drop. The constructor hooks the frame, the event source
 * and a toolkit-wide event listener, and endDrag removes all of them, hides the outline and clears
 * the hint. A mouse release drops the load on the recorded target and location. Deactivating the
 * frame, pressing Escape, or a plain mouse move ends the drag without dropping.
 */
package com.mathworks.widgets.desk;

import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.PlatformInfo;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.event.MouseInputAdapter;

class DTDragger extends MouseInputAdapter implements WindowListener, AWTEventListener
{
    protected DTFrame fFrame;
    protected Object fLoad;
    protected Component fEventSource;
    protected Cursor fSaveCursor;
    protected DTDropTarget fTarget;
    protected DTDropTarget fExternalTarget;
    protected DTLocation fDropLocation;
    protected DTLocation fPreviousLocation;

    /**
     * The event source must lie in a DTFrame, because the frame is cast from it directly.
     */
    DTDragger(Object aLoad, Component aEventSource)
    {
        fLoad = aLoad;
        fFrame = (DTFrame) MJFrame.getFrame(aEventSource);
        fFrame.addWindowListener(this);

        fEventSource = aEventSource;
        // The cursor is kept only if one was set explicitly and this is a mouse drag; a null saved
        // cursor makes endDrag restore the inherited cursor.
        if (aEventSource.isCursorSet() && !DTDragUtilities.isDraggingWithKeys()) {
            fSaveCursor = aEventSource.getCursor();
        }

        fEventSource.addMouseListener(this);
        fEventSource.addMouseMotionListener(this);

        // Mouse-button events are listened for globally only on Macintosh, so elsewhere a release
        // reaches this object only through the source's mouse listener.
        Toolkit.getDefaultToolkit().addAWTEventListener(this, AWTEvent.MOUSE_MOTION_EVENT_MASK |
                                                          AWTEvent.KEY_EVENT_MASK |
                                                          (PlatformInfo.isMacintosh() ? AWTEvent.MOUSE_EVENT_MASK
                                                                                      : 0L));
    }

    protected void endDrag()
    {
        fFrame.removeWindowListener(this);
        fEventSource.removeMouseListener(this);
        fEventSource.removeMouseMotionListener(this);
        fEventSource.setCursor(fSaveCursor);

        // Passing true disposes the outline window, if one is used, instead of merely hiding it.
        DTDragUtilities.getDropOutlinePainter().hide(true);

        DTDragUtilities.showHint(fFrame, null);
        Toolkit.getDefaultToolkit().removeAWTEventListener(this);
    }

    public void mouseReleased(MouseEvent aEvent)
    {
        // Check if this was the popup menu used in a right-click
        if (aEvent.isPopupTrigger() || MJUtilities.isPopupSuccesor(aEvent)) {
            return;
        }

        // The drag is torn down before the drop, so the outline, listeners and hint are already
        // gone when the target acts.
        endDrag();

        if (fTarget != null && fDropLocation != null) {
            fTarget.drop(fLoad, fDropLocation);
        }
    }

    public void windowOpened(WindowEvent aEvent)
    {
    }

    public void windowClosing(WindowEvent aEvent)
    {
    }

    public void windowClosed(WindowEvent aEvent)
    {
    }

    public void windowIconified(WindowEvent aEvent)
    {
    }

    public void windowDeiconified(WindowEvent aEvent)
    {
    }

    public void windowActivated(WindowEvent aEvent)
    {
    }

    public void windowDeactivated(WindowEvent aEvent)
    {
        endDrag();
    }

    public void eventDispatched(AWTEvent aEvent)
    {
        // A move without a held button, or Escape, cancels the drag; no drop follows.
        if (aEvent.getID() == MouseEvent.MOUSE_MOVED
                || aEvent.getID() == KeyEvent.KEY_PRESSED
                && ((KeyEvent) aEvent).getKeyCode() == KeyEvent.VK_ESCAPE) {
            endDrag();
        }

        if (aEvent.getID() == MouseEvent.MOUSE_RELEASED) {
            // Releases on the source itself are skipped because its registered mouse listener
            // already delivers them, which would otherwise drop twice.
            if (aEvent.getSource() != fEventSource) {
                mouseReleased((MouseEvent) aEvent);
            }
        }
    }
}
