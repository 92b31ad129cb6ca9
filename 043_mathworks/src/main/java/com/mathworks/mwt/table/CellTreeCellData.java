package com.mathworks.mwt.table;

import com.mathworks.mwt.decorations.Decorations;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

/**
 * Cell that draws tree connector lines and the expand/collapse twisty for a TreeCellData value. A
 * press and release that both land on the twisty toggle the item. fMouseIn and fTrackRect hold the
 * tracking state for the single cell named by the table's tracking cell.
 */
public class CellTreeCellData extends Cell
{
    private boolean fMouseIn = false;
    private Rectangle fTrackRect = null;
    private Rectangle fDrawRect = new Rectangle();

    public CellTreeCellData(Table table)
    {
        super(71, table);
    }

    /**
     * Draws the tree lines and the twisty of a tree cell.
     */
    public void render(Graphics canvas, int row, int column, Rectangle cellBounds,
                       Object cellData, Style cellStyle, boolean selected)
    {
        // Any other cell data draws nothing in this cell.
        if ( !( cellData instanceof TreeCellData ) )
        {
            return;
        }

        TreeCellData treeCellData = (TreeCellData) cellData;
        Point trackingCell = getTable().getTrackingCell();

        // Draw tree branch lines
        boolean showRootlines = getTable().getShowRootlines();

        // Tree lines are not drawn on the Mac.
        if  ( !TableUtils.isMac() )
        {
            TreeData treeData = getTable().getTreeData();
            int indent = TableUtils.getTreeIndent();
            // baseY is the vertical middle of the row. The stub runs from half an indent left of
            // the right edge to the edge. For example, x=0, width=40 and indent=16 give
            // drawXStep=32 and drawX=40.
            int baseY = cellBounds.y + cellBounds.height / 2;
            int drawXStep = cellBounds.x + cellBounds.width - indent / 2;
            int drawX = cellBounds.x + cellBounds.width;
            int itemID = treeData.getItemId(row);
            boolean lastMark = true;

            canvas.setColor(Decorations.getColor(9));

            // Top-level items get a stub only when root lines are shown or when they have a
            // twisty.
            if ( showRootlines || treeData.getParent(itemID) != -1 || hasTwisty(treeCellData))
            {
                canvas.drawLine(drawXStep, baseY, drawX, baseY);
            }

            // Walk up through the ancestors, drawing one vertical line per level.
            while ( itemID != -1 )
            {
                if ( showRootlines || treeData.getParent(itemID) != -1  )
                {
                    // lastMark is true only on the item's own level. It draws the upper half line
                    // joining the row above, which row 0 does not have.
                    if ( lastMark && row > 0 )
                    {
                        canvas.drawLine(drawXStep, baseY, drawXStep, cellBounds.y);
                    }

                    // A level whose item has a following sibling carries the line through the
                    // whole row, so it reaches that sibling further down.
                    if ( treeData.getNextSibling(itemID) != -1 )
                    {
                        if ( row > 0 )
                        {
                            canvas.drawLine(drawXStep, baseY, drawXStep, cellBounds.y);
                        }

                        canvas.drawLine(drawXStep, baseY, drawXStep, cellBounds.y + cellBounds.height);
                    }
                }
                itemID = treeData.getParent(itemID);
                // Each ancestor's line sits one indent further left.
                drawXStep -= indent;
                lastMark = false;
            }
        }

        // Draw twisty control
        if ( hasTwisty(treeCellData) )
        {
            // The mouse is "in" the button only while this cell is being tracked.
            boolean isMouseIn = (   fMouseIn
                    &&  (row == trackingCell.y)
                    &&  (column == trackingCell.x));
            // fDrawRect is reused and overwritten on every paint.
            TableDecorations.getTreeControlBounds(cellBounds, fDrawRect);
            TableDecorations.renderTreeControl(canvas, fDrawRect, treeCellData.isExpanded(), isMouseIn);
        }
    }

    private boolean hasTwisty(TreeCellData treeCellData)
    {
        // On the Mac every branch gets a twisty; elsewhere only a branch
        // that has children does.
        return TableUtils.isMac() ?
                treeCellData.isBranch() :
                treeCellData.isBranch() && treeCellData.getHasChildren();
    }

