package com.mathworks.mwt;

import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.mwt.floater.FloaterCanvas;
import com.mathworks.util.IntBuffer;
import com.mathworks.util.PlatformInfo;

import java.awt.AWTEventMulticaster;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.ItemSelectable;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * MWColorPopup is a grid of color swatches which a user can use to choose
 * a color from the colors provided by the program.
 */
public class MWColorPopup
        extends FloaterCanvas
        implements MouseListener, MouseMotionListener, ItemSelectable {
    // The color value that will cause a cell to draw 'transparent'.
    public static final int TRANSPARENT_COLOR = 0;

    private static final int ALPHA_MASK = 0xFF000000;

    //////////////
    // Sizing Stuff
    //////////////

    // Constant which turns on the 'auto-size' grid width.
    public static final int AUTO_SIZE = 0;
    // If fGridSize is AUTO_SIZE then the grid will be square (well
    // approximately).  Otherwise it will be fGridSize colors wide.
    private int fGridSize = AUTO_SIZE;

    // The size of each color cell; never smaller than MIN_CELL_SIZE.
    private static final int MIN_CELL_SIZE = 8;
    private int fCellSize = MIN_CELL_SIZE;

    // The spacing between cells.  A drawn cell is the cell size plus twice
    // this margin.
    private static final int MIN_GRID_SPACING = 2;
    private int fMargin = MIN_GRID_SPACING;

    // Offset for drawing the colors in the grid
    private static final int BEVEL_SIZE = 2;
    private int fBevelSize = BEVEL_SIZE;

    /////////////
    // Color Stuff
    /////////////

    // The array of colors kept as ints
    private IntBuffer fColors = new IntBuffer(32, 32);

    // The index of the (rgb)int color which is selected so we can show it
    // with a border
    public static final int NO_ITEM = -1;
    private int fSelectedIndex = NO_ITEM;

    // The index of the (rgb)int color that is "hilited" so we can show it with
    // a black border when the mouse is over the popup.
    // The selected color keeps its black border while the mouse moves around.
    private int fHilitedIndex;

    // The ItemListeners that are notified when a color is chosen.
    private transient ItemListener fItemListener;

    public MWColorPopup() {
        addMouseListener(this);
        addMouseMotionListener(this);
    }

    public int getGridWidth() {
        return fGridSize;
    }

    /** Sets the number of columns in the grid of colors.
     * The preferred height is then as high as it takes to show all the colors. */
    public void setGridWidth(final int cols) {
        // Negative values are ignored, and 0 switches back to AUTO_SIZE.
        if (cols >= AUTO_SIZE) {
            fGridSize = cols;
        }
    }

    /////////////
    // Init stuff
    /////////////

    public int getCellSize() {
        return fCellSize;
    }

    public void setCellSize(final int width) {
        if (width >= MIN_CELL_SIZE) {
            fCellSize = width;
        }
    }

    /** Returns the spacing between the cells. */
    public int getGridSpacing() {
        return fMargin;
    }

    public void setGridSpacing(final int margin) {
        if (margin >= MIN_GRID_SPACING) {
            fMargin = margin;
        }
    }

    /** Show at x, y relative to imageParent, hiliting the selected color. */
    @Override
    public void show(final Component imageParent, final int x, final int y) {
        // Starts the hover cue on the selection, so no hilite left from an earlier showing gets
        // drawn.
        fHilitedIndex = fSelectedIndex;
        super.show(imageParent, x, y);
    }

    //////
    // The ColorSet
    //////

    /** Appends a color to the list. */
    public void addColor(final int rgb) {
        fColors.append(rgb);
        // The first color appended becomes the selection and later additions leave it alone. The
        // selection is therefore NO_ITEM only while the list is empty.
        if (fSelectedIndex == NO_ITEM) {
            fSelectedIndex = 0;
        }
    }

    /** Appends a color to the list. */
    public void addColor(final Color c) {
        // getRGB() carries alpha, so opaque black arrives as 0xFF000000 and does not match
        // TRANSPARENT_COLOR. Only a fully transparent black does.
        addColor(c.getRGB());
    }

    /** Returns the color at the given index, or TRANSPARENT_COLOR if the
     * index is out of range. */
    public int getColorAsInt(final int label) {
        int rgb = TRANSPARENT_COLOR;
        if (label >= 0 && label < fColors.length()) {
            rgb = fColors.getAt(label);
        }
        return rgb;
    }

    /** Returns a color through getColorAsInt() as a java Color. */
    public Color getColor(final int label) {
        // Color(int) ignores the alpha byte and is always opaque, so both the transparent value
        // and out-of-range indexes come back as opaque black.
        return new Color(getColorAsInt(label));
    }

    // Return the rgb int of the selected color.
    public int getSelectedColorAsInt() {
        return getColorAsInt(getSelectedIndex());
    }

    // Return the selected color as a java Color.
    public Color getSelectedColor() {
        return getColor(getSelectedIndex());
    }

    //////////////////
    // Selection Stuff
    //////////////////

    /** Return the index of the selected color */
    public int getSelectedIndex() {
        return fSelectedIndex;
    }

    /** Set the index of the selected color */
    public void setSelectedIndex(final int index) {
        // Out-of-range values are ignored, so this cannot put the selection back to NO_ITEM.
        if (index >= 0 && index < fColors.length()) {
            fSelectedIndex = index;
        }
    }

    // Return dimensions of the grid.
    private Dimension gridSize() {
        final Dimension gridSize = new Dimension(0, 0);
        if (fGridSize == AUTO_SIZE) {
            gridSize.width = Math.max(1, (int) Math.round(Math.sqrt(fColors.length())));
        } else {
            gridSize.width = fGridSize;
        }

        // Example: 10 colors in auto-size mode give round(sqrt(10)) = 3 columns, then 10 / 3 = 3
        // rows, and the remainder of 1 adds a fourth row.
        gridSize.height = fColors.length() / gridSize.width;
        // If we couldn't be evenly divided out then make an extra row
        // to hold the remaining colors.
        if (fColors.length() % gridSize.width != 0) {
            gridSize.height++;
        }
        return gridSize;
    }

    /** The whole grid plus margins and bevel. */
    @Override
    public Dimension getPreferredSize() {
        int appearanceMarginAdj = 0;
        // The extra pixel matches the column and row that paint() reserves for its black right and
        // bottom lines.
        if (PlatformInfo.getAppearance() == 0) {
            appearanceMarginAdj = 1;
        }
        final Dimension grid = gridSize();
        // Each cell step is fCellSize + fMargin because neighbouring cells share one margin, and
        // one more fMargin closes the last edge. With the defaults, a 3x4 grid and the extra
        // pixel: 3*10 + 2 + 4 + 1 = 37 wide and 4*10 + 2 + 4 + 1 = 47 high.
        grid.width *= fCellSize + fMargin;
        grid.width += fMargin + 2 * fBevelSize + appearanceMarginAdj;
        grid.height *= fCellSize + fMargin;
        grid.height += fMargin + 2 * fBevelSize + appearanceMarginAdj;
        return grid;
    }

    /** Called by paint() to draw each cell. */
    private void drawCell(final Graphics g, final int index) {
        final int width = gridSize().width; // Grid Width

        // Top left corner of the cell
        int xInset = index % width * (fCellSize + fMargin) + fBevelSize;
        int yInset = index / width * (fCellSize + fMargin) + fBevelSize;

        final Color black = Color.black;
        final Color white = Decorations.getColor(6);
        final Color grey = Decorations.getColor(9);
        // A drawn cell is fCellSize + 2 * fMargin, but cells are spaced only fCellSize + fMargin
        // apart, so neighbours overlap by one margin. With the defaults that is a 12-pixel square
        // every 10 pixels.
        int squareSize = fCellSize + 2 * fMargin;

        // Positions in the last row after the final color are painted as blank background.
        if (index < fColors.length()) {
            final int curColor = fColors.getAt(index);

            // Draw the margin as concentric squares, one per pixel of margin
            g.setColor(white);
            // Each ring moves the origin in by one and shrinks the square by two. Afterwards
            // squareSize equals fCellSize and the origin sits fMargin inside the cell.
            for (int i = 0; i < fMargin; i++) {
                g.drawRect(xInset++, yInset++, squareSize - 1,
                        squareSize - 1);
                squareSize -= 2;
            }

            // If not transparent then do the borders
            if (curColor != TRANSPARENT_COLOR) {
                // Thin Black border around the color
                g.setColor(black);
                g.drawRect(xInset, yInset, squareSize - 1,
                        squareSize - 1);

                // Fill in the color
                g.setColor(new Color(curColor));
                g.fillRect(xInset + 1, yInset + 1, squareSize - 2, squareSize - 2);
            } else {
                // fill in the area of the cell first
                g.fillRect(xInset, yInset, squareSize, squareSize);

                // draw two offset black squares to mark the transparent swatch
                g.setColor(black);
                g.drawRect(xInset,  yInset, squareSize - 3, squareSize - 3);
                g.drawRect(xInset + 2, yInset + 2, squareSize - 3, squareSize - 3);
            }
        } else {
            // fill in the area of the empty cell with the background color
            g.setColor(white);
            g.fillRect(xInset, yInset, squareSize, squareSize);
        }
    }

    ///////////////
    // Paint Stuff
    ///////////////

    /** Draw the list of colors.  Add a thick line around the current color */
    @Override
    public void paint(final Graphics g) {
        final Color black = Color.black;
        final Color darkGray = Color.darkGray;

        final int width = getSize().width;
        final int height = getSize().height;

        // Figure out how big the grid wants to be
        final Dimension grid = gridSize();
        // On Java Appearance the extra margin left and right / top and bottom
        // is 1 instead of 0 as it is on the native Appearances.

        int appearanceMarginAdj = 0;
        if (PlatformInfo.getAppearance() == 0) {
            appearanceMarginAdj = 1;
        }

        // use fBevelSize sized beveling on the entire popup
        drawBevel(g, new Rectangle(0, 0, width - appearanceMarginAdj, height - appearanceMarginAdj));

        // On Java Appearance draw an extra black line on the right
        // and bottom edge.
        if (appearanceMarginAdj == 1) {
            g.setColor(black);
            g.drawLine(fBevelSize, height - 1, width - 1, height - 1); // Bottom
            g.drawLine(width - 1, height - 2, width - 1, fBevelSize); // Right
        }

        //// Draw the color cells

        for (int i = 0; i < grid.height; i++) {
            for (int j = 0; j < grid.width; j++) {
                final int index = i * grid.width + j;
                drawCell(g, index);
            }
        }
    
        //// Draw the selection / highlight cue

        // Draw the box around the selected color, no matter what.
        //    The border is inset by fMargin - 2.
        // Use black no matter what else is happening

        final int squareSize = fCellSize + 2 * fMargin;
        g.setColor(black);

        // Draw the black inset border so it will work for Selected or Hovered
        final int inset = fMargin - 2;    // fMargin is at least 2
        // With the minimum margin of 2 the inset is 0 and the box traces the cell's outer edge.
        // Larger margins pull it inward.
        g.drawRect((fSelectedIndex % grid.width) * (fCellSize + fMargin) + fBevelSize + inset,
                (fSelectedIndex / grid.width) * (fCellSize + fMargin) + fBevelSize + inset,
                squareSize - 1 - 2 * inset,
                squareSize - 1 - 2 * inset);

        // Draw another box around the hilighted color (if any) in a 'hover' style.
        // The first line is black like the selection box, the line inside it
        // is contrasting.
        // Do this only if the hilited index is not the selected index.

        if (fHilitedIndex != fSelectedIndex) {
            final int xInset = (fHilitedIndex % grid.width) * (fCellSize + fMargin) + fBevelSize;
            final int yInset = (fHilitedIndex / grid.width) * (fCellSize + fMargin) + fBevelSize;

            g.drawRect(xInset + inset,
                    yInset + inset,
                    squareSize - 1 - 2 * inset,
                    squareSize - 1 - 2 * inset);

            g.setColor(darkGray);
            // Runs once, drawing a single contrasting ring one pixel inside the black hover box.
            for (int i = 1; i < 2; ++i) {
                g.drawRect(xInset + i + inset, yInset + i + inset,
                        squareSize - 2 * i - 1 - 2 * inset,
                        squareSize - 2 * i - 1 - 2 * inset);
            }
        }
    }
    //////////////////
    // ItemSelectable
    //////////////////

    /**
     * Return an array holding the currently selected color, or
     * <code>null</code> if none is selected.
     */
    public Object[] getSelectedObjects() {
        // Null is returned only before the first color is added, since addColor sets the selection
        // and setSelectedIndex never clears it.
        if (fSelectedIndex != NO_ITEM) {
            return new Object[]{getSelectedColor()};
        }
        return null;
    }

    public void addItemListener(final ItemListener l) {
        fItemListener = AWTEventMulticaster.add(fItemListener, l);
    }

    public void removeItemListener(final ItemListener l) {
        fItemListener = AWTEventMulticaster.remove(fItemListener, l);
    }

    //////////////////
    // Mouse Stuff
    //////////////////

    // OnMouseUp we translate the fHilitedindex into an fSelectedindex, then
    // we *collapse* the ColorPopup, and dispatch the change event.
    public void mouseReleased(final MouseEvent mes) {
        // Hit-testing the release point first means a release outside every cell leaves the hilite
        // equal to the selection, so the selection stays as it was.
        selectAtPoint(mes.getPoint());
        if (fSelectedIndex != fHilitedIndex) {
            fSelectedIndex = fHilitedIndex;
        }
        collapse();
        // Listeners are notified after collapsing, and also when the selection did not change. The
        // item passed is the selected Color.
        if (fItemListener != null) {
            fItemListener.itemStateChanged(new ItemEvent(this,
                    ItemEvent.ITEM_STATE_CHANGED,
                    getSelectedColor(),
                    ItemEvent.SELECTED));
        }
    }


    // When they leave the popup with the mouse we reset the hilite to the selection
    public void mouseExited(final MouseEvent e) {
        if (fHilitedIndex != fSelectedIndex) {
            final int oldhilite = fHilitedIndex;
            fHilitedIndex = fSelectedIndex;
            // Only the old hover cell needs repainting, because the selection box is already
            // drawn.
            paintOneCell(oldhilite);
        }
    }

    ////////////////////
    // Remaining mouse handlers
    ////////////////////

    public void mousePressed(final MouseEvent mes) {
        selectAtPoint(mes.getPoint());
    }

    public void mouseClicked(final MouseEvent e) {
    }

    public void mouseEntered(final MouseEvent e) {
        selectAtPoint(e.getPoint());
    }

    public void mouseMoved(final MouseEvent mes) {
        selectAtPoint(mes.getPoint());
    }

    public void mouseDragged(final MouseEvent mes) {
        selectAtPoint(mes.getPoint());
    }

    /**
     * Use the (x, y) point passed in to determine which cell is hilited
     */
    private void selectAtPoint(final Point point) {
        // Scale the point into grid coordinates.

        final int x = (point.x - fMargin - fBevelSize) / (fCellSize + fMargin);
        final int y = (point.y - fMargin - fBevelSize) / (fCellSize + fMargin);

        final Dimension d = gridSize();
        final int oldHilite = fHilitedIndex;

        // if we're not in a cell, hilite the current color

        if (x < 0 || y < 0 || x >= d.width || y >= d.height) {
            fHilitedIndex = fSelectedIndex;
        } else {
            // X and Y are wrt to (0,0) of the grid
            fHilitedIndex = y * d.width + x;

            // Grid positions after the last color in the final row fall back to the selection.
            if (fHilitedIndex < 0 || fHilitedIndex >= fColors.length()) {
                fHilitedIndex = fSelectedIndex;
            }
        }

        // Only the two cells whose cue changed are repainted, so a mouse move does not redraw the
        // whole grid.
        if (fHilitedIndex != oldHilite) {
            paintOneCell(oldHilite);
            paintOneCell(fHilitedIndex);
        }
    }

    // Repaints one cell. If it's hilited then it will show up
    private void paintOneCell(final int index) {
        // Setting a clip to restrict the repainting to the cell rectangle, only
        final Graphics g = getGraphics();
        final Dimension d = gridSize();
        final int cellDrawSize = fCellSize + 2 * fMargin;

        // paint() redraws everything, but the clip limits the actual output to this cell's drawn
        // square, margins included.
        g.setClip((index % d.width) * (fCellSize + fMargin) + fBevelSize,
                (index / d.width) * (fCellSize + fMargin) + fBevelSize,
                cellDrawSize,
                cellDrawSize);

        this.paint(g);
        // Graphics obtained from getGraphics() has to be disposed by the caller.
        g.dispose();
    }

    /**
     * Draws a bevel around the specified area.
     */
    private void drawBevel(final Graphics g,
                           final Rectangle area) {

        final int width = area.width;
        final int height = area.height;

        // The origin is moved to the area's corner and moved back at the end, so the caller's
        // Graphics is left as it was. Any early return added between the two has to undo the
        // translate.
        g.translate(area.x, area.y);

        if (PlatformInfo.getAppearance() == 0) {
            g.setColor(Color.black);
            g.drawRect(0, 0, width - 1, height - 1);

            g.setColor(Decorations.getColor(7));
            g.drawLine(1, height - 3, 1, 1);
            g.drawLine(2, 1, width - 3, 1);

            g.setColor(Decorations.getColor(9));
            g.drawLine(width - 2, 2, width - 2, height - 2);
            g.drawLine(width - 3, height - 2, 2, height - 2);

            g.setColor(Decorations.getColor(6));
            g.drawLine(1, height - 2, 1, height - 2);
            g.drawLine(width - 2, 1, width - 2, 1);
        } else {
            g.setColor(Decorations.getColor(8));
            // beveled edge on the left
            g.drawLine(0, height - 2, 0, 0);
            // beveled edge on the top
            g.drawLine(1, 0, width - 2, 0);

            g.setColor(Decorations.getColor(10));
            g.drawLine(width - 1, 0, width - 1, height - 1);
            g.drawLine(width - 2, height - 1, 0, height - 1);

            g.setColor(Decorations.getColor(7));
            g.drawLine(1, height - 3, 1, 1);
            g.drawLine(2, 1, width - 3, 1);

            g.setColor(Decorations.getColor(9));
            g.drawLine(width - 2, 1, width - 2, height - 2);
            g.drawLine(width - 3, height - 2, 1, height - 2);
        }

        g.translate(-area.x, -area.y);

    }
}
