package com.mathworks.mwt.dnd;

import com.mathworks.mwt.MWComponent;
import com.mathworks.mwt.MWContainer;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWUtils;
import com.mathworks.util.Timer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * A DragItem object encapsulates the basic operations needed
 * for a data object to be 'dragged' from a component, and 'dropped'
 * on a possibly different component of the same frame.
 * 
 * The actual dragging and dropping is done by an internal MouseDragger.
 * Once the mouse has moved a few pixels after the press on the 'sender'
 * component, a drag is initiated, and the internal MouseDragger deals
 * with drawing feedback, etc. Components under the dragged point that
 * implement DropTarget are asked whether they accept the Transferable
 * object; accepting components receive enter, drag and exit messages,
 * and on release the drop itself.
 * 
 * If the mouse is released where no component accepts the drop, the
 * dragged outline 'speeds' back to the point where the drag originated.
 */
public class DragItem {
    /**
     * Standard DataFlavor for String objects.
     */
    public static DataFlavor STRING_FLAVOR;

    static {
        STRING_FLAVOR = DataFlavor.stringFlavor;
    }

    /**
     * DataFlavor for an array of Strings; may be <I>null</I> if it
     * could not be created.
     */
    public static DataFlavor STRINGS_FLAVOR;
    static {
        try {
            // The flavor for String[] is built from its class name; if that fails STRINGS_FLAVOR
            // stays null.
            STRINGS_FLAVOR = new DataFlavor(Class.forName("[Ljava.lang.String;"), "Array of String");
        } catch (Exception ignore) {
            // If we get here, we ain't got strings flavor.
        }
    }

    /**
     * The component the drag originates from.
     */
    private Component fSourceObject;

    /**
     * The bounds and offset of the 'dragged item'.
     */
    private Rectangle fItemRect;
    private Transferable fDropItem;

    /**
     * The component that is responsible for handling mouse events and
     * moving the individual drag items.
     */
    private MouseDragger fMouseTracker;

    /**
     * Create a DragItem Object:
     *    A Component that may supply data for some drag'n'drop operations.
     *    
     * @param sender The Component sourcing the drag
     * @param bounds The region of the component from which the drag may
     *               be initiated, for positioning of a DragOutline
     * @param clickedPoint The point within the component from which the
     *                     drag should originate: if no component accepts
     *                     the drop when the drag ends, the DragOutline
     *                     will 'speed' back to this point.
     * @param dropItem The Transferable object that is to be dropped.
     */
    public DragItem(Component sender, Rectangle bounds, Point clickedPoint, Transferable dropItem) {
        fSourceObject = sender;
        fDropItem = dropItem;

        // The item rect is stored relative to the clicked point. Example: bounds (20,80,60,20)
        // clicked at (30,85) gives (-10,-5,60,20), so drawing at translation (30,85) lands back on
        // (20,80).
        fItemRect = new Rectangle(bounds);
        fItemRect.x -= clickedPoint.x;
        fItemRect.y -= clickedPoint.y;

        // Create the MouseListener that handles the actual
        // dragging and dropping.
        //
        if (sender.isShowing()) {
            // Only MWComponent and MWContainer supply the frame to draw on; otherwise, or when the
            // sender is not showing, no tracker is made and no listeners are added, and the public
            // methods below need a tracker.
            if (sender instanceof MWComponent) {
                fMouseTracker = new MouseDragger(((MWComponent) sender).getFrame());
            } else if (sender instanceof MWContainer) {
                fMouseTracker = new MouseDragger(((MWContainer) sender).getFrame());
            }
        }

        if (fMouseTracker != null) {
            sender.addMouseListener(fMouseTracker);
            sender.addMouseMotionListener(fMouseTracker);
        }
    }

    public void setDragVisible(boolean visible) {
        fMouseTracker.setDragVisible(visible);
    }

    public void startDrag() {
        fMouseTracker.startDrag();
    }

