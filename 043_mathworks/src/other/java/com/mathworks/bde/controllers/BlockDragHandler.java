package com.mathworks.bde.controllers;

import com.mathworks.bde.components.DiagramView;
import com.mathworks.bde.diagram.Diagram;
import com.mathworks.bde.diagram.DiagramManager;
import com.mathworks.bde.diagram.DiagramMoveException;
import com.mathworks.bde.elements.DiagramElement;
import com.mathworks.bde.elements.blocks.Block;
import com.mathworks.mwswing.MJFrame;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

/**
 * Handles pressing, dragging and releasing blocks, including drags that cross from one view into
 * another. The view and drag fields are static so that every view sees the same drag.
 */
public class BlockDragHandler extends BaseDragHandler {
    protected static DiagramView    sourceView;
    private static DiagramView      currentView;
    /**
     * Set on the first drag event and cleared in release(), so release() can tell a plain press
     * from a drag.
     */
    protected static boolean        dragging = false;
    protected        boolean        showContextMenu;
    protected static DragSet        dragSet;
    /**
     * Area last repainted in the target view, kept so the next drag event can repaint it again to
     * clear the old image.
     */
    private Rectangle sourceRectangle;
    // Reused in addBlocksToDiagram() to avoid object churn
    private Rectangle r = new Rectangle();

    public void press(MouseEvent e, DiagramController controller) {
        // The default action of mouse press is to do a selection
        press(e, controller, true);
    }

    /**
     * With update set, Shift toggles the element in the selection. A plain press on an already
     * selected element keeps the selection, so a multi-selection drags as a whole.
     */
    public void press(MouseEvent e, DiagramController controller,
                      boolean update) {
        DiagramElement de = controller.getCurrentElement();
        Diagram d = getDiagram(controller);
        if (update) {
            if (e.isShiftDown()) {
                if (de.isSelected()) {
                    d.getSelectionManager().remove(de);
                }
                else {
                    d.getSelectionManager().add(de);
                    // Another element is added to the selection, but
                    // we can't be resizing a multiple-element selection
                    // so clear that flag.
                    controller.setResizingElement(null);
                }
            }
            else {
                if (!de.isSelected()) {
                    d.getSelectionManager().clear();
                    d.getSelectionManager().add(de);
                }
                controller.setResizingElement(de);
            }
        }
        // Taken at press time because release() uses it for the popup and the first drag uses it
        // to decide on copying.
        showContextMenu = shouldContextMenuBeShown(e);
        sourceView = controller.getDiagramView();
        // currentView starts as the source; mouseExited() and mouseEntered() change it during the
        // drag.
        currentView = sourceView;
    }

    public void drag(MouseEvent e, DiagramController controller) {
        if (!dragging) {
            // First drag event: copy on right-click drag and set up the drag set
            dragging = true;
            // The copy runs before the drag set is built from the diagram, so the set is taken
            // after the copy has replaced the original in the selection.
            copyBlockOnRightClick(controller);
            dragSet = new DragSet(controller.getDiagramView().getDiagram());
            sourceView = controller.getDiagramView();
            if (shouldPaintUsingImages()) {
                controller.getDiagramView().setPaintUsingImages(true,
                                                                dragSet,
                                                                controller.getMouseDownPoint());
            }
            try {
                // Bounds checking stays off for the whole drag and goes back on with RESTORE in
                // release(). A failure here is only printed and the drag goes on.
                sourceView.getDiagram().getDiagramManager().turnOffBlockBoundsChecking(dragSet.getDraggedBlockArray());
            }
            catch (DiagramMoveException dme) {
                dme.printStackTrace();
            }
        }
        Point p1 = controller.getMouseDownPoint();
        Point p2 = controller.getMouseCurrentPoint();
        // The offset is measured from the press point, not the previous event: press at (10,10)
        // and pointer at (25,4) give dx=15, dy=-6.
        int dx = p2.x - p1.x;
        int dy = p2.y - p1.y;
        DiagramView dv = controller.getDiagramView();
        Diagram d = dv.getDiagram();
        dragSet.move(dx, dy, d);
        dv.setX(e.getX());
        dv.setY(e.getY());
        postSourceWantsToPaintContents(controller);
    }

    public void release(MouseEvent e, DiagramController controller) {
        DiagramView dv = controller.getDiagramView();

        if (dragging) {
            // A null current view means the pointer left every view, so the blocks are only
            // restored.
            if (currentView == null) {
                // We're past the boundary of the window.  Don't try to reorder, just restore.
                try {
                    dv.getDiagram().getDiagramManager().turnOnBlockBoundsChecking(dragSet.getDraggedBlockArray(),
                                                                                  DiagramManager.RESTORE_ACTION.RESTORE);
                }
                catch (DiagramMoveException dme) {
                    dme.printStackTrace();
                }
            }
            else {
                completeDrag(controller, dv, currentView);
            }
        }

        // The popup appears only when no drag happened after the press.
        if (!dragging && showContextMenu) {
            handlePopup(controller, e, dv);
        }
        if (shouldPaintUsingImages()) {
            controller.getDiagramView().setPaintUsingImages(false, null, null);
        }
        // The dragged blocks were painted from the image, so repaint them.
        if (dragging) {
            // Image painting is now off, so the dragged area has to be repainted normally.
            controller.getDiagramView().repaint(DiagramElement.getElementsBounds(dragSet.getDraggedBlocks()));
        }
        // Clear all shared drag state so the next drag starts its setup again.
        sourceView = null;
        currentView = null;
        dragSet = null;
        dragging = false;
    }

