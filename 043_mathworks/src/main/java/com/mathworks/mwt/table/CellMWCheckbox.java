/*
 * Paints and toggles check box cells in a table. An MWCheckbox value is drawn as a check box or
 * radio button with its label, and a MixedState value is drawn as a bare box that is unchecked,
 * checked or mixed. A click runs in order: mousePressed tests a hot rectangle and records the
 * table's tracking cell, fMouseIn and fTrackRect; mouseDragged calls trackMouse to update the
 * pressed look as the pointer leaves or returns; mouseReleased toggles the value only if the
 * pointer is still inside, then clears tracking and fires a value-changed event. The tracking
 * state lives in this instance and is shared by every cell it renders.
 */
package com.mathworks.mwt.table;

import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.util.PlatformInfo;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;

public class CellMWCheckbox extends Cell {
    /**
     * True while the pointer is inside the hot rectangle of a press that hit; render draws the
     * pressed look only when this is set and the cell being painted is the table's tracking cell.
     */
    private boolean        fMouseIn;
    /**
     * Hot rectangle of the most recent press that hit, in table coordinates; null until such a
     * press.
     */
    private Rectangle      fTrackRect;
    private boolean        fHasRollover;
    /**
     * Pixel gap between box and label, used for label placement when the box is large and for the
     * preferred width.
     */
    private static final int CB_SEPARATOR = 5;

    public CellMWCheckbox(Table t) {
        super(67, t);
        fMouseIn = false;
        fTrackRect = null;
    }

    /**
     * Paints the cell contents
     */
    public void render(Graphics g, int row, int col, Rectangle where,
                       Object value, Style style, boolean selected) {

        if (value instanceof MWCheckbox) {
            Point trackCell = getTable().getTrackingCell();
            MWCheckbox checkbox = (MWCheckbox) value;
            // The tracking cell point holds the column in x and the row in y.
            boolean tracking = (fMouseIn && trackCell.x == col && trackCell.y == row);
            Point     imageLoc = new Point();
            Point     textLoc = new Point();

            boolean active = isTableActive();

            // Fills imageLoc with the box's top-left corner and textLoc with the start of the
            // label's baseline.
            getLocations(checkbox, where, style, imageLoc, textLoc);

            // Appearance 1 draws as a radio button
            if (checkbox.getAppearance() == 1) {
                Decorations.drawRadiobutton(g, imageLoc.x, imageLoc.y,
                    tracking, checkbox.getState(), false,
                    style.isEditable(), fHasRollover
                );
            } else {
                Decorations.drawCheckbox(g, imageLoc.x, imageLoc.y,
                    tracking, checkbox.getState(),
                    checkbox.isMixedState(), style.isEditable(),
                    fHasRollover
                );
            }

            // 5: hilite foreground color
            if (selected && PlatformInfo.getAppearance()!=0) {
                g.setColor(Decorations.getColor(5,
                    active, null));
            } else {
                g.setColor(style.getForeground());
            }

            g.setFont(style.getFont());
            g.drawString(checkbox.getLabel(), textLoc.x, textLoc.y);

        } else if (value instanceof MixedState) {
            Point trackCell = getTable().getTrackingCell();
            int state = ((MixedState)value).getState();
            boolean tracking = (fMouseIn && trackCell.x == col && trackCell.y == row);

            // getCheckboxLocation works in cell-local coordinates, so the origin is moved to the
            // cell corner and moved back afterwards; without the second translate, every later
            // cell painted with this Graphics would be offset.
            g.translate(where.x, where.y);

            Point center = this.getCheckboxLocation(where.width, where.height, style);

            // State 1 draws checked, 0 draws unchecked, and any value above 1 or below 0 draws as
            // mixed.
            Decorations.drawCheckbox(g,
                center.x, center.y,
                tracking, state == 1,
                state > 1 || state < 0, style.isEditable(),
                fHasRollover
            );

            g.translate(-where.x, -where.y);
        }
    }

