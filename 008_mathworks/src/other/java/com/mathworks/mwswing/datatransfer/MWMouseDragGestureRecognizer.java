/*
 * Sits between a text component and that component's own mouse listeners, deciding per event
 * whether to forward it or treat it as the start of a drag and drop gesture. The constructor
 * detaches the given listeners from the component and keeps them as forwarding targets, so they
 * receive events only through this recognizer. A button press inside the current selection, with
 * drag and drop enabled, is held in the inherited events list instead of being forwarded. If the
 * pointer then moves past the motion threshold, a drag gesture is fired; if the button is released
 * first, the held press and the release are replayed. Other presses are forwarded, and a
 * successful word or line selection on a double or triple click is extended by later drags using
 * the abstract boundary methods.
 */
package com.mathworks.mwswing.datatransfer;

import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.MouseDragGestureRecognizer;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * This class allows us to overide the functionnality of the
 * java.awt.dnd.MouseDragGestureRecognizer
 */
public abstract class MWMouseDragGestureRecognizer extends MouseDragGestureRecognizer {
    private MouseListener fMouseListener;

    private MouseMotionListener fMouseMotionListener;

    /**
     * Set once drag events arrive while a press is held, and cleared on the next press; while it
     * is set, drags are not forwarded to the motion listener.
     */
    private boolean fDragging = false;

    private boolean fDragAndDropEnabled = true;

    /**
     * The press held back for a possible drag, replayed to the listener if the button is released
     * without a gesture.
     */
    private MouseEvent fLastMousePressedEvent = null;

    /**
     * Read once when the class loads, from the toolkit's DnD.gestureMotionThreshold desktop
     * property.
     */
    protected static final int fMotionThreshold = getMotionThreshold();

    protected static final int BUTTON_MASK = InputEvent.BUTTON1_MASK | InputEvent.BUTTON2_MASK
            | InputEvent.BUTTON3_MASK;

    /**
     * This flag and the next one are set only when a double or triple click's selection action
     * succeeds, and both are cleared on release.
     */
    private boolean fDoubleClickInProgress = false;

    private boolean fTripleClickInProgress = false;

    /**
     * Caret dot and mark captured right after the word or line selection, used as anchors when a
     * later drag reverses direction.
     */
    private int fOriginalSelDot;

    private int fOriginalSelMark;

    private boolean fMousePressed = false;

    /**
     * Falls back to 5 pixels when the property is absent or the lookup throws, for example when
     * the value is not an Integer.
     */
    private static int getMotionThreshold() {
        int motionThreshold = 5;
        try {
            Toolkit tk = Toolkit.getDefaultToolkit();
            Integer value = (Integer)tk.getDesktopProperty("DnD.gestureMotionThreshold");
            if (value != null) {
                motionThreshold = value.intValue();
            }
        } catch (Exception e) {
            // ignore
        }
        return motionThreshold;
    }

    public MWMouseDragGestureRecognizer(DragSource ds, Component c, int sa, DragGestureListener dgl,
            MouseListener ml, MouseMotionListener mml) {
        super(ds, c, sa, dgl);

        setForwardingListener(ml, mml, c);
    }

    public void setForwardingListener(MouseListener mouseListener,
            MouseMotionListener mouseMotionListener, Component target) {
        fMouseListener = mouseListener;
        fMouseMotionListener = mouseMotionListener;

        // Removing the listeners from the target means the component no longer calls them
        // directly, so each event reaches them once, through this recognizer.
        target.removeMouseListener(mouseListener);
        target.removeMouseMotionListener(mouseMotionListener);
    }

    public void enableDragAndDrop(boolean enable) {
        fDragAndDropEnabled = enable;
    }

    public boolean isDragAndDropEnabled() {
        return fDragAndDropEnabled;
    }

