/*
 * Turns low-level mouse and key events from one DiagramView into diagram actions. Each mouse event
 * is first rescaled into diagram coordinates, then used to track the element under the pointer and
 * offered to that element if it is a listener; if the element does not consume it, the event goes
 * to a drag handler. mousePressed chooses the handler and stores it in currentDragHandler,
 * mouseDragged and mouseReleased use it, and release moves it to lastDragHandler so the next press
 * can decide whether to clean it up. The handler instances are static and shared by every
 * controller, and pointer entry and exit are reported to BlockDragHandler's static state so that
 * block drags can cross views. Key presses are looked up in a keymap and run as actions.
 */
package com.mathworks.bde.controllers;

import com.mathworks.bde.components.DiagramView;
import com.mathworks.bde.elements.ConnectionPoint;
import com.mathworks.bde.elements.DiagramElement;
import com.mathworks.bde.elements.blocks.Block;
import com.mathworks.bde.elements.blocks.BlockContainer;
import com.mathworks.bde.elements.blocks.InLineTextEditor;
import com.mathworks.bde.elements.blocks.SelectionHandles;
import com.mathworks.bde.elements.lines.Line;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJFrame;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.KeyStroke;

/**
 * This class takes low-level user events and dispatches them into higher
 * level activities. This version handles the common functionality such as
 * background dragging and handling multiple selection.
 */

