/*
 * A toggle button for a tool palette that joins a ButtonGroup when built and tracks pointer state
 * itself through its own mouse listeners. A press inside the bounds starts tracking and passes the
 * event to an optional single DragListener. Later drags either continue that drag or recompute
 * whether the pointer is inside. Release ends tracking and finishes the drag. Rollover repaints
 * happen only under the Windows XP appearance. A busy flag set by setBusy lasts only until the
 * next paint.
 */
package com.mathworks.toolbox.matlab.guide.palette;

import com.mathworks.mwswing.MJToggleButton;
import com.mathworks.toolbox.matlab.guide.dragdrop.DragListener;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.ResolutionUtils;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.TooManyListenersException;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.SwingConstants;

public class ToolPaletteButton extends MJToggleButton implements MouseListener, MouseMotionListener {

    private int fID;
    private boolean fBusy;
    private ButtonGroup buttonGroup;
    private DragListener fDragListener;
    private boolean fMouseIn;
    private boolean fSupportsFocus;
    private boolean fRollover;
    private boolean fWantsToShow;
    private boolean fTracking;

    ToolPaletteButton(Icon icon, String text, ButtonGroup buttonGroup, int id) {

        setIcon(icon);
        setText(text);
        // Leading alignment is applied only for non-empty text; the icon-only constructor sets it
        // separately after delegating here with null text.
        if (text != null && text.length() > 0) {
            setHorizontalAlignment(SwingConstants.LEADING);
        }
        fID = id;

        this.buttonGroup = buttonGroup;

        // Adding to the group makes selection within the palette mutually exclusive, as
        // ButtonGroup deselects the other members.
        buttonGroup.add(this);

        if (PlatformInfo.getAppearance() != 0)
            fSupportsFocus = true;

        if (PlatformInfo.useWindowsXPAppearance())
            fRollover = true;

        addMouseListener(this);
        addMouseMotionListener(this);

    }

    ToolPaletteButton(Icon icon, ButtonGroup buttonGroup, int id) {
        this(icon, null, buttonGroup, id);
        setHorizontalAlignment(SwingConstants.LEADING);

        // The margin grows by one before scaling, e.g. a top margin of 2 gives scaleSize(3),
        // applied equally on all four sides.
        int buffer = ResolutionUtils.scaleSize(getMargin().top + 1);

        setMargin(new Insets(buffer, buffer, buffer, buffer));
    }

    public void paint(Graphics g) {
        super.paint(g);
        // Any paint clears the flag, so isBusy reports true only until the button has next been
        // painted.
        if (fBusy) {
            fBusy = false;
        }
    }

    public int getID() {
        return fID;
    }

    public ButtonGroup getButtonGroup() {
        return buttonGroup;
    }

    public void setBusy(boolean busy) {
        fBusy = busy;
    }

    public boolean isBusy() {
        return fBusy;
    }

    /**
     * Add a DragListener to this button.
     * 
     * @param listener
     *            New listener
     * @exception TooManyListenersException
     *                If a listener is already registered
     */
    public synchronized void addDragListener(DragListener listener) throws TooManyListenersException {

        // Only one listener is held; a second add throws even when it passes the same instance.
        if (fDragListener != null) {
            throw new TooManyListenersException();
        }
        fDragListener = listener;
    }

    /**
     * Remove a DragListener from this button.
     * 
     * @param listener
     *            Listener to remove
     */

    public synchronized void removeDragListener(DragListener listener) {
        // Removal happens only for the currently registered instance; any other argument is
        // ignored.
        if (fDragListener == listener) {
            fDragListener = null;
        }
    }

    public void mouseClicked(MouseEvent me) {
    }

    public void mouseEntered(MouseEvent me) {

        if (fRollover && !fMouseIn) {
            fMouseIn = true;

            if (isEnabled()) {
                repaint();
            }
        }
    }

    public void mouseExited(MouseEvent me) {

        //signify we don't wantToShow
        fWantsToShow = false;

        if (fRollover && fMouseIn) {
            fMouseIn = false;

            if (isEnabled()) {
                repaint();
            }
        }
    }

    public void mousePressed(MouseEvent me) {

        Rectangle pb = new Rectangle(0, 0, getSize().width, getSize().height);

        // Presses that are ignored leave fTracking false, so the matching release returns early
        // and no drag callbacks fire.
        if (!isEnabled() || !pb.contains(me.getPoint())) {
            return;
        }
        fTracking = true;
        fMouseIn = true;

        if (fSupportsFocus) {
            requestFocus();
        }
        repaint();

        // check for drag support
        if (fDragListener != null) {
            fDragListener.startDrag(me);
        }
    }

    public void mouseReleased(MouseEvent me) {
        Rectangle pb = new Rectangle(0, 0, getSize().width, getSize().height);

        if (!fTracking) {
            return;
        }
        fTracking = false;

        // Rectangle.contains treats x == width or y == height as outside, whereas mouseDragged
        // counts those edge points as inside.
        if (fMouseIn != pb.contains(me.getPoint())) {
            fMouseIn = pb.contains(me.getPoint());
            repaint();
        }

        if (fMouseIn) {
            setSelected(isSelected());
            fMouseIn = pb.contains(me.getPoint());
            repaint();
        }

        // check for drag support
        if (fDragListener != null) {
            fDragListener.finishDrag(me);
        }
    }

    public void mouseMoved(MouseEvent me) {

        // fWantsToShow is cleared on exit, so the first move with the pointer not marked inside
        // replays mouseEntered once.
        if (!fWantsToShow && !fMouseIn) {
            fWantsToShow = true;
            mouseEntered(me);
        }
    }

    public void mouseDragged(MouseEvent me) {

        // Drags that did not start with an accepted press are ignored, including drags while
        // disabled.
        if (fTracking) {
            // dnd support?
            if (fDragListener != null) {
                fDragListener.continueDrag(me);
            } else {
                Point p = me.getPoint();
                Dimension d = getSize();
                boolean newMouseIn = (p.x >= 0) && (p.x <= d.width) && (p.y >= 0) && (p.y <= d.height);

                if (fMouseIn != newMouseIn) {
                    fMouseIn = newMouseIn;
                    repaint();
                }
            }
        }
    }
}