    public void paintDragOutline() {
        fMouseTracker.paintDragOutline();
    }

    public void paintActiveRect() {
        fMouseTracker.paintActiveRect();
    }

    class MouseDragger extends MouseAdapter implements MouseMotionListener, ActionListener {
        private Frame fRame;
        private Graphics fRameGraphics;

        /*
         * The drop target currently under the drag
         */
        private Component fCurrentComponent;

        /**
         * The last Location of the 'Item Outline'
         * (or virtual Item) on the frame
         */
        private Point fCurrentPoint;

        /**
         * The Location from which the user first
         * dragged the mouse. Until the mouse has moved away
         * from this point, no drag is initiated.
         */
        private Point fStartPoint;

        /**
         * The amount of 'offset' needed to make the current
         * event relative to the current drop target.
         */
        private Point fOffset;

        /**
         * The X and Y 'distance' between the source component
         * and the Frame
         */
        private int fXOffset;
        private int fYOffset;

        /**
         * visible/invisible state of the last drag outline
         * and the active rect.
         */
        private boolean fOutlineVisible;
        private boolean fRectVisible;
        private boolean fDoingDrag;

        private Timer fTimer;

        /**
         * The rectangle that outlines the active area of the
         * current drop component, if any.
         */
        private Rectangle fActiveRect;
        private Rectangle fTempRect;

        private DragMessage fDragMessage;

        private double fIncX;
        private double fCurrentX;
        private double fSlope;
        private double fYIntercept;
        private final double STEP_SIZE = 5.0;

        public MouseDragger(Frame rame) {

            fRame = rame;
            createFrameGraphics();

            fCurrentPoint = new Point(-1, -1);
            fStartPoint = new Point(-1, -1);
            fActiveRect = new Rectangle();
            fTempRect = new Rectangle();
            // Offset of the source's origin within the frame, used to turn source-relative event
            // points into frame points.
            Point offset = MWUtils.mapFromComponentToComponent(new Point(0, 0), fSourceObject, fRame);
            fXOffset = offset.x;
            fYOffset = offset.y;
            fOutlineVisible = false;
            fRectVisible = false;
            fDoingDrag = false;
        }

        /**
         * XOR mode means drawing the same rectangle twice restores the pixels, so every outline
         * and active rect is erased by drawing it again at the same place.
         */
        private void createFrameGraphics() {
            fRameGraphics = fRame.getGraphics();
            fRameGraphics.setColor(Color.white);
            fRameGraphics.setXORMode(Color.gray);
        }

        /**
         * When the mouse is released, check for any potential
         * drop receivers.
         */
        public void mouseReleased(MouseEvent e) {
            boolean droppped = false;
            if (fDoingDrag) {
                // Erase the outline and active rect before the drop or the return animation draws
                // over them.
                setDragVisible(false);
                // getDropTargetAt needs coordinates relative to the frame, so the source-relative
                // event is shifted by the source-to-frame offset.
                e.translatePoint(fXOffset, fYOffset);
                Component target = getDropTargetAt(fRame, e, fTempRect);
                if (target != null) {
                    ((DropTarget) target).receiveDrop(fDropItem);
                    target.requestFocus();
                    droppped = true;
                }

                if (!droppped) {
                    whizBack();
                }

                // Set the Frame back to its normal self.
                if (fRame instanceof MWFrame) {
                    ((MWFrame) fRame).stopDrag();
                }
            }
            // Remove self as a mouse listener.
            fSourceObject.removeMouseListener(this);
            fSourceObject.removeMouseMotionListener(this);
            if (fRameGraphics != null) {
                fRameGraphics.dispose();
                fRameGraphics = null;
            }
        }

