package com.mathworks.widgets.desk;

import com.mathworks.mwswing.GlobalCursor;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.MouseInputLatch;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.lang.ref.WeakReference;

import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

/**
 * A drag starts only after the pointer leaves a small box around the press point. The drag itself
 * is then started later on the event queue.
 */
class DTDragDetector extends MouseInputLatch {
    protected String fHint;
    protected WeakReference<DTFrame> fHintFrame;
    protected MouseEvent fPressedEvent;    // the event on which the drag detection took place
    protected Rectangle fStartRect; // if the pressed event is within this rectangle, then detection is ongoing.
    protected boolean fIsIn;    //true if the mouse is (still) in the same component.
    protected Object fLoad;
    protected Dimension fDragThreshold = DEFAULT_THRESHOLD;
    private DeferredDragStarter fDeferredDragStarter;
    /**
     * The box reaches 12 pixels to either side of the press and 8 pixels above and below it.
     */
    static final Dimension DEFAULT_THRESHOLD = new Dimension(12, 8);


    public DTDragDetector() {
        super(null);
        fWrappedListener = new WrappedListener();
    }

    private class WrappedListener extends MouseInputAdapter {
        public void mousePressed(MouseEvent e) {
            // Popup presses and middle-button presses never arm detection.
            if (e.isPopupTrigger() || MJUtilities.isPopupPrecursor(e) || SwingUtilities.isMiddleMouseButton(e)) {
                clearHint();
                return;
            }
            fPressedEvent = e;
            fLoad = getLoad(e);
            // Create a region where drag detection is in place. We cannot simply
            // Use the mouse pressed event for beginning a drag, but instead, we
            // must wait until the use drags the mouse outside of a small region.
            Point pnt = e.getPoint();
            // A press at (100,50) gives (88,42,24,16). Rectangle.contains excludes the far edges,
            // so dragging to x=112 already counts as outside.
            fStartRect = new Rectangle(pnt.x-fDragThreshold.width,
                                       pnt.y-fDragThreshold.height,
                                       fDragThreshold.width<<1,
                                       fDragThreshold.height<<1);
            if (!DTDragUtilities.isDraggingWithKeys()) {
                DTFrame frame = DTFrame.getFrame(e);
                if (frame != null) {
                    fHint = frame.getDesktop().getString("status.BeginDrag");
                    fHintFrame = new WeakReference<DTFrame>(frame);
                    DTDragUtilities.showHint(frame, fHint);
                }
            }
        }

        public void mouseReleased(MouseEvent e) {
            if (e.isPopupTrigger() || SwingUtilities.isMiddleMouseButton(e)) {
                return;
            }
            // Cancels a pending start so that no drag begins after the button is up.
            if (fDeferredDragStarter != null) {
                fDeferredDragStarter.cancel();
            }
            // A null box here means the threshold was crossed, so the global cursor set by
            // DeferredDragStarter is cleared.
            if (fStartRect == null) {
                // There was a mouse drag, but this mouse release
                // indicates that the drag is completed. Restore
                // the global cursor to the default.
                Window window = SwingUtilities.windowForComponent(e.getComponent());
                if (window != null) {
                    GlobalCursor.clear(window);
                }
            }
            fDeferredDragStarter = null;
            clearHint();
            fPressedEvent = null;
            fStartRect = null;
            fLoad = null;
            // The hint comes back only if the pointer is still over the component.
            if (fIsIn) showHint(e);
        }

        public void mouseEntered(MouseEvent e) {
            fIsIn = true;
            // While a left or right button is held, entering the component shows no hint.
            if (!SwingUtilities.isLeftMouseButton(e) && !SwingUtilities.isRightMouseButton(e)) {
                showHint(e);
            }
        }

        public void mouseExited(MouseEvent e) {
            clearHint();
            fIsIn = false;
        }

        public void mouseDragged(MouseEvent me) {
            if (fStartRect != null) {
                if (!fStartRect.contains(me.getPoint())) {
                    // Clearing the box makes detection fire once per press. Later drag events are
                    // ignored until the next press.
                    fStartRect = null;
                    fDeferredDragStarter = new DeferredDragStarter(me);
                    SwingUtilities.invokeLater(fDeferredDragStarter);
                }
            }
        }
    }

    class DeferredDragStarter extends DeferredRunnable {
        MouseEvent fStartingEvent;
        boolean fCanceled;

        DeferredDragStarter(MouseEvent me) {
            super(4);
            fStartingEvent = me;
            if (!DTDragUtilities.isDraggingWithKeys()) {
                clearHint();
            }
            Window window = SwingUtilities.windowForComponent(fStartingEvent.getComponent());
            // An existing global cursor is kept. The default is set only when none is set.
            if (GlobalCursor.get(window) == null) {
                GlobalCursor.set(window, Cursor.getDefaultCursor());
            }
        }

        void cancel() {
            fCanceled = true;
        }

        /**
         * Once cancelled, the inherited run is skipped entirely.
         */
        public void run() {
            if (!fCanceled) {
                super.run();
            }
        }

        public void doTask() {
            // Cleared first so that a later release does not cancel a drag that has already
            // started.
            fDeferredDragStarter = null;
            startDrag(fStartingEvent);
        }

    }
    
    // Override to change the hint.
    protected void showHint(MouseEvent me) {
        String hint = getHint(me);
        if (hint != null) {
            DTFrame frame = DTFrame.getFrame(me);
            if (frame != null) {
                DTDragUtilities.showHint(frame, hint);
                fHint = hint;
                fHintFrame = new WeakReference<DTFrame>(frame);
            }
        }
    }

    protected String getHint(MouseEvent me) {
        // Prefers the load captured at press time and otherwise computes one from this event.
        return DTDragUtilities.getToMoveThis((fLoad == null) ? getLoad(me) : fLoad);
    }

    // Override to change the behavior when a drag is detected.
    protected void startDrag(MouseEvent me) {
        return;
    }
    
    protected void clearHint() {
        // Clears only a hint that this detector itself showed.
        if (fHint != null && fHintFrame != null) {
            DTDragUtilities.showHint(fHintFrame.get(), null);
            fHint = null;
            fHintFrame = null;
        }
    }
    
    // Override to supply the object being dragged.
    protected Object getLoad(MouseEvent me) { return null; }
}