public class DiagramController implements MouseListener,
                                    MouseMotionListener,
                                    KeyListener {
    private static final Cursor SE_RESIZECURSOR = new Cursor(Cursor.SE_RESIZE_CURSOR);
    private static final Cursor DEFAULTCURSOR = new Cursor(Cursor.DEFAULT_CURSOR);

    // Instances of drag handler objects that are used throughout drag operations
    protected static DragHandler nullDragHandler =
          new BaseDragHandler();
    /**
     * These handlers are static, so every controller shares one instance of each, and state kept
     * inside a handler, such as a line's start point, carries over between views.
     */
    private static SelectionBoxDragHandler backgroundDragHandler =
          new SelectionBoxDragHandler();
    private static PanningDragHandler panningDragHandler =
          new PanningDragHandler();
    private static BlockDragHandler blockDragHandler =
          new BlockDragHandler();
    private static BlockResizeDragHandler blockResizeHandler =
          new BlockResizeDragHandler();
    private static LineAddHandler lineAddHandler =
          new LineAddHandler();
    private static LineDragHandler lineDragHandler =
          new LineDragHandler();
    private static ContainerHandler containerHandler =
          new ContainerHandler();

    // Using this rectangle in updateCurrentElement() saves object churn
    private static Rectangle r = new Rectangle();

    // Defines how close to the edge of an element before we consider the user to
    // be on the border.
    private static final int margin = 10;

    // Instance variables that store state of a block diagram
    private DiagramView        diagramView;
    /**
     * Reset to nullDragHandler on each release, so a drag or release that follows no handled press
     * goes to the do-nothing base handler.
     */
    protected DragHandler      currentDragHandler = nullDragHandler;
    /**
     * Lets the next press compare handlers: cleanup runs only on a change of handler, and
     * getLineAddHandler uses it to keep a line's start point across gestures.
     */
    protected DragHandler      lastDragHandler =    nullDragHandler;
    protected DiagramElement   currentElement;
    /**
     * setResizingElement turns resizing off on the previous value before setting a new one, so at
     * most one element is put into resizing mode through this controller.
     */
    private DiagramElement     resizingElement;
    private Point              mouseDownPoint;
    private Point              mouseCurrentPoint;
    private KeymapManager      keymapManager = new KeymapManager();
    /**
     * Created on a double-click over editable text; cleared on the next press, and a drag ends its
     * editing first.
     */
    private InLineTextEditor   ite = null;
    
    /**
     * Set on each press; while true, drags resize the whole diagram and never reach the drag
     * handler.
     */
    private boolean mouseDownOnCornerGrip = false;

    /**
     * Registers for mouse, motion and key events; detach or cleanup must be called to remove these
     * registrations.
     */
    public DiagramController(DiagramView dv) {
        diagramView = dv;
        diagramView.addMouseListener(this);
        diagramView.addMouseMotionListener(this);
        diagramView.addKeyListener(this);
    }

    /**
     * Leaves diagramView null and registers no listeners.
     */
    public DiagramController() {
    }

    public void detach() {
        if (diagramView != null) {
            diagramView.removeMouseListener(this);
            diagramView.removeMouseMotionListener(this);
            diagramView.removeKeyListener(this);
        }
        // After this the view no longer delivers events to this controller.
        diagramView = null;
    }

    public void cleanup() {
        detach();
        keymapManager.cleanup();
    }

    public void mousePressed(MouseEvent e) {
        // The in-line text editor lives for one text editing run only
        ite = null;
        // Hit testing uses diagram coordinates, so the event must be rescaled before the current
        // element is found.
        adjustEventLocation(e);
        updateCurrentElement(e);

        // Give the view focus for your key selections
        diagramView.requestFocusInWindow();

        mouseDownPoint = e.getPoint();
        // Both fields refer to the same Point until the first drag, so a handler that reads them
        // before any drag sees a zero offset.
        mouseCurrentPoint = mouseDownPoint;
        
        mouseDownOnCornerGrip = diagramView.isOnCornerGrip(mouseDownPoint);

        if (currentElement instanceof MouseListener) {
            ((MouseListener)currentElement).mousePressed(e);
        }
        // If the element consumed the press, no handler is chosen and the one left by the last
        // release, nullDragHandler, stays in place.
        if (!e.isConsumed()) {
            // Get the appropriate handler for this type of pressed click
            // and store it here so that mouseDragged and mouseReleased can
            // use it.
            DragHandler dh = determineHandlerForMousePressed(e);
            // Cleanup runs only when the handler changes, so choosing the same handler again keeps
            // its state between clicks.
            if (!dh.equals(lastDragHandler)) {
                lastDragHandler.cleanup();
            }
            currentDragHandler = dh;
            currentDragHandler.press(e, this);
        }
    }

    /**
     * Order of checks: nothing visible goes to the background; on a block, a resize handle wins,
     * then the text area, then containers, then a connection point for a new line, else the block
     * is dragged; a line is dragged; any other element type gets nullDragHandler.
     */
    protected DragHandler determineHandlerForMousePressed(MouseEvent e) {
        DragHandler dh = nullDragHandler;

        // Nothing visible under the mouse: work on the background
        if (currentElement == null || !currentElement.isVisible()) {
            dh = getBackgroundDragHandler();
        }
        else {
            if (currentElement instanceof Block) {
                Block bb = (Block)currentElement;

                if (bb.isResizing() &&
                        SelectionHandles.isResizeLocation(bb, e)) {
                    dh = getBlockResizeHandler();
                }
                else if (bb.isTextLocation(e.getPoint())) {
                    // Double click over text
                    if (e.getClickCount() == 2 && bb.getIsTextEditable()) {
                        // Editing happens in the in-line editor, so the returned do-nothing
                        // handler makes the drag and release that follow do nothing.
                        dh = getEditTextDragHandler(e, bb);
                    }
                    else if (currentElement instanceof BlockContainer) {
                        dh = containerHandler;
                    }
                    else {
                        dh = getBlockDragHandler();
                    }
                }
                else if (currentElement instanceof BlockContainer) {
                    dh = containerHandler;
                }
                else {
                    // Check if this is okay to start a line
                    ConnectionPoint cp = okToStartLine(e, bb);
                    if (cp != null) {
                        dh = getLineAddHandler(cp);
                    }
                    else {
                        dh = getBlockDragHandler();
                    }
                }
            }
            else if (currentElement instanceof Line) {
                dh = getLineDragHandler();
            }

        }
        return dh;
    }

    public void mouseDragged(MouseEvent e) {
        // End any in-line text editing before dragging
        if (ite != null) {
            // Ends the text edit through its focus-loss path before the drag moves anything.
            ite.focusLost(null);
        }
        adjustEventLocation(e);
        mouseCurrentPoint = e.getPoint();
        // A drag that started on the corner grip resizes the diagram
        if (mouseDownOnCornerGrip) {
            // After adjustEventLocation the event is in diagram units, so the diagram is sized to
            // the pointer position at the current zoom.
            diagramView.getDiagram().setSize(e.getX(), e.getY());
        }
        else {
            currentDragHandler.drag(e, this);
        }
    }

    public void mouseReleased(MouseEvent e) {
        adjustEventLocation(e);
        if (currentElement instanceof MouseListener) {
            ((MouseListener)currentElement).mouseReleased(e);
        }
        if (!e.isConsumed()) {
            currentDragHandler.release(e, this);
        }
        // Kept for the next press's cleanup check, then replaced so later stray events reach the
        // do-nothing handler.
        lastDragHandler = currentDragHandler;
        currentDragHandler = nullDragHandler;
    }

    public void mouseMoved(MouseEvent e) {
        adjustEventLocation(e);
        updateCurrentElement(e);
        // currentElement is passed the event first, then the cursor is
        // updated here.
        if (currentElement instanceof MouseMotionListener) {
            ((MouseMotionListener)currentElement).mouseMoved(e);
        }
        if (!e.isConsumed()) {
            // If the current hilited item is a block and we're resizing it,
            // make sure the cursor is right.
            if (diagramView.isOnCornerGrip(e.getPoint())) {
                diagramView.setCursor(SE_RESIZECURSOR);
            }
            else if (currentElement != null) {
                // For a non-block element under the pointer, the cursor is left as it was.
                if (currentElement instanceof Block) {
                    Block bb = (Block)currentElement;
                    if (bb.isResizing()) {
                        SelectionHandles.setCursor(e, bb);
                    }
                    else {
                        diagramView.setCursor(DEFAULTCURSOR);
                    }
                }
            }
            else {
                diagramView.setCursor(DEFAULTCURSOR);
            }
        }
    }

    public void mouseClicked(MouseEvent e) {
        adjustEventLocation(e);
        if (currentElement instanceof MouseListener) {
            ((MouseListener)currentElement).mouseClicked(e);
        }
        if (!e.isConsumed()) {
            // Click counts other than one or two are ignored.
            if (2 == e.getClickCount()) {
                dispatchDoubleClick(e);
            }
            else if (1 == e.getClickCount()) {
                dispatchSingleClick(e);
            }
        }
    }

    private void dispatchSingleClick(MouseEvent e) {
        if (currentElement != null && currentElement.isVisible()) {
            currentElement.singleClick(e);
        }
    }

    private void dispatchDoubleClick(MouseEvent e) {
        if (currentElement != null && currentElement.isVisible()) {
            doubleClick(e, this);
        }
        else {
            getBackgroundDragHandler().doubleClick(e, this);
        }
    }

    protected void doubleClick(MouseEvent e, DiagramController controller) {
        DiagramElement current = controller.getCurrentElement();
        if (current != null) {
            // The event source is taken as the DiagramView; when the view has no root pane, the
            // element gets a null frame, otherwise the root pane's parent as an MJFrame.
            Container container = ((DiagramView)(e.getSource())).getRootPane();
            if (container == null) {
                current.doubleClick(null, e);
            }
            else {
                current.doubleClick((MJFrame)container.getParent(), e);
            }
        }
    }

    public void mouseEntered(MouseEvent e) {
        // Records this view as the drop target in BlockDragHandler's shared static state;
        // mouseExited clears it, which marks the drag as outside every view.
        BlockDragHandler.mouseEntered(diagramView);
    }

    public void mouseExited(MouseEvent e) {
        BlockDragHandler.mouseExited();
    }

    public void keyTyped(KeyEvent e) {
    }

    public void keyPressed(KeyEvent e) {
        MJAbstractAction action =
            keymapManager.getAction(KeyStroke.getKeyStrokeForEvent(e));
        if (action != null) {
            // The action is invoked with a null event, and consuming the key stops further
            // processing of it.
            action.actionPerformed(null);
            e.consume();
        }
    }

    public void keyReleased(KeyEvent e) {
    }

    public void addKeyAction(int keyCode, int modifiers, MJAbstractAction action) {
        keymapManager.add(keyCode, modifiers, action);
    }

    private void updateCurrentElement(MouseEvent e) {
        Point point = e.getPoint();
        DiagramElement el = DiagramElement.elementAt(diagramView.getDiagram().getElements(),
                                                     point);
        // On a change of element, the old one is unhilited, the block status text is cleared and
        // exit notices are sent before the new element is hilited and notified.
        if (el != currentElement) {
            if (currentElement != null) {
                currentElement.setHilited(false);
                if (currentElement instanceof Block) {
                    diagramView.getDiagram().setStatus("");
                    diagramView.getDiagram().postExitedBlock((Block)currentElement);
                }
                if (currentElement instanceof MouseListener) {
                    ((MouseListener)currentElement).mouseExited(e);
                }
            }
            currentElement = el;
            if (currentElement != null) {
                // Containers are hilited only when the pointer is within margin of their edge, so
                // the interior stays plain.
                if (currentElement instanceof BlockContainer) {
                    ((Block)currentElement).getBounds(r);
                    currentElement.setHilited(isPointOnBorder(point, r));
                }
                else {
                    currentElement.setHilited(true);
                }
                if (currentElement instanceof Block) {
                    Block bb = (Block)currentElement;
                    diagramView.getDiagram().setStatus(bb.getName());
                    diagramView.getDiagram().postOverBlock(bb);
                }
                if (currentElement instanceof MouseListener) {
                    ((MouseListener)currentElement).mouseEntered(e);
                }
            }
        }
        else {
            // Still currentElement
            if (currentElement != null && currentElement instanceof BlockContainer) {
                // While the pointer stays on the same container, the hilite can be switched on
                // when it reaches the border, but this branch never switches it off.
                if (!currentElement.isHilited()) {
                    ((Block)currentElement).getBounds(r);
                    currentElement.setHilited(isPointOnBorder(point, r));
                }
            }
        }
    }

    private void adjustEventLocation(MouseEvent e) {
        // MouseEvent has no location setter, so translate the point by the
        // difference between the scaled, offset location and the current one.
        int x = e.getX();
        int y = e.getY();
        double scale = diagramView.getScale();
        // Changes the event in place to x / scale minus the offset: with x 100, scale 2 and x
        // offset 10 the shift is 50 - 100 - 10 = -60, giving 40. Applying it twice to one event
        // would shift it again, and the int cast truncates.
        e.translatePoint((int)(x / scale) - x - diagramView.getXOffset(),
                     (int)(y / scale) - y - diagramView.getYOffset());
    }

    /**
     * Reverses adjustEventLocation into view pixels: 40 plus offset 10 gives 50, times scale 2
     * gives 100. Truncation in the forward step can leave it a pixel off.
     */
    public void unscaleEventLocation(MouseEvent e, Point p) {
        int x = e.getX() + diagramView.getXOffset();
        int y = e.getY() + diagramView.getYOffset();
        double scale = diagramView.getScale();
        p.x = (int)(x * scale);
        p.y = (int)(y * scale);
    }

    public void setResizingElement(DiagramElement de) {
        // turn off old resizing element
        if (resizingElement != null) {
            resizingElement.setResizing(false);
        }
        resizingElement = de;
        if (resizingElement != null) {
            resizingElement.setResizing(true);
        }
    }

    private ConnectionPoint okToStartLine(MouseEvent e, Block bb) {
        return bb.okToStartLine(e);
    }

    /**
     * Blocks dragged in from another view are painted first, so the current handler's own drawing
     * lies on top of them.
     */
    public void paint(Graphics2D g) {
        BlockDragHandler.paintDraggedElements(g, diagramView);
        currentDragHandler.paint(g);
    }

    /**
     * True within margin of any edge: for a rectangle at x 0 with width 100, x 95 gives 100 - 95 =
     * 5 < 10. A point outside the rectangle gives a negative difference and so also counts.
     */
    public boolean isPointOnBorder(Point point, Rectangle r) {
        return (point.x - r.x < margin || r.x + r.width - point.x < margin ||
                point.y - r.y < margin || r.y + r.height - point.y < margin);
    }

    public DiagramView getDiagramView() {
        return diagramView;
    }

    public Point getMouseDownPoint() {
        return mouseDownPoint;
    }

    public Point getMouseCurrentPoint() {
        return mouseCurrentPoint;
    }

    public DiagramElement getCurrentElement() {
        return currentElement;
    }

    public DragHandler getBackgroundDragHandler() {
        return backgroundDragHandler;
    }

    public DragHandler getPanningDragHandler() {
        return panningDragHandler;
    }

    public DragHandler getBlockDragHandler() {
        return blockDragHandler;
    }

    public DragHandler getBlockResizeHandler() {
        return blockResizeHandler;
    }

    public DragHandler getLineAddHandler(ConnectionPoint cp) {
        // The start point is replaced unless the last gesture also used this handler and it no
        // longer needs a start connection, which lets a line in progress keep its origin across
        // clicks.
        if (!lastDragHandler.equals(lineAddHandler) || lineAddHandler.needStartConnection()) {
            lineAddHandler.setStartConnectionPoint(cp);
        }
        return lineAddHandler;
    }

    public DragHandler getLineDragHandler() {
        return lineDragHandler;
    }

    public DragHandler getEditTextDragHandler(MouseEvent e, Block bb) {
        setupTextEditor(e, bb);
        return nullDragHandler;
    }

    private void setupTextEditor(MouseEvent e, Block bb) {
        // The editor is bound to the view that sent the event and starts editing the block's text
        // at once.
        ite = new InLineTextEditor((DiagramView)e.getSource());
        ite.editText(bb, e);
    }
}