        /**
         * Handle the timer for animating 'the return on fail'
         * drag and drop.
         */
        public void actionPerformed(ActionEvent event) {
            setDragOutlineVisible(false);
            // The animation ends once the outline is within STEP_SIZE of the start point on both
            // axes.
            if (Math.abs(fCurrentPoint.x - fStartPoint.x) > STEP_SIZE || Math.abs(fCurrentPoint.y - fStartPoint.y) > STEP_SIZE) {
                fCurrentX = fCurrentX + fIncX;
                fCurrentPoint.x = (int) fCurrentX;
                fCurrentPoint.y = (int) (fSlope * fCurrentX + fYIntercept);
                setDragOutlineVisible(true);
            } else {
                fTimer.stop();
            }
        }

        private void whizBack() {
            // Move the outline back to its starting point.
            fStartPoint.x += fXOffset;
            fStartPoint.y += fYOffset;
            // Nudging the start point 3 pixels keeps the slope denominator non-zero when the
            // outline returns straight up or down.
            if (fStartPoint.x == fCurrentPoint.x) {
                fStartPoint.x += 3;
            }

            // Line through the current point and the start point, walked back in five steps of
            // fIncX. Example: current (100,50), start (60,30) gives slope 0.5, intercept 0 and
            // fIncX -8, so the outline visits x = 92, 84, 76, 68, 60 and stops at (60,30).
            fSlope = (float) (fCurrentPoint.y - fStartPoint.y) / (fCurrentPoint.x - fStartPoint.x);
            fYIntercept = fCurrentPoint.y - fSlope * fCurrentPoint.x;
            fIncX = (double) (fStartPoint.x - fCurrentPoint.x) / STEP_SIZE;
            fCurrentX = (double) fCurrentPoint.x;
            long curTime;
            long endTime;
            do {
                setDragOutlineVisible(false);
                fCurrentX = fCurrentX + fIncX;
                fCurrentPoint.x = (int) fCurrentX;
                fCurrentPoint.y = (int) (fSlope * fCurrentX + fYIntercept);
                setDragOutlineVisible(true);
                curTime = System.currentTimeMillis();
                // Each step holds for about 50 ms before the next, so the return runs inside
                // mouseReleased and takes roughly a quarter second.
                endTime = curTime + (long) 50;
                while (curTime < endTime) {
                    curTime = System.currentTimeMillis();
                }
            } while (Math.abs(fCurrentPoint.x - fStartPoint.x) > STEP_SIZE || Math.abs(fCurrentPoint.y - fStartPoint.y) > STEP_SIZE);

            // The loop leaves the last outline drawn; this erases it.
            setDragOutlineVisible(false);
        }

        private void exitCurrentComponent(MouseEvent source) {
            if (fCurrentComponent != null) {
                // Message type 3 is the exit message; types 1 and 2 are enter and drag.
                DragMessage exitMsg = new DragMessage(3, fDropItem, source, fSourceObject);
                ((DropTarget) fCurrentComponent).trackDrag(exitMsg);
            }
            // Cleared even when there was no current target, so the next target found is treated
            // as newly entered.
            fCurrentComponent = null;
        }

        /**
         * Draw the outline (in XOR mode) at the given
         * location on the frame.
         */
        protected void drawDragOutline(Point translation) {
            // The frame graphics can be absent, so they are made again before drawing.
            if (fRameGraphics == null) {
                createFrameGraphics();
            }
            fRameGraphics.drawRect(fItemRect.x + translation.x, fItemRect.y + translation.y, fItemRect.width, fItemRect.height);
            // Flushes the XOR drawing so it appears while the mouse is still moving.
            Toolkit.getDefaultToolkit().sync();
        }

        protected void paintDragOutline() {
            if (fOutlineVisible) {
                drawDragOutline(fCurrentPoint);
            }
        }

        private void drawActiveRect() {
            if (!fActiveRect.isEmpty()) {
                if (fRameGraphics == null) {
                    createFrameGraphics();
                }
                // Two nested rectangles inset by 1 and 2 pixels; drawing both again removes them.
                fRameGraphics.drawRect(fActiveRect.x + 1, fActiveRect.y + 1, fActiveRect.width - 2, fActiveRect.height - 2);
                fRameGraphics.drawRect(fActiveRect.x + 2, fActiveRect.y + 2, fActiveRect.width - 4, fActiveRect.height - 4);
                Toolkit.getDefaultToolkit().sync();
            }
        }

