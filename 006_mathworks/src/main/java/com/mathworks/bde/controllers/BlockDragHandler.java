package com.mathworks.bde.controllers;

import com.mathworks.bde.components.DiagramView;
import com.mathworks.bde.diagram.Diagram;
import com.mathworks.bde.elements.DiagramElement;
import com.mathworks.bde.elements.blocks.Block;
import com.mathworks.mwswing.MJFrame;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

/**
 * This class provides dragging handling for Block objects on the BlockDiagramEditor.
 *
 */
public class BlockDragHandler
        extends BaseDragHandler {
    /**
     * Static state shared by all views and instances, so only one block drag can be tracked at a
     * time.
     */
    protected static DiagramView sourceView;
    private static DiagramView currentView;
    protected static boolean dragging = false;
    protected boolean showContextMenu;
    protected static DragSet dragSet;
    private Rectangle sourceRectangle;
    /**
     * Saved on press and restored on release. Unpaired press and release calls lose the saved
     * value.
     */
    private boolean oldConstrainState = false;

    /**
     * Constructor of BlockDragHandler.
     */
    public BlockDragHandler() {
    }

    /**
     * This method is to handle the mouse press event.
     *
     * @param e          MouseEvent needed to determine mouse location.
     * @param controller DiagramController for handling subsequent work.
     */
    @java.lang.Override
    public void press(MouseEvent e, DiagramController controller) {
        showContextMenu = shouldContextMenuBeShown(e);
        Diagram d = controller.getDiagramView().getDiagram();
        // Fit constraint is switched off for the whole gesture.
        oldConstrainState = d.isConstrainBlocksToFit();
        d.setConstrainBlocksToFit(false);
    }

    /**
     * This method is to handle the drag event for a selected block on the diagram editor.
     *
     * @param e          MouseEvent needed to determine mouse location.
     * @param controller DiagramController for handling subsequent work.
     */
    @java.lang.Override
    public void drag(MouseEvent e, DiagramController controller) {
        // Only the first drag event of a gesture builds the drag set and records the source view.
        if (!dragging) {
            dragging = true;
            // Runs before the DragSet is built, so the set is created after the copy has been
            // added and selected.
            copyBlockOnRightClick(controller);
            dragSet = new DragSet(controller.getDiagramView().getDiagram());
            sourceView = controller.getDiagramView();
        }

        // offset will capture the delta of the drag so we can
        // move the blocks appropriately.
        Point dragStart = controller.getMouseDownPoint();
        Point dragEnd = controller.getMouseCurrentPoint();
        // Offset is measured from the mouse-down point, not from the previous event. Down at
        // (10,10) and current (25,5) gives (15,-5).
        int offsetX = (int) dragEnd.getX() - (int) dragStart.getX();
        int offsetY = (int) dragEnd.getY() - (int) dragStart.getY();

        Diagram d = controller.getDiagramView().getDiagram();
        dragSet.move(offsetX, offsetY, d);
        postSourceWantsToPaintContents(controller); // Redrawing the source view
    }

    /**
     * This method will copy the block on right click drag.
     *
     * @param controller DiagramController for handling current source view.
     */
    protected void copyBlockOnRightClick(DiagramController controller) {
        DiagramView view = controller.getDiagramView();
        // Check for right button down while dragging to copy selected block and move copy
        if ((showContextMenu) && (view.isCopyOnRightClickDrag())) {
            // Assumes the current element is a Block.
            Block currentBlock = (Block) controller.getCurrentElement();
            Block nb = (Block) currentBlock.copy();
            // A null copy leaves the original block selected and dragged.
            if (nb != null) {
                Diagram d = view.getDiagram();
                d.add(nb);
                d.moveToFront(nb);
                // De-select current block
                d.getSelectionManager().remove(currentBlock);
                // Select copy
                d.getSelectionManager().add(nb);
            }
        }
    }

    /**
     * This method will keep the locations of the block in the same source diagram view after drag and drop.
     *
     * @param e          MouseEvent needed for handle drop action.
     * @param controller DiagramController for handling current source view.
     */
    @java.lang.Override
    public void release(MouseEvent e, DiagramController controller) {
        DiagramView view = controller.getDiagramView();
        // Restored on every release, including clicks with no drag.
        view.getDiagram().setConstrainBlocksToFit(oldConstrainState);

        // Skipped when no drag event occurred, because dragSet and sourceView are then unset.
        if (dragging) {
            // Notify listeners that block has been dropped
            // Send point in screen coordinates for other view
            postContentsDropped(view.getLocationOnScreen());
        }

        // Clean up drag info
        dragSet = null;
        sourceView = null;
        currentView = null;

        // The popup appears only for a release with no drag.
        if ((!dragging) && (showContextMenu)) {
            handlePopup(controller, e, view);
        }
        // Reset last so the popup check above still sees this gesture's value.
        dragging = false; // Turn off dragging
    }

    /**
     * This method is to handle popup menu.
     *
     * @param controller DiagramController for handling subsequent work.
     * @param e          MouseEvent for getting location for popup menu.
     * @param view       DiagramView for the frame of popup menu.
     */
    public void handlePopup(DiagramController controller, MouseEvent e, DiagramView view) {
        DiagramElement currentElement = controller.getCurrentElement();
        if (currentElement instanceof Block) {
            Block b = (Block) currentElement;
            Point point = new Point();
            controller.unscaleEventLocation(e, point);
            b.doPopup(view, point, (MJFrame) view.getRootPane().getParent());
        }
    }

    /**
     * This method will remove DragList from the diagram if dragSet is not null.
     *
     * @param diagram for removing dragSet.
     */
    void removeDragList(Diagram diagram) {
        if (dragSet != null) {
            dragSet.removeAll(diagram);
        }
    }

    /**
     * This method clears the current diagram view and repaints the view that was left while dragging.
     */
    public static void mouseExited() {
        // Read and cleared first, then repainted to remove the dragged image from the view just
        // left.
        DiagramView view = currentView;
        currentView = null;
        if ((dragging) && (view != null)) {
            view.repaint();
        }
    }

    /**
     * This method is to keep track of current diagram view source.
     *
     * @param view DiagramView as the current diagram view.
     */
    public static void mouseEntered(DiagramView view) {
        currentView = view;
    }

    /**
     * This method is to verify that the blocks are being moved in the same view of source.
     *
     * @param location Point as the current location of blocks.
     */
    void postContentsDropped(Point location) {
        if (shouldNotifyOtherView()) {
            // A different view that is entered, with a source allowing drag-out, takes the drop.
            // Otherwise the blocks stay in the source view.
            currentView.getController().contentsDropped(location);
        } else {
            dragSet.verifyLocations(sourceView);
        }
    }

    /**
     * This method checks whether the dragging affects a view other than the source view.
     *
     * @return true when another view should be notified.
     */
    private boolean shouldNotifyOtherView() {
        // Requires sourceView non-null, which holds only after the first drag event.
        return ((currentView != null) &&
                (!sourceView.equals(currentView)) &&
                (sourceView.isDragSource()));
    }

    /**
     * This method is to notify the other view on the source of the contents to be painted.
     *
     * @param controller DiagramController for handling current source view.
     */
    private void postSourceWantsToPaintContents(DiagramController controller) {
        if (shouldNotifyOtherView()) {
            // Repaints the previous bounds first to erase the old image, then the new bounds.
            if (sourceRectangle != null) {
                currentView.repaint(sourceRectangle);
            }
            sourceRectangle = dragSet.getBlockBoundsInCurrentDiagram(controller.getDiagramView().getLocationOnScreen(), currentView);
            currentView.repaint(sourceRectangle);
        }
    }

    /**
     * This method adds blocks to the current view after drop completes.
     *
     * @param diagramRefDropLoc Point  is the dropping location of the mouse relative to the diagram.
     * @param controller        DiagramController for handling subsequent work.
     */
    @java.lang.Override
    public void blocksDropped(Point diagramRefDropLoc, DiagramController controller) {
        DiagramView view = controller.getDiagramView();
        // Relies on the static dragSet. It is null outside an active drag, since release clears
        // it.
        dragSet.addBlocksToDiagram(diagramRefDropLoc, view);
        view.repaint();
    }

    /**
     * This method paints all dragged element up to the current diagram view.
     *
     * @param g    Graphics2D to for paint.
     * @param view DiagramView for paint.
     */
    public static void paintDraggedElements(Graphics2D g, DiagramView view) {
        // Paints only in the view under the mouse, and only when it differs from the source view.
        if ((view == currentView) &&
                (currentView != null) &&
                (sourceView != null) &&
                (!currentView.equals(sourceView))) {
            dragSet.paint(g, sourceView, currentView);
        }
    }
}