    /*
     * this method works the same as the super class but only if drag and drop is enabled
     */
    protected int mapDragOperationFromModifiers(MouseEvent evt) {
        int modifiers = evt.getModifiers();
        int dragModifiers = modifiers & BUTTON_MASK;

        // When drag and drop is disabled every press maps to no action, so all events are
        // forwarded normally.
        if (!(isDragAndDropEnabled())) {
            return DnDConstants.ACTION_NONE;
        }

        // Verify that we have been pressed and maybe are about
        // to drag.
        if (dragModifiers != InputEvent.BUTTON1_MASK && dragModifiers != InputEvent.BUTTON2_MASK
                && dragModifiers != InputEvent.BUTTON3_MASK
                && !(PlatformInfo.isMacintosh()
                        && dragModifiers == (InputEvent.BUTTON1_MASK | InputEvent.BUTTON2_MASK))) {
            return DnDConstants.ACTION_NONE;
        }

        // We have been pressed in first position is the mouse pointer in
        // the selection rectangle?

        if (isClickInSelection(evt) && SwingUtilities.isLeftMouseButton(evt)
                && !evt.isPopupTrigger() && evt.getClickCount() != 3) {
            return convertModifiersToDropAction(modifiers, getSourceActions());
        } else {
            return DnDConstants.ACTION_NONE;
        }
    }

    /**
     * Shift maps to move, Ctrl to copy, both to link, and neither to the first of move, copy or
     * link that is supported; other modifier bits are ignored.
     */
    public static int convertModifiersToDropAction(int modifiers, int supportedActions) {

        int dropAction = DnDConstants.ACTION_NONE;
        final int LOW_MASK = InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK;

        switch (modifiers & LOW_MASK) {
        case InputEvent.SHIFT_MASK:
            dropAction = DnDConstants.ACTION_MOVE;
            break;
        case InputEvent.CTRL_MASK:
            dropAction = DnDConstants.ACTION_COPY;
            break;
        case LOW_MASK:
            dropAction = DnDConstants.ACTION_LINK;
            break;
        default:
            /* use the first supported action */
            if ((supportedActions & DnDConstants.ACTION_MOVE) != 0) {
                dropAction = DnDConstants.ACTION_MOVE;
            } else if ((supportedActions & DnDConstants.ACTION_COPY) != 0) {
                dropAction = DnDConstants.ACTION_COPY;
            } else if ((supportedActions & DnDConstants.ACTION_LINK) != 0) {
                dropAction = DnDConstants.ACTION_LINK;
            }
            break;
        }

        // Masking with the supported actions can cancel the choice. Example: Ctrl held with only
        // ACTION_MOVE supported gives COPY & MOVE, which is ACTION_NONE.
        return (dropAction & supportedActions);
    }

    public abstract boolean isClickInSelection(MouseEvent e);

    public abstract boolean doSelectWordAction(MouseEvent e);

    public abstract boolean doSelectLineAction(MouseEvent e);

    public abstract int getOffsetFromEvent(MouseEvent e);

    public abstract int getWordStart(Object c, int position);

    public abstract int getWordEnd(Object c, int position);

    public abstract int getLineStart(Object c, int position);

    public abstract int getLineEnd(Object c, int position);

    /*
     * Override, forward event
     */
    public void mouseClicked(MouseEvent e) {
        fMouseListener.mouseClicked(e);
    }

    /*
     * Override
     */
    public void mousePressed(MouseEvent e) {
        fMousePressed = true;
        fDragging = false;

        // Each press starts a new gesture, so any events left over from an earlier one are
        // discarded.
        events.clear();

        if (mapDragOperationFromModifiers(e) != DnDConstants.ACTION_NONE) {
            // The press is held back rather than forwarded, so the caret does not move and the
            // selection survives for the drag.
            fLastMousePressedEvent = e;
            appendEvent(e);
        } else {
            fLastMousePressedEvent = null;
            // The press is forwarded before the word or line selection, so the listener's own
            // press handling runs first.
            fMouseListener.mousePressed(e);

            if (SwingUtilities.isLeftMouseButton(e)) {
                if (e.getClickCount() == 2) {
                    if (doSelectWordAction(e)) {
                        fDoubleClickInProgress = true;
                        fOriginalSelDot = ((JTextComponent)e.getSource()).getCaret().getDot();
                        fOriginalSelMark = ((JTextComponent)e.getSource()).getCaret().getMark();
                    }
                } else if (e.getClickCount() == 3) {
                    if (doSelectLineAction(e)) {
                        fTripleClickInProgress = true;
                        fOriginalSelDot = ((JTextComponent)e.getSource()).getCaret().getDot();
                        fOriginalSelMark = ((JTextComponent)e.getSource()).getCaret().getMark();
                    }
                }
            }
        }
    }