    /**
     * Every branch turns bounds checking back on. Blocks are added to the target first only when
     * it is a different view that accepts drops.
     */
    protected void completeDrag(DiagramController controller,
                                DiagramView dv,
                                DiagramView currentView) {
        if (dv.equals(currentView)) {
            turnOnBlockBoundsChecking(dv);
        }

        else if (currentView.willAcceptDropFromDifferentView()) {
            /* add list of blocks to diagram in correct indexes */
            addBlocksToDiagram(dv.getLocationOnScreen(), dv, currentView);
            turnOnBlockBoundsChecking(dv);
        }
        else {
            turnOnBlockBoundsChecking(dv);
        }
    }

    protected void turnOnBlockBoundsChecking(DiagramView dv) {
        try {
            dv.getDiagram().getDiagramManager().turnOnBlockBoundsChecking(dragSet.getDraggedBlockArray(),
                                                                          DiagramManager.RESTORE_ACTION.RESTORE);
        }
        catch (DiagramMoveException dme) {
            dme.printStackTrace();
        }
    }

    /**
     * Add block to curr diagram at indicated location
     * @param oldLoc      the start drag location
     * @param oldDiagram  the diagram that began drag
     * @param newDiagram  the diagram that completed drag
     */
    private void addBlocksToDiagram(Point oldLoc,
                                    DiagramView oldDiagram,
                                    DiagramView newDiagram) {
        // Converts each block's drawn position into the target's diagram coordinates. For example,
        // odx=100, r.x=250 and scale 2 give (250-100)/2 = 75, with the cast truncating toward
        // zero.
        Block[] blocks = dragSet.getDraggedBlockArray();
        // Offset between the views and the target scale
        Point oltn = newDiagram.getLocationOnScreen();
        int odx = oltn.x - oldLoc.x;
        int ody = oltn.y - oldLoc.y;
        double os = newDiagram.getScale();
        // Used separate arrays of ints here, as Point would be too much
        // object churn
        int[] xs = new int[blocks.length];
        int[] ys = new int[blocks.length];
        for (int i = 0; i < blocks.length; ++i) {
            blocks[i].getOuterBounds(r);

            // Translate from the drawn location to the diagram location
            // of the target view, taking its zoom into account.
            xs[i] = (int)((r.x - odx) / os);
            ys[i] = (int)((r.y - ody) / os);
        }

        if (newDiagram.getDiagram().getDiagramManager().addBlocksToDiagram(blocks, xs, ys) != null) {
            Rectangle cb = dragSet.getBlockBoundsInCurrentDiagram(oldLoc, oldDiagram);
            newDiagram.repaint(cb.x, cb.y, cb.width, cb.height);
        }
        else {
            // A single block whose add returned null is left with resize handles on.
            if (blocks.length == 1) {
                // Turn on resizing for this block
                blocks[0].setResizing(true);
            }
        }

    }

    protected void removeDragList(Diagram diagram) {
        if (dragSet != null) {
            dragSet.removeAll(diagram);
        }
    }

    public void handlePopup(DiagramController controller,
                            MouseEvent e, DiagramView dv) {
        DiagramElement de = controller.getCurrentElement();
        if (de instanceof Block) {
            Block bb = (Block)de;
            Point p = new Point();
            controller.unscaleEventLocation(e, p);
            bb.doPopup(dv, p, (MJFrame)(dv.getRootPane().getParent()));
        }
    }

    /**
     * Copy block that controller is currently pointing at.
     */
    protected void copyBlockOnRightClick(DiagramController controller) {
        DiagramView dv = controller.getDiagramView();
        if (showContextMenu) {
            if (dv.isCopyOnRightClickDrag()) {
                // Assumes the pressed element is a Block.
                Block ob = (Block)controller.getCurrentElement();
                Block nb = (Block)ob.copy();

                // When copy() returns null nothing is added and the original stays selected.
                if (nb != null) {
                    Diagram d = dv.getDiagram();
                    d.add(nb);
                    // Brings the copy to the front so it draws above the original.
                    d.moveToFront(nb);
                    d.getSelectionManager().remove(ob);
                    d.getSelectionManager().add(nb);
                }
            }
        }
    }

    private void postSourceWantsToPaintContents(DiagramController controller) {
        if (shouldNotifyOtherView()) {
            // Repaint the previously covered area in the target view, then
            // the area the dragged blocks now cover.
            if (sourceRectangle != null) {
                // Repaint the old covered area first so the previous image is erased.
                currentView.repaint(sourceRectangle);
            }
            sourceRectangle =
                dragSet.getBlockBoundsInCurrentDiagram(controller.getDiagramView().getLocationOnScreen(),
                                                       currentView);
            currentView.repaint(sourceRectangle);
        }
    }

    /**
     * Paints only into the target view, and only when that differs from the source, since the
     * source paints its own blocks.
     */
    public static void paintDraggedElements(Graphics2D g, DiagramView dv) {
        // Make sure we only paint from the actual current target view
        if (dv == currentView && currentView != null && sourceView != null &&
            !currentView.equals(sourceView)) {
            dragSet.paint(g, sourceView, currentView);
        }
    }

    private boolean shouldNotifyOtherView() {
        // No current view means we've moved beyond other views.
        return currentView != null && !sourceView.equals(currentView) &&
               sourceView.isDragSource();
    }

    public boolean shouldPaintUsingImages() {
        return true;
    }

    // Track the current view so we know when to simulate responding across
    // views. This is static because it applies to the app and not the
    // instance.
    public static void mouseExited() {
        // Static because the pointer leaves views, not handlers. The whole old view is repainted
        // to clear any image of dragged blocks.
        DiagramView olddv = currentView;
        currentView = null;

        // This part redraws the whole thing when you leave.
        if (dragging && olddv != null) {
            olddv.repaint();
        }
    }

    public static void mouseEntered(DiagramView dv) {
        currentView = dv;
    }
}