        protected void paintActiveRect() {
            // Paint the highlighting activerect.
            if (fRectVisible && (fCurrentComponent != fSourceObject)) {
                drawActiveRect();
            }
        }

        private void setDragOutlineVisible(boolean visible) {
            // Draw only on a change of state: with XOR a second draw would erase, so drawing twice
            // for the same state would leave the display out of step with fOutlineVisible.
            if (fOutlineVisible != visible) {
                drawDragOutline(fCurrentPoint);
                fOutlineVisible = visible;
            }
        }

        private void setActiveRectVisible(boolean visible) {
            // The source component's active rect is never drawn, so fRectVisible is left unchanged
            // while the source is the current component.
            if (fRectVisible != visible && fCurrentComponent != fSourceObject) {
                drawActiveRect();
                fRectVisible = visible;
            }
        }

        public void setDragVisible(boolean visible) {
            setDragOutlineVisible(visible);
            setActiveRectVisible(visible);
        }

        /**
         * Find the drop target under the event location. The passed
         * in MouseEvent xy coordinates <I>must</I> be relative to
         * testCont. If the point is not within testCont, this method
         * determines that it does not fall under a component.
         * activeRect receives the active area of the target, if any.
         * Null is returned if no component is hit.
         */
        public Component getDropTargetAt(Container testCont, MouseEvent event, Rectangle activeRect) {
            Component comp;
            int totalComp;
            Component[] comps;

            totalComp = testCont.getComponentCount();
            comps = testCont.getComponents();

            Point xy_pt = new Point(event.getX(), event.getY());
            // Cleared first so that a miss, including the early return below, leaves the caller
            // with an empty rect.
            activeRect.setBounds(0, 0, 0, 0);

            if (testCont == null || !testCont.contains(event.getX(), event.getY())) {
                return null;
            }

            for (int i = 0; i < totalComp; i++) {
                comp = comps[i];

                if (comp != null && comp.isVisible()) {
                    // Each child gets its own copy of the point, translated into that child's
                    // coordinates.
                    xy_pt.setLocation(event.getX(), event.getY());
                    Rectangle bnds = comp.getBounds();
                    xy_pt.translate(-bnds.x, -bnds.y);

                    // The first visible child containing the point wins; in AWT, index 0 of
                    // getComponents is the topmost child.
                    if (comp.contains(xy_pt)) {

                        // Event relative to the hit component.
                        MouseEvent me = new MouseEvent((Component) event.getSource(), MouseEvent.MOUSE_DRAGGED, event.getWhen(),
                                event.getModifiers(), xy_pt.x, xy_pt.y, event.getClickCount(), event.isPopupTrigger());

                        // A DropTarget that declines the item may still be searched as a container
                        // below.
                        if (comp instanceof DropTarget) {
                            DropTarget receiver;
                            receiver = (DropTarget) comp;
                            if (receiver.willReceiveDrag(fDropItem, me, activeRect)) {
                                return comp;
                            }
                        }

                        // Search inside containers.
                        if (comp instanceof Container && comp.isVisible()) {
                            comp = getDropTargetAt((Container) comp, me, activeRect);
                            return comp;
                        }
                    }
                }
            }

            return null; // Nothing
        }

        public void startDrag() {
            fDoingDrag = true;
            // Set the frame/canvas state to drawing a drag
            if (fRame instanceof MWFrame) {
                ((MWFrame) fRame).startDrag(DragItem.this);
            }
        }