    /*
     * Override
     */
    public void mouseReleased(MouseEvent e) {
        fMousePressed = false;
        fDoubleClickInProgress = false;
        fTripleClickInProgress = false;
        // A non-empty list means the press was held back, so the listener has not yet seen it.
        if (!events.isEmpty()) {
            events.clear();
            fDragging = false;

            // The replay happens only if the release is still inside the selection of a text
            // component, so that a click in the selection acts as an ordinary click; otherwise
            // neither the press nor the release is forwarded.
            if (isClickInSelection(e) && e.getSource() instanceof JTextComponent) {
                if (fLastMousePressedEvent != null) {
                    fMouseListener.mousePressed(fLastMousePressedEvent);
                    // Cleared so that the same press is not replayed again.
                    fLastMousePressedEvent = null;
                } else {
                    fMouseListener.mousePressed(e);
                }
                fMouseListener.mouseReleased(e);
            }
        } else {
            fMouseListener.mouseReleased(e);
        }
    }

    /*
     * Override, forward event
     */
    public void mouseEntered(MouseEvent e) {
        events.clear();
        fMouseListener.mouseEntered(e);
    }

    /*
     * override, forward event
     */
    public void mouseExited(MouseEvent e) {
        fMouseListener.mouseExited(e);

        // Only discard pending events when they don't map to a drag operation.
        if (!events.isEmpty() && mapDragOperationFromModifiers(e) == DnDConstants.ACTION_NONE) {
            events.clear();
        }
    }

    /*
     * Override
     */
    public void mouseDragged(MouseEvent e) {
        if (!events.isEmpty()) {
            fDragging = true;
            // The action comes from the held press, the first event in the list, because that
            // press's modifiers start the gesture.
            int dragAction = mapDragOperationFromModifiers((MouseEvent)events.get(0));
            Point origin = ((MouseEvent)events.get(0)).getPoint();
            Point now = e.getPoint();
            int dx = Math.abs(origin.x - now.x);
            int dy = Math.abs(origin.y - now.y);
            // Example: with a threshold of 5 and a press at (10,10), a drag to (13,16) gives dy =
            // 6 and fires, while a drag to (14,14) is only appended.
            if (dx > fMotionThreshold || dy > fMotionThreshold) {
                if (dragAction != DnDConstants.ACTION_NONE) {
                    fireDragGestureRecognized(dragAction, ((MouseEvent)getTriggerEvent())
                            .getPoint());
                }
            } else {
                appendEvent(e);
            }
        } else {
            if (SwingUtilities.isLeftMouseButton(e)
                    && (fDoubleClickInProgress || fTripleClickInProgress)
                    && e.getSource() instanceof JTextComponent) {
                int offset = getOffsetFromEvent(e);
                // Negative offsets are clamped to 0 before the boundary lookups.
                offset = offset < 0 ? 0 : offset;
                JTextComponent source = (JTextComponent)e.getSource();
                int start;
                if (fDoubleClickInProgress) {
                    start = getWordStart(e.getSource(), offset);
                } else {
                    start = getLineStart(e.getSource(), offset);
                }
                int end = 0;
                if (fDoubleClickInProgress) {
                    end = getWordEnd(e.getSource(), offset);
                } else {
                    end = getLineEnd(e.getSource(), offset);
                }
                int otherEnd = source.getCaret().getMark();
                int myEnd = source.getCaret().getDot();
                // When the pointer is at or before both the unit's end and the mark, the selection
                // extends to the unit's start instead of its end.
                if (offset <= end && offset <= otherEnd) {
                    end = start;
                }
                // When the drag crosses to the other side of the original selection, setDot
                // re-anchors the selection at the saved dot or mark, so the following moveDot
                // extends from there and the originally selected word or line stays selected.
                if (end < fOriginalSelDot && otherEnd <= myEnd) {
                    source.getCaret().setDot(fOriginalSelDot);
                } else if (end > fOriginalSelMark && myEnd <= otherEnd) {
                    source.getCaret().setDot(fOriginalSelMark);
                }
                source.getCaret().moveDot(end);
            } else if (!fDragging && fMousePressed) {
                fMouseMotionListener.mouseDragged(e);
            }
        }
    }

    /*
     * Override
     */
    public void mouseMoved(MouseEvent e) {
        fMouseMotionListener.mouseMoved(e);
    }

}