    //..........................................................................................................
    private void getLocations(MWCheckbox checkbox, Rectangle cell, Style style,
        Point imgLocation, Point txtLocation) {

        int checkSize   = Decorations.getChecksize();
        int textWidth   = 0;
        int textHeight  = 0;
        int textOffset  = 0;
        Insets margins = style.getMargins();

        // Label metrics come from the default toolkit, not from the Graphics being painted; with
        // no font all text sizes stay 0.
        Toolkit tk = Toolkit.getDefaultToolkit();

        if (style.getFont() != null) {
            FontMetrics fm = tk.getFontMetrics(style.getFont());
            if (fm != null) {
                textWidth  = fm.stringWidth  (checkbox.getLabel());
                textHeight = fm.getHeight();
                // textOffset is the distance from the top of the text line to its baseline.
                textOffset = fm.getAscent()+fm.getLeading();
            }
        }
        imgLocation.x = cell.x + margins.left;
        // A box wider than 15 pixels puts the label after the box plus CB_SEPARATOR, and a smaller
        // box uses a fixed label offset of 18 pixels from the box's left edge.
        txtLocation.x  = checkSize > 15 ?
            imgLocation.x    + checkSize + CB_SEPARATOR:
            imgLocation.x    + 6 + 12;
        // 0: left, 1: center
        if (style.getHAlignment() != 0) {
            // excess is the room between the end of the label and the cell's right edge, with the
            // right margin not counted. Centering shifts box and label by half of it, any other
            // nonzero alignment by all of it, and nothing moves when excess is zero or negative.
            // Example: width 120, a label starting 20 in and 60 wide gives excess 40, so centering
            // shifts by 20.
            int excess = (cell.width - ((txtLocation.x - cell.x) + textWidth));
            if (excess > 0) {
                if (style.getHAlignment() == 1) {
                    excess >>= 1;
                }
                imgLocation.x += excess;
                txtLocation.x  += excess;
            }
        }

        // 0: top, 1: center, 2: bottom
        switch (style.getVAlignment()) {
        case 0:
            imgLocation.y = cell.y + margins.top;
            txtLocation.y  = cell.y + margins.top + textOffset;
            break;

        case 1:
            imgLocation.y = cell.y + margins.top + (cell.height - margins.top - margins.bottom - checkSize)/2;
            txtLocation.y  = cell.y + margins.top + (cell.height - margins.top - margins.bottom - textHeight)/2 + textOffset;
            break;

        // textHeight - textOffset equals the font descent, so bottom alignment puts the baseline
        // one descent above the bottom margin and the box flush against that margin.
        case 2:
            imgLocation.y = cell.y + (cell.height - margins.bottom - checkSize);
            txtLocation.y  = cell.y + (cell.height - margins.bottom - (textHeight - textOffset));
            break;
        }
    }

    /**
     * Returns the box's top-left corner relative to the cell origin for a cell of the given size;
     * an alignment value outside 0 to 2 leaves that coordinate at 0.
     */
    private Point getCheckboxLocation(int width, int height, Style style) {
        int checkSize = Decorations.getChecksize();
        Point center = new Point();
        Insets margins = style.getMargins();

        // 0: left, 1: center, 2: right
        switch (style.getHAlignment()) {
        case 0:
            center.x = margins.left;
            break;

        case 1:
            center.x = margins.left + (width - margins.left - margins.right - checkSize)/2;
            break;

        case 2:
            center.x = width - margins.right - checkSize;
            break;
        }

        // 0: top, 1: center, 2: bottom
        switch (style.getVAlignment()) {
        case 0:
            center.y = margins.top;
            break;

        case 1:
            center.y = margins.top + (height - margins.top - margins.bottom - checkSize)/2;
            break;

        case 2:
            center.y = height - margins.bottom - checkSize;
            break;
        }

        return center;
    }

    //..........................................................................................................
    private final void getCheckBounds(int row, int col, Rectangle pRet) {
        if (pRet == null) return;

        // Get the base cell bounds
        //
        getTable().getCellBoundsInternal(row, col, true, pRet);

        // Position the checkbox within the cell
        //
        Style    style       = getTable().getCellStyle(row, col);
        int      checkSize   = Decorations.getChecksize();

        // Adding the cell-relative corner to the cell's position and sizing the rectangle to the
        // box gives the box's bounds in table coordinates; a null pRet is ignored.
        Point center = getCheckboxLocation(pRet.width, pRet.height, style);
        pRet.x += center.x; pRet.y += center.y;

        pRet.width      = checkSize;
        pRet.height     = checkSize;

    }

