/*
 * Draws Boolean cells as a checkbox and toggles the value on a click. The press, drag and release
 * handlers share fMouseIn and fTrackRect. A press inside the checkbox of an editable cell sets the
 * tracking cell and the tracked rectangle; drags update fMouseIn for the highlight; and a release
 * still inside flips the value. The new value goes into TreeData when the table has one and into
 * the cell data otherwise, then repaints and fires a value-changed event.
 */
package com.mathworks.mwt.table;

import com.mathworks.mwt.decorations.Decorations;

import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

public class CellBoolean extends Cell
{
    private boolean fMouseIn    = false;
    private Rectangle fTrackRect = null;
    private boolean fHasRollover;

    public CellBoolean(Table current_table)
    {
        super(67, current_table);
    }


    public void render(Graphics g, int r, int c, Rectangle bounds,
            Object cellData, Style style, boolean renderAsSelected)
    {
        if (cellData instanceof Boolean)
        {
            boolean checkBoxData = ((Boolean) cellData).booleanValue();
            Point trackPt = getTable().getTrackingCell();
            // The highlight shows only on the tracking cell and only while the mouse is inside its
            // checkbox.
            boolean rollover = fMouseIn && (trackPt.x==c) && (trackPt.y==r);
            // Translating to the cell origin lets the cell-relative location from
            // getCheckboxLocation be used directly. The translation is undone after drawing.
            g.translate(bounds.x,bounds.y);
            Point loc = getCheckboxLocation(bounds.width,bounds.height,style);
            Decorations.drawCheckbox(g,loc.x,loc.y,rollover,checkBoxData,false,
                    style.isEditable(),fHasRollover);
            g.translate(-bounds.x,-bounds.y);
        }
    }

    /**
     * Returns the checkbox's top-left corner relative to the cell, from the alignments and
     * margins; alignment values other than 0 to 2 leave that coordinate at 0. For example, width
     * 50, left and right margins 2 and check size 13 with alignment 1 gives x=2+(50-4-13)/2=18.
     */
    private Point getCheckboxLocation(int width, int height, Style style)
    {
        int iCheck = Decorations.getChecksize();
        Point loc = new Point();
        Insets margins = style.getMargins();

        //  find Horizontal Location based on style.
        switch (style.getHAlignment())
        {
            case 0:
                loc.x=margins.left;
                break;
            case 1:
                loc.x=margins.left+(width-margins.left-margins.right-iCheck)/2;
                break;
            case 2:
                loc.x=width-margins.right-iCheck;
                break;
        }

        //  find Vertical Location based on style.
        switch (style.getVAlignment())
        {
            case 0:
                loc.y=margins.top;
                break;
            case 1:
                loc.y=margins.top+(height-margins.top-margins.bottom-iCheck)/2;
                break;
            case 2:
                loc.y=height-margins.bottom-iCheck;
                break;
        }
        return loc;
    }

    /**
     * Fills check_bounds with the checkbox square in table coordinates: the cell's bounds shifted
     * by the checkbox offset and sized to the check size. A null rectangle is left untouched.
     */
    private final void getCheckBounds(int r, int c, Rectangle check_bounds)
    {
        if (check_bounds != null)
        {
            getTable().getCellBoundsInternal(r,c,true,check_bounds);
            Style style = getTable().getCellStyle(r,c);
            int iCheck = Decorations.getChecksize();
            Point loc = getCheckboxLocation(check_bounds.width,check_bounds.height,style);
            check_bounds.x+=loc.x;
            check_bounds.y+=loc.y;
            check_bounds.width=iCheck;
            check_bounds.height=iCheck;
        }
    }

    public boolean mousePressed(MouseEvent mouse_event, int r, int c, Object value)
    {
        boolean consumed = false;
        Style theStyle = getTable().getCellStyle(r,c);
        if (theStyle.isEditable())
        {  
            Point point = mouse_event.getPoint();
            Rectangle bounds = new Rectangle();
            getCheckBounds(r,c,bounds);
            // The tracked rectangle is cleared first, so a press outside the checkbox makes the
            // later release a no-op.
            fTrackRect = null;
            fMouseIn=bounds.contains(point.x,point.y);
            if (fMouseIn)
            {
                getTable().setTrackingCell(r,c);
                fTrackRect = bounds;
                getTable().repaintCells(r,c,r,c);
                getTable().select(r,c);
                consumed = true;
            }
        }
        return consumed;
    }

    private final boolean trackMouse(Point pt, int r, int c)
    {
        // With no tracked rectangle the mouse counts as outside. The cell is repainted only when
        // the inside state changes.
        boolean newMouseIn = fTrackRect!=null && fTrackRect.contains(pt);
        if (fMouseIn != newMouseIn)
        {
            fMouseIn=newMouseIn;
            getTable().repaintCells(r,c,r,c);
        }
        return fMouseIn;
    }

    public boolean mouseReleased(MouseEvent mouse_event, int r, int c, Object value)
    {
        // A release with no tracked press returns false and changes nothing.
        if (fTrackRect==null)
        {
            return false;
        }
        Point trackPt = getTable().getTrackingCell();
        boolean cellIsOurs = ((trackPt.x==c) && (trackPt.y==r));

        if (cellIsOurs)
        {
            Point pt = mouse_event.getPoint();
            boolean doIt = trackMouse(pt,r,c);
            // The tracking cell is cleared before the toggle, so the repaint below draws without
            // the highlight.
            getTable().setTrackingCell(-2,-2);
            if (doIt)
            {
                Boolean cellData = (Boolean)getTable().getCellData(r,c);
                boolean value_data = cellData.booleanValue();

                if (getTable().getTreeData() != null) //  use TreeData if available.
                {
                    TreeData data = getTable().getTreeData();
                    // With TreeData, the row is mapped to its item id before the new value is
                    // stored.
                    data.setItem(data.getItemId(r),c,new Boolean(!value_data));
                }
                else
                {
                    getTable().setCellData(r,c,new Boolean(!value_data));
                }
                getTable().repaintCells(r,c,r,c);
                // The event carries the old value.
                getTable().fireValueChangedEvent(r,c,cellData);
            }   
        }
        fTrackRect = null;
        fMouseIn = false;
        // Any release that follows a tracked press returns true, even when it lands on another
        // cell.
        return true;
    }

    public boolean mouseDragged(MouseEvent mouse_event, int r, int c, Object value)
    {
        Point trackCell = getTable().getTrackingCell();
        boolean cellIsOurs = ((trackCell.x==c) && (trackCell.y==r));
        if (cellIsOurs)
        {
            trackMouse(mouse_event.getPoint(),r,c);
        }
        // A drag counts as handled for as long as a press is being tracked.
        return fTrackRect!=null;
    }
}