        /**
         * Move the drag outline, find the drop target under it
         * and send it enter, drag and exit messages as the
         * drag moves between targets.
         */
        public void mouseDragged(MouseEvent e) {
            DragMessage dragMsg;
            // -1 marks the first drag event of this press; the start point is kept in source
            // coordinates.
            if (fStartPoint.x == -1) {
                fStartPoint.x = e.getX();
                fStartPoint.y = e.getY();
                fOffset = new Point();
            }
            if (!fDoingDrag) {
                // A drag only starts once the mouse has moved more than 2 pixels on either axis
                // from the start point.
                if (Math.abs(fStartPoint.x - e.getX()) > 2 || Math.abs(fStartPoint.y - e.getY()) > 2) {
                    startDrag();
                } else {
                    return;
                }
            }
            setDragOutlineVisible(false);
            // fCurrentPoint is in frame coordinates, which is what the outline is drawn in and
            // what getDropTargetAt expects for the frame.
            fCurrentPoint.x = e.getX() + fXOffset;
            fCurrentPoint.y = e.getY() + fYOffset;

            // Only check for movement happening outside an active rect.
            if (!fActiveRect.isEmpty() && fActiveRect.contains(fCurrentPoint)) {
                if (fCurrentComponent == fSourceObject) {
                    fDragMessage.setMouseEvent(e);
                    ((DropTarget) fCurrentComponent).trackDrag(fDragMessage);
                }
                setDragOutlineVisible(true);
                return;
            }

            // Make a new mouse event relative to the Frame.
            MouseEvent localEvent = new MouseEvent((Component) e.getSource(), MouseEvent.MOUSE_DRAGGED, e.getWhen(),
                    e.getModifiers(), fCurrentPoint.x, fCurrentPoint.y, e.getClickCount(), e.isPopupTrigger());

            Component target;
            target = getDropTargetAt(fRame, localEvent, fTempRect);

            if (!fTempRect.isEmpty() && target != null) {
                setActiveRectVisible(false);
                fActiveRect.setBounds(fTempRect);
                // The target fills in its active rect in its own coordinates; mapping it into the
                // frame lets it be drawn on the frame graphics.
                MWUtils.mapFromComponentToComponent(fActiveRect, target, fRame);
                if (target != fSourceObject) {
                    setActiveRectVisible(true);
                }
            } else {
                setActiveRectVisible(false);
                fActiveRect.setBounds(0, 0, 0, 0);
                fTempRect.setBounds(0, 0, 0, 0);
            }

            if (target != null) {
                if (fCurrentComponent != target) {
                    // Entered a new target: compute the offset that makes
                    // the event relative to it, leave the old one and
                    // enter the new one.
                    fOffset = new Point(fXOffset, fYOffset);
                    // fOffset starts as the source-to-frame offset and is then mapped from the
                    // frame into the target, so adding it to a source-relative event yields
                    // target-relative coordinates.
                    MWUtils.mapFromComponentToComponent(fOffset, fRame, target);

                    // The event is translated in place; the matching translation at the end of
                    // this method restores it for any other listener.
                    e.translatePoint(fOffset.x, fOffset.y);
                    exitCurrentComponent(e);

                    dragMsg = new DragMessage(1, fDropItem, e, fSourceObject);
                    ((DropTarget) target).trackDrag(dragMsg);
                    fCurrentComponent = target;

                    if (target == fSourceObject) {
                        // Kept so that moves inside the source's active rect can send drag
                        // messages without repeating the target search.
                        fDragMessage = new DragMessage(2, fDropItem, e, fSourceObject);
                    }
                } else {
                    // Reuses the offset computed when this target was entered, since the target
                    // has not changed.
                    e.translatePoint(fOffset.x, fOffset.y);

                    // Send the drag message.
                    dragMsg = new DragMessage(2, fDropItem, e, fSourceObject);
                    ((DropTarget) target).trackDrag(dragMsg);
                }
            } else {
                // No target: send the exit message to the previous one.
                e.translatePoint(fOffset.x, fOffset.y);
                exitCurrentComponent(e);
            }

            // Undo the translation made in whichever branch ran above, leaving e in source
            // coordinates again.
            e.translatePoint(-fOffset.x, -fOffset.y);
            setDragOutlineVisible(true);
        }

