package com.mathworks.mwswing.text;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.MouseDragGestureRecognizer;
import java.awt.event.MouseEvent;

import javax.swing.text.JTextComponent;

/**
 * This drag gesture recognizer will fire a drag event if the drag
 * occurs within a text selection.
 * <P>
 * To create a mouse drag gesture recognizer, you'd typically create it
 * as follows:
 * <PRE>
 * JTextComponent textComponent = ...;
 * MouseDragGestureRecognizer recognizer =
 *   new TextDragRecognizer(
 *     DragSource.getDefaultDragSource(), textComponent,
 *     DnDConstants.ACTION_COPY_OR_MOVE, dragGestureListener);
 * </PRE>
 */
public class TextDragRecognizer extends MouseDragGestureRecognizer {
    /**
     * Mouse presses inside the selection are consumed when they may
     * start a drag.  A copy is stored here and dispatched again on
     * mouse released if no drag happened.
     */
    protected MouseEvent fSuppressedMousePress;
    /**
     * Used to remember what the mouse cursor was before this
     * recognizer begin interfering by setting the default cursor.
     */
    protected Cursor fNonSelectedCursor;
    /**
     * Which button/s do we fire on?
     */
    protected final static int fButtonMask = 16;
    /**
     * Modifier keys that select the drag operation.
     */
    protected final static int fKeyMask = 3;
    /**
     * Drags that stay within this distance are not yet a gesture.
     */
    protected final static int fMotionThreshold = getMotionThreshold();
    
    private static int getMotionThreshold() {
        try {
            // A missing property (null) or a non-Integer value throws here; either way the
            // fallback of 5 pixels applies.
            return ((Integer) Toolkit.getDefaultToolkit().getDesktopProperty("DnD.gestureMotionThreshold")).intValue();
        } catch (Exception ex) {
            return 5;
        }
    }

    /**
     * Construct a new TextDragRecognizer.
     * @param ds a DragSource
     * @param c the Component to observe
     * @param sa possible source actions
     * @param dgl the DragGestureListener to notify
     */
    public TextDragRecognizer(final DragSource ds, final JTextComponent c, final int sa,
                              final DragGestureListener dgl) {
        super(ds, c, sa, dgl);
    }

    /**
     * What dragging operation does the current modifier keys map to.
     * Returns DnDConstants.ACTION_NONE if there is no match.
     * 
     * @param e the mouse event to analyze
     * @return a valid drag event type listed in DnDConstants or
     *         DnDConstants.ACTION_NONE
     */
    protected int mapDragOperationFromModifiers(final MouseEvent e) {
        int mods = e.getModifiers();
        // Events without the button bit never start a drag.
        if((mods & fButtonMask) == 0) {
            return DnDConstants.ACTION_NONE;
        }

        // No key bits gives move and both bits give link; any other combination gives copy.
        int mods2 = mods & fKeyMask;
        if (mods2 == 0)
            return DnDConstants.ACTION_MOVE;
        if (mods2 == 3)
            return DnDConstants.ACTION_LINK;
        if (mods2 == 2)
            return DnDConstants.ACTION_COPY;
        else
            return DnDConstants.ACTION_COPY;
    }

    /**
     * @param tc a JTextComponent
     * @param where a point in the JTextComponent
     * @return true if 'where' is inside the selected text in tc
     */
    protected boolean selectionContains(final JTextComponent tc, final Point where) {
        int select0 = tc.getSelectionStart();
        int select1 = tc.getSelectionEnd();
        if(select0 == select1)
            return false;
        else {
            int mouse = tc.viewToModel(where);
            // Both ends count as inside. viewToModel maps a point to the nearest offset, so a
            // point just past the selected text can still count. An empty selection is never
            // inside.
            return (select0 <= mouse) && (mouse <= select1);
        }
    }

    @Override
    public void mouseClicked(MouseEvent e) {

    }

