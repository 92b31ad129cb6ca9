package com.mathworks.mwswing;

import com.mathworks.util.PlatformInfo;

import java.awt.AWTEventMulticaster;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.ItemSelectable;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.zip.DataFormatException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A container that arranges its components in a grid of cells separated by
 * dividers.  <code>MJTiledPane</code> begins with a grid size of 1 x 1 by
 * default, but the grid can be expanded by splitting and collapsed by merging
 * cells.  The dividers between the cells can be dragged interactively, and
 * the relative sizes of columns and rows can also be set programmatically.
 *
 * <p>A tile occupies one or more adjacent cells.  The number of tiles in a
 * <code>MJTiledPane</code> may exceed the number of components contained.
 * Moreover, components may disappear when tiles are merged.  Tiles are
 * indexed from left to right and top to bottom.  Components without tile
 * indices can be added to the first empty tile.
 */
public class MJTiledPane
        extends JComponent
        implements ItemSelectable
{
    /**
     * The default number of pixels used to show the border around the cells.
     */
    public static final int DEFAULT_BORDER_THICKNESS = 2;
    
    /**
     * The default number of pixels used to separate the cells.
     */
    public static final int DEFAULT_CELL_SPACING = 5;
    
    /**
     * The default number pixels used for the minimum width of cells.
     */
    public static final int DEFAULT_MINIMUM_WIDTH = 16;
    
    /**
     * The default number of pixels used for the minimum height of cells.
     */
    public static final int DEFAULT_MINIMUM_HEIGHT = 16;
    
    /**
     * A symbolic constant that represents no tile.  This is used as
     * a return value from methods that search for a tile.
     */
    public static final int NO_TILE = -1;

    /**
     * Specifies that tiles should not have borders.
     */
    public static final int TILE_BORDERS_NEVER = 0;
    
    /**
     * Specifies that tiles should always be shown with a border.
     */
    public static final int TILE_BORDERS_ALWAYS = 1;
    
    /**
     * Specifies that tiles should show a border when they
     * do not contain a component.
     */
    public static final int TILE_BORDERS_WHEN_EMPTY = 2;

    /**
     * The size of the grid.  This value specifies the number of columns and
     * rows.  For columns, the width value specifies the number of columns.
     * For rows, the height value specifies the number of rows.
     *
     * @see #setGridSize
     * @see #getGridSize
     */
    protected Dimension fGridSize = new Dimension();
        
    /**
     * The number of pixels left between the edge of the tiled pane and
     * the outer cells.
     */
    protected int fBorderThickness;
    
    /**
     * The number of pixels used to separate the cells.
     */
    protected int fCellSpacing;
        
    /**
     * An option specifying if tiles should draw borders around their
     * content.  This is one of:  <code>TILE_BORDERS_NEVER</code>,
     * <code>TILE_BORDERS_ALWAYS</code> or
     * <code>TILE_BORDERS_WHEN_EMPTY</code>.
     */
    protected int fTileBordersOption;
    
    /**
     * The minimum size for a cell.  The default value is
     * <code>(<a href="#DEFAULT_MINIMUM_WIDTH">DEFAULT_MINIMUM_WIDTH</a>,
     * <a href="#DEFAULT_MINIMUM_HEIGHT">DEFAULT_MINIMUM_HEIGHT</a>).
     * </code>
     *
     * @see #setMinimumCellSize
     * @see #getMinimumCellSize
     */
    protected Dimension fMinimumCellSize = new Dimension(DEFAULT_MINIMUM_WIDTH, DEFAULT_MINIMUM_HEIGHT);
    
    /**
     * A flag that indicates if the components' size should be dynamic or only
     * update at the end of a resizing operation.  By default, resizing is
     * continuous.
     *
     * @see #setContinuousLayout
     * @see #getContinuousLayout
     */
    protected boolean fContinuousLayout = true;    
    
    /**
     * A flag that indicates that close buttons on the divider should be displayed.
     * By default, the tiled pane has close buttons.
     *
     * @see #getCloseButtonsEnabled
     * @see #setCloseButtonsEnabled
     */
    protected boolean fCloseButtonsEnabled = true;
    
    /**
     * A flag that indicates that the popup menu with the split actions is
     * shown for a cell.  Defaults to false.
     */
    protected boolean fSplitMenuEnabled;
    
    /**
     * A flag that indicates that when merging cells through the user interface,
     * the contents of the selected cell will take precedence over the other.
     * By default, this behavior is true, but its value can be changed.
     */
    protected boolean fFavorSelectedUponMerge = true;
    
    /**
     * The total number of tiles in the grid.
     */
    protected int fTileCount;
    
    /**
     * The tile index of the selected component.  If no component is selected,
     * the value will be {@link #NO_TILE}.
     *
     * @see #getSelectedTile
     * @see #setSelectedTile
     */
    protected int fSelectedTile = NO_TILE;
    
    /**
     * The cursor type currently installed by the tiled pane.
     */
    protected int fCursorType = Cursor.DEFAULT_CURSOR;
    
    /**
     * A flag set while a tile's component is being removed.  This prevents
     * recursive processing of the removal.
     */
    protected boolean fInRemove;
    
    /**
     * A flag set to true while the pointer is dragging a border.
     */
    protected boolean fIsDragging;
    
    /**
     * A flag that indicates a popup menu is visible.
     */
    protected boolean fIsShowingPopup;
    
    /**
     * Components that have been added to some tile of the grid.  This array is
     * always large enough to house the number of cells in the grid, which is
     * the product of the width and height of {@link #fGridSize}.
     */
    protected Component[] fComponents;
    
    /**
     * An array that specifies the cells that each tile consumes.  To determine
     * the pixel location of a tile, apply the indexes in {@link #fTileCellRect}
     * in conjunction with {@link #fRowTop} and {@link #fColumnLeft}.
     */
    protected Rectangle[] fTileCellRect;
    
    /**
     * An array identifying the tiles that occupy the cells in the grid.
     * The first index specifies the row and the second one specifies the column.
     * The value indicates the tile that occupies the specified row and column.
     */
    protected int[][] fTileInCell;
    
    /**
     * The left edge of a column, specified in pixel coordinates.
     */
    protected int[] fColumnLeft;
    
    /**
     * The top edge of a row, specified in pixel coordinates.
     */
    protected int[] fRowTop;
    
    /**
     * The percentage of available width that each column should consume.
     */
    protected float[] fColumnWeight;
    
    /**
     * The percentage of available height that each row should consume.
     */
    protected float[] fRowWeight;
    
    /**
     * The bounds of the close buttons that appear when hovering over horizontal dividers.
     * The array element for the horizontal divider below cell <code>(x, y</code>) is
     * {@link #fHorizontalDividerCloseBox}<code>[y][x]</code>.  Dividers that cannot be
     * merged have a null element.
     */
    protected Rectangle[][] fHorizontalDividerCloseBox;
    
    /**
     * The bounds of the close buttons that appear when hovering over vertical dividers.
     * The array element for the vertical divider to the right of cell <code>(x, y</code>) is
     * {@link #fVerticalDividerCloseBox}<code>[y][x]</code>.  Dividers that cannot be
     * merged have a null element.
     */
    protected Rectangle[][] fVerticalDividerCloseBox;
    
    /**
     * A flag that indicates if the grid size changed notification should be skipped
     * or not.  This is used to prevent a cascade of gridChanged notifications to
     * be fired by various methods.
     */
    protected boolean fDeferGridSizeNotification;
    
    /**
     * An {@link ItemListener} used to listen for changes to the items placed in
     * the grid.
     */
    protected ItemListener fComponentListener = new ComponentItemListener();
    
    /**
     * A listener for activating and deactivating the popup state flag.  The
     * flag allows dragging to be suppressed while a popup is visible.
     */
    protected PopupMenuListener fPopupListener = new PopupStateListener();
    
    /**
     * The popup used to show the close button over a divider.
     */
    protected MPopup fDividerClosePopup;
    
    /**
     * The timer that hides a close button after a period of time.
     */
    protected Timer fCloseButtonHideTimer;
    
    /**
     * An action used to merge adjacent north and south cells in the grid.
     *
     * @see #getMergeNorthSouthAction
     */
    protected AbstractAction fMergeNorthSouthAction;
        
    /**
     * An action used to merge adjacent east and west cells in the grid.
     *
     * @see #getMergeEastWestAction
     */
    protected AbstractAction fMergeEastWestAction;
    
    /**
     * An action used to split the selected cell into north and south cells in the grid.
     *
     * @see #getSplitNorthSouthAction
     */
    protected AbstractAction fSplitNorthSouthAction;
    
    /**
     * An action used to split the selected cell into east and west cells in the grid.
     *
     * @see #getSplitEastWestAction
     */
    protected AbstractAction fSplitEastWestAction;

    // Values for the element of the table that the pointer resides within.
    
    /**
     * A symbolic value indicates that the pointer does not rest upon
     * a cell or border.
     */
    protected static final int NO_ELEMENT = 0;
    
    /**
     * A symbolic value indicates that the pointer resides in the horizontal
     * border between two cells in the grid.
     */
    protected static final int HORIZONTAL_DIVIDER = 1;
    
    /**
     * A symbolic value indicates that the pointer resides in the vertical
     * border between two cells in the grid.
     */
    protected static final int VERTICAL_DIVIDER = 2;
    
    /**
     * A symbolic value indicates that the pointer resides in the intersection
     * of a horizontal and a vertical divider.
     */
    protected static final int DIVIDER_INTERSECTION = 3;
    
    /**
     * A symbolic value indicates that the pointer resides within a cell
     * of the grid.
     */
    protected static final int TILE_ELEMENT = 4;
    
    /**
     * The width in pixels of the lines that identify the selected tile.
     */
    protected static final int SELECTION_BOX_THICKNESS = 5;
    
    /**
     * The size of the close button.
     */
    protected static final int CLOSE_BUTTON_SIZE = 20;
    
    /**
     * The delay (in milliseconds) before the close button popup is hidden.
     */
    protected static final int MOUSE_ENTER_DELAY = 100;
    
    /**
     * Where the pointer is currently located.
     *
     * @see #getElementAt
     * @see #updateCursor
     */
    protected static class ElementData {
        
        /**
         * One of:  NO_ELEMENT, HORIZONTAL_DIVIDER, VERTICAL_DIVIDER,
         * DIVIDER_INTERSECTION or TILE_ELEMENT.
         */
        int fElement;
        
        /**
         * If fElement is TILE_ELEMENT, this identifies which tile is involved.
         */
        int fIndex;
        
        /**
         * The row associated with the pointer.
         */
        int fRow;
        
        /**
         * The column associated with the pointer.
         */
        int fColumn;
        
        ElementData() {
            
        }
        
        ElementData(int element) {
            fElement = element;
        }
    }
    
    /**
     * Location information used frequently when the mouse moves
     * and clicks.
     */
    protected ElementData fElementData = new ElementData();
    
    /**
     * Additional location information for temporary uses.
     */
    private ElementData fScratchData = new ElementData();
    
    /**
     * For clearing the pointer data:
     */
    private static final ElementData sNoElementData = new ElementData(NO_ELEMENT);
    
    /**
     * Creates an empty tiled pane, containing one cell.
     */
    public MJTiledPane() {
        this(new Dimension(1, 1));
    }
    
    /**
     * Creates a tiled pane of the specified size.  The cells will be empty.
     * The border thickness, cell spacing and tile border option will be set
     * to their default values:
     *
     * <ul>
     * <li><a href="#DEFAULT_BORDER_THICKNESS">DEFAULT_BORDER_THICKNESS</a></li>
     * <li><a href="#DEFAULT_CELL_SPACING">DEFAULT_CELL_SPACING</a></li>
     * <li><a href="#TILE_BORDERS_ALWAYS">TILE_BORDERS_ALWAYS</a></li>
     * </ul>
     *
     * @param size The number of columns and rows to use for the tiled pane's grid.
     */
    public MJTiledPane(Dimension size) {
        this(size, DEFAULT_BORDER_THICKNESS, DEFAULT_CELL_SPACING, TILE_BORDERS_ALWAYS);
    }

    /**
     * Creates a tiled pane of the specified size.  The cells will be empty.
     *
     * @param size The number of columns and rows to use for the tiled pane's grid.
     * @param borderThickness The number of pixels around the outer cells.
     * @param cellSpacing The number of pixels between cells.
     * @param tileBordersOption One of:  <code>TILE_BORDERS_NEVER</code>,
     * <code>TILE_BORDERS_WHEN_EMPTY</code>, or
     * <code>TILE_BORDERS_ALWAYS</code>.
     */
    public MJTiledPane(Dimension size, int borderThickness, int cellSpacing, int tileBordersOption) {
        // There is no layout manager; doLayout and add place the components directly.
        setLayout(null);
        
        fGridSize.setSize(size);
        fBorderThickness = borderThickness;
        fCellSpacing = cellSpacing;
        fTileBordersOption = tileBordersOption;

        initTables();
        
        // The pane itself can take the focus, so an empty selected tile can still receive keys.
        setFocusable(true);
                
        TiledPaneMouseListener tpml = new TiledPaneMouseListener();
        addMouseListener(tpml);
        addMouseMotionListener(tpml);
        addFocusListener(new LocalFocusListener());
        setKeyBindings();
    }
    
    /**
     * Initializes tables used to lay out and draw the tiled pane.
     */
    protected void initTables() {
        // Initialize component, tile cell and cell tile arrays:
        int n = 0;
        
        // Tiles are numbered row by row. In a 3 x 2 grid, the cell in row 1, column 2 is tile 5.
        fTileCount = fGridSize.width * fGridSize.height;
        fComponents = new Component[fTileCount];
        fTileCellRect = new Rectangle[fTileCount];
        fTileInCell = new int[fGridSize.height][];
        for (int row = 0; row < fGridSize.height; row++) {
            fTileInCell[row] = new int[fGridSize.width];
            for (int col = 0; col < fGridSize.width; col++) {
                // Tile rectangles use cell units: x is the column, y the row, and width and height
                // the number of cells spanned.
                fTileInCell[row][col] = n;
                fTileCellRect[n] = new Rectangle(col, row, 1, 1);
                n++;
            }
        }
        
        // Initialize the row and column locations:
        fRowTop = new int[fGridSize.height + 1];         // One extra to know bottom of last row
        fColumnLeft = new int[fGridSize.width + 1];      // Ditto
        
        // Initialize the weights used to compute row and column position:
        fRowWeight = defaultWeights(fGridSize.height);
        fColumnWeight = defaultWeights(fGridSize.width);
        
        // The close boxes will be computed upon showing, so discard prior values:
        fHorizontalDividerCloseBox = null;
        fVerticalDividerCloseBox = null;
    }
    
    /**
     * Returns a table of weights for a given size.  The weight is
     * the inverse of the size.
     *
     * @param size The number of elements.
     * @return The table of weights.
     */
    private static float [] defaultWeights(int size) {
        float[] result = new float[size];
        // For example, size 4 gives 0.25 each. Size 0 gives an empty array.
        float value = 1.0f / size;
        for (int i = 0; i < size; i++) {
            result[i] = value;
        }
        return result;
    }
    
    // A static input map is shared across all MJTiledPane instances.
    protected static InputMap sInputMap;
    
    protected static final String LEFT_ACTION_KEY = "select-tile-to-left";
    protected static final String RIGHT_ACTION_KEY = "select-tile-to-right";
    protected static final String UP_ACTION_KEY = "select-tile-above";
    protected static final String DOWN_ACTION_KEY = "select-tile-to-below";
    
    /**
     * Populates the input map and action map.
     */
    protected void setKeyBindings() {
        // One InputMap is shared by every pane and created on first use.
        if (sInputMap == null) {
            sInputMap = new InputMap();
            sInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.CTRL_MASK), LEFT_ACTION_KEY);
            sInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.CTRL_MASK), RIGHT_ACTION_KEY);
            sInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.CTRL_MASK), UP_ACTION_KEY);
            sInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.CTRL_MASK), DOWN_ACTION_KEY);
        }
        // These bindings stay active while a component inside a tile has the focus.
        setInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, sInputMap);
        
        // The actions use this pane's fields, so each pane puts its own into its action map.
        ActionMap am = getActionMap();
        am.put(LEFT_ACTION_KEY, new NavigationAction(KeyEvent.VK_LEFT));
        am.put(RIGHT_ACTION_KEY, new NavigationAction(KeyEvent.VK_RIGHT));
        am.put(UP_ACTION_KEY, new NavigationAction(KeyEvent.VK_UP));
        am.put(DOWN_ACTION_KEY, new NavigationAction(KeyEvent.VK_DOWN));
    }

    // =================================================================
    //                           G R I D
    // =================================================================    
    
    /**
     * Changes the size of the grid to the specified value.  The size specifies
     * the number of columns and rows.  It does not specify pixel values.
     *
     * @param size The number of columns and rows to use for the tiled pane.
     * @throws NullPointerException if <code>size</code> is null.
     * @see #getGridSize
     */
    public void setGridSize(Dimension size) {
        // newSize is copied before fGridSize changes, so the event carries the requested value.
        Dimension oldSize = new Dimension(fGridSize);
        Dimension newSize = new Dimension(size);
        
        // Change the size and reinitialize all the tables.  The
        // width and height values of the specified dimension
        // indicate the number of columns and rows, respectively.
        fGridSize.setSize(size);
        
        Component[] oldComp = fComponents;
        
        // Every tile becomes a single cell again and the weights become equal, so previous spans
        // and divider positions are lost.
        initTables();
        
        // The selection is cleared before the components are copied, so item listeners never see
        // an index beyond the new tile count.
        if (fSelectedTile >= fTileCount) {
            setSelectedTile(NO_TILE);
        }
        
        // Copy the components that will continue to be within the tiled pane:

        int i2 = 0;
        // The components are packed in their old order into the first tiles. For example, a 2 x 2
        // grid with components in tiles 0 and 3, resized to 1 x 2, gets them in tiles 0 and 1.
        // Components beyond the new tile count are dropped from the tile table.
        for (int i1 = 0; i1 < oldComp.length && i2 < fComponents.length; i1++) {

            if (oldComp[i1] != null) {
                fComponents[i2++] = oldComp[i1];
            }
        }
                        
        fireGridSizeChange(oldSize, newSize);
        
        revalidate();
        repaint();
    }
    
    /**
     * Returns the size of the grid, where width and height are the number
     * of columns and rows, respectively.
     *
     * @return The number of cells spanned by the grid.
     * @see #setGridSize
     */
    public Dimension getGridSize() {
        return new Dimension(fGridSize);
    }
    
    /**
     * Returns the number of tiles in the grid.
     *
     * @return The total tile count.
     */
    public int getTileCount() {
        return fTileCount;
    }
    
    /**
     * Returns the width weights for each column in the grid.
     * The values sum to 1;
     *
     * @return The length must equal the column count, <code>getGridSize().width</code>.
     */
    public float[] getColumnWidths() {
        float[] result = new float[fColumnWeight.length];
        System.arraycopy(fColumnWeight, 0, result, 0, fColumnWeight.length);
        return result;
    }
    
    /**
     * Changes the width weights for each column in the grid.  Values beyond the
     * end of the array are discarded.  The weight not used by the specified
     * values is divided equally among the remaining columns.
     *
     * @param widths The values for each column.
     */
    public void setColumnWidths(float[] widths) {
        float sum = 0;
        
        int col;
        
        // The last column is never taken from widths, so it always receives the remainder and
        // wanting is at least 1.
        for (col = 0; col < Math.min(widths.length, fGridSize.width - 1); col++) {
            
            // After the weights reach 1, the later columns get the remainder, which is clamped to
            // 0. With three columns, {1.0, 0.2} gives 1.0, 0 and 0, while {0.5} gives 0.5, 0.25
            // and 0.25.
            if (sum >= 1) {     // Stop when running out of room
                break;
            }
            
            fColumnWeight[col] = widths[col];
            sum += widths[col];
        }
        
        // Divide remainder among remaining columns:
        
        int wanting = fGridSize.width - col;
        // A sum above 1 is kept for the columns already set. {0.7, 0.6} with three columns leaves
        // 0.7, 0.6 and 0.
        float free = 1 - sum;
        if (free < 0) {
            free = 0;
        }

        float value = free / wanting;
        for (; col < fGridSize.width; col++) {
            fColumnWeight[col] = value;
        }
        
        revalidate();
        repaint();
    }
    
    /**
     * Returns the height weights for each row in the grid.
     * The values sum to 1;
     *
     * @return The length must equal the row count, <code>getGridSize().height</code>.
     */
    public float[] getRowHeights() {
        float[] result = new float[fRowWeight.length];
        System.arraycopy(fRowWeight, 0, result, 0, fRowWeight.length);
        return result;
    }
    
    /**
     * Changes the height weights for each row in the grid.  Values beyond the
     * end of the array are discarded.  The weight not used by the specified
     * values is divided equally among the remaining rows.
     *
     * @param heights The values for each row.
     */
    public void setRowHeights(float[] heights) {
        float sum = 0;
        
        int row;
        
        // As in setColumnWidths, the last row always takes the remainder, so wanting is never
        // zero.
        for (row = 0; row < Math.min(heights.length, fGridSize.height - 1); row++) {
            
            if (sum >= 1) {     // Stop when running out of room
                break;
            }
            
            fRowWeight[row] = heights[row];
            sum += heights[row];
        }
        
        // Divide remainder among remaining rows:
        
        int wanting = fGridSize.height - row;
        float free = 1 - sum;
        if (free < 0) {
            free = 0;
        }
        
        float value = free / wanting;
        for (; row < fGridSize.height; row++) {
            fRowWeight[row] = value;
        }
        
        revalidate();
        repaint();
    }
    
    /**
     * Extends the specified tile across the specified number of columns.  The tile
     * must be at least one column wide, and cannot extend beyond the end of the tiled
     * pane.  The row and col must not exceed the grid bounds of the tiled pane.
     *
     * @param row The row of a cell in the tile.
     * @param col The column of a cell in the tile.
     * @param span The number of columns the tile should contain after the change.
     * @throws IllegalArgumentException if <code>row</code> or <code>col</code>
     * exceeds the dimensions of the grid, or if <code>span</code> is less than 1.
     */
    public void setColumnSpan(int row, int col, int span) {
        
        if (row >= fGridSize.height || col >= fGridSize.width) {
            throw new IllegalArgumentException("Row = " + row + ", Col = " + col + " is not within " + fGridSize.toString());
        }
        
        if (span < 1) {
            throw new IllegalArgumentException("Span = " + span + " must be at least 1");
        }

        int tile = fTileInCell[row][col];
        Rectangle cellRect = fTileCellRect[tile];
        
        if (cellRect.width == span) {
            return;
        }
        
        // Determine if the tile is expanding or collapsing.  If expanding, make
        // sure it will stay within the bounds of the grid.
        
        int removeCount = 0;
        
        if (cellRect.width < span) {

            // Ensure that the tile won't expand off the grid:
            
            if (cellRect.x + span > fGridSize.width) {
                // The span is clipped rather than rejected. A tile at column 2 of a 4-column grid
                // asked for span 5 gets span 2.
                span = fGridSize.width - cellRect.x;
            }
            
            // Ensure that all cells to the right have the same height:
            
            boolean flawFound = true;
            // flawFound stays true only while each tile met along the row has the tile's height.
            // One mismatch ends the loop, and the method then returns without changing anything.
            for (int x = cellRect.x + cellRect.width; x < cellRect.x + span && flawFound; ) {
                int target = fTileInCell[cellRect.y][x];
                flawFound = fTileCellRect[target].height == cellRect.height;
                
                x += fTileCellRect[target].width;
            }
            
            if (flawFound == false) {
                return;
            }
            
            // For each cell that needs to be consumed, transfer the cell rectangle area to
            // the tile.  Note that we don't need to collapse the cell table or update the
            // tally, since this will be done after the tile's expansion.
            
            //  --------- -------     --------------
            // |         |       |    |             |
            // |    A    |   B   | -> |      A      |
            // |         |       |    |             |
            //  ----------------      --------------
            //
            // Initialize a scratch variable to the number of columns to consume.
            // Then as each tile is discovered, subtract its width from it.
            
            int removeExtent = span - cellRect.width;
            // Tiles are numbered in row-major order by their top-left cell, so the tiles consumed
            // are taken to follow this one directly in index order.
            int tileX = tile + 1;
            
            while (removeExtent > 0) {
                int width = fTileCellRect[tileX].width;
                if (width <= removeExtent) {
                    removeExtent -= width;

                    // Completely remove the tile:
                    
                    removeCount++;
                    // Only the component is discarded here. The tile slot and its rectangle are
                    // compacted in the shift below.
                    remove(tileX);
                }
                else {
                    // A tile only partly consumed loses cells from its west side. For example, x =
                    // 4 and width 3 with one column left to consume becomes x = 5, width 2.
                    fTileCellRect[tileX].x += removeExtent;
                    fTileCellRect[tileX].width -= removeExtent;
                    removeExtent = 0;
                }
                tileX++;
            }

            cellRect.width = span;
            recordOccupyingTile(cellRect, tile);
            
            if (removeCount > 0) {

                // Since some tiles were removed, the content must be shifted down
                // by the number of tiles removed.

                int i;
                
                // Everything after the absorbing tile slides down by removeCount. For example,
                // tile 1 absorbing tiles 2 and 3 moves tile 4 into slot 2, and each moved tile
                // re-records its cells under its new index.
                for (i = tile + 1; i < fTileCount - removeCount; i++) {
                    fComponents[i] = fComponents[i + removeCount];
                    fTileCellRect[i] = fTileCellRect[i + removeCount];

                    // Shifting of the tile locations will cause the cell
                    // table to be incorrect for subsequent tiles.  Reset the
                    // original positions:

                    recordOccupyingTile(fTileCellRect[i], i);
                }
                for (; i < fTileCount; i++) {
                    fComponents[i] = null;
                }

                fTileCount -= removeCount;

                if (fSelectedTile != NO_TILE && fSelectedTile > tile) {
                    // The selected component will have shifted down.
                    setSelectedTile(Math.max(tile, fSelectedTile - removeCount));
                }
            }

            // Widening may leave every tile across these columns spanning the same columns.
            // coalesceColumn then shrinks the grid and may fire a grid-size change.
            coalesceColumn(cellRect.x);
            
            if (removeCount > 0) {
                fireTilesMerged(tile, tile + 1);
            }
        }
        
        // Do a split off to the east.
        
        else {
            // The new tile takes the next index. fComponents and fTileCellRect are sized to the
            // cell count, and a tile can never cover less than one cell, so slot fTileCount is in
            // range.
            int newTile = tile + 1;
            int newUnion = cellRect.width - span;

            // For example, width 3 with span 1 leaves this tile one column wide and creates a new
            // tile at x + 1, two columns wide.
            cellRect.width = span;
            
            // Shift things to the right (from greatest to least) to make room for the new tile.
            
            for (int i = fTileCount - 1; i >= newTile; i--) {
                fComponents[i + 1] = fComponents[i];
                fTileCellRect[i + 1] = fTileCellRect[i];

                // Shifting of the tile locations will cause the cell
                // table to be incorrect for subsequent tiles.  Reset the
                // original positions:

                recordOccupyingTile(fTileCellRect[i + 1], i + 1);
            }
            
            fTileCellRect[newTile] = new Rectangle(cellRect);
            fTileCellRect[newTile].x += span;
            fTileCellRect[newTile].width = newUnion;
                        
            recordOccupyingTile(fTileCellRect[newTile], newTile);

            fTileCount++;

            if (fSelectedTile != NO_TILE && fSelectedTile > tile) {
                // The selected component will have shifted up.
                setSelectedTile(fSelectedTile + 1);
            }
            
            // 1 identifies an east-west split
            fireTileSplit(tile, 1);
        }
        
        revalidate();
        repaint();
    }
    
    /**
     * Extends the specified tile across the specified number of rows.  The tile
     * must be at least one row high, and cannot extend beyond the end of the tiled
     * pane.  The row and col must not exceed the grid bounds of the tiled pane.
     *
     * @param row The row of a cell in the tile.
     * @param col The column of a cell in the tile.
     * @param span The number of rows the tile should contain after the change.
     * @throws IllegalArgumentException if <code>row</code> or <code>col</code>
     * exceeds the dimensions of the grid, or if <code>span</code> is less than 1.
     */
    public void setRowSpan(int row, int col, int span) {
        
        if (row >= fGridSize.height || col >= fGridSize.width) {
            throw new IllegalArgumentException("Row = " + row + ", Col = " + col + " is not within " + fGridSize.toString());
        }
        
        if (span < 1) {
            throw new IllegalArgumentException("Span = " + span + " must be at least 1");
        }

        int tile = fTileInCell[row][col];
        Rectangle cellRect = fTileCellRect[tile];
        
        if (cellRect.height == span) {
            return;
        }
        
        // Determine if the tile is expanding or collapsing.  If expanding, make
        // sure it will stay within the bounds of the grid.
        
        if (cellRect.height < span) {

            // Ensure that the tile won't expand off the grid:
            
            if (cellRect.y + span > fGridSize.height) {
                span = fGridSize.height - cellRect.y;
            }
            
            // Ensure that all cells below have the same width:
            
            boolean flawFound = true;
            // flawFound stays true only while each tile met down the column has the tile's width.
            // One mismatch ends the loop, and the method then returns without changing anything.
            for (int y = cellRect.y + cellRect.height; y < cellRect.y + span && flawFound; ) {
                int target = fTileInCell[y][cellRect.x];
                flawFound = fTileCellRect[target].width == cellRect.width;
                
                y += fTileCellRect[target].height;
            }
            
            if (flawFound == false) {
                return;
            }
            
            // For the diagram below, suppose a two-row merge is performed.
            // Initialize a scratch variable to the number of rows to consume.
            // Then as each tile is discovered, reduce the scratch value by the
            // height of the tile.
            
            //  ---------      -----------
            // |         |    |           |
            // |    A    | -> |     A     |
            //  ---------      -----------
            // |    B    |
            //  ---------
            
            int removeExtent = span - cellRect.height;
            // Each removed tile is at least one row high, so removeExtent entries always hold
            // every tile consumed. The indices recorded are the numbering from before the shift.
            int[] removeTiles = new int[removeExtent];
            int removeCount = 0;

            for (int y = cellRect.y + cellRect.height; y < cellRect.y + span; ) {
                int target = fTileInCell[y][cellRect.x];
                int height = fTileCellRect[target].height;
                if (height <= removeExtent) {
                    removeExtent -= height;
                    
                    removeTiles[removeCount++] = target;
                    
                    // Completely remove the tile:
                    
                    remove(target);
                }
                else {
                    // A tile only partly consumed loses rows from its north side. For example, y =
                    // 3 and height 2 with one row left to consume becomes y = 4, height 1.
                    fTileCellRect[target].y += removeExtent;
                    fTileCellRect[target].height -= removeExtent;
                    removeExtent = 0;
                }
                
                // The step uses the updated height, so a trimmed tile ends the walk at its new
                // bottom.
                y += fTileCellRect[target].height;
            }

            cellRect.height = span;
            
            recordOccupyingTile(cellRect, tile);
            
            if (removeCount > 0) {
                
                // Since some tiles were removed, the content must be shifted
                // down over the removed tiles.
                
                int newIndex = tile + 1;
                int shiftIndex = 0;
                int i;
                
                for (i = newIndex; i < fTileCount - removeCount; i++) {
                    // shiftIndex counts the removed tiles passed so far, so each surviving tile is
                    // copied from i + shiftIndex. For example, with six tiles, tile 1 absorbing
                    // tile 4, and removeTiles = {4}: i = 2 and 3 copy onto themselves, i = 4
                    // reaches the removed index and copies tile 5 down, and slot 5 is then
                    // cleared.
                    if (shiftIndex < removeCount && i + shiftIndex == removeTiles[shiftIndex]) {
                        shiftIndex++;
                    }

                    fComponents[i] = fComponents[i + shiftIndex];
                    fTileCellRect[i] = fTileCellRect[i + shiftIndex];

                    // Shifting of the tile locations will cause the cell
                    // table to be incorrect for subsequent tiles.  Reset the
                    // original positions:

                    recordOccupyingTile(fTileCellRect[i], i);

                    // The selected tile is renumbered as it slides down, so the selection follows
                    // its component rather than its old index.
                    if (fSelectedTile == i + shiftIndex) {
                        setSelectedTile(i);
                    }
                }
                for (; i < fTileCount; i++) {
                    fComponents[i] = null;
                }
                
                fTileCount -= removeCount;
            }

            // Coalescing after the shift means the cell table already names the compacted tile
            // indices.
            coalesceRow(cellRect.y);
            
            if (removeCount > 0) {
                fireTilesMerged(tile, removeTiles[0]);
            }
        }
        
        // Do a split off to the south.
        
        else {
            int newTile = tile + 1;
            while (newTile < fTileCount &&
                   (fTileCellRect[newTile].y < cellRect.y + span ||
                    (fTileCellRect[newTile].y == cellRect.y + span &&
                     fTileCellRect[newTile].x < cellRect.x))) {
                newTile++;
            }
            int newUnion = cellRect.height - span;

            cellRect.height = span;
            
            // Shift things to the right (from greatest to least) to make room for the new tile.
            
            for (int i = fTileCount - 1; i >= newTile; i--) {
                fComponents[i + 1] = fComponents[i];
                fTileCellRect[i + 1] = fTileCellRect[i];
                
                // Shifting of the tile locations will cause the cell
                // table to be incorrect for subsequent tiles.  Reset the
                // original positions:

                recordOccupyingTile(fTileCellRect[i + 1], i + 1);
            }
            
            fTileCellRect[newTile] = new Rectangle(cellRect);
            fTileCellRect[newTile].y += span;
            fTileCellRect[newTile].height = newUnion;
                        
            recordOccupyingTile(fTileCellRect[newTile], newTile);

            fTileCount++;

            if (fSelectedTile != NO_TILE && fSelectedTile > tile) {
                // The selected component will have shifted up.
                setSelectedTile(fSelectedTile + 1);
            }
            
            // 0 identifies a north-south split
            fireTileSplit(tile, 0);
        }
        
        revalidate();
        repaint();
    }
    
    /**
     * Moves the dividers around the specified tile so that the tile's pixel
     * size is at least the specified size, where possible.  Space is taken
     * first from the columns to the east and rows to the south, then from
     * those to the west and north, without making any cell smaller than the
     * minimum cell size.
     *
     * @param tile The tile to which the size adjustments should be concentrated.
     * @param dimension The pixel size the tile should reach.
     */
    public void ensureAtLeastSize(int tile, Dimension dimension) {
        Rectangle cellRect = fTileCellRect[tile];
        Rectangle tileRect = getTilePixelRect(tile);
        
        boolean changeFound = false;
        
        if (tileRect.width < dimension.width && cellRect.width < fGridSize.width) {
            
            // Deficit is how much more needs to be added to the tile's width, after
            // subtracting the contribution gained so far:
            
            int deficit = dimension.width - tileRect.width;
            
            // Migrate space from the east:
            
            for (int col = cellRect.x + cellRect.width; deficit > 0 && col < fGridSize.width; col++) {
                // beyond is the space a column can give up while staying at the minimum size. A
                // column from 100 to 200 with spacing 5 and minimum 16 can give 79 pixels.
                int beyond = fColumnLeft[col + 1] - fColumnLeft[col] - fCellSpacing - fMinimumCellSize.width;
                if (beyond >= deficit) {
                    // Moving an east column's left edge right takes space from that column and
                    // gives it to the one before it.
                    fColumnLeft[col] += deficit;
                    deficit = 0;
                }
                else {
                    fColumnLeft[col] += beyond;
                    deficit -= beyond;
                }
            }
            
            // Migrate the remaining space from the west:
            
            for (int col = cellRect.x; deficit > 0 && col > 0; col--) {
                // Moving a column's left edge left takes space from the column west of it.
                int beyond = fColumnLeft[col] - fColumnLeft[col - 1] - fCellSpacing - fMinimumCellSize.width;
                if (beyond >= deficit) {
                    fColumnLeft[col] -= deficit;
                    deficit = 0;
                }
                else {
                    fColumnLeft[col] -= beyond;
                    deficit -= beyond;
                }
            }
            
            changeFound = true;
        }
        
        if (tileRect.height < dimension.height && cellRect.height < fGridSize.height) {
            
            int deficit = dimension.height - tileRect.height;
            
            // Migrate space from the south:
            
            for (int y = cellRect.y + cellRect.height; deficit > 0 && y < fGridSize.height; y++) {
                int beyond = fRowTop[y + 1] - fRowTop[y] - fCellSpacing - fMinimumCellSize.height;
                if (beyond >= deficit) {
                    fRowTop[y] += deficit;
                    deficit = 0;
                }
                else {
                    fRowTop[y] += beyond;
                    deficit -= beyond;
                }
            }
            
            // Migrate the remaining space from the north:
            
            for (int y = cellRect.y; deficit > 0 && y > 0; y--) {
                int beyond = fRowTop[y] - fRowTop[y - 1] - fCellSpacing - fMinimumCellSize.height;
                if (beyond >= deficit) {
                    fRowTop[y] -= deficit;
                    deficit = 0;
                }
                else {
                    fRowTop[y] -= beyond;
                    deficit -= beyond;
                }
            }
            
            changeFound = true;
        }
        
        // Update everything to reflect that some column or row boundary has changed.
        
        if (changeFound) {
            // The moved edges are turned into weights, so the next doLayout keeps them.
            updateWeights();
            revalidate();
            repaint();
        }
    }
    
    /**
     * Changes the minimum size for a cell.  When cells occupy or vacate screen space,
     * those operations will cause no cell to adopt a size below this value.
     *
     * @param minimumCellSize The dimension to use for the minimum cell width and height.
     * @throws NullPointerException if <code>minimumCellSize</code> is null.
     * @see #getMinimumCellSize
     */
    public void setMinimumCellSize(Dimension minimumCellSize) {
        fMinimumCellSize.setSize(minimumCellSize);
    }
    
    /**
     * Returns the minimum height and width that a cell's dimensions should
     * adopt when horizontal or vertical dividers are moved.
     *
     * @return A new instance so the return value can be changed by the user
     * without affecting the tiled pane.
     * @see #setMinimumCellSize
     */
    public Dimension getMinimumCellSize() {
        return new Dimension(fMinimumCellSize);
    }
    
    /**
     * Specifies if the resizing of the tiled pane's cells should
     * be updated during dragging or at the end.
     *
     * @param continuous Set to true if the cell layout should be updating as
     * the pointer moves.  Otherwise set to false to move the cell borders only.
     * @see #getContinuousLayout
     */
    public void setContinuousLayout(boolean continuous) {
        fContinuousLayout = continuous;
    }
    
      /**
       * Returns if the tiled pane's cells are shown updated as the components are
       * dragged or only at the end.
       *
       * @return True if the cell layout is updating as the pointer moves.  False if the
       * cell's borders are being  moved only.
       * @see #setContinuousLayout
       */
      public boolean getContinuousLayout() {
        return fContinuousLayout;
    }
    
    /**
     * Assigns if the close buttons drawn over the dividers between cells
     * in the grid should be activated when the pointer passes over those
     * dividers.
     *
     * @param closeBoxesEnabled Set to true or false, depending on whether
     * the buttons should be shown.
     * @see #getCloseButtonsEnabled
     */
    public void setCloseButtonsEnabled(boolean closeBoxesEnabled) {
        if (closeBoxesEnabled != fCloseButtonsEnabled) {
            fCloseButtonsEnabled = closeBoxesEnabled;
            repaint();
        }        
    }
    
    /**
     * Reports if the close buttons drawn over the dividers between cells
     * in the grid should be activated when the pointer passes over those
     * dividers.
     *
     * @return True if close buttons should be shown.
     * @see #setCloseButtonsEnabled
     */
    public boolean getCloseButtonsEnabled() {
        return fCloseButtonsEnabled;
    }
    
    // =================================================================
    //                           C O N T E N T
    // =================================================================    
    
    /**
     * Adds a component to the first empty tile left to right, top to bottom.
     * If no empty tiles remain, this method will return null.
     *
     * @param component The component to show in a tile of the tiled pane.
     * @return The component added to the tiled pane or <code>null</code>
     * if no room remains.
     */
    @Override
    public Component add(Component component) {
        
        int tile = getFirstEmptyTile();
        
        if (tile == NO_TILE) {
            return null;
        }
        
        return add(component, tile);
    }
    
    /**
     * Adds a component to the specified tile.  If a component was previously
     * added to the tile, it will be removed prior to installing the specified
     * component.
     *
     * @param component The component to show in a tile of the tiled pane.
     * @param tile The index of the tile.
     * @return The current component.
     *
     * @see #setGridSize
     * @see #getTileCount
     */
    @Override
    public Component add(Component component, int tile) {
        
        if (fComponents[tile] != null) {
            remove(tile);
        }
        
        fComponents[tile] = component;
        // super.add goes straight to the container and bypasses the empty-tile search in
        // add(Component). The container is built with a null layout, so bounds are set here and in
        // doLayout.
        super.add(component);
        
        // If the component supports selection, listen for
        // user interaction and select its tile if the component
        // is already selected.
        
        if (component instanceof ItemSelectable) {
            ItemSelectable item = (ItemSelectable) component;
            item.addItemListener(fComponentListener);
            
            Object[] selected = item.getSelectedObjects();
            // The tile is selected only if the component reports itself among its own selected
            // objects. A null result means nothing is selected.
            if (selected != null && Arrays.asList(selected).contains(component)) {
                setSelectedTile(tile);
            }
        }
        
        Rectangle bounds = getTilePixelRect(tile);
        component.setBounds(bounds);
        repaint(bounds);
        return component;
    }
    
    /**
     * Removes the component from the tiled pane.
     *
     * @param component The component to remove from the tiled pane.
     */
    @Override
    public void remove(Component component) {
        
        int tile = getTileContaining(component);
        
        if (tile == NO_TILE) {
            
            // The component may be held by the container without occupying
            // a tile:

            // A linear search is necessary so the array indices are correct
            // when removing the component.
            
            Component[] additive = getComponents();
            for (int i = 0; i < additive.length; i++) {
                if (additive[i] == component) {
                    // Container.remove(int) is called directly so that this index is not mistaken
                    // for a tile.
                    super.remove(i);
                    return;
                }
            }
            return;
        }
        
        remove(tile);        
    }
    
    /**
     * Removes the component in the specified tile.  After removing the
     * component, the location it occupied will be repainted.
     *
     * @param tile An index value indicating which component
     * to remove.  This value should be within the bounds of the
     * tiled pane.
     */
    @Override
    public void remove(int tile) {
        
        // While a tile's component is being removed, the container's own
        // removal may call back here with a container index.
        
        if (fInRemove) {
            // Container.remove(Component) calls back into remove(int) with a container child
            // index, not a tile index. The flag sends that call straight to the container.
            super.remove(tile);
            return;
        }
        
        // The flag must be set before super.remove(component) below, or that call would re-enter
        // with a child index and be treated as a tile.
        fInRemove = true;
        
        Component component = fComponents[tile];
        
        if (component != null) {
            // Remove the item listener in case the component is customized with
            // a ItemListener.
            if (component instanceof ItemSelectable) {
                ItemSelectable item = (ItemSelectable) component;
                item.removeItemListener(fComponentListener);
            }
            
            fComponents[tile] = null;
            // fComponents is cleared first, so the re-entrant call sees no component in any tile.
            super.remove(component);
            repaint(getTilePixelRect(tile));
        }
        
        fInRemove = false;
    }
    
    /**
     * Discards all components from the grid.
     */
    @Override
    public void removeAll() {
        
        for (int i = 0; i < fTileCount; i++) {
            if (fComponents[i] != null) {
                // Remove the item listener in case the component is customized with
                // a ItemListener.
                if (fComponents[i] instanceof ItemSelectable) {
                    ItemSelectable item = (ItemSelectable) fComponents[i];
                    item.removeItemListener(fComponentListener);
                }
            }
            
            fComponents[i] = null;
        }
        
        super.removeAll();
        repaint();
    }
    
    /**
     * Returns the tile of the currently selected component.
     *
     * @return <code>NO_TILE</code> if no component is selected.
     * @see #setSelectedTile
     */
    public int getSelectedTile() {
        return fSelectedTile;
    }
    
    /**
     * Changes the selected tile to the specified value.  The deselection and
     * selection events are fired to the item listeners.
     *
     * @param tile The new selected tile.  If this value is {@link #NO_TILE},
     * the selection is cleared.
     * @see #getSelectedTile
     */
    public void setSelectedTile(int tile) {

        if (fSelectedTile == tile) {
            return;
        }
        
        // Unselect the previously selected tile:
        
        int oldSelected = fSelectedTile;
        
        fSelectedTile = tile;
        // A tile removed by a merge or resize may lie beyond the tile count, so it is not
        // repainted.
        if (oldSelected != NO_TILE && oldSelected < fTileCount) {
            repaint(getTilePixelRect(oldSelected));
        }
        
        if (fSelectedTile != NO_TILE) {
            repaint(getTilePixelRect(fSelectedTile));
        }
        
        if (fSelectionListener != null) {
            
            // The deselect event is fired before the select event, and each carries the tile index
            // as its item.
            if (oldSelected != NO_TILE) {
                ItemEvent itemEvent = new ItemEvent(this,
                        ItemEvent.ITEM_STATE_CHANGED,
                        oldSelected,
                        ItemEvent.DESELECTED);
                fSelectionListener.itemStateChanged(itemEvent);
            }
            
            if (fSelectedTile != NO_TILE) {
                ItemEvent itemEvent = new ItemEvent(this,
                        ItemEvent.ITEM_STATE_CHANGED,
                        fSelectedTile,
                        ItemEvent.SELECTED);
                fSelectionListener.itemStateChanged(itemEvent);
            }
        }
    }
    
    /**
     * Returns the component that resides in the specified tile.
     *
     * @param tile The index into the various tiles in the grid.
     * @return The component residing in the specified tile.
     * Returns null if <code>tile</code> is negative, exceeds the number of
     * elements in the grid or if no component is in the tile.
     */
    public Component getComponentInTile(int tile) {
        if (tile < 0) {
            return null;
        }
        return tile >= fComponents.length ? null : fComponents[tile];
    }
    
    /**
     * Reports if the specified tile contains a component.  A tile
     * is empty if a component has never been added, or if the component
     * previously added was removed and no other component has taken
     * its place.
     *
     * @param tile The index into the various tiles in the grid.
     */
    public boolean isTileEmpty(int tile) {
        return getComponentInTile(tile) == null;
    }
    
    /**
     * Returns the tile location of the specified component.
     *
     * @param component The component to find in the tiled pane.
     * @return The index or <code>MJTiledPane.NO_TILE</code> if the
     * component could not be found.
     */
    public int getTileContaining(Component component) {
        int tile;
        // A null argument matches the first empty tile.
        for ( tile = 0; tile < fTileCount; tile++) {
            if (fComponents[tile] == component) {
                break;
            }
        }        
        
        return tile == fTileCount ? NO_TILE : tile;
    }
    
    /**
     * Returns the first empty tile in the grid.  The search
     * proceeds left to right, top to bottom.
     *
     * @return A value within the table indexes or
     * <code>MJTiledPane.NO_TILE</code> to indicate there are
     * no remaining empty tiles.
     */
    public int getFirstEmptyTile() {
        int tile;
        for ( tile = 0; tile < fTileCount; tile++) {
            if (fComponents[tile] == null) {
                break;
            }
        }
        return tile == fTileCount ? NO_TILE : tile;
    }
    
    /**
     * Returns the tile at the specified pixel location.  If the location
     * lies on a divider or outside the grid, the tile will be
     * <code>NO_TILE</code>.
     *
     * @param x The x-coordinate in the tiled pane.
     * @param y The y-coordinate in the tiled pane.
     * @return The tile at the specified location.
     * @see #getOccupyingTile
     */
    public int getTileAt(int x, int y) {
        ElementData data = getScratchData();
        getElementAt(x, y, NO_ELEMENT, data);
        return data.fElement == TILE_ELEMENT ? data.fIndex : NO_TILE;
    }
    
    
    /**
     * Returns the tile at the specified pixel location.  If the location
     * lies on a divider or outside the grid, the tile will be
     * <code>NO_TILE</code>.
     *
     * @param point The current pixel location in the tiled pane.
     * @return The tile at the specified location or the
     * value {@link #NO_TILE} if the point does not lie over a tile.
     * @see #getOccupyingTile
     */
    public int getTileAt(Point point) {
        ElementData data = getScratchData();
        getElementAt(point, NO_ELEMENT, data);
        return data.fElement == TILE_ELEMENT ? data.fIndex : NO_TILE;
    }
    
    /**
     * Returns the tile that occupies the specified cell.  Merged cells
     * will always return the same value.  A row or column outside the
     * grid results in an assertion failure if assertions are enabled.
     *
     * @param row The row number within the tiled pane's grid.
     * @param col The column within the tiled pane's grid.
     * @see #getTileAt
     */
    public int getOccupyingTile(int row, int col) {
        assert row < fGridSize.height;
        assert col < fGridSize.width;
        return fTileInCell[row][col];
    }
    
    /**
     * Returns an object that describe's a tile's location and size, measured in
     * cells and not pixels.
     *
     * @param tile The tile number within the tiled pane.
     * @see #getTileCount
     */
    public Rectangle getTileCellRect(int tile) {
        assert tile < fTileCount;
        return new Rectangle(fTileCellRect[tile]);
    }
    
    /** The list of components that were removed because of a merge */
    protected List<Component> fRemovedComponents;

    /**
     * When {@link GridListener#tilesMerged} is fired, this method is used to
     * retrieve the components that were merged out of existence.  This method
     * returns {@link Collections#emptyList()} if no component was discarded
     * by {@link #mergeNorthSouth} or {@link #mergeEastWest}.
     *
     * @return The list of removed components or the empty list.
     */
    public List<Component> getComponentsRemovedByMerge() {
        // The list is non-null only from mergeTiles until fireTilesMerged finishes notifying, so
        // it is meaningful inside tilesMerged.
        if (fRemovedComponents != null) {
            // Some component was discarded when the tiles were merged.
            return Collections.unmodifiableList(fRemovedComponents);
        }
        return Collections.emptyList();
    }
    
    /**
     * Returns an {@link ElementData} for local use within an event
     * handler.  The method will create a new {@link ElementData} value
     * if not being called from the event-dispatching thread.
     *
     * @return An existing {@link ElementData} if called within the
     * event-dispatching thread, or a new {@link ElementData} if not.
     */
    private ElementData getScratchData() {
        if (SwingUtilities.isEventDispatchThread()) {
            // Reuse the scratch instance owned by the event-dispatching thread:
            return fScratchData;
        }
        else {
            // Cannot return an instance used by the event-dispatching thread:
            return new ElementData();
        }
    }
    
    // =================================================================
    //                      S E L E C T I O N
    // =================================================================
    
    /** The item listeners, combined with an {@link AWTEventMulticaster}. */
    protected ItemListener fSelectionListener;
    
    /**
     * Adds an object that listens for selection and deselection events.
     *
     * @param listener The listener to add.
     */
    @Override
    public synchronized void addItemListener(ItemListener listener) {
        fSelectionListener = AWTEventMulticaster.add( fSelectionListener, listener);
    }
    
    /**
     * Removes a selection and deselection listener.
     *
     * @param listener The listener to remove.
     */
    @Override
    public synchronized void removeItemListener(ItemListener listener) {
        fSelectionListener = AWTEventMulticaster.remove(fSelectionListener, listener);
    }
    
    /**
     * Returns an object array of containing the currently selected
     * tile or null if none is selected.
     *
     * @return The selection or null if no selection.
     */
    @Override
    public Object[] getSelectedObjects() {
        
        if (fSelectedTile == NO_TILE) {
            return null;
        }

        // Create a single-valued array:

        Object[] items = new Object[1];
        items[0] = Integer.valueOf(fSelectedTile);
        return items;
    }
    
    // =================================================================
    //                       G R I D L I S T E N E R
    // =================================================================
    
    /**
     * This interface describes a {@link MJTiledPane}'s grid and how it changes
     * as a result of merges and splits.
     */
    public interface GridListener {
        
        /**
         * Fired when the width and height of the grid size
         * of a <code>MJTiledPane</code> changes.
         *
         * @param gridSize The object that generated the event.
         * @param oldValue The prior number of columns and rows.
         * @param newValue The current number of columns and rows.
         */
        public void gridSizeChanged(MJTiledPane gridSize, Dimension oldValue, Dimension newValue);
        
        /**
         * Fired when tiles are merged.
         *
         * @param gridSize The object that generated the event.
         * @param mergedTile Identifies the tile into which the other tile
         * merged.
         * @param discardedTile Identifies the tile that was merged away.
         */
        public void tilesMerged(MJTiledPane gridSize, int mergedTile, int discardedTile);
        
        /**
         * Fired when a tile is divided into two tiles.
         *
         * @param gridSize The object that generated the event.
         * @param splitTile Identifies the tile that was divided into two tiles.
         * @param splitType Identifies how the tile was split:  1 when the tile
         * was bisected vertically, resulting in two tiles side by side, or 0
         * when it was bisected horizontally, resulting in two tiles, one above
         * the other.
         */
        public void tileSplit(MJTiledPane gridSize, int splitTile, int splitType);
    }
    
    /**
     * The listeners for grid changes.
     */
    protected List<GridListener> fGridListeners;
    
    /**
     * Adds a <code>GridListener</code> to this object.
     *
     * @param listener The listener to add to the list.
     */
    public synchronized void addGridListener(GridListener listener) {
        
        if (fGridListeners == null) {
            fGridListeners = new ArrayList<GridListener>();
        }
        fGridListeners.add(listener);
    }
    
    /**
     * Removes a <code>GridListener</code> from this object.
     *
     * @param listener The listener to remove from the list.
     */
    public synchronized void removeGridListener(GridListener listener) {
        if (fGridListeners != null) {
            fGridListeners.remove(listener);
        }
    }
    
    /**
     * Fires a grid size changed notification.  This is done when the number
     * of columns and rows in the grid change.
     *
     * @param oldValue The prior grid dimensions.
     * @param newValue The current grid dimensions.
     */
    protected synchronized void fireGridSizeChange(Dimension oldValue, Dimension newValue) {
        
        // While a merge is in progress, intermediate size changes are dropped; the merge fires one
        // change at the end.
        if (fGridListeners == null || fDeferGridSizeNotification) {
            return;
        }
        
        int count = fGridListeners.size();
        for (int i = 0; i < count; i++) {
            GridListener g = fGridListeners.get(i);
            g.gridSizeChanged(this, oldValue, newValue);
        }
    }
    
    /**
     * Fires a tile merged notification, then forgets the components
     * removed by the merge.
     *
     * @param mergedTile The destination tile of a move.
     * @param discardedTile The tile that has been eliminated, such as when
     * its content and the content of the destination tile are merged.
     */
    protected synchronized void fireTilesMerged(int mergedTile, int discardedTile) {
        
        if (fGridListeners == null) {
            return;
        }
        
        int count = fGridListeners.size();
        for (int i = 0; i < count; i++) {
            GridListener g = fGridListeners.get(i);
            g.tilesMerged(this, mergedTile, discardedTile);
        }
        
        // The listener is called while this object's lock is held.
        fRemovedComponents = null;
    }
    
    /**
     * Fires a tile split notification.  This is done when a tile
     * is divided.
     *
     * @param splitTile The tile that has been divided into two tiles.
     * @param splitType 1 for an east-west split or 0 for a north-south split.
     */
    protected synchronized void fireTileSplit(int splitTile, int splitType) {
        
        if (fGridListeners == null) {
            return;
        }
        
        int count = fGridListeners.size();
        for (int i = 0; i < count; i++) {
            GridListener g = fGridListeners.get(i);
            g.tileSplit(this, splitTile, splitType);
        }
    }

    // =================================================================
    //                     M E R G E   A C T I O N S
    // =================================================================
        
    protected Action getMergeEastWestAction() {
        if (fMergeEastWestAction == null) {
            fMergeEastWestAction = new MergeEastWestAction();
        }
        return fMergeEastWestAction;
    }
    
    protected Action getMergeNorthSouthAction() {
        if (fMergeNorthSouthAction == null) {
            fMergeNorthSouthAction = new MergeNorthSouthAction();
        }
        return fMergeNorthSouthAction;
    }
    
    protected Action getSplitEastWestAction() {
        if (fSplitEastWestAction == null) {
            fSplitEastWestAction = new SplitEastWestAction();
        }
        return fSplitEastWestAction;
    }
    
    protected Action getSplitNorthSouthAction() {
        if (fSplitNorthSouthAction == null) {
            fSplitNorthSouthAction = new SplitNorthSouthAction();
        }
        return fSplitNorthSouthAction;
    }

    // =================================================================
    //                           P A I N T I N G
    // =================================================================    
    
    /**
     * Computes the column and row positions, unless a divider is being
     * dragged, and places the components in their tiles.
     */
    @Override
    public void doLayout() {
        
        // During a drag, fColumnLeft and fRowTop hold the dragged positions and are not derived
        // from the weights. Recomputing them here would snap the dividers back; mouseReleased
        // converts them to weights.
        if (!fIsDragging) {
            Dimension size = getSize();
            Insets insets = getInsets();
            size.width -= insets.left + insets.right;
            size.height -= insets.top + insets.bottom;

            // Determine the space available for all columns and rows:

            int scrWidth = size.width - 2 * fBorderThickness - (fGridSize.width - 1) * fCellSpacing;
            // For example, width 400 with no insets, border 2, 3 columns and spacing 5 gives
            // scrWidth 400 - 4 - 10 = 386.
            int scrHeight = size.height - 2 * fBorderThickness - (fGridSize.height - 1) * fCellSpacing;

            // Determine the boundaries for all columns:

            if (scrWidth <= 0) {

                // Out of room, so collapse everything into a sliver:

                for (int col = 0; col <= fGridSize.width; col++) {
                    // A grid with no room gets every edge at 0, so every tile has a width of
                    // -fCellSpacing.
                    fColumnLeft[col] = 0;
                }
            }
            else {

                fColumnLeft[0] = fBorderThickness;

                for (int col = 1; col <= fGridSize.width; col++) {
                    // Each left edge adds the previous column's share plus one spacing. With
                    // weights of 1/3 and 386 pixels each share truncates to 128, giving edges 2,
                    // 135, 268 and 401, so the two pixels lost to truncation are left unused.
                    fColumnLeft[col] = fColumnLeft[col - 1] + (int) (fColumnWeight[col - 1] * scrWidth) + fCellSpacing;
                }
            }

            // Determine the boundaries for all rows:

            if (scrHeight <= 0) {

                // Out of room, so collapse everything into a sliver:

                for (int row = 0; row <= fGridSize.height; row++) {
                    fRowTop[row] = 0;
                }
            }
            else {

                fRowTop[0] = fBorderThickness;

                for (int row = 1; row <= fGridSize.height; row++) {
                    fRowTop[row] = fRowTop[row - 1] + (int) (fRowWeight[row - 1] * scrHeight) + fCellSpacing;
                }
            }
        }
        
        // Update components to the dimensions in the table, whether a user
        // gesture was taken or not.
        
        for (int i = 0; i < fTileCount; i++) {
            if (fComponents[i] != null) {
                fComponents[i].setBounds(getTilePixelRect(i));
            }
        }
        
        // The close boxes depend on the edges just computed, so they must be updated after them.
        computeCloseBoxes();
    }
    
    /**
     * Determine the close box location for all the dividers.  This allows
     * fast hit detection as the mouse gets near the dividers.
     */
    private void computeCloseBoxes() {
        
        // These tables are allocated for the current grid size and only rebuilt when nulled. Any
        // change to the number of rows or columns must null them first.
        if (fHorizontalDividerCloseBox == null) {
            fHorizontalDividerCloseBox = new Rectangle[fGridSize.height - 1][];
        }

        for (int row = 0; row < fGridSize.height - 1; row++) {

            if (fHorizontalDividerCloseBox[row] == null) {
                fHorizontalDividerCloseBox[row] = new Rectangle[fGridSize.width];
            }

            for (int col = 0; col < fGridSize.width; col++) {
                int tile1 = fTileInCell[row][col];
                int tile2 = fTileInCell[row + 1][col];

                if (tile1 == tile2) {
                    fHorizontalDividerCloseBox[row][col] = null;
                }
                else {
                    Rectangle cellRectTile1 = fTileCellRect[tile1];
                    Rectangle cellRectTile2 = fTileCellRect[tile2];

                    // A box is made only where both tiles share the same columns, because only
                    // then is their union a rectangle. A tile spanning several columns yields the
                    // same box in each of them.
                    if (cellRectTile1.x == cellRectTile2.x &&
                            cellRectTile1.width == cellRectTile2.width) {

                        int x1 = fColumnLeft[cellRectTile1.x];
                        int x2 = fColumnLeft[cellRectTile1.x + cellRectTile1.width];
                        int y = fRowTop[row + 1] - fCellSpacing;
                        // The box sits at the middle of the shared edge inside the divider gap.
                        // With edges 2 and 135 and spacing 5, x = 68 - 5 = 63 and y is the gap
                        // above the next row.
                        int x = (x1 + x2) >> 1;
                        x -= fCellSpacing;

                        if (fHorizontalDividerCloseBox[row][col] == null) {
                            fHorizontalDividerCloseBox[row][col] = new Rectangle(x, y, fCellSpacing, fCellSpacing);
                        }
                        else {
                            fHorizontalDividerCloseBox[row][col].setBounds(x, y, fCellSpacing, fCellSpacing);
                        }
                    }
                    else {
                        fHorizontalDividerCloseBox[row][col] = null;
                    }
                }
            }
        }
        
        if (fVerticalDividerCloseBox == null) {
            fVerticalDividerCloseBox = new Rectangle[fGridSize.height][];
        }

        for (int row = 0; row < fGridSize.height; row++) {

            if (fVerticalDividerCloseBox[row] == null) {
                fVerticalDividerCloseBox[row] = new Rectangle[fGridSize.width - 1];
            }

            for (int col = 0; col < fGridSize.width - 1; col++) {
                int tile1 = fTileInCell[row][col];
                int tile2 = fTileInCell[row][col + 1];

                if (tile1 == tile2) {
                    fVerticalDividerCloseBox[row][col] = null;
                }
                else {
                    Rectangle cellRectTile1 = fTileCellRect[tile1];
                    Rectangle cellRectTile2 = fTileCellRect[tile2];

                    // A vertical box needs both tiles to share the same rows, for the same reason.
                    if (cellRectTile1.y == cellRectTile2.y &&
                            cellRectTile1.height == cellRectTile2.height) {

                        int x = fColumnLeft[col + 1] - fCellSpacing;
                        int y1 = fRowTop[cellRectTile1.y];
                        int y2 = fRowTop[cellRectTile1.y + cellRectTile1.height];
                        int y = (y1 + y2) >> 1;
                        y -= fCellSpacing;

                        if (fVerticalDividerCloseBox[row][col] == null) {
                            fVerticalDividerCloseBox[row][col] = new Rectangle(x, y, fCellSpacing, fCellSpacing);
                        }
                        else {
                            fVerticalDividerCloseBox[row][col].setBounds(x, y, fCellSpacing, fCellSpacing);
                        }
                    }
                    else {
                        fVerticalDividerCloseBox[row][col] = null;
                    }
                }
            }
        }
    }
    
    /**
     * Paints the selection box, the tile borders and the divider close boxes.
     */
    @Override
    public void paintComponent(Graphics g) {
        Graphics2D g2 = ((Graphics2D) g);
        
        Color saveColor = g2.getColor();
        Stroke saveStroke = g2.getStroke();
        
        for (int i = 0; i < fTileCount; i++) {
            
            Rectangle cellRect = getTilePixelRect(i);
            
            if (i == fSelectedTile) {
                
                // An empty tile in a focusable pane can hold the keyboard focus itself. Its
                // selection shows in the inactive color when the pane lacks focus.
                boolean inactive = isFocusable() && isTileEmpty(i) && !hasFocus();
                g2.setColor(inactive ? UIManager.getColor("inactiveCaption") : UIManager.getColor("List.selectionBackground"));
                g2.setStroke(new BasicStroke(SELECTION_BOX_THICKNESS));
                // A stroke is centered on its path, so insetting by (5 + 1) / 2 = 3 keeps the
                // 5-pixel box inside the tile. Subtracting 2 * 3 + 1 = 7 does the same for the far
                // edges.
                int thickness = (SELECTION_BOX_THICKNESS + 1) / 2;
                g2.drawRect(cellRect.x + thickness, cellRect.y + thickness,
                        cellRect.width - (2 * thickness + 1), cellRect.height - (2 * thickness + 1));
            }
                                                
            // Some look and feels draw in transparent colors, so for visibility,
            // black and white backgrounds are replaced by gray for the border:
            
            Color background = getBackground();
            if (background.equals(Color.black) || background.equals(Color.white)) {
                background = Color.gray;
            }
            g2.setColor(background);

            // The border is drawn one pixel outside the tile rectangle, inside the cell spacing.
            if (fTileBordersOption == TILE_BORDERS_ALWAYS ||
                    (fTileBordersOption == TILE_BORDERS_WHEN_EMPTY && isTileEmpty(i))) {

                // Drawing outside a tile spanning several cells could make its
                // border invisible, so the same inset is used for all tiles.
                                                                    
                g.draw3DRect(cellRect.x - 1, cellRect.y - 1, cellRect.width + 1, cellRect.height + 1, false);
            }
        }
        
        // Draw the close boxes on the dividers between the cells in the grid:
        
        if (fCloseButtonsEnabled) {
            g2.setColor(ColorUtils.getBlackOrWhiteContrasting(getBackground()));
            g2.setStroke(new BasicStroke(1));
            
            // If there is space, draw round boxes instead of square ones:
            
            Object oldAntiAlias = null;
            // Anti-aliasing is turned on only when paintCloseBox will draw ovals, which happens
            // under the same test.
            if (fCellSpacing > DEFAULT_CELL_SPACING) {
                oldAntiAlias = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            }
            
            // While dragging, the close-box positions are stale, so they are not drawn.
            if (!fIsDragging && fHorizontalDividerCloseBox != null && fVerticalDividerCloseBox != null) {
                
                // Horizontal divider close buttons:
                
                for (int row = 0; row < fGridSize.height - 1; row++) {
                    for (int col = 0; col < fGridSize.width; col++) {
                        if (fHorizontalDividerCloseBox[row][col] != null) {
                            paintCloseBox(g2, fHorizontalDividerCloseBox[row][col]);
                        }
                    }
                }
                
                // Vertical divider close buttons:
                
                for (int row = 0; row < fGridSize.height; row++) {
                    for (int col = 0; col < fGridSize.width - 1; col++) {
                        if (fVerticalDividerCloseBox[row][col] != null) {
                            paintCloseBox(g2, fVerticalDividerCloseBox[row][col]);
                        }
                    }
                }
            }
            
            if (oldAntiAlias != null) {
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldAntiAlias);
            }
        }

        g2.setColor(saveColor);
        g2.setStroke(saveStroke);
        
        super.paintComponent(g);
    }
    
    /**
     * Paints the close box on the divider between two cells in the grid.
     *
     * @param g2 The graphics context to use to paint the box.
     * @param rect The pixel location of the close box.
     */
    private void paintCloseBox(Graphics2D g2, Rectangle rect) {
        
        // For the default spacing of 5, the box is filled as 3 by 3 pixels with a 1-pixel margin.
        if (fCellSpacing > DEFAULT_CELL_SPACING) {
            // Round boxes are prettier:
            
            g2.fillOval(rect.x + 1, rect.y + 1, rect.width - 2, rect.height - 2);
        }
        else if (fCellSpacing == DEFAULT_CELL_SPACING) {
            g2.fillRect(rect.x + 1, rect.y + 1, rect.width - 2, rect.height - 2);
        }
        else {
            // The close boxes are too snug, so they fill the whole space:
            
            g2.fillRect(rect.x, rect.y, rect.width, rect.height);
        }
    }

    // =================================================================
    //                  H I T   D E T E C T I O N
    // =================================================================
    
    /**
     * Returns the pixel location and size of the content area of a tile.
     *
     * @param tile The tile whose bounds are desired.
     * @return The rectangle enclosing the tile, excluding the cell spacing
     * to its south and east.
     */
    protected Rectangle getTilePixelRect(int tile) {
        // For example, with edges 2 and 135 and spacing 5, a tile in column 0 gets x 2 and width
        // 128, excluding the gap to its east.
        Rectangle tileRect = fTileCellRect[tile];
        int x1 = fColumnLeft[tileRect.x];
        int x2 = fColumnLeft[tileRect.x + tileRect.width];
        x2 -= fCellSpacing;
        int y1 = fRowTop[tileRect.y];
        int y2 = fRowTop[tileRect.y + tileRect.height];
        y2 -= fCellSpacing;

        return new Rectangle(x1, y1, x2 - x1, y2 - y1);
    }
    
    /**
     * A wrapper for {@link #getElementAt(int, int, int, ElementData)}, which
     * can be called with a point instead.
     *
     * @param point The pixel location to test.
     * @param filter Currently ignored.
     * @param elementData Receives where the pointer lies.
     */
    protected final void getElementAt(Point point, int filter, ElementData elementData) {
        getElementAt(point.x, point.y, filter, elementData);
    }
    
    /**
     * Converts pixels located at the specified x- and y-coordinates to
     * cell coordinates.  Upon return, the element data should be checked to
     * see if an element was discovered.  It may have missed!
     *
     * @param x An x-coordinate.
     * @param y A y-coordinate.
     * @param filter Currently ignored.
     * @param elementData Receives where the pointer lies.
     */
    protected void getElementAt(int x, int y, int filter, ElementData elementData) {
        
        elementData.fElement = NO_ELEMENT;
        
        // After any early return, only fElement is reliable, since fRow, fColumn and fIndex keep
        // their earlier values.
        int minHeight = fRowTop[0];
        if (y < minHeight) {
            return;
        }
        
        int maxHeight = fGridSize.height;
        int ty;
        for (ty = 0; ty < maxHeight; ty++) {
            // A row's range runs to the next row's top, so the spacing gap below it belongs to it.
            if (y <= fRowTop[ty + 1]) {
                break;
            }
        }
        if (ty == maxHeight) {
            return;
        }
        
        int minWidth = fColumnLeft[0];
        if (x < minWidth) {
            return;
        }
        
        int maxWidth = fGridSize.width;
        int tx;
        for (tx = 0; tx < maxWidth; tx++) {
            if (x <= fColumnLeft[tx + 1]) {
                break;
            }
        }
        if (tx == maxWidth) {
            return;
        }
        
        // The last fCellSpacing pixels of a row count as a divider only where the tiles differ
        // across it. The next column is also checked, so the gap at a crossing counts even where
        // this column's tile continues across.
        boolean horzDivider = ty < maxHeight - 1 && y >= fRowTop[ty + 1] - fCellSpacing &&
                (fTileInCell[ty][tx] != fTileInCell[ty + 1][tx] || (tx < maxWidth - 1 && fTileInCell[ty][tx + 1] != fTileInCell[ty + 1][tx + 1]));
        
        boolean vertDivider = tx < maxWidth - 1 && x >= fColumnLeft[tx + 1] - fCellSpacing &&
                (fTileInCell[ty][tx] != fTileInCell[ty][tx + 1] || (ty < maxHeight - 1 && fTileInCell[ty + 1][tx] != fTileInCell[ty + 1][tx + 1]));
        
        if (horzDivider && vertDivider) {
            elementData.fElement = DIVIDER_INTERSECTION;
        }
        else if (horzDivider) {
            elementData.fElement = HORIZONTAL_DIVIDER;
        }
        else if (vertDivider) {
            elementData.fElement = VERTICAL_DIVIDER;
        }
        else {
            elementData.fElement = TILE_ELEMENT;
            // fIndex is set only for a tile, and keeps its old value for dividers.
            elementData.fIndex = fTileInCell[ty][tx];
        }
        
        elementData.fRow = ty;
        elementData.fColumn = tx;
    }
    
    /**
     * Changes the cursor so the drag operation can be performed.
     *
     * @param targetElementData Holds where the pointer lies.
     */
    protected void updateCursor(ElementData targetElementData) {
        int cursorType = Cursor.DEFAULT_CURSOR;
        
        if (targetElementData.fElement == HORIZONTAL_DIVIDER) {
            cursorType = Cursor.N_RESIZE_CURSOR;
        }
        else if (targetElementData.fElement == VERTICAL_DIVIDER) {
            cursorType = Cursor.E_RESIZE_CURSOR;
        }
        else if (targetElementData.fElement == DIVIDER_INTERSECTION) {
            cursorType = Cursor.MOVE_CURSOR;
        }
        
        if (cursorType != fCursorType) {
            setCursor(Cursor.getPredefinedCursor(cursorType));
            fCursorType = cursorType;
        }
    }
    
    /**
     * Displays the popup menu corresponding to the pointer's location.
     * Divider menus are shown, and the cell menu when split menus are enabled.
     *
     * @param point The pointer's location.
     */
    protected void showPopup(Point point) {
        
        int row = fElementData.fRow;
        int col = fElementData.fColumn;
        
        MJPopupMenu popup = null;
        
        if (fElementData.fElement == HORIZONTAL_DIVIDER) {
            // The menu must be created first, because it creates the action this next step
            // enables.
            popup = createHorizontalMenu();
            // Merging is offered only where a close box exists, which requires both tiles to share
            // the divider's full extent.
            fMergeNorthSouthAction.setEnabled(fHorizontalDividerCloseBox[row][col] != null);
        }
        else if (fElementData.fElement == VERTICAL_DIVIDER) {
            popup = createVerticalMenu();
            fMergeEastWestAction.setEnabled(fVerticalDividerCloseBox[row][col] != null);
        }
        else if (fElementData.fElement == TILE_ELEMENT && fSplitMenuEnabled) {
            popup = createCellMenu();
        }
        
        if (popup != null) {
            popup.show(this, point.x, point.y);
        }
    }
    
    /**
     * Creates a popup menu to perform actions on a vertical border.
     *
     * @return The popup menu containing actions appropriate for a vertical divider.
     */
    protected MJPopupMenu createVerticalMenu() {
        MJPopupMenu verticalPopup = new MJPopupMenu();
        verticalPopup.setCleanupUponClose(true);
        verticalPopup.add(getMergeEastWestAction());
        verticalPopup.addPopupMenuListener(fPopupListener);
        return verticalPopup;
    }
    
    /**
     * Creates a popup menu holding actions for the horizontal border. For
     * example, this will create a popup menu with an action that performs
     * a merge on the cells above and below the border.
     *
     * @return The popup menu containing actions appropriate for a horizontal divider.
     */
    protected MJPopupMenu createHorizontalMenu() {
        MJPopupMenu horizontalPopup = new MJPopupMenu();
        horizontalPopup.setCleanupUponClose(true);
        horizontalPopup.add(getMergeNorthSouthAction());
        horizontalPopup.addPopupMenuListener(fPopupListener);
        return horizontalPopup;
    }
    
    /**
     * Creates a popup menu for actions on a cell.  It contains the split
     * actions.
     *
     * @return The popup menu containing actions appropriate for this cell's center.
     */
    protected MJPopupMenu createCellMenu() {
        MJPopupMenu cellPopup = new MJPopupMenu();
        cellPopup.setCleanupUponClose(true);
        cellPopup.add(getSplitNorthSouthAction());
        cellPopup.add(getSplitEastWestAction());
        cellPopup.addPopupMenuListener(fPopupListener);
        return cellPopup;
    }

    // =================================================================
    //             I N T E R N A L   T A B L E S
    // =================================================================    
    
    /**
     * Evaluate the pixel size and location for each row and column in the
     * grid.  Update the internal weight tables to reflect the settings.
     */
    protected void updateWeights() {
        
        // Recompute the row weights:
        
        int rowHeight = 0;
        
        for (int row = 0; row < fGridSize.height; row++) {
            // Each weight is the row's content height over the total. Heights of 60 and 140 give
            // 0.3 and 0.7.
            int nextRowHeight = fRowTop[row + 1] - fRowTop[row] - fCellSpacing;
            rowHeight += nextRowHeight;
            fRowWeight[row] = nextRowHeight;
        }
        
        for (int row = 0; row < fGridSize.height; row++) {
            // Only the first fGridSize.height entries are written, even if the array is longer.
            if (rowHeight > 0) {
                fRowWeight[row] /= rowHeight;
            }
            else {
                // With no height at all, the rows share equally instead of dividing by zero.
                fRowWeight[row] = 1 / (float) fGridSize.height;
            }
        }
        
        // Recompute the column weights:
        
        int columnWidth = 0;
        
        for (int col = 0; col < fGridSize.width; col++) {
            int nextColumnWidth = fColumnLeft[col + 1] - fColumnLeft[col] - fCellSpacing;
            columnWidth += nextColumnWidth;
            fColumnWeight[col] = nextColumnWidth;
        }
        
        for (int col = 0; col < fGridSize.width; col++) {
            if (columnWidth > 0) {
                fColumnWeight[col] /= columnWidth;
            }
            else {
                fColumnWeight[col] = 1 / (float) fGridSize.width;
            }
        }
    }
    
    /**
     * Merges two tiles into one.  The component of tile1 is removed, the
     * component of tile2 is kept in the merged tile, and the subsequent
     * tiles are shifted down to fill the gap.  Subsequent calls to
     * {@link #coalesceRow} or {@link #coalesceColumn} will reduce the grid
     * where possible.
     *
     * @param tile1 The tile whose component is discarded.
     * @param tile2 The tile whose component is kept.
     */
    protected void mergeTiles(int tile1, int tile2) {
        
        // Discard the component:
        
        if (fComponents[tile1] != null) {
            // The list is read by grid listeners through getComponentsRemovedByMerge during the
            // tilesMerged notification, and fireTilesMerged discards it afterwards.
            fRemovedComponents = Collections.singletonList(fComponents[tile1]);
        }
        remove(tile1);
        
        // Remove the other tile:

        int saveTile = tile1 < tile2 ? tile1 : tile2;
        
        // The merged rectangle is kept at the lower index. That position comes first in row-major
        // order, which preserves the numbering order.
        fTileCellRect[saveTile] = fTileCellRect[tile1].union(fTileCellRect[tile2]);
        recordOccupyingTile(fTileCellRect[saveTile], saveTile);

        // When tile2 is the higher index, its component moves down here before its slot is
        // overwritten by the shift below.
        fComponents[saveTile] = fComponents[tile2];
        fTileCount--;

        int removeTile = tile1 > tile2 ? tile1 : tile2;
        for (int i = removeTile; i < fTileCount; i++) {
            fComponents[i] = fComponents[i + 1];
            fTileCellRect[i] = fTileCellRect[i + 1];
            
            // Shifting of the tile locations will cause the cell
            // table to be incorrect for subsequent tiles.  Reset the
            // original positions:
            
            recordOccupyingTile(fTileCellRect[i], i);
        }
        
        // After the shift the last slot still duplicates its neighbour, so it is cleared.
        fComponents[fTileCount] = null;

        if (fSelectedTile != NO_TILE && fSelectedTile >= removeTile) {
            // The selected component will have shifted down.
            setSelectedTile(fSelectedTile == removeTile ? saveTile : fSelectedTile - 1);
        }
    }
    
    /**
     * Removes redundant rows around the specified row.  If every tile
     * crossing the row spans several common rows, those rows are collapsed
     * into one, the grid shrinks and a grid size change is fired.
     *
     * @param row The row to examine.
     */
    protected void coalesceRow(int row) {
        
        // Find the range of rows that all tiles crossing the row share:
        
        int column = 0;
        
        int tile = fTileInCell[row][column];
        int yStart = fTileCellRect[tile].y;
        int yStop = yStart + fTileCellRect[tile].height;
        int hSpan = yStop - yStart;
        
        // Each tile crossing the row narrows the shared range to the intersection of the vertical
        // extents. The loop stops once the intersection is a single row.
        for (column = 1; column < fGridSize.width && hSpan > 1; column++) {
            tile = fTileInCell[row][column];
            int test = fTileCellRect[tile].y;
            
            if (test > yStart) {
                yStart = test;
            }
            
            test = test + fTileCellRect[tile].height;
            if (test < yStop) {
                yStop = test;
            }
            
            hSpan = yStop - yStart;
        }
        
        // If more than one row is shared, collapse them into one.  For each
        // tile crossing the row, reduce its height.
        
        if (hSpan > 1) {
            // Each tile crossing the collapsed rows loses hSpan - 1 rows. For example, two
            // side-by-side tiles both spanning rows 1 to 3 give hSpan 3; each becomes one row
            // high, and the grid loses two rows. tempTile keeps a tile spanning several columns
            // from being shortened more than once.
            int tempTile = -1;
            for (int x = 0; x < fGridSize.width; x++) {
                
                tile = fTileInCell[yStart][x];
                if (tile != tempTile) {
                    
                    fTileCellRect[tile].height -= hSpan - 1;
                    tempTile = tile;
                }
            }
            
            Dimension newGridSize = new Dimension(fGridSize.width, fGridSize.height - hSpan + 1);
            
            // Create new tables at the smaller size.  In the fTileInCell
            // table, the row arrays are reused rather than cloned.
            
            int[][] newTileInCell = new int[newGridSize.height][];
            int[] newRowTop = new int[newGridSize.height + 1];
            
            int y;
            
            // Rows up to and including the collapsed row:
            
            for (y = 0; y <= yStart; y++) {
                newTileInCell[y] = fTileInCell[y];
                newRowTop[y] = fRowTop[y];
            }
            
            int[] testOccupier = new int[newGridSize.width];
            for (int x = 0; x < testOccupier.length; x++) {
                testOccupier[x] = -1;
            }
            
            // Shift the remaining rows up, and shift the upper-left
            // location of any tile affected:
            
            for (; y < newGridSize.height; y++) {
                // Rows after the collapsed range move up by hSpan - 1. The collapsed row's pixel
                // top stays, and the next top comes from beyond the range, so the one row keeps
                // the full height of the rows it replaces.
                newTileInCell[y] = fTileInCell[y + hSpan - 1];
                newRowTop[y] = fRowTop[y + hSpan - 1];
                
                tempTile = -1;
                for (int x = 0; x < fGridSize.width; x++) {
                    tile = newTileInCell[y][x];
                    
                    // A tile is skipped if it was already moved in this row or in this column of
                    // an earlier row, or if it crosses the collapsed row. Tiles crossing that row
                    // keep their y and were shortened instead.
                    if (tile == tempTile || tile == testOccupier[x] || tile == fTileInCell[yStart][x]) {
                        continue;
                    }
                    
                    fTileCellRect[tile].y -= hSpan - 1;
                    tempTile = tile;
                    
                    testOccupier[x] = tile;
                }
            }
            
            // The bottom of the last row:
            
            newRowTop[y] = fRowTop[fGridSize.height];
            
            // Replace the tables and notify listeners of the grid size change:
                        
            Dimension oldGridSize = fGridSize;
            fGridSize = newGridSize;
            fTileInCell = newTileInCell;
            fRowTop = newRowTop;
            fRowWeight = new float[fGridSize.height];
            
            // The weights are rebuilt from the new row tops so the pixel layout survives the next
            // doLayout.
            updateWeights();
            
            fireGridSizeChange(oldGridSize, newGridSize);
        }
    }
    
    /**
     * Removes redundant columns around the specified column.  If every tile
     * crossing the column spans several common columns, those columns are
     * collapsed into one, the grid shrinks and a grid size change is fired.
     *
     * @param column The column to examine.
     */
    protected void coalesceColumn(int column) {
        
        // Find the leftmost column (xStart) and rightmost column (xStop)
        // shared by all tiles crossing the column.
        
        int row = 0;
        
        int tile = fTileInCell[row][column];
        int xStart = fTileCellRect[tile].x;
        int xStop = xStart + fTileCellRect[tile].width;
        int vSpan = xStop - xStart;
        
        // As in coalesceRow, the shared range narrows to the intersection of the horizontal
        // extents of every tile crossing the column.
        for (row = 1; row < fGridSize.height && vSpan > 1; row++) {
            tile = fTileInCell[row][column];
            int test = fTileCellRect[tile].x;
            
            if (test > xStart) {
                xStart = test;
            }
            
            test = test + fTileCellRect[tile].width;
            if (test < xStop) {
                xStop = test;
            }
            
            vSpan = xStop - xStart;
        }
        
        // If more than one column is shared, collapse them into one.  For each
        // tile crossing the column, reduce its width.
        
        if (vSpan > 1) {
            // Each tile crossing the collapsed columns loses vSpan - 1 columns. tempTile keeps a
            // tile spanning several rows from being narrowed more than once.
            int tempTile = -1;
            for (int y = 0; y < fGridSize.height; y++) {
                
                tile = fTileInCell[y][xStart];
                if (tile != tempTile) {
                    
                    fTileCellRect[tile].width -= vSpan - 1;
                    tempTile = tile;
                }
            }
            
            Dimension newGridSize = new Dimension(fGridSize.width - vSpan + 1, fGridSize.height);
            
            // Create new tables at the smaller size.
            
            int x;
            
            int[] newColumnLeft = new int[newGridSize.width + 1];
            
            // Up to the collapsed column, directly transfer the
            // column left positions:
            
            for (x = 0; x <= xStart; x++) {
                newColumnLeft[x] = fColumnLeft[x];
            }
            
            // Shift the remaining columns to the west:
            
            for (; x <= newGridSize.width; x++) {
                // The edge just after xStart comes from beyond the collapsed range, so the single
                // column keeps the combined pixel width.
                newColumnLeft[x] = fColumnLeft[x + vSpan - 1];
            }
            
            fColumnLeft = newColumnLeft;
            
            // Only entries past xStart are read below, so earlier entries are left unset.
            int[] testOccupier = new int[newGridSize.width];
            for (x = xStart; x < testOccupier.length; x++) {
                testOccupier[x] = -1;
            }
            
            // Rebuild every row of the cell table at the new width:
            
            for (int y = 0; y < fGridSize.height; y++) {
                int[] newRow = new int[newGridSize.width];
                
                // Copy the tiles up to and including the collapsed column:
                
                for (x = 0; x <= xStart; x++) {
                    newRow[x] = fTileInCell[y][x];
                }
                
                // Shift the remaining tiles west, and shift the upper-left
                // location of any tile affected:
                
                tempTile = -1;
                for (; x < newGridSize.width; x++) {
                    newRow[x] = fTileInCell[y][x + vSpan - 1];
                    tile = newRow[x];
                    
                    // A tile is skipped if it was already moved in this row or in this column of
                    // an earlier row, or if it crosses xStart, where its width was reduced
                    // instead.
                    if (tile == tempTile ||
                            tile == testOccupier[x] ||
                            tile == fTileInCell[y][xStart]) {
                        continue;
                    }
                    
                    fTileCellRect[tile].x -= vSpan - 1;
                    testOccupier[x] = tile;
                    tempTile = tile;
                }
                
                // Each row array is replaced, so arrays shared with other tables are not changed
                // in place.
                fTileInCell[y] = newRow;
            }
            
            Dimension oldGridSize = fGridSize;
            fGridSize = newGridSize;
            fColumnWeight = new float[fGridSize.width];
            
            updateWeights();
            
            fireGridSizeChange(oldGridSize, newGridSize);
        }
    }
    
    /**
     * Records the specified tile in every cell covered by the rectangle.
     *
     * @param rect The rectangle specifying the tile's footprint within the
     * grid.
     * @param tile The tile number of which the rectangle refers.
     */
    protected void recordOccupyingTile(Rectangle rect, int tile) {
        
        int maxY = rect.y + rect.height;
        int maxX = rect.x + rect.width;
        
        for (int y = rect.y; y < maxY; y++) {
            for (int x = rect.x; x < maxX; x++) {
                fTileInCell[y][x] = tile;
            }
        }
    }

    // =================================================================
    //                         P U B L I C   M E R G E
    // =================================================================
        
    /**
     * Merges the tile at the specified row and column with the tile
     * below it.  If the northern tile is empty, the southern tile's
     * component is kept.
     *
     * @param row The row of the cell above the divider.
     * @param col The column of the cell above the divider.
     */
    public void mergeNorthSouth(int row, int col) {
        
        // coalesceRow would otherwise fire its own grid-size change before the merge is announced.
        // Suppressing it ensures listeners see tilesMerged first, then at most one grid-size
        // change.
        fDeferGridSizeNotification = true;
        
        // coalesceRow replaces fGridSize with a new Dimension rather than changing it, so this
        // reference keeps the old size for the comparison below.
        Dimension saveGridSize = fGridSize;
        int tile = fTileInCell[row][col];
        int clientTile = fTileInCell[row + 1][col];
        
        // The client tile's component survives only if it has one and the other tile is empty, or
        // if the client is the selected tile and fFavorSelectedUponMerge is set. Otherwise this
        // tile's component wins.
        if (fComponents[clientTile] != null && (fComponents[tile] == null ||
                (clientTile == fSelectedTile && fFavorSelectedUponMerge))) {
            // Keep the component of clientTile:
            mergeTiles(tile, clientTile);
        }
        else {
            mergeTiles(clientTile, tile);
        }
        
        coalesceRow(row);
        
        invalidate();
        validate();
        
        repaint();
        // The indices reported are those from before the merge and the renumbering.
        fireTilesMerged(tile, clientTile);
        
        // The flag must be cleared before the deferred notification, or fireGridSizeChange would
        // drop it as well.
        fDeferGridSizeNotification = false;
        
        if (!fGridSize.equals(saveGridSize)) {
            fireGridSizeChange(saveGridSize, fGridSize);
        }
    }
    
    /**
     * Merges the tile at the specified row and column with the tile
     * to its right.  If the western tile is empty, the eastern tile's
     * component is kept.
     *
     * @param row The row of the cell left of the divider.
     * @param col The column of the cell left of the divider.
     */
    public void mergeEastWest(int row, int col) {
        
        // As in mergeNorthSouth, this holds back coalesceColumn's grid-size event so it is fired
        // once, after tilesMerged.
        fDeferGridSizeNotification = true;
        
        // coalesceColumn assigns a new Dimension, so this reference still holds the old size.
        Dimension saveGridSize = fGridSize;
        int tile = fTileInCell[row][col];
        int clientTile = fTileInCell[row][col + 1];
        
        if (fComponents[clientTile] != null && (fComponents[tile] == null ||
                (clientTile == fSelectedTile && fFavorSelectedUponMerge))) {
            // Keep the component of clientTile:
            mergeTiles(tile, clientTile);
        }
        else {
            mergeTiles(clientTile, tile);
        }
        
        // Only the column of the cell left of the divider is examined for redundant columns.
        coalesceColumn(col);
        
        invalidate();
        validate();
        
        repaint();
        fireTilesMerged(tile, clientTile);
        
        fDeferGridSizeNotification = false;
        
        if (!fGridSize.equals(saveGridSize)) {
            fireGridSizeChange(saveGridSize, fGridSize);
        }
    }
        
    /**
     * Splits the tile at the specified row and column horizontally
     * into two tiles:  one to the north (top) and the second to
     * the south (bottom).
     *
     * @param row The row of the tile to divide.
     * @param col The column of the tile to divide.
     */
    public void splitNorthSouth(int row, int col) {
        
        int tile = fTileInCell[row][col];
        Rectangle oldRect = fTileCellRect[tile];
        Rectangle newRect = new Rectangle(oldRect);
        boolean changedGridSize = false;
        
        // If the tile spans several rows, divide it within those rows.
        
        if (oldRect.height > 1) {
            // If the clicked row is below the tile's top, the new tile starts at the clicked row;
            // otherwise it starts one row lower. For example, y = 2 and height 3 clicked in row 2
            // gives the old tile height 1 and a new tile at y = 3 with height 2.
            int y = row > oldRect.y ? row : row + 1;
            oldRect.height = y - oldRect.y;
            newRect.y = y;
            newRect.height -= oldRect.height;
        }
        
        // Otherwise a row must be added to the grid.
        
        else {
            changedGridSize = true;
            
            newRect.y = row + 1;
            newRect.height = 1;
            
            Dimension newGridSize = new Dimension(fGridSize.width, fGridSize.height + 1);
            
            // Create new tables at the larger size.  In the fTileInCell
            // table, the existing row arrays are reused rather than cloned.
            
            int[][] newTileInCell = new int[newGridSize.height][];
            int[] newRowTop = new int[newGridSize.height + 1];
            
            int y;
            
            // Rows up to and including the split row:
            
            for (y = 0; y <= row; y++) {
                newTileInCell[y] = fTileInCell[y];
                newRowTop[y] = fRowTop[y];
            }
            
            // Duplicate the split row, and make the other tiles crossing it one row taller:
            
            newTileInCell[y] = new int[fGridSize.width];
            // The split row is duplicated into a new row beneath it. Every other tile crossing it
            // grows one row so it keeps covering its cells.
            int lastTile2 = -1;
            int lastTile1 = -1;
            for (int x = 0; x < fGridSize.width; x++) {
                int tile2 = fTileInCell[y - 1][x];
                newTileInCell[y][x] = tile2;
                
                // lastTile2 keeps a tile spanning several columns from being grown more than once.
                if (tile2 != tile && tile2 != lastTile2) {
                    fTileCellRect[tile2].height++;
                }
                
                lastTile2 = tile2;
                if (x < col) {
                    lastTile1 = tile2;
                }
            }
            
            // Addition binds tighter than shift, so this is the midpoint of the split row. Rows
            // starting at 100 and 200 give the new row a top of 150, and each half gets about half
            // the old height.
            newRowTop[y] = fRowTop[y - 1] + fRowTop[y] >> 1;
            
            // Shift the tiles below the split row down by one row:
            
            for (int x = lastTile1 + 1; x < fTileCount; x++) {
                // Under the row-major numbering, tiles up to the one just west of col start no
                // lower than the split row, so the scan can begin after them.
                if (x != tile && fTileCellRect[x].y > row) {
                    fTileCellRect[x].y++;
                }
            }
            
            // Rows after the new row:
            
            for (y = y + 1; y < newGridSize.height; y++) {
                newTileInCell[y] = fTileInCell[y - 1];
                newRowTop[y] = fRowTop[y - 1];
            }
            
            // The bottom of the last row:
            
            newRowTop[y] = fRowTop[fGridSize.height];
            
            Dimension oldGridSize = fGridSize;
            fGridSize = newGridSize;
            fTileInCell = newTileInCell;
            fRowTop = newRowTop;
            // updateWeights below fills this array from the new row tops, so fRowTop must be
            // replaced before it runs.
            fRowWeight = new float[fGridSize.height];
            
            updateWeights();
            
            // The close-box tables are sized to the grid, so they are dropped to be reallocated in
            // the next doLayout.
            fHorizontalDividerCloseBox = null;
            fVerticalDividerCloseBox = null;
            
            // This event is fired before insertTile, so listeners see the new grid size before the
            // new tile exists.
            fireGridSizeChange(oldGridSize, newGridSize);
        }
        
        // In the duplicated row, the split tile's cells still name the old tile. insertTile
        // records the new tile over them.
        insertTile(newRect);
        
        // Only a split inside an existing span may leave rows shared by every crossing tile.
        if (!changedGridSize) {
            coalesceRow(row);
        }
        
        // 0 identifies a north-south split
        fireTileSplit(tile, 0);
        
        revalidate();
        repaint();
    }
    
    /**
     * Splits the tile at the specified row and column vertically
     * into two tiles:  one to the west and the second to
     * the east.
     *
     * @param row The row of the tile to divide.
     * @param col The column of the tile to divide.
     */
    public void splitEastWest(int row, int col) {
        
        int tile = fTileInCell[row][col];
        Rectangle oldRect = fTileCellRect[tile];
        Rectangle newRect = new Rectangle(oldRect);
        boolean changedGridSize = false;
        
        // If the tile spans several columns, divide it within those columns.
        
        if (oldRect.width > 1) {
            int x = col > oldRect.x ? col : col + 1;
            oldRect.width = x - oldRect.x;
            newRect.x = x;
            newRect.width -= oldRect.width;
        }
        
        // Otherwise a column must be added to the grid.
        
        else {
            changedGridSize = true;
            
            newRect.x = col + 1;
            newRect.width = 1;
            
            Dimension newGridSize = new Dimension(fGridSize.width + 1, fGridSize.height);
            
            // Rebuild every row of the cell table at the larger width:
            
            int x;
            int lastTile = -1;
            for (int y = 0; y < fGridSize.height; y++) {
                int[] newRow = new int[newGridSize.width];
                for (x = 0; x <= col; x++) {
                    newRow[x] = fTileInCell[y][x];
                }
                
                // The cell at col is copied into the new column. Its tile is widened unless it is
                // the tile being split, which keeps its width and gives the new column to the new
                // tile.
                int tile2 = fTileInCell[y][x - 1];
                newRow[x] = tile2;
                // A tile spanning several rows appears in consecutive rows. Comparing against the
                // previous row's tile widens it only once.
                if (tile2 != tile && tile2 != lastTile) {
                    fTileCellRect[tile2].width++;
                    lastTile = tile2;
                }
                
                // Shift the remaining tiles east, and shift the upper-left
                // location of any tile affected:
                
                int lastTile2 = tile2;
                
                for (x = x + 1; x < newGridSize.width; x++) {
                    tile2 = fTileInCell[y][x - 1];
                    newRow[x] = tile2;
                    // Tiles east of the split move one column right, counted only in their top row
                    // and once per row, so each moves exactly once.
                    if (tile2 != lastTile2 && fTileCellRect[tile2].y == y) {
                        fTileCellRect[tile2].x++;
                    }
                    lastTile2 = tile2;
                }
                
                fTileInCell[y] = newRow;
            }
            
            int[] newColumnLeft = new int[newGridSize.width + 1];
            for (x = 0; x <= col; x++) {
                newColumnLeft[x] = fColumnLeft[x];
            }
            
            // As with rows, this is the midpoint (a + b) >> 1 of the split column. Column edges
            // 135 and 268 give a new edge at 201.
            newColumnLeft[x] = fColumnLeft[x - 1] + fColumnLeft[x] >> 1;
            
            for (x = x + 1; x <= newGridSize.width; x++) {
                newColumnLeft[x] = fColumnLeft[x - 1];
            }
            
            fColumnLeft = newColumnLeft;
            // updateWeights fills this array from fColumnLeft, which must already be the new
            // table.
            fColumnWeight = new float[newGridSize.width];
            
            Dimension oldGridSize = fGridSize;
            fGridSize = newGridSize;
            
            updateWeights();
            
            fHorizontalDividerCloseBox = null;
            fVerticalDividerCloseBox = null;
            
            fireGridSizeChange(oldGridSize, newGridSize);
        }
        
        insertTile(newRect);
        
        if (!changedGridSize) {
            coalesceColumn(col);
        }
        
        // 1 identifies an east-west split
        fireTileSplit(tile, 1);
        
        revalidate();
        repaint();
    }
    
    /**
     * Inserts a tile with the specified rectangle into the configuration,
     * updating the necessary data structures along the way.  The cell
     * table should be up to date upon entry.
     *
     * @param newRect The cells the new tile occupies.
     */
    protected void insertTile(Rectangle newRect) {

        // The arrays are sized to the new cell count, the largest number of tiles the grid can
        // hold.
        int newTileCount = fGridSize.width * fGridSize.height;
        Component[] newComponents = new Component[newTileCount];
        Rectangle[] newTileCellRect = new Rectangle[newTileCount];

        // The new tile follows the later of the tiles to its west and north:

        int westernTile = -1;
        int northernTile = -1;
        if (newRect.x > 0) {
            westernTile = fTileInCell[newRect.y][newRect.x - 1];
        }
        if (newRect.y > 0) {
            northernTile = fTileInCell[newRect.y - 1][newRect.x];
        }

        int i = 0;
        // The new tile follows the later of its west and north neighbours to keep the row-major
        // numbering. For example, a west neighbour of 3 and a north neighbour of 1 make it tile 4,
        // and old tiles from 4 up move one place higher. With neither neighbour it becomes tile 0.
        int newTile = westernTile > northernTile ? westernTile : northernTile;
        for (; i <= newTile; i++) {
            newComponents[i] = fComponents[i];
            newTileCellRect[i] = fTileCellRect[i];
        }

        newTileCellRect[i] = newRect;
        recordOccupyingTile(newRect, i);

        // Each later tile re-records its cells under its index plus one, so the cell table matches
        // the new numbering.
        for (; i < fTileCount; i++) {
            newComponents[i + 1] = fComponents[i];
            newTileCellRect[i + 1] = fTileCellRect[i];
            recordOccupyingTile(fTileCellRect[i], i + 1);
        }

        fTileCellRect = newTileCellRect;
        fComponents = newComponents;
        fTileCount++;
    }
            
    /**
     * Eliminates a tile by extending an adjacent row or column of tiles over
     * it, and removes any component occupying the tile.  Elimination succeeds
     * when the tiles to the east, south, west or north (tested in that order)
     * share a complete common border with the tile.
     *
     * @param tile The tile to eliminate.
     * @param searchFirst A tile whose direction relative to <code>tile</code>
     * is tested first, or {@link #NO_TILE}.
     * @return true when elimination succeeds.
     */
    public boolean eliminateTile(int tile, int searchFirst) {
        
        // Directions: 1 = north, 3 = east, 5 = south, 7 = west.
        int[] searchTable = {
            3, 5, 7, 1
        };
        
        Rectangle cellRect = fTileCellRect[tile];
        if (searchFirst != NO_TILE) {
            
            Rectangle firstRect = fTileCellRect[searchFirst];
            
            // Determine the direction of the searchFirst tile
            int testDirection = NO_TILE;
            
            // Directions are tested west, north, east, south, so a diagonal searchFirst tile is
            // treated as lying west or north. A tile that overlaps on both axes leaves the table
            // unchanged.
            if (firstRect.x + firstRect.width <= cellRect.x) {
                testDirection = 7;
            }
            else if (firstRect.y + firstRect.height <= cellRect.y) {
                testDirection = 1;
            }
            else if (firstRect.x >= cellRect.x + cellRect.width) {
                testDirection = 3;
            }
            else if (firstRect.y >= cellRect.y + cellRect.height) {
                testDirection = 5;
            }
            
            if (testDirection != NO_TILE) {
                // Move the named direction to the front, shifting the earlier entries back
                int index = 0;
                int carried = testDirection;
                // The named direction is rotated to the front and the others keep their order.
                // Starting from {3, 5, 7, 1} with west (7) named, the table becomes {7, 3, 5, 1}.
                for (; searchTable[index] != testDirection; index++) {
                    int temp = searchTable[index];
                    searchTable[index] = carried;
                    carried = temp;
                }
                searchTable[index] = carried;
            }
        }
        
        int mergeDirection = NO_TILE;
        for (int i = 0; i < searchTable.length && mergeDirection == NO_TILE; i++) {
            
            int side2Length;
            
            switch (searchTable[i]) {
                case 1: // North
                    if (cellRect.y > 0) {
                        int adjacent = fTileInCell[cellRect.y - 1][cellRect.x];
                        // The first neighbour must start on the tile's west edge and the last must
                        // end on its east edge. Only then do the neighbours cover exactly the side
                        // being absorbed.
                        if (fTileCellRect[adjacent].x == cellRect.x) {
                            int far = fTileInCell[cellRect.y - 1][cellRect.x + cellRect.width - 1];
                            side2Length = fTileCellRect[far].x + fTileCellRect[far].width;
                            if (side2Length == cellRect.x + cellRect.width) {
                                // Extend the tiles on the north over the tile:
                                mergeDirection = 1;
                                for (int x = cellRect.x; x < cellRect.x + cellRect.width; x++) {
                                    // Once a neighbour has been stretched, its cells no longer
                                    // name tile. A neighbour spanning several columns is therefore
                                    // stretched only once.
                                    if (fTileInCell[cellRect.y][x] == tile) {
                                        adjacent = fTileInCell[cellRect.y - 1][x];
                                        
                                        Rectangle northRect = fTileCellRect[adjacent];
                                        northRect.height += cellRect.height;
                                        recordOccupyingTile(northRect, adjacent);
                                    }
                                }
                                coalesceRow(cellRect.y - 1);
                            }
                        }
                    }
                    break;
                    
                case 5: // South
                    if (cellRect.y + cellRect.height < fGridSize.height) {
                        int adjacent = fTileInCell[cellRect.y + cellRect.height][cellRect.x];
                        if (fTileCellRect[adjacent].x == cellRect.x) {
                            int far = fTileInCell[cellRect.y + cellRect.height][cellRect.x + cellRect.width - 1];
                            side2Length = fTileCellRect[far].x + fTileCellRect[far].width;
                            if (side2Length == cellRect.x + cellRect.width) {
                                mergeDirection = 5;
                                for (int x = cellRect.x; x < cellRect.x + cellRect.width; x++) {
                                    if (fTileInCell[cellRect.y][x] == tile) {
                                        adjacent = fTileInCell[cellRect.y + cellRect.height][x];
                                        
                                        Rectangle southRect = fTileCellRect[adjacent];
                                        southRect.y -= cellRect.height;
                                        southRect.height += cellRect.height;
                                        recordOccupyingTile(southRect, adjacent);
                                    }
                                }
                                coalesceRow(cellRect.y);
                            }
                        }
                    }
                    break;
                    
                case 3: // East
                    if (cellRect.x + cellRect.width < fGridSize.width) {
                        int adjacent = fTileInCell[cellRect.y][cellRect.x + cellRect.width];
                        if (fTileCellRect[adjacent].y == cellRect.y) {
                            int far = fTileInCell[cellRect.y + cellRect.height - 1][cellRect.x + cellRect.width];
                            side2Length = fTileCellRect[far].y + fTileCellRect[far].height;
                            if (side2Length == cellRect.y + cellRect.height) {
                                mergeDirection = 3;
                                for (int y = cellRect.y; y < cellRect.y + cellRect.height; y++) {
                                    if (fTileInCell[y][cellRect.x] == tile) {
                                        adjacent = fTileInCell[y][cellRect.x + cellRect.width];
                                        
                                        Rectangle eastRect = fTileCellRect[adjacent];
                                        eastRect.x -= cellRect.width;
                                        eastRect.width += cellRect.width;
                                        recordOccupyingTile(eastRect, adjacent);
                                    }
                                }
                                coalesceColumn(cellRect.x);
                            }
                        }
                    }
                    break;
                    
                case 7: // West
                    if (cellRect.x > 0) {
                        int adjacent = fTileInCell[cellRect.y][cellRect.x - 1];
                        if (fTileCellRect[adjacent].y == cellRect.y) {
                            int far = fTileInCell[cellRect.y + cellRect.height - 1][cellRect.x - 1];
                            side2Length = fTileCellRect[far].y + fTileCellRect[far].height;
                            if (side2Length == cellRect.y + cellRect.height) {
                                mergeDirection = 7;
                                for (int y = cellRect.y; y < cellRect.y + cellRect.height; y++) {
                                    if (fTileInCell[y][cellRect.x] == tile) {
                                        adjacent = fTileInCell[y][cellRect.x - 1];
                                        
                                        Rectangle westRect = fTileCellRect[adjacent];
                                        westRect.width += cellRect.width;
                                        recordOccupyingTile(westRect, adjacent);
                                    }
                                }
                                coalesceColumn(cellRect.x - 1);
                            }
                        }
                    }
                    break;
                    
                default:
                    break;
            }
        }
        if (mergeDirection != NO_TILE) {
            
            Component residingComponent = fComponents[tile];
            fComponents[tile] = null;
            fTileCount--;
            
            // Clear the selection if it resides over the eliminated tile or
            // on a tile beyond the new tile count.
            
            if (fSelectedTile == tile || fSelectedTile >= fTileCount) {
                // The selection is cleared directly, without firing item events.
                fSelectedTile = NO_TILE;
            }
            
            // The remaining tiles are renumbered down by one, and the cell table is rewritten for
            // each, so no cell still names the eliminated index.
            for (int i = tile; i < fTileCount; i++) {
                fComponents[i] = fComponents[i + 1];
                fTileCellRect[i] = fTileCellRect[i + 1];
                recordOccupyingTile(fTileCellRect[i], i);
            }
            fComponents[fTileCount] = null;
            
            // Discard the component:
            
            if (residingComponent != null) {
                // By now fComponents no longer holds the component, so remove(Component) finds no
                // tile and takes the container-only path. That path detaches it from the pane.
                remove(residingComponent);
            }
        }
        
        return mergeDirection != NO_TILE;
    }
    
    // =================================================================
    //             M O U S E   A N D   O T H E R   H A N D L E R S
    // =================================================================
    
    /**
     * Watches when the component selection changes and notifies the tiled pane.
     */
    class ComponentItemListener implements ItemListener {
        
        /**
         * Updates the tiled pane's selected tile in response to the
         * component's selection.
         */
        @Override
        public void itemStateChanged(ItemEvent ie) {
            
            Component component = (Component) ie.getSource();
            // A component not held in any tile yields NO_TILE, which clears the selection.
            int selectedTile = getTileContaining(component);
            
            // Only selection is mirrored. A component reporting deselection leaves the tile
            // selected.
            if (ie.getStateChange() == ItemEvent.SELECTED) {
                setSelectedTile(selectedTile);
            }
        }
    }
    
    /**
     * The flag keeps mouse moves and drags from acting while a menu is open.
     */
    class PopupStateListener implements PopupMenuListener {
        
        @Override
        public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
            fIsShowingPopup = true;
        }
        
        @Override
        public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            fIsShowingPopup = false;
        }
        
        @Override
        public void popupMenuCanceled(PopupMenuEvent e) {
            fIsShowingPopup = false;
        }
    }
    
    class LocalFocusListener implements FocusListener {
        @Override
        public void focusGained(FocusEvent e) {
            repaintSelectedTile();
        }
        
        @Override
        public void focusLost(FocusEvent e) {
            repaintSelectedTile();
        }
        
        void repaintSelectedTile() {
            // The selection color of an empty tile depends on whether the pane has the focus, so
            // it is repainted when the focus changes.
            if (fSelectedTile != NO_TILE) {
                repaint(getTilePixelRect(fSelectedTile));
            }
        }
    }
    
    // ----------------------------------------------------------
    //     ACTIONS ATTACHED TO THE POPUP MENUS ON HOTSPOTS
    // ----------------------------------------------------------
    
    protected class MergeNorthSouthAction extends MJAbstractAction {
        
        /**
         * The icon is loaded once and shared by every pane.
         */
        public MergeNorthSouthAction() {
            super(MJUtilities.intlString("action.Merge")); //$NON-NLS-1$
            
            if (sMergeNorthSouthIcon == null) {
                sMergeNorthSouthIcon = new ImageIcon(MJTiledPane.class.getResource("resources/mergenorthsouth.gif")); //$NON-NLS-1$
            }
            putValue("SmallIcon", sMergeNorthSouthIcon); //$NON-NLS-1$
        }
        
        @Override
        public void actionPerformed(ActionEvent ae) {
            // fElementData still names the divider the menu opened on, because mouse moves and
            // drags are ignored while the popup is showing.
            mergeNorthSouth(fElementData.fRow, fElementData.fColumn);
        }
    }
    
    protected class MergeEastWestAction extends MJAbstractAction {
        
        public MergeEastWestAction() {
            super(MJUtilities.intlString("action.Merge")); //$NON-NLS-1$
            
            if (sMergeEastWestIcon == null) {
                sMergeEastWestIcon = new ImageIcon(MJTiledPane.class.getResource("resources/mergeeastwest.gif")); //$NON-NLS-1$
            }
            putValue("SmallIcon", sMergeEastWestIcon); //$NON-NLS-1$
        }
        
        @Override
        public void actionPerformed(ActionEvent ae) {
            mergeEastWest(fElementData.fRow, fElementData.fColumn);
        }
    }
        
    protected class SplitNorthSouthAction extends MJAbstractAction {
        
        public SplitNorthSouthAction() {
            super(MJUtilities.intlString("action.SplitNorthSouth")); //$NON-NLS-1$
            
            if (sSplitNorthSouthIcon == null) {
                sSplitNorthSouthIcon = new ImageIcon(MJTiledPane.class.getResource("resources/splitnorthsouth.gif")); //$NON-NLS-1$
            }
            putValue("SmallIcon", sSplitNorthSouthIcon); //$NON-NLS-1$
        }
        
        @Override
        public void actionPerformed(ActionEvent ae) {
            splitNorthSouth(fElementData.fRow, fElementData.fColumn);
        }
    }
    
    protected class SplitEastWestAction extends MJAbstractAction {
        
        public SplitEastWestAction() {
            super(MJUtilities.intlString("action.SplitEastWest")); //$NON-NLS-1$
            
            if (sSplitEastWestIcon == null) {
                sSplitEastWestIcon = new ImageIcon(MJTiledPane.class.getResource("resources/spliteastwest.gif")); //$NON-NLS-1$
            }
            putValue("SmallIcon", sSplitEastWestIcon); //$NON-NLS-1$
        }
        
        @Override
        public void actionPerformed(ActionEvent ae) {
            splitEastWest(fElementData.fRow, fElementData.fColumn);
        }
        
    }
    
    /**
     * A keyboard action that shifts the selection from one
     * tile to a neighbor.
     */
    protected class NavigationAction extends MJAbstractAction {
        int fDirection;
        
        /**
         * Creates a navigation action oriented in the direction identified
         * by the parameter.
         *
         * @param dir One of:  KeyEvent.VK_LEFT, KeyEvent.VK_RIGHT, KeyEvent.VK_UP
         * or KeyEvent.VK_DOWN.
         */
        public NavigationAction(int dir) {
            super();
            fDirection = dir;
        }
        
        @Override
        public void actionPerformed(ActionEvent ae) {
            if (fSelectedTile == NO_TILE) {
                return;
            }
            
            Rectangle cellRect = fTileCellRect[fSelectedTile];
            int newSelectedTile = NO_TILE;
            
            switch (fDirection) {
                
                case KeyEvent.VK_LEFT:
                    if (cellRect.x > 0) {
                        newSelectedTile = fTileInCell[cellRect.y][cellRect.x - 1];
                    }
                    break;
                    
                case KeyEvent.VK_UP:
                    if (cellRect.y > 0) {
                        newSelectedTile = fTileInCell[cellRect.y - 1][cellRect.x];
                    }
                    break;
                    
                case KeyEvent.VK_RIGHT:
                    // Moving right or down starts from the tile's top or left cell, so the
                    // neighbour chosen is the one touching that corner's row or column.
                    int x = cellRect.x + cellRect.width;
                    if (x < fGridSize.width) {
                        newSelectedTile = fTileInCell[cellRect.y][x];
                    }
                    break;
                    
                case KeyEvent.VK_DOWN:
                    int y = cellRect.y + cellRect.height;
                    if (y < fGridSize.height) {
                        newSelectedTile = fTileInCell[y][cellRect.x];
                    }
                    break;
                    
                default:
                    break;
            }
            
            if (newSelectedTile != NO_TILE) {
                setSelectedTile(newSelectedTile);
                
                // Take the focus when the destination tile is empty:
                
                if (isFocusable() && isTileEmpty(newSelectedTile)) {
                    // An empty destination has no component to hold the focus, so the pane takes
                    // it to keep receiving Ctrl+arrow keys.
                    requestFocus();
                }
            }
        }
    }
    
    /**
     * Handles selection, popup menus and dragging of the dividers.
     */
    class TiledPaneMouseListener extends MouseInputAdapter {
        /**
         * iDragArmed is set by a press on a divider and turns into a drag on the first
         * mouseDragged.
         */
        boolean iDragArmed;
        boolean iIsGroupDrag;
        Point iLastPoint = new Point();
        Point iDragPosition = new Point();
        Point iDragLowerLimit = new Point();
        Point iDragUpperLimit = new Point();
        
        @Override
        public void mousePressed(MouseEvent e) {
            
            // While a popup is open, a plain press only dismisses it. It must not select a tile or
            // arm a drag.
            if (fIsShowingPopup && !MJUtilities.isPopupPrecursor(e)) {
                return;
            }
            
            Point clickPt = e.getPoint();
            getElementAt(clickPt, 0, fElementData);
            
            // An intersection press arms a drag before the popup-trigger test, so no menu appears
            // there.
            if (fElementData.fElement == DIVIDER_INTERSECTION) {
                // Prepare to drag both dividers:
                
                iLastPoint.setLocation(clickPt);
                iDragArmed = true;
            }
            else if (e.isPopupTrigger()) {
                showPopup(clickPt);
            }
            else if (fElementData.fElement == TILE_ELEMENT) {
                
                // An empty tile has no component to hold the focus, so the pane takes it so that
                // Ctrl+arrow navigation keeps working.
                if (isFocusable() && isTileEmpty(fElementData.fIndex)) {
                    requestFocus();
                }
                
                if (fSelectedTile != fElementData.fIndex) {
                    setSelectedTile(fElementData.fIndex);
                }
                else if ((e.getModifiers() & MouseEvent.CTRL_MASK) != 0) {
                    // Control-clicking the selected tile clears the selection.
                    setSelectedTile(NO_TILE);
                }
            }
            else if (fElementData.fElement == HORIZONTAL_DIVIDER || fElementData.fElement == VERTICAL_DIVIDER) {
                
                // A press that may open a menu resets the cursor instead of arming a drag.
                if (MJUtilities.isPopupPrecursor(e)) {
                    setCursor(Cursor.getDefaultCursor());
                }
                else {
                    iLastPoint.setLocation(clickPt);
                    iDragArmed = true;
                }
            }
        }
        
        @Override
        public void mouseReleased(MouseEvent e) {
            if (e.isPopupTrigger()) {
                showPopup(e.getPoint());
            }
            else if (fIsDragging) {
                // Pixel positions are converted to weights before fIsDragging is cleared, so the
                // relayout that follows keeps the dragged sizes.
                updateWeights();
                revalidate();
                repaint();
                fIsDragging = false;
            }
            // An armed press that never turned into a drag is disarmed here.
            iDragArmed = false;
        }
        
        @Override
        public void mouseDragged(MouseEvent e) {
            
            // Ignoring drags while a popup is open also keeps fElementData on the element the menu
            // was opened for.
            if (fIsShowingPopup) {
                return;
            }
            
            if (!fIsDragging && iDragArmed) {
                iDragArmed = false;
                fIsDragging = true;
                // The Alt state is sampled once, when the drag starts, and holds until release.
                iIsGroupDrag = e.isAltDown();
                
                if (fElementData.fElement == HORIZONTAL_DIVIDER || fElementData.fElement == DIVIDER_INTERSECTION) {
                    
                    // Compute the limits of the drag.  A group drag (with the Alt key
                    // held down) moves all the rows on one side of the divider.
                    
                    int beneathRow = fElementData.fRow + 1;
                    
                    // iDragPosition is the top of the gap, which is the bottom of the row above
                    // the divider.
                    iDragPosition.y = fRowTop[beneathRow] - fCellSpacing;
                    
                    if (iIsGroupDrag) {
                        
                        int bottomRow = fGridSize.height;
                        // A group drag moves every row on one side together, so only the first row
                        // (when dragging up) or the last row (when dragging down) changes size and
                        // is held to the minimum.
                        iDragLowerLimit.y = iDragPosition.y - fRowTop[1] + fRowTop[0] + fMinimumCellSize.height;
                        iDragUpperLimit.y = iDragPosition.y + fRowTop[bottomRow] - fRowTop[bottomRow - 1] - fMinimumCellSize.height - fCellSpacing;
                    }
                    else {
                        // The row above may shrink only to the minimum height. With row tops at 2
                        // and 100, spacing 5 and a minimum of 16, the divider cannot go above 18.
                        iDragLowerLimit.y = fRowTop[beneathRow - 1] + fMinimumCellSize.height;
                        iDragUpperLimit.y = fRowTop[beneathRow + 1] - fCellSpacing - fMinimumCellSize.height;
                    }
                }
                
                if (fElementData.fElement == VERTICAL_DIVIDER || fElementData.fElement == DIVIDER_INTERSECTION) {
                    
                    // Compute the limits of the drag.  A group drag (with the Alt key
                    // held down) moves all the columns on one side of the divider.
                    
                    int rightCol = fElementData.fColumn + 1;
                    
                    iDragPosition.x = fColumnLeft[rightCol] - fCellSpacing;
                    
                    if (iIsGroupDrag) {
                        
                        int rightWall = fGridSize.width;
                        iDragLowerLimit.x = iDragPosition.x - fColumnLeft[1] + fColumnLeft[0] + fMinimumCellSize.width;
                        iDragUpperLimit.x = iDragPosition.x + fColumnLeft[rightWall] - fColumnLeft[rightWall - 1] - fMinimumCellSize.width - fCellSpacing;
                    }
                    else {
                        iDragLowerLimit.x = fColumnLeft[rightCol - 1] + fMinimumCellSize.width;
                        iDragUpperLimit.x = fColumnLeft[rightCol + 1] - fCellSpacing - fMinimumCellSize.width;
                    }
                }
            }
            
            if (fIsDragging) {
                int maxX = fGridSize.width;
                int maxY = fGridSize.height;
                
                Point mouseLoc = e.getPoint();
                
                int dx = 0;
                int dy = 0;
                
                int x = mouseLoc.x;
                int y = mouseLoc.y;
                
                if (fElementData.fElement == HORIZONTAL_DIVIDER || fElementData.fElement == DIVIDER_INTERSECTION) {
                    int deltaY = mouseLoc.y - iLastPoint.y;
                    y = iDragPosition.y + deltaY;
                    
                    // Clip the vertical coordinate to the locations allocated:
                    
                    if (y < iDragLowerLimit.y) {
                        y = iDragLowerLimit.y;
                    }
                    else if (y > iDragUpperLimit.y) {
                        y = iDragUpperLimit.y;
                    }
                    
                    // Adjust the offsets of the rows:
                    
                    dy = y - iDragPosition.y;
                    
                    if (dy != 0) {
                        if (!iIsGroupDrag) {
                            fRowTop[fElementData.fRow + 1] += dy;
                        }
                        else if (dy > 0) {
                            // fRowTop[maxY] is not moved, so the last row absorbs a downward group
                            // drag.
                            for (int beneathRow = fElementData.fRow + 1; beneathRow < maxY; beneathRow++) {
                                fRowTop[beneathRow] += dy;
                            }
                        }
                        else if (dy < 0) {
                            // fRowTop[0] is not moved, so the first row absorbs an upward group
                            // drag.
                            for (int beneathRow = fElementData.fRow + 1; beneathRow > 0; beneathRow--) {
                                fRowTop[beneathRow] += dy;
                            }
                        }
                    }
                }
                
                if (fElementData.fElement == VERTICAL_DIVIDER || fElementData.fElement == DIVIDER_INTERSECTION) {
                    int deltaX = mouseLoc.x - iLastPoint.x;
                    x = iDragPosition.x + deltaX;
                    
                    // Clip the horizontal coordinate to the locations allocated:
                    
                    if (x < iDragLowerLimit.x) {
                        x = iDragLowerLimit.x;
                    }
                    else if (x > iDragUpperLimit.x) {
                        x = iDragUpperLimit.x;
                    }
                    
                    // Adjust the offsets of the columns:
                    
                    dx = x - iDragPosition.x;
                    
                    if (dx != 0) {
                        if (!iIsGroupDrag) {
                            fColumnLeft[fElementData.fColumn + 1] += dx;
                        }
                        else if (dx > 0) {
                            for (int rightCol = fElementData.fColumn + 1; rightCol < maxX; rightCol++) {
                                fColumnLeft[rightCol] += dx;
                            }
                        }
                        else if (dx < 0) {
                            for (int rightCol = fElementData.fColumn + 1; rightCol > 0; rightCol--) {
                                fColumnLeft[rightCol] += dx;
                            }
                        }
                    }
                }
                
                // A zero delta indicates that no update is needed.
                
                if (dx == 0 && dy == 0) {
                    // iLastPoint is not advanced when clipping leaves no change. Past a limit, the
                    // pointer must come back before the divider moves again.
                    return;
                }
                
                // Without continuous layout nothing is revalidated or repainted until the button
                // is released.
                if (fContinuousLayout) {
                    int scrollTypeX = fColumnLeft[0];
                    // The repaint area starts as the whole grid and is narrowed for a single
                    // divider below. An intersection drag repaints it all.
                    int scrollTypeY = fRowTop[0] - 1;
                    
                    int scrollLimitX = fColumnLeft[maxX] - scrollTypeX;
                    int scrollLimitY = fRowTop[maxY] - scrollTypeY;
                    Rectangle scrollRect = new Rectangle(scrollTypeX, scrollTypeY, scrollLimitX, scrollLimitY);
                    
                    if (fElementData.fElement == HORIZONTAL_DIVIDER) {
                        int rowAfter = fElementData.fRow + 1;
                        
                        if (dy > 0) {
                            scrollRect.y = iDragPosition.y;
                            scrollRect.height = (iIsGroupDrag ? fRowTop[maxY] : fRowTop[rowAfter + 1]) - scrollRect.y;
                        }
                        else {
                            scrollRect.y = iIsGroupDrag ? fRowTop[1] - fCellSpacing : y;
                            scrollRect.height = fRowTop[rowAfter + 1] - scrollRect.y;
                        }
                        
                        if (fSelectedTile != NO_TILE) {
                            // Widen the repaint area to include the selection box:
                            scrollRect.y -= SELECTION_BOX_THICKNESS + 1;
                            scrollRect.height += (SELECTION_BOX_THICKNESS + 1);
                        }
                    }
                    
                    if (fElementData.fElement == VERTICAL_DIVIDER) {
                        int colAfter = fElementData.fColumn + 1;
                        
                        if (dx > 0) {
                            scrollRect.x = iDragPosition.x;
                            scrollRect.width = (iIsGroupDrag ? fColumnLeft[maxX] : fColumnLeft[colAfter + 1]) - scrollRect.x;
                        }
                        else {
                            scrollRect.x = iIsGroupDrag ? fColumnLeft[1] - fCellSpacing : x;
                            scrollRect.width = fColumnLeft[colAfter + 1] - scrollRect.x;
                        }
                        if (fSelectedTile != NO_TILE) {
                            scrollRect.x -= SELECTION_BOX_THICKNESS + 1;
                            scrollRect.width += SELECTION_BOX_THICKNESS + 1;
                        }
                    }
                    
                    // revalidate reaches doLayout, which keeps the dragged edges while fIsDragging
                    // is set and only repositions the components.
                    revalidate();
                    repaint(scrollRect);
                }
                
                // iDragPosition holds the clipped position, so the next delta is added to where
                // the divider really is.
                iLastPoint.setLocation(mouseLoc);
                iDragPosition.setLocation(x, y);
            }
        }
        
        /**
         * Updates the cursor, and shows a close button when the pointer is
         * over the close box of a divider.
         *
         * @param e Information about the pointer event.
         */
        @Override
        public void mouseMoved(MouseEvent e) {
            
            if (fIsShowingPopup) {
                return;
            }
            
            int x = e.getX();
            int y = e.getY();
            
            // Discover which element the pointer is over:
            
            getElementAt(x, y, fElementData.fElement, fElementData);
            
            if (fCloseButtonsEnabled) {
                if (fElementData.fElement == HORIZONTAL_DIVIDER) {
                    
                    Rectangle closeRect = fHorizontalDividerCloseBox[fElementData.fRow][fElementData.fColumn];
                    
                    // The divider test already bounds the other axis, so only the position along
                    // the divider is checked.
                    if (closeRect != null && x >= closeRect.x && x <= closeRect.x + closeRect.width) {
                        setCursor(Cursor.getDefaultCursor());
                        showDividerCloseButton(closeRect);
                        return;
                    }
                }
                else if (fElementData.fElement == VERTICAL_DIVIDER) {
                    
                    Rectangle closeRect = fVerticalDividerCloseBox[fElementData.fRow][fElementData.fColumn];
                    
                    if (closeRect != null && y >= closeRect.y && y <= closeRect.y + closeRect.height) {
                        setCursor(Cursor.getDefaultCursor());
                        showDividerCloseButton(closeRect);
                        return;
                    }
                }
            }
            
            // This is reached only when no close button was shown, so the default cursor set above
            // is not overwritten.
            updateCursor(fElementData);
        }
        
        @Override
        public void mouseExited(MouseEvent e) {
            // During a drag the resize cursor stays even when the pointer leaves the pane.
            if (!fIsDragging && !iDragArmed) {
                updateCursor(sNoElementData);
            }
        }
    }
    
    private void showDividerCloseButton(Rectangle rect) {
        
        if (sCloseIcon == null) {
            sCloseIcon = new ContrastingIcon(MJTiledPane.class.getResource("resources/whiteclosebox.gif"), MJTiledPane.class.getResource("resources/closebox.gif")); //$NON-NLS-1$ //$NON-NLS-2$
        }
        
        // A new button is built for each showing, with its own handler.
        MJButton button = new MJButton(sCloseIcon);
        button.setPreferredSize(new Dimension(CLOSE_BUTTON_SIZE, CLOSE_BUTTON_SIZE));
        button.setFocusTraversable(false);
        button.setDefaultCapable(false);
        
        if (PlatformInfo.isMacintosh()) {
            button.setBorderPainted(false);
        }
        
        // Build an event handler for a button with an icon that closes the divider:
        
        CloseButtonHandler handler = new CloseButtonHandler();
        button.addActionListener(handler);
        button.addMouseListener(handler);
        
        // Center the button over the close box, in screen coordinates:
        
        Point point = rect.getLocation();
        // This centers the button over the spacing-sized box. A 20-pixel button over a 5-pixel box
        // is offset by (20 - 5) >> 1 = 7.
        int offset = (CLOSE_BUTTON_SIZE - fCellSpacing) >> 1;
        point.x -= offset;
        point.y -= offset;
        
        // The popup is placed in screen coordinates.
        SwingUtilities.convertPointToScreen(point, this);
        
        // Discard the old popup:
        
        if (fDividerClosePopup != null) {
            fDividerClosePopup.hide();
            fDividerClosePopup = null;
        }
        
        // Build a popup for the button:
        
        if (fCloseButtonHideTimer == null) {
            // The timer is single-shot. If the pointer does not enter the button within 100 ms,
            // the button is hidden.
            fCloseButtonHideTimer = new Timer(MOUSE_ENTER_DELAY, new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    if (fDividerClosePopup != null) {
                        fDividerClosePopup.hide();
                        fDividerClosePopup = null;
                    }
                }
            });
            fCloseButtonHideTimer.setRepeats(false);
        }
                
        fDividerClosePopup = MPopup.getPopup(this, button, point.x, point.y);
        // The timer restarts on every show, so moving along a close box keeps the button up.
        fCloseButtonHideTimer.restart();
        fDividerClosePopup.show();
    }
    
    class CloseButtonHandler extends MouseAdapter implements ActionListener {
        
        @Override
        public void mouseEntered(MouseEvent e) {
            // While the pointer is over the button, it stays.
            fCloseButtonHideTimer.stop();
        }

        @Override
        public void mouseExited(MouseEvent e) {
            if (PlatformInfo.isMacintosh()) {
                // Don't hide the popup immediately; let the timer hide it.
                fCloseButtonHideTimer.start();
            }
            else if (fDividerClosePopup != null) {
                fDividerClosePopup.hide();
                fDividerClosePopup = null;
            }
        }
        
        @Override
        public void actionPerformed(ActionEvent e) {
            if (fDividerClosePopup != null) {
                fDividerClosePopup.hide();
                fDividerClosePopup = null;
            }
            
            // This relies on fElementData still describing the divider whose close box showed the
            // button.
            if (fElementData.fElement == HORIZONTAL_DIVIDER) {
                mergeNorthSouth(fElementData.fRow, fElementData.fColumn);
            }
            else if (fElementData.fElement == VERTICAL_DIVIDER) {
                mergeEastWest(fElementData.fRow, fElementData.fColumn);
            }
        }
    }
    
    // =================================================================
    //                     S T A T E   C A C H E
    // =================================================================
    
    /**
     * Captures the layout of the tiled pane:  the grid size, the tiles and
     * the column and row weights.  The components are not included.
     *
     * @return a tiled pane specific value that can be restored later.
     * @see #restoreState
     */
    public Object getState() {
        return new State(this);
    }
    
    /**
     * Restores the state described by the specified object onto the tiled pane.
     * The state must have been acquired by a call to <code>MJTiledPane.getState
     * </code><code>()</code>.
     *
     * @param state The state to restore.
     * @exception IllegalArgumentException if <code>state</code> was
     * not describing an instance of {@link MJTiledPane.State}.
     * @see #getState
     */
    public void restoreState(Object state) {
        
        if (!(state instanceof State)) {
            throw new IllegalArgumentException("Argument must be of class MJTiledPane.State");
        }
        State restoreState = (State) state;
        
        // The state's size, tile rectangles and weights are adopted by reference, so later splits
        // and merges also change the state that was restored.
        fGridSize = restoreState.fGridSize;
        fTileCount = restoreState.fTileCount;
        fTileCellRect = restoreState.fTileCellRect;
        fColumnLeft = new int[fGridSize.width + 1];
        fRowTop = new int[fGridSize.height + 1];
        
        // Copy the weights (this time by reference instead of value):
        
        fColumnWeight = restoreState.fColumnWeight;
        fRowWeight = restoreState.fRowWeight;
        
        // Initialize component, tile cell and cell tile arrays:
        
        fComponents = new Component[fGridSize.width * fGridSize.height];
        fTileInCell = new int[fGridSize.height][];
        for (int y = 0; y < fGridSize.height; y++) {
            fTileInCell[y] = new int[fGridSize.width];
        }
        // The cell table is filled only from the saved tiles. Cells no saved tile covers keep
        // index 0.
        for (int i = 0; i < fTileCount; i++) {
            recordOccupyingTile(fTileCellRect[i], i);
        }
        
        // The close boxes will be computed upon showing, so discard prior values:
        fHorizontalDividerCloseBox = null;
        fVerticalDividerCloseBox = null;
        
        // If the selected tile would not be in the new grid, clear the selection:
        if (fSelectedTile >= fTileCount) {
            // Item listeners hear a deselection only when the old tile no longer exists.
            setSelectedTile(NO_TILE);
        }
        
        revalidate();
        repaint();
    }
    
    /**
     * Returns the number of tiles saved within the specified state.
     *
     * @param state The state that will provide the data.
     * @exception IllegalArgumentException if <code>state</code> was
     * not describing an instance of {@link MJTiledPane.State}.
     * @see #getState
     * @see #restoreState
     */
    public static int getTileCountFromState(Object state) {
        
        if (!(state instanceof State)) {
            throw new IllegalArgumentException("Argument must be of class MJTiledPane.State");
        }
        State restoreState = (State) state;
        return restoreState.fTileCount;
    }
    
    /**
     * Writes the specified state, obtained from {@link #getState}, as an
     * XML element.
     *
     * @param state The state to write.
     * @param document The document used to create the element.
     * @return The element describing the state.
     */
    public static Element stateToXML(Object state, Document document) {
        return ((State) state).toXML(document);
    }
    
    /**
     * Reads a state from an XML element written by {@link #stateToXML}.
     *
     * @param element The element describing the state.
     * @return A state that can be passed to {@link #restoreState}.
     * @exception DataFormatException when an attribute value is invalid.
     */
    public static Object stateFromXML(SimpleElement element) throws DataFormatException {
        return new State(element);
    }
    
    /**
     * The class used to hold the state of a <code>MJTiledPane</code> instance.
     * @see #getState
     * @see #restoreState
     */
    protected static class State {
        
        /** The grid size describing the dimensions of the tiled pane. */
        protected Dimension fGridSize;

        /** The number of tiles. */
        protected int fTileCount;
        
        /** The table of tile cell Rectangles. */
        protected Rectangle[] fTileCellRect;
        
        /**
         * See the docs for {@link MJTiledPane#getColumnWidths} for information
         * on what this value represents.
         */
        protected float[] fColumnWeight;
        
        /**
         * See the docs for {@link MJTiledPane#getRowHeights} for information
         * on what this value represents.
         */
        protected float[] fRowWeight;
        
        /**
         * Initializes the tables of the state with the attributes of the specified
         * <code>MJTiledPane</code> instance.
         *
         * @param tiledPane The instance whose current state will be saved.
         */
        protected State(MJTiledPane tiledPane) {
            fGridSize = new Dimension(tiledPane.fGridSize);
            fTileCount = tiledPane.fTileCount;
            
            // Each Rectangle is copied, so later edits to the pane do not alter this state.
            fTileCellRect = new Rectangle[Math.min(fTileCount, tiledPane.fTileCellRect.length)];
            for (int i = 0; i < fTileCellRect.length; i++) {
                if (tiledPane.fTileCellRect[i] != null) {
                    fTileCellRect[i] = new Rectangle(tiledPane.fTileCellRect[i]);
                }
            }
            
            fColumnWeight = new float[tiledPane.fColumnWeight.length];
            System.arraycopy(tiledPane.fColumnWeight, 0, fColumnWeight, 0, fColumnWeight.length);
            
            fRowWeight = new float[tiledPane.fRowWeight.length];
            System.arraycopy(tiledPane.fRowWeight, 0, fRowWeight, 0, fRowWeight.length);
        }
        
        /**
         * Initializes the tables of the state using the specified XML element,
         * whose tag is <code>Tiles</code>.  Missing column, row or tile children
         * result in default weights and a grid of single-cell tiles.
         *
         * @param element The element describing a tiled pane.
         * @exception DataFormatException when an attribute value is not a valid number.
         */
        protected State(SimpleElement element) throws DataFormatException {

            assert TILES_TAG.equals(element.getTagName());

            fGridSize = new Dimension();

            String attrVal = element.getAttribute(COLUMNS_ATTRIBUTE);
            try {
                fGridSize.width = Integer.parseInt(attrVal);
            }
            catch (NumberFormatException nfe) {
                throw new DataFormatException("Invalid Columns: " + attrVal);
            }

            attrVal = element.getAttribute(ROWS_ATTRIBUTE);
            try {
                fGridSize.height = Integer.parseInt(attrVal);
            }
            catch (NumberFormatException nfe) {
                throw new DataFormatException("Invalid Rows: " + attrVal);
            }

            attrVal = element.getAttribute(COUNT_ATTRIBUTE);
            try {
                // The count is capped at the cell count, so the tile table below can hold every
                // tile.
                fTileCount = Math.min(Integer.parseInt(attrVal), fGridSize.width * fGridSize.height);
            }
            catch (NumberFormatException nfe) {
                throw new DataFormatException("Invalid Count: " + attrVal);
            }

            // Create the weight tables, applying any values found within the element:

            SimpleNodeList list;

            list = element.getChildrenByTagName(COLUMN_TAG);

            if (list.isEmpty()) {
                fColumnWeight = defaultWeights(fGridSize.width);
            }
            else {
                // When fewer weight elements are present than columns, the remaining columns keep
                // a weight of 0.
                fColumnWeight = new float[fGridSize.width];

                for (int i = 0, count = list.getLength(); i < count && i < fGridSize.width; i++) {
                    SimpleElement columnElement = (SimpleElement) list.item(i);

                    attrVal = columnElement.getAttribute(WEIGHT_ATTRIBUTE);
                    try {
                        fColumnWeight[i] = Float.parseFloat(attrVal);
                    }
                    catch (NumberFormatException nfe) {
                        throw new DataFormatException("Invalid Weight: " + attrVal);
                    }
                }
            }

            list = element.getChildrenByTagName(ROW_TAG);

            if (list.isEmpty()) {
                fRowWeight = defaultWeights(fGridSize.height);
            }
            else {
                fRowWeight = new float[fGridSize.height];

                for (int i = 0, count = list.getLength(); i < count && i < fGridSize.height; i++) {
                    SimpleElement rowElement = (SimpleElement) list.item(i);

                    attrVal = rowElement.getAttribute(WEIGHT_ATTRIBUTE);
                    try {
                        fRowWeight[i] = Float.parseFloat(attrVal);
                    }
                    catch (NumberFormatException nfe) {
                        throw new DataFormatException("Invalid Weight: " + attrVal);
                    }
                }
            }

            // Create and update the list of tile cell Rectangles:

            fTileCellRect = new Rectangle[fGridSize.width * fGridSize.height];

            list = element.getChildrenByTagName(TILE_TAG);

            if (list.isEmpty()) {
                // Without tile elements, single-cell tiles are laid out row by row, while the
                // count still comes from the Count attribute.
                int tile = 0;
                for (int y = 0; y < fGridSize.height; y++) {
                    for (int x = 0; x < fGridSize.width; x++) {
                        fTileCellRect[tile] = new Rectangle(x, y, 1, 1);
                        tile++;
                    }
                }
            }
            else {
                // Tile elements beyond the count are ignored.
                for (int tile = 0, length = list.getLength(); tile < length && tile < fTileCount; tile++) {
                    SimpleElement tileElement = (SimpleElement) list.item(tile);

                    fTileCellRect[tile] = new Rectangle();

                    attrVal = tileElement.getAttribute(X_ATTRIBUTE);
                    try {
                        fTileCellRect[tile].x = Integer.parseInt(attrVal);
                    }
                    catch (NumberFormatException nfe) {
                        throw new DataFormatException("Invalid X: " + attrVal);
                    }

                    attrVal = tileElement.getAttribute(Y_ATTRIBUTE);
                    try {
                        fTileCellRect[tile].y = Integer.parseInt(attrVal);
                    }
                    catch (NumberFormatException nfe) {
                        throw new DataFormatException("Invalid Y: " + attrVal);
                    }

                    attrVal = tileElement.getAttribute(WIDTH_ATTRIBUTE);
                    try {
                        fTileCellRect[tile].width = Integer.parseInt(attrVal);
                    }
                    catch (NumberFormatException nfe) {
                        throw new DataFormatException("Invalid Width: " + attrVal);
                    }

                    attrVal = tileElement.getAttribute(HEIGHT_ATTRIBUTE);
                    try {
                        fTileCellRect[tile].height = Integer.parseInt(attrVal);
                    }
                    catch (NumberFormatException nfe) {
                        throw new DataFormatException("Invalid Height: " + attrVal);
                    }
                }
            }
        }
        
        /**
         * Writes the state as an XML element.  The <code>Tiles</code> element
         * has <code>Columns</code>, <code>Rows</code> and <code>Count</code>
         * attributes, and contains a <code>Column</code> element with a
         * <code>Weight</code> attribute for each column, a <code>Row</code>
         * element with a <code>Weight</code> attribute for each row, and a
         * <code>Tile</code> element with <code>X</code>, <code>Y</code>,
         * <code>Width</code> and <code>Height</code> attributes for each tile.
         *
         * @param document The document used to create the elements.
         * @return The element describing the state.
         */
        public Element toXML(Document document) {
            
            Element representation = document.createElement(TILES_TAG);
            representation.setAttribute(COLUMNS_ATTRIBUTE, Integer.toString(fGridSize.width));
            representation.setAttribute(ROWS_ATTRIBUTE, Integer.toString(fGridSize.height));
            representation.setAttribute(COUNT_ATTRIBUTE, Integer.toString(fTileCount));

            // Force a dot (.) for a decimal point:

            NumberFormat format = NumberFormat.getNumberInstance(Locale.US);
            // Weights are written with at most four decimals, so 1/3 is stored as 0.3333.
            format.setMaximumFractionDigits(4);

            // Set the attribute strings for each column.

            for (int i = 0; i < fGridSize.width; i++) {
                Element element = document.createElement(COLUMN_TAG);
                element.setAttribute(WEIGHT_ATTRIBUTE, format.format(fColumnWeight[i]));
                representation.appendChild(element);
            }

            // Set the attribute strings for each row.
            
            for (int i = 0; i < fGridSize.height; i++) {
                Element element = document.createElement(ROW_TAG);
                element.setAttribute(WEIGHT_ATTRIBUTE, format.format(fRowWeight[i]));
                representation.appendChild(element);
            }

            // Set the attribute strings for each tile:

            for (int tile = 0; tile < fTileCount; tile++) {
                Element element = document.createElement(TILE_TAG);
                Rectangle cellRect = fTileCellRect[tile];
                element.setAttribute(X_ATTRIBUTE, Integer.toString(cellRect.x));
                element.setAttribute(Y_ATTRIBUTE, Integer.toString(cellRect.y));
                element.setAttribute(WIDTH_ATTRIBUTE, Integer.toString(cellRect.width));
                element.setAttribute(HEIGHT_ATTRIBUTE, Integer.toString(cellRect.height));
                representation.appendChild(element);
            }

            return representation;
        }
    }
    
    // ------------------------------------------------------------------
    //   S T A T E   P E R S I S T E N C E   C O N S T A N T S   &   M E T H O D S
    // ------------------------------------------------------------------
    
    public static final String TILES_TAG = "Tiles"; //$NON-NLS-1$
    private static final String COLUMNS_ATTRIBUTE = "Columns"; //$NON-NLS-1$
    private static final String ROWS_ATTRIBUTE = "Rows"; //$NON-NLS-1$
    private static final String COUNT_ATTRIBUTE = "Count"; //$NON-NLS-1$
    private static final String WEIGHT_ATTRIBUTE = "Weight"; //$NON-NLS-1$
    private static final String COLUMN_TAG = "Column"; //$NON-NLS-1$
    private static final String ROW_TAG = "Row"; //$NON-NLS-1$
    private static final String TILE_TAG = "Tile"; //$NON-NLS-1$
    private static final String X_ATTRIBUTE = "X"; //$NON-NLS-1$
    private static final String Y_ATTRIBUTE = "Y"; //$NON-NLS-1$
    private static final String WIDTH_ATTRIBUTE = "Width"; //$NON-NLS-1$
    private static final String HEIGHT_ATTRIBUTE = "Height"; //$NON-NLS-1$
    
    /**
     * Compares two states to see if they describe the same grid size, tile
     * count and tile positions.  Weights are not compared.
     *
     * @param stateA A tiled pane's state, of class {@link MJTiledPane.State}.
     * @param stateB Another tiled pane's state, of class {@link MJTiledPane.State}.
     * @return True if the grids and tiles match.
     * @see #getState
     */
    public static boolean areStatesSimilar(Object stateA, Object stateB) {
        
        // A state of another class fails the cast with a ClassCastException.
        State a = (State) stateA;
        State b = (State) stateB;
        
        if (a.fGridSize.width != b.fGridSize.width ||
                a.fGridSize.height != b.fGridSize.height ||
                a.fTileCount != b.fTileCount) {
            return false;
        }
        
        // Only tile rectangles are compared; weights may differ between similar states.
        for (int i = 0; i < a.fTileCount; i++) {
            if (a.fTileCellRect[i].equals(b.fTileCellRect[i]) == false) {
                return false;
            }
        }
        
        return true;
    }

    // =================================================================
    //                       I M A G E S
    // =================================================================

    protected static Icon sMergeNorthSouthIcon;
    protected static Icon sMergeEastWestIcon;
    protected static Icon sSplitNorthSouthIcon;
    protected static Icon sSplitEastWestIcon;
    protected static Icon sCloseIcon;

}