        /**
         * Ignored.
         */
        public void mouseMoved(MouseEvent e) {
        }
    }

    /**
     * A Component that accepts a drop.
     */
    static class DropTester extends MWComponent implements DropTarget {
        private String fDrawString = "Pre-drop";
        private boolean fInside = false;
        private Rectangle fTestRect = new Rectangle(20, 80, 60, 20);

        public Dimension getPreferredSize() {
            return new Dimension(100, 100);
        }

        public void paint(Graphics g) {
            Rectangle rect = getBounds();
            rect.y = 0;
            rect.x = 0;
            if (fInside) {
                g.setColor(Color.green);
            } else {
                g.setColor(Color.orange);
            }
            g.fillRect(rect.x, rect.y, rect.width, rect.height);
            g.setColor(Color.black);
            g.drawString(fDrawString, fTestRect.x + 4, fTestRect.y + fTestRect.height - 6);
            g.drawRect(fTestRect.x, fTestRect.y, fTestRect.width, fTestRect.height);
        }

        public boolean willReceiveDrag(Transferable dropItem, MouseEvent event, Rectangle activeRect) {
            // Only items offering a String are accepted, and only when the point falls inside
            // fTestRect.
            if (dropItem.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                if (fTestRect.contains(event.getPoint())) {
                    activeRect.setBounds(fTestRect);
                    return true;
                }
            }
            return false;
        }

        public void receiveDrop(Transferable dropItem) {
            try {
                fDrawString = (String) dropItem.getTransferData(DataFlavor.stringFlavor);
                // After a drop the highlight is cleared because no exit message follows the drop.
                fInside = false;
                repaint();
            } catch (Exception e) {
                // The data could not be obtained; keep the old string.
            }
        }

        public void trackDrag(DragMessage dragMsg) {
            // Type 1 enters and type 3 exits; drag messages (type 2) change nothing here.
            if (dragMsg.getMessageType() == 1) {
                fInside = true;
                repaint();
            } else if (dragMsg.getMessageType() == 3) {
                fInside = false;
                repaint();
            }
        }
    }

    /**
     * A Component that generates a drag.
     */
    static class DragTester extends MWComponent implements MouseListener {
        private String fDrawString = "Hi there!";
        private Rectangle fTestRect = new Rectangle(20, 80, 60, 20);

        public DragTester() {
            addMouseListener(this);
        }

        public Dimension getPreferredSize() {
            return new Dimension(100, 100);
        }

        public void paint(Graphics g) {
            Rectangle rect = getBounds();
            rect.y = 0;
            rect.x = 0;
            g.setColor(Color.pink);

            g.fillRect(rect.x, rect.y, rect.width, rect.height);
            g.setColor(Color.black);
            g.drawString(fDrawString, fTestRect.x + 4, fTestRect.y + fTestRect.height - 6);
            g.drawRect(fTestRect.x, fTestRect.y, fTestRect.width, fTestRect.height);
        }

        public void mousePressed(MouseEvent event) {
            if (fTestRect.contains(event.getPoint())) {
                Transferable t = new StringSelection(fDrawString);
                // The new DragItem is not kept; it stays reachable through the mouse listeners it
                // adds to this component until release removes them.
                new DragItem(this, fTestRect, event.getPoint(), t);
            }
        }

        /**
         * Ignored.
         */
        public void mouseReleased(MouseEvent event) {
        }

        public void mouseClicked(MouseEvent event) {
        }

        public void mouseEntered(MouseEvent event) {
        }

        public void mouseExited(MouseEvent event) {
        }
    }

    public static void main(String args[]) {
        MWFrame f = new MWFrame("Drag test");
        f.setSize(400, 300);
        f.add(new DragTester(), "West");
        f.add(new DropTester(), "East");
        f.add(new DropTester(), "Center");
        f.setVisible(true);
    }
}