    /**
     * If e may start a drag inside the selection, consume it and keep
     * a copy to be dispatched on mouse released.
     */
    @Override
    public void mousePressed(MouseEvent e) {
        // mouseReleased re-dispatches the stored copy, which comes back through this listener. The
        // identity check lets it through instead of suppressing it again.
        if(e==fSuppressedMousePress) {
            return;
        }
        fSuppressedMousePress = null;

        int dragAction = mapDragOperationFromModifiers(e);
        if((dragAction!=DnDConstants.ACTION_NONE)&&
           (selectionContains((JTextComponent) e.getSource(), e.getPoint()))) {
            // The press becomes events.get(0): the trigger event and the origin for the motion
            // threshold.
            events.clear();
            appendEvent(e);
            fSuppressedMousePress =
                new MouseEvent((Component) e.getSource(), e.getID(), e.getWhen(),
                               e.getModifiers(), e.getX(), e.getY(),
                               e.getClickCount(), e.isPopupTrigger());
            // Consumed so the text component does not move the caret or clear the selection while
            // a drag may still start.
            e.consume();
        }
    }

    /**
     * Forward the suppressed mouse press, once we know its not a
     * drag.
     */
    @Override
    public void mouseReleased(MouseEvent e) {
        events.clear();
        // Any stored press is dispatched once and then cleared.
        if (fSuppressedMousePress != null) {
            ((Component) e.getSource()).dispatchEvent(fSuppressedMousePress);
            fSuppressedMousePress = null;
        }
    }

    /**
     * Start with a clean slate when we enter the component.
     */
    @Override
    public void mouseEntered(MouseEvent e) {
        events.clear();
    }

    /**
     * Leaving the component after a press inside the selection starts
     * the drag; otherwise the gesture is dropped.
     */
    @Override
    public void mouseExited(MouseEvent e) {
        if (!events.isEmpty()) {
            int dragAction = mapDragOperationFromModifiers(e);
            if (dragAction!=DnDConstants.ACTION_NONE) {
                appendEvent(e);
                // Leaving the component fires at once, whatever the distance moved.
                fireDragGestureRecognized(dragAction, ((MouseEvent) getTriggerEvent()).getPoint());
            } else {
                events.clear();
            }
        }
    }

    /**
     * If there is already one press event, append this one.  Once the
     * motion exceeds the threshold, fire the gesture.  Either way
     * consume the event.
     */
    @Override
    public void mouseDragged(MouseEvent e) {
        if(!events.isEmpty()) {
            int dragAction = mapDragOperationFromModifiers(e);
            if(dragAction==DnDConstants.ACTION_NONE) {
                // Returns without consuming, so the component handles the drag as usual.
                return;
            }
            Point p1 = ((MouseEvent) events.get(0)).getPoint();
            Point p2 = e.getPoint();
            // The larger of the x and y distances is used. Press at (10,10) and drag to (13,17)
            // gives 7, which exceeds the default threshold of 5.
            int motionDelta = Math.abs(p1.x - p2.x);
            motionDelta = Math.max(motionDelta, Math.abs(p1.y - p2.y));
            if((motionDelta>fMotionThreshold)) {
                fireDragGestureRecognized(dragAction, ((MouseEvent) getTriggerEvent()).getPoint());
            } else {
                appendEvent(e);
            }
            // Consumed either way, so the selection is not extended while the gesture is being
            // decided.
            e.consume();
        }
    }

    /**
     * Set default cursor below selection.
     */
    @Override
    public void mouseMoved(MouseEvent e) {
        JTextComponent tc = (JTextComponent) e.getSource();
        Cursor currentCursor = tc.getCursor();
        // Cursors are compared by reference. A wait cursor is left untouched.
        if(currentCursor==Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR)) {
            return;
        }
        if(selectionContains((JTextComponent) e.getSource(), e.getPoint())) {
            if(currentCursor!=Cursor.getDefaultCursor()) {
                // Remembers the outside cursor so it can be restored when the mouse leaves the
                // selection.
                this.fNonSelectedCursor = currentCursor;
                tc.setCursor(Cursor.getDefaultCursor());
            }
        } else {
            if(currentCursor==fNonSelectedCursor) {
                return;
            }
            if(fNonSelectedCursor!=null) {
                tc.setCursor(fNonSelectedCursor);
            } else {
                // With nothing remembered, the text cursor is used outside the selection.
                if(currentCursor!=Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR)) {
                    tc.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
                }
            }
        }
    }
}