    //--------------------------------------------------------------------------------------------------------------
    public boolean mousePressed(MouseEvent e, int row, int col, Object cellData) {
        boolean ate = false;

        Style style = getTable().getCellStyle(row, col);
        // With no style or a non-editable style, tracking never starts and the event is not
        // consumed.
        if (style==null || !style.isEditable()) return ate;

        Point pos = e.getPoint();
        Rectangle hotRect;

        // An MWCheckbox is hot across the whole cell inside its margins, so clicking its label
        // toggles it too; other values respond only on the box itself.
        if (cellData instanceof MWCheckbox) {
            Insets margins = style.getMargins();
            hotRect = getTable().getCellBounds(row, col);
            hotRect.x     += margins.left;
            hotRect.y     += margins.top;
            hotRect.width  -= (margins.left + margins.right);
            hotRect.height -= (margins.top  + margins.bottom);

        } else {
            hotRect = new Rectangle();
            getCheckBounds(row, col, hotRect);
        }

        if(hotRect.contains(pos.x, pos.y)) {
            // The tracking state is recorded before the repaint so that render draws the pressed
            // look.
            getTable().setTrackingCell(row, col);

            fMouseIn = true;
            fTrackRect = hotRect;

            getTable().repaintCells(row, col, row, col);
            ate = true;
        }

        return ate;
    }

    /**
     * Tracks the mouse
     * @param pos   The new mouse location
     * @param row   The row we're tracking
     * @param col   The column we're tracking
     * @return      true if the mouse is still tracking, else false
     */
    private final boolean trackMouse(Point pos, int row, int col) {
        // Repaints only when the pointer crosses the edge of the hot rectangle, not on every move;
        // a null fTrackRect counts as outside.
        boolean mouseIn = fTrackRect != null && fTrackRect.contains(pos);

        if (fMouseIn != mouseIn) {
            fMouseIn = mouseIn;

            getTable().repaintCells(row, col, row, col);
        }

        return fMouseIn;
    }

    /**
     * Mouse released
     * @param e   The mouse event
     * @param row Table row
     * @param col Table column
     * @return true if the event was eaten, else false
     */
    public boolean mouseReleased(MouseEvent e, int row, int col, Object cellData) {
        Point trackCell = getTable().getTrackingCell();
        boolean ate = false;

        // Only the cell that received the press responds. The event is consumed even when the
        // pointer is released outside, but in that case the value is left unchanged.
        if(trackCell.x == col && trackCell.y == row) {
            //
            // Commit the change if we're still in the hot spot
            //
            if(trackMouse(e.getPoint(), row, col)) {
                Object curr = getTable().getCellData(row, col);
                if (curr instanceof MWCheckbox) {
                    MWCheckbox checkbox = (MWCheckbox) curr;
                    int    state;

                    // A mixed MWCheckbox leaves the mixed state and becomes checked; otherwise its
                    // checked state is inverted.
                    if (checkbox.isMixedState()) {
                        checkbox.setMixedState(false);
                        state = 1;
                    } else {
                        state = (checkbox.getState() ? 0 : 1);
                    }

                    checkbox.setState(state == 1);

                } else if (curr instanceof MixedState) {
                    MixedState mixedState = (MixedState) curr;
                    // A MixedState goes from 1 to 0, and from any other value, mixed included, to
                    // 1.
                    int state = (mixedState.getState() == 1 ? 0 : 1);
                    mixedState.setState(state);
                }

                // After the repaint the tracking cell is set to -2, -2 and only then is the
                // value-changed event fired for this cell.
                getTable().repaintCells(row, col, row, col);

                //
                // Get out of editing mode
                //
                getTable().setTrackingCell(-2, -2);
                getTable().fireValueChangedEvent(row, col, null);
            }
            ate = true;
        }

        return ate;
    }

    /**
     * A mouse drag event.
     */
    public boolean mouseDragged(MouseEvent e, int row, int col, Object cellData) {
        Point trackCell = getTable().getTrackingCell();
        boolean ate = false;

        if(trackCell.x == col && trackCell.y == row) {
            // Drags over other cells are not consumed; in the tracking cell they only update the
            // pressed look.
            trackMouse(e.getPoint(), row, col);

            ate = true;
        }

        return ate;
    }

    protected void getPreferredCellSize(int row, int col, Dimension pSize) {
        if (pSize == null) return;
        super.getPreferredCellSize(row, col, pSize);

        Object value = getTable().getCellData(row, col);

        // Height grows by the larger of the box size and the font height, and width by label plus
        // box plus CB_SEPARATOR; for example a 13-pixel box, a 15-pixel font height and a 50-pixel
        // label add 68 by 15. Any other value adds nothing beyond the inherited size.
        if (value instanceof MWCheckbox) {
            Font font = getTable().getCellStyle(row, col).getFont();
            FontMetrics fm  = getTable().getFontMetrics( font );
            int checkSize   = Decorations.getChecksize();
            int stringWidth = fm.stringWidth(((MWCheckbox)value).getLabel());

            pSize.height += Math.max(checkSize, fm.getHeight()) ;
            pSize.width  += (stringWidth + checkSize + CB_SEPARATOR);
        }
    }
}