    /**
        Start tracking the twisty if the press hits it.
     */
    public boolean mousePressed(MouseEvent evt, int row, int column, Object cellData)
    {
        boolean mouseUsed = false;

        if ( cellData instanceof TreeCellData )
        {
            TreeCellData treeCellData = (TreeCellData) cellData;
            Rectangle cellBounds = getTable().getCellBounds(row, column);
            // A fresh rectangle is needed because it is kept as fTrackRect after the press.
            Rectangle mouseDeadZoneControlRect = new Rectangle();
            TableDecorations.getTreeControlBounds(cellBounds, mouseDeadZoneControlRect);
            if (!TableUtils.isMac()) {
                // Off the Mac, enlarge the hit area to a square as high as the cell
                // so the mouse does not have to be very accurate to hit the twisty.
                mouseDeadZoneControlRect.grow((cellBounds.height - mouseDeadZoneControlRect.width)/2,
                        (cellBounds.height - mouseDeadZoneControlRect.height)/2);
            }
            if ( hasTwisty(treeCellData) && mouseDeadZoneControlRect.contains(evt.getPoint()) )
            {
                // render and mouseDragged compare against this tracking cell.
                getTable().setTrackingCell(row, column);
                fMouseIn = true;
                fTrackRect = mouseDeadZoneControlRect;
                getTable().repaint(mouseDeadZoneControlRect.x,
                        mouseDeadZoneControlRect.y,
                        mouseDeadZoneControlRect.width,
                        mouseDeadZoneControlRect.height);
                mouseUsed = true;
            }
        }

        return mouseUsed;
    }

    /**
        Expand or collapse the tree. Stop tracking.
     */
    public boolean mouseReleased(MouseEvent evt, int row, int column, Object cellData)
    {
        Point trackingCell = getTable().getTrackingCell();
        boolean mouseEventUsed = false;

        // The toggle needs the release to be in the cell where the press started and inside the
        // hit area recorded then.
        if (    (trackingCell.x == column)
                &&  (trackingCell.y == row)
                &&  fTrackRect.contains(evt.getPoint()))
        {
            // Read the current cell data from the table instead of using the argument.
            Object realTreeCellData = getTable().getCellData(row, column);
            if ( realTreeCellData instanceof TreeCellData )
            {
                TreeCellData treeCellData = (TreeCellData) realTreeCellData;
                boolean wasExpanded = treeCellData.isExpanded();
                int itemID = getTable().getTreeData().getItemId(row);

                TreeData treeData = getTable().getTreeData();

                if ( wasExpanded)
                {
                    treeData.collapseItem(itemID);
                }
                else
                {
                    treeData.expandItem(itemID);

                    if (getTable().getScrollOnExpand())
                    {
                        // Brings the expanded row and its direct children (children + 1 rows) into
                        // view.
                        getTable().showRows(row, treeData.getChildren(itemID).length + 1);
                    }
                }

                // Expanding or collapsing changes the rows shown, so the column and scrollbars are
                // laid out again.
                getTable().expandColumn();

                getTable().layoutScrollbars();

                // The event carries the state before the toggle, so true means the item was just
                // collapsed.
                getTable().fireValueChangedEvent(row, column, new Boolean(wasExpanded));
            }

            fMouseIn = false;
            getTable().repaint(fTrackRect.x, fTrackRect.y, fTrackRect.width, fTrackRect.height);
            fTrackRect = null;

            mouseEventUsed = true;    // We used the event...
        }
        // Tracking always ends on release, even when the release missed the twisty.
        getTable().setTrackingCell(-2, -2);

        return mouseEventUsed;
    }

    /**
        Track the mouse over the twisty and redraw it when the mouse enters or leaves.
     */
    public boolean mouseDragged(MouseEvent evt, int row, int column, Object cellData)
    {
        Point trackingCell = getTable().getTrackingCell();
        boolean mouseEventUsed = false;

        if (    (trackingCell.x == column)
                &&  (trackingCell.y == row))
        {
            boolean mouseIn = fTrackRect.contains(evt.getPoint());

            // Repaints only when the mouse crosses the hit area boundary.
            if (mouseIn != fMouseIn)
            {
                fMouseIn = mouseIn;
                getTable().repaint(fTrackRect.x, fTrackRect.y, fTrackRect.width, fTrackRect.height);
            }
            // Drags in the tracked cell are consumed even outside the hit area.
            mouseEventUsed = true;
        }

        return mouseEventUsed;
    }

    public boolean mouseClicked(MouseEvent evt, int row, int col, Object cellData)
    {
        // Only a double click is consumed.
        boolean wasDoubleClick = ( evt.getClickCount() == 2 );

        return wasDoubleClick;
    }
}
