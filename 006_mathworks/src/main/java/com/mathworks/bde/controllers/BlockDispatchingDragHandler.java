package com.mathworks.bde.controllers;

import com.mathworks.bde.components.DiagramView;
import com.mathworks.bde.elements.ConnectionPoint;
import com.mathworks.bde.elements.DiagramElement;
import com.mathworks.bde.elements.Port;
import com.mathworks.bde.elements.blocks.Block;
import com.mathworks.bde.elements.blocks.InLineTextEditor;
import com.mathworks.bde.elements.blocks.PortBlock;
import com.mathworks.bde.elements.blocks.SelectionHandles;
import com.mathworks.bde.elements.lines.Line;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.util.PlatformInfo;

import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;

/**
 * This class defines a policy for where dispatching for handling drag operation on the BlockDiagramEditor.
 *
 */
public class BlockDispatchingDragHandler
        extends BaseDragHandler {
    /**
     * Installed after an inline text edit starts, so the rest of that gesture does nothing.
     */
    protected DragHandler nullHandler = new BaseDragHandler();
    protected DragHandler resizeHandler = new BlockResizeDragHandler();
    protected DragHandler dragHandler = new BlockDragHandler();
    protected DragHandler lineAddHandler = new LineAddHandler();
    protected DragHandler lineDragHandler = new LineDragHandler();
    /**
     * Kept across presses. A press on an element that is neither a Block nor a Line reuses
     * whichever handler ran last.
     */
    protected DragHandler currentHandler = new BaseDragHandler();
    /**
     * Non-null only when the latest press opened an inline text editor.
     */
    protected InLineTextEditor ite = null;

    /**
     * This method handles the mouse press logic on the BlockDiagramEditor.
     *
     * @param e          MouseEvent needed for handling the mouse press event.
     * @param controller DiagramController needed for handling currentHandler.
     */
    @java.lang.Override
    public void press(MouseEvent e, DiagramController controller) {
        // Cleared so a drag ends only an edit opened by this same press.
        ite = null;
        DiagramElement currentElement = controller.getCurrentElement();
        // An element-supplied handler takes priority over every default choice below.
        DragHandler overrideHandler = currentElement.wouldLikeToProvideAHandler(e);
        if (currentElement instanceof Block) {
            handlePressOnBlock(overrideHandler, (Block) currentElement, e);
        } else if (currentElement instanceof Line) {
            if (overrideHandler != null) {
                currentHandler = overrideHandler;
            } else {
                currentHandler = lineDragHandler;
            }
        }
        // Always dispatched, even when no branch above changed currentHandler.
        currentHandler.press(e, controller);
    }

    /**
     * This method handles the mouse press logic on Block.
     *
     * @param overrideHandler DragHandler needed to determine if a new set is defined for user to overwrite.
     * @param block           Block needed to determine current handler by judging the block type.
     * @param e               MouseEvent needed for handling the mouse press event.
     */
    public void handlePressOnBlock(DragHandler overrideHandler, Block block, MouseEvent e) {
        if (overrideHandler != null) {
            currentHandler = overrideHandler;
        } else if (block.isResizeable() && SelectionHandles.isResizeLocation(block, e)) {
            currentHandler = resizeHandler;
        } else if (block.isTextLocation(e.getPoint())) {
            // The event source must be a DiagramView, otherwise the cast fails.
            ite = new InLineTextEditor((DiagramView) e.getSource());
            ite.editText(block, e);
            currentHandler = nullHandler;
        } else {
            ConnectionPoint cp = okToDrawLine(e, block);
            if (cp != null) {
                ((LineAddHandler) lineAddHandler).setStartConnectionPoint(cp);
                currentHandler = lineAddHandler;
            } else {
                currentHandler = dragHandler;
            }
        }
    }

    /**
     * This method is to handle a mouse doubleClick event.
     *
     * @param e          MouseEvent needed to determine mouse location.
     * @param controller DiagramController for handling subsequent work.
     */
    @java.lang.Override
    public void doubleClick(MouseEvent e, DiagramController controller) {
        DiagramElement currentElement = controller.getCurrentElement();
        if (currentElement != null) {
            // With no root pane a null frame is passed. Otherwise the root pane's parent must be
            // an MJFrame.
            Container parent = ((DiagramView) e.getSource()).getRootPane();
            if (parent == null) {
                currentElement.doubleClick(null, e);
            } else {
                currentElement.doubleClick((MJFrame) parent.getParent(), e);
            }
        }
    }

    /**
     * This method handles the mouse drag logic on the BlockDiagramEditor.
     *
     * @param e          MouseEvent needed for handling the mouse drag event.
     * @param controller DiagramController needed for handling currentHandler.
     */
    @java.lang.Override
    public void drag(MouseEvent e, DiagramController controller) {
        if (ite != null) {
            // Dragging after a text-edit press ends the edit.
            ite.focusLost(null);
        }
        currentHandler.drag(e, controller);
    }

    /**
     * This method handles the mouse release logic on the BlockDiagramEditor.
     *
     * @param e          MouseEvent needed for handling the mouse release event.
     * @param controller DiagramController needed for handling currentHandler.
     */
    @java.lang.Override
    public void release(MouseEvent e, DiagramController controller) {
        currentHandler.release(e, controller);
    }

    /**
     * This method paints needed for handling the mouse drag event on the BlockDiagramEditor.
     *
     * @param g Graphics2D needed for paint of handling the mouse drag event .
     */
    @java.lang.Override
    public void paint(Graphics2D g) {
        currentHandler.paint(g);
    }

    /**
     * This method dispatches dragHandler.
     *
     * @param diagramRefDropLoc Point is dropping location of the mouse relative to the diagram.
     * @param controller        DiagramController needed for handling dragHandler.
     */
    @java.lang.Override
    public void blocksDropped(Point diagramRefDropLoc, DiagramController controller) {
        // Drops always go to dragHandler, whatever currentHandler is.
        dragHandler.blocksDropped(diagramRefDropLoc, controller);
    }

    /**
     * This method is to return connection point.
     *
     * @param e MouseEvent needed to determine mouse location.
     * @param b Block needed to determine a block.
     * @return a connection point
     */
    public ConnectionPoint okToDrawLine(MouseEvent e, Block b) {
        // A port under the cursor wins over the modifier-key rule.
        if (b instanceof PortBlock) {
            Port port = ((PortBlock) b).overPort(e.getX(), e.getY());
            if (port != null) {
                return port;
            }
        }
        // Alt on Mac and Control elsewhere start a line from the block body, using the block
        // itself as the connection point.
        if (PlatformInfo.isMacintosh()) {
            if (e.isAltDown()) {
                return b;
            }
        } else {
            if (e.isControlDown()) {
                return b;
            }
        }
        return null;
    }

    // Methods for configuring this handler with strategies
    public void setResizeHandler(DragHandler resizeHandler) {
        this.resizeHandler = resizeHandler;
    }

    public void setDragHandler(DragHandler dragHandler) {
        this.dragHandler = dragHandler;
    }

    public void setLineAddHandler(DragHandler addHandler) {
        this.lineAddHandler = addHandler;
    }

    public void setLineDragHandler(DragHandler dragHandler) {
        this.lineDragHandler = dragHandler;
    }

    public void setCurrentHandler(DragHandler handler) {
        this.currentHandler = handler;
    }
}
