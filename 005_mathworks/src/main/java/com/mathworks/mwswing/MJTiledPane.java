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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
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
 * MJTiledPane is a generic, flexible layout manager.  The layout consists of
 * a grid of cells, and the dimensions of the rows and columns are volatile.
 * 
 * Using MJTiledPane
 *
 * By default, an MJTiledPane consists of one cell that fills the entire
 * MJTiledPane.  (We'll refer to this cell as <i>the cell</i>.)  When a
 * user triggers the popup menu over the cell, a popup menu will appear.
 * By default, the popup menu has two items: "Split North/South" and
 * "Split East/West".  To split the cell into two cells, choose one of
 * these two menu items.
 * 
 * To display a component in a cell, use the add(Component) method.
 * MJTiledPane will automatically place the component in a cell, if
 * there is room.
 *
 * To make one cell occupy the space above of a cell below it, or to
 * the left or right of the cell to its right, right-click on the divider
 * between the cells and choose "Merge".  You may only merge two cells
 * if they have the same dimensions (that is, if they also could be
 * merged with "Split North/South" or "Split East/West").
 *
 * To change the size of a cell without having to merge and re-split, place
 * the pointer over a divider between cells and drag the divider to its new
 * location.
 *
 * The selected cell is highlighted with a colored border.
 * A tiled pane may contain at most one highlighted cell at a time.
 *
 * Methods of affecting the layout of the tiled pane
 *
 * To change tile dimensions use the following methods:
 * <ul>
 * <li>setSelectedTile - make a tile the highlighted cell.
 * <li>setColumnSpan - change the number of columns a tile spans.
 * <li>setRowSpan - change the number of rows a tile spans.
 * </ul>
 *
 * All indexes (controlling the selected tile for example) are in terms of the tiles, not the
 * cells.  Use getTileAt() and getTilePixelRect() to make the correspondence between a tile and
 * a local pixel location.
 */
public class MJTiledPane extends JComponent implements ItemSelectable
{
    // defaults.  Borders, cell spacing, and minimums are in pixels.
    public static final int DEFAULT_BORDER_THICKNESS = 2;
    public static final int DEFAULT_CELL_SPACING = 5;
    public static final int DEFAULT_MINIMUM_WIDTH = 16;
    public static final int DEFAULT_MINIMUM_HEIGHT = 16;
    public static final int NO_TILE = -1;
    
    // dimensions, border sizes, and related information
    protected Dimension fGridSize = new Dimension();
    /**
     * Pixels outside the outermost cells on each side.
     */
    protected int fBorderThickness;
    /**
     * Gap in pixels between adjacent cells. It is also the side of each close box.
     */
    protected int fCellSpacing;
    protected Dimension fMinimumCellSize = new Dimension(DEFAULT_MINIMUM_WIDTH,
                                                         DEFAULT_MINIMUM_HEIGHT);
    // layout options
    protected boolean fContinuousLayout = true;
    protected boolean fCloseButtonsEnabled = true;

    // tile count and currently selected tile
    protected int fTileCount;
    /**
     * A tile index, not a cell.
     */
    protected int fSelectedTile = NO_TILE;
    /** Whether a merge keeps the selected tile's component rather than the first one's. */
    protected boolean fFavorSelectedUponMerge = true;
    /** The components that the last merge took out of the pane. */
    protected List fComponentsRemovedByMerge = new ArrayList();

    // auxiliary dragging information
    protected int fCursorType = Cursor.DEFAULT_CURSOR;
    protected boolean fInRemove;
    protected boolean fIsDragging;
    /**
     * Set by PopupStateListener. It blocks mouse moves and drags while a menu is up.
     */
    protected boolean fIsShowingPopup;
    
    // components and their positions in the tiled pane, tables, etc.
    protected Component [] fComponents;
    /**
     * Per tile: x and y are its first column and row, width and height its span in cells.
     */
    protected Rectangle [] fTileCellRect;
    /**
     * Indexed [row][column], giving the index of the tile covering that cell.
     */
    protected int [][] fTileInCell;
    /**
     * Pixel left edge of each column, plus one entry for the far edge. A column's cells end
     * fCellSpacing before the next entry.
     */
    protected int [] fColumnLeft;
    protected int [] fRowTop;
    /**
     * Each column's share of the available width. doLayout turns these into fColumnLeft, and
     * updateWeights does the reverse.
     */
    protected float [] fColumnWeight;
    protected float [] fRowWeight;

    // close buttons
    protected Rectangle [][] fHorizontalDividerCloseBox;
    /**
     * Indexed [row][column] for the divider to the right of that cell.
     */
    protected Rectangle [][] fVerticalDividerCloseBox;
    
    // listeners
    protected ItemListener fSelectionListener;
    protected List fGridListeners;
    
    protected ItemListener fComponentListener = new ComponentItemListener();
    protected PopupMenuListener fPopupListener = new PopupStateListener();
    
    // auxiliary objects to facilitate the display
    protected MPopup fDividerClosePopup;
    protected Timer fCloseButtonHideTimer;
    
    // action objects
    protected AbstractAction fMergeNorthSouthAction;
    protected AbstractAction fMergeEastWestAction;
    protected AbstractAction fSplitNorthSouthAction;
    protected AbstractAction fSplitEastWestAction;
    
    // identifiers of different element types
    protected static final int NO_ELEMENT           = 0;
    protected static final int HORIZONTAL_DIVIDER   = 1;
    protected static final int VERTICAL_DIVIDER     = 2;
    protected static final int DIVIDER_INTERSECTION = 3;
    protected static final int TILE_ELEMENT         = 4; 
    
    // other constants
    protected static final int SELECTION_BOX_THICKNESS = 5;
    protected static final int CLOSE_BUTTON_SIZE = 20;
    protected static final int MOUSE_ENTER_DELAY = 100; // ms, delay timer
    
    // icons
    protected static Icon sMergeNorthSouthIcon;
    protected static Icon sMergeEastWestIcon;
    protected static Icon sSplitNorthSouthIcon;
    protected static Icon sSplitEastWestIcon;
    protected static Icon sCloseIcon;
    
    // shared input maps
    protected static InputMap sInputMap;
    protected static final String LEFT_ACTION_KEY  = "select-tile-to-left";
    protected static final String RIGHT_ACTION_KEY = "select-tile-to-right";
    protected static final String UP_ACTION_KEY    = "select-tile-above";
    protected static final String DOWN_ACTION_KEY  = "select-tile-to-below";
    
    // This class contains data on a element of a tiled pane.  It's the
    // return value of getElementAt().  fElement contains the type of
    // the electe (NO_ELEMENT, HORIZONTAL_DIVIDER, etc.).  If fElement
    // is HORIZONTAL_DIVIDER, VERTICAL_DIVIDER, or DIVIDER_INTERSECTION,
    // fRow and fCol contain the row and column indices of the cell to
    // left of the divider.  In addition, fRow contains the index of
    // horizontal divider if fElement == VERTICAL_DIVIDER and fCol contains
    // the index of the vertical divider if fELement == HORIZONTAL_DIVIDER.
    // If fElement == TILE_ELEMENT, fIndex contains the tile index.
    protected static class ElementData 
    {
        // constructors
        ElementData()
        {
        }
        ElementData(int aType)
        {
            fElement = aType;
        }
        
        /**
         * For the three divider kinds, fRow and fColumn name the cell whose lower or right gap
         * holds the point. For a HORIZONTAL_DIVIDER that is the cell above, and the divider lies
         * between rows fRow and fRow + 1.
         */
        int fElement;
        int fIndex;
        int fRow;
        int fColumn;
    }
    // scratch instance of ElementData
    protected ElementData fElementData = new ElementData();

    // instance used by getElementAt((x,y)) when called from the EDT
    private ElementData     fScratchData = new ElementData();
    // instance returned when pointer isn't over any element
    private static final ElementData sNoElementData = new ElementData(NO_ELEMENT);

    // Mouse listener for the tiled pane
    class TiledPaneMouseListener extends MouseInputAdapter
    {
        public void mousePressed(MouseEvent e) 
        {
            // handle popup dismissal.  Don't propagate mouse press
            // to the tiled pane if a popup dismissal occurred
            if(fIsShowingPopup && !MJUtilities.isPopupPrecursor(e))
            {
                // This press is the one that closes the popup. Swallowing it keeps the same click
                // from also selecting a tile or arming a drag. A popup-trigger press still gets
                // through, so a new menu can open.
                return;
            }
            
            Point p = e.getPoint();
            
            getElementAt(p, NO_ELEMENT, fElementData);
            if(fElementData.fElement == DIVIDER_INTERSECTION)
            {
                iLastPoint.setLocation(p);
                // Intersections are armed before the popup-trigger test, so a press on one never
                // opens a menu from here.
                iDragArmed = true;
            }
            // if no dragging action and a control-click (or right click),
            // repaint the popup.
            else if(e.isPopupTrigger())
            {
                showPopup(p);
            }
            // if we're over a tile, set it selected.  And if not, request
            // the focus.  If the tile was already selected, then if the user
            // was control-clicking, unselect the tile.
            else if(fElementData.fElement == TILE_ELEMENT)
            {
                // Only an empty tile pulls focus to the pane itself. The outline colour of an
                // empty selected tile follows the pane's focus, as set in paintComponent.
                if(isFocusTraversable() && isTileEmpty(fElementData.fIndex))
                {
                    requestFocus();
                }
                if(fSelectedTile != fElementData.fIndex)
                {
                    setSelectedTile(fElementData.fIndex);
                }
                else if((e.getModifiers() & InputEvent.CTRL_MASK) != 0)
                {
                    // Ctrl-click on the tile that is already selected clears the selection.
                    setSelectedTile(NO_TILE);
                }
            }
            // if no dragging action and over a divider, start the drag.
            else if(fElementData.fElement == HORIZONTAL_DIVIDER ||
                    fElementData.fElement == VERTICAL_DIVIDER)
            {
                // A popup-trigger press on a divider resets the cursor and leaves the drag
                // unarmed, so a menu click cannot start a resize.
                if(MJUtilities.isPopupPrecursor(e))
                {
                    setCursor(Cursor.getDefaultCursor());
                }
                else
                {
                    // arm the drag action
                    iLastPoint.setLocation(p);
                    iDragArmed = true;
                }
            }
        }
        public void mouseReleased(MouseEvent e) 
        {
            // show popup if requested
            if(e.isPopupTrigger())
            {
                // On platforms where the popup trigger comes with the release, the menu opens here
                // rather than on the press.
                showPopup(e.getPoint());
            }
            // check if a drag was occurring.  If so, clean up.
            else if(fIsDragging)
            {
                // The dragged pixel boundaries are turned back into weights before layout is
                // requested. doLayout rebuilds fRowTop and fColumnLeft from the weights once
                // fIsDragging is false, so without this the divider would snap back to where the
                // drag began.
                updateWeights();
                revalidate();
                repaint();
                fIsDragging = false;
            }
            // This is cleared on every release, so a press and release with no motion leaves no
            // armed drag behind.
            iDragArmed = false;
        }
        public void mouseDragged(MouseEvent e) 
        {
            // ignore all mouse drag events when popup showing.
            if(fIsShowingPopup)
            {
                return;
            }
            
            // the following prevents the user from dragging the divider
            // beyond the bounds imposed by the Min width/height.
            // i.e. does not permit a tile to go below the minimum width/height.
                
            if(!fIsDragging && iDragArmed)
            {
                iDragArmed = false;
                fIsDragging = true;
                // The Alt state at the first drag event fixes the mode for the whole drag. A plain
                // drag moves only this divider. A group drag also moves every divider on the side
                // it heads towards, so only the outermost row or column on that side changes size.
                iIsGroupDrag = e.isAltDown();
                
                if(fElementData.fElement == HORIZONTAL_DIVIDER ||
                   fElementData.fElement == DIVIDER_INTERSECTION)
                {
                    int row = fElementData.fRow + 1;
                    // The drag position is the top of the gap, which is the bottom edge of the row
                    // above. row indexes the row below the divider.
                    iDragPosition.y = fRowTop[row] - fCellSpacing;
                    if(iIsGroupDrag)
                    {
                        int rowCount = fGridSize.height;
                        // A group drag shifts every divider on one side. Upward travel is
                        // therefore bounded by the extent of the first row and downward travel by
                        // the extent of the last row, because fRowTop[0] and fRowTop[rowCount]
                        // never move.
                        iDragLowerLimit.y = iDragPosition.y - fRowTop[1] + fRowTop[0] + fMinimumCellSize.height;
                        iDragUpperLimit.y = iDragPosition.y + fRowTop[rowCount] - fRowTop[rowCount-1] - fMinimumCellSize.height - fCellSpacing;
                    }
                    else
                    {
                        // In a plain drag the divider is held between the neighbouring row tops,
                        // offset by the minimum height. With spacing 5, minimum 16 and fRowTop =
                        // {2, 102, 202}, the divider at 97 may move between 18 and 181.
                        iDragLowerLimit.y = fRowTop[row - 1] + fMinimumCellSize.height;
                        iDragUpperLimit.y = fRowTop[row + 1] - fCellSpacing - fMinimumCellSize.height;
                    }
                }
                if(fElementData.fElement == VERTICAL_DIVIDER ||
                   fElementData.fElement == DIVIDER_INTERSECTION)
                {
                    int col = fElementData.fColumn + 1;
                    iDragPosition.x = fColumnLeft[col] - fCellSpacing;
                    if(iIsGroupDrag)
                    {
                        int colCount = fGridSize.width;
                        iDragLowerLimit.x = iDragPosition.x - fColumnLeft[1] + fColumnLeft[0] + fMinimumCellSize.width;
                        iDragUpperLimit.x = iDragPosition.x + fColumnLeft[colCount] - fColumnLeft[colCount-1] - fMinimumCellSize.width - fCellSpacing;
                    }
                    else
                    {
                        iDragLowerLimit.x = fColumnLeft[col - 1] + fMinimumCellSize.width;
                        iDragUpperLimit.x = fColumnLeft[col + 1] - fCellSpacing - fMinimumCellSize.width;
                    }
                }
            }
            
            if(fIsDragging)
            {
                int colCount = fGridSize.width;
                int rowCount = fGridSize.height;

                Point p = e.getPoint();
                
                int yDiff = 0;
                int xDiff = 0;
                
                int y = p.y;
                int x = p.x;
                
                if(fElementData.fElement == HORIZONTAL_DIVIDER ||
                   fElementData.fElement == DIVIDER_INTERSECTION)
                {
                    // clamp new y of dragged divider
                    yDiff = p.y - iLastPoint.y;
                    y = iDragPosition.y + yDiff;
                    if(y < iDragLowerLimit.y)
                    {
                        y = iDragLowerLimit.y;
                    }
                    else if(y > iDragUpperLimit.y)
                    {
                        y = iDragUpperLimit.y;
                    }
                    // The delta is taken again from the clamped position, so the boundary arrays
                    // never move past the limits.
                    yDiff = y - iDragPosition.y;
                    
                    if(yDiff != 0)
                    {
                        // move the specified up or down,
                        // conditionally bump any subsequent rows
                        if(!iIsGroupDrag)
                        {
                            // In a plain drag only this boundary moves, and the rows on either
                            // side absorb the change.
                            fRowTop[fElementData.fRow+1] = fRowTop[fElementData.fRow+1] + yDiff;
                        }
                        else if(yDiff > 0)
                        {
                            // In a group drag downward, this boundary and every one below it move,
                            // and the loop stops before fRowTop[rowCount]. Only the last row
                            // shrinks.
                            int row = fElementData.fRow + 1;
                            for(; row < rowCount; row++)
                            {
                                fRowTop[row] += yDiff;
                            }
                        }
                        else if(yDiff < 0)
                        {
                            // In a group drag upward, this boundary and every one above it move,
                            // except fRowTop[0]. Only the first row shrinks.
                            int row = fElementData.fRow + 1;
                            for(; row > 0; row--)
                            {
                                fRowTop[row] += yDiff;
                            }
                        }
                    }
                }
                if(fElementData.fElement == VERTICAL_DIVIDER ||
                   fElementData.fElement == DIVIDER_INTERSECTION)
                {
                    // clamp new x of dragged divider
                    xDiff = p.x - iLastPoint.x;
                    x = iDragPosition.x + xDiff;
                    if(x < iDragLowerLimit.x)
                    {
                        x = iDragLowerLimit.x;
                    }
                    else if(x > iDragUpperLimit.x)
                    {
                        x = iDragUpperLimit.x;
                    }
                    xDiff = x - iDragPosition.x;
                    
                    if(xDiff != 0)
                    {
                        // move the specified left or right,
                        // conditionally bump any subsequent columns
                        
                        if(!iIsGroupDrag)
                        {
                            fColumnLeft[fElementData.fColumn+1] = fColumnLeft[fElementData.fColumn+1] + xDiff;
                        }
                        else if(xDiff > 0)
                        {
                            int col = fElementData.fColumn + 1;
                            for(; col < colCount; col++)
                            {
                                fColumnLeft[col] += xDiff;
                            }
                        }
                        else if(xDiff < 0)
                        {
                            int col = fElementData.fColumn + 1;
                            for(; col > 0; col--)
                            {
                                fColumnLeft[col] += xDiff;
                            }
                        }
                    }
                }
                if(xDiff == 0 && yDiff == 0)
                {
                    // Nothing moved, for example because the divider is pinned at a limit. Layout
                    // and repaint are skipped, and iLastPoint keeps its old value.
                    return;
                }
                
                // Without continuous layout the boundaries still move, but nothing is laid out or
                // repainted until the mouse is released.
                if(fContinuousLayout)
                {
                    // make a rectangle the bounds of the entire tiled pane.
                    // reduce its size appropriately depending on the direction
                    // the dragged divider is moving.
                    Rectangle r = new Rectangle();
                    // get the left-most and right-most pixels
                    r.x = fColumnLeft[0];
                    r.width = fColumnLeft[colCount] - r.x;
                    // get the upper-most and lower-most pixels
                    // note that for the upper-most pixel, we subtract 1
                    // so that the top horizontal line of a cell is drawn
                    r.y = fRowTop[0] - 1;
                    r.height = fRowTop[rowCount] - r.y;
                    // Only a plain horizontal or vertical drag narrows the repaint area. An
                    // intersection drag repaints the whole grid rectangle computed above.
                    if(fElementData.fElement == HORIZONTAL_DIVIDER)
                    {
                        int row = fElementData.fRow + 1;
                        // if moving down, reduce rect heigth to include cell boundaries
                        // above and below dragged divider
                        if(yDiff > 0)
                        {
                            // set the top (y value) to the divider location
                            r.y = iDragPosition.y;
                            // set the height such that the bottom is either
                            // the divider just below the dragged divider
                            // (if not dragging as a group), or the bottom of
                            // the tiled pane (if dragging as a group)
                            r.height = (iIsGroupDrag ? fRowTop[rowCount] : fRowTop[row+1]) - r.y;
                        }
                        // otherwise, if moving up, reduce rect height to
                        // include cell boundaries below and above dragged divider
                        else
                        {
                            // set the top (y value) to either the top of the tiled
                            // pane (if dragging as a group), or the divider above
                            // the divider currently being dragged.
                            r.y = (iIsGroupDrag) ? fRowTop[1] - fCellSpacing : y;
                            // set the bottom (y + height) to the top of the divider
                            // currently being dragged.
                            r.height = fRowTop[row+1] - r.y;
                        }
                        // modify height and y if a tile is selected
                        // so that we can draw the selection box.
                        if(fSelectedTile != NO_TILE)
                        {
                            r.y -= SELECTION_BOX_THICKNESS + 1;
                            r.height += SELECTION_BOX_THICKNESS + 1;
                        }
                    }
                    if(fElementData.fElement == VERTICAL_DIVIDER)
                    {
                        int col = fElementData.fColumn + 1;
                        // if moving to the right, reduce rectangle width
                        // to include the cells boundaries to the left
                        // and right of the dragged divider
                        if(xDiff > 0)
                        {
                            // set the left (x value) to the left of the divider
                            r.x = iDragPosition.x;
                            // set the width such that the right bound is either
                            // the right divider (if not dragging as a group) or
                            // right side pf the tiled pane (if dragging as a group)
                            r.width = (iIsGroupDrag ? fColumnLeft[colCount] : fColumnLeft[col+1]) - r.x;
                        }
                        // otherwise, if moving left, reduce rect width to
                        // include cell boundaries left and right of dragged divider
                        else
                        {
                            // set the left (x value) to either the left side
                            // of the tiled pane (if dragging as a group) or
                            // the divider to the left of the divider
                            // currently being dragged.
                            r.x = (iIsGroupDrag) ? fColumnLeft[1] - fCellSpacing : x;
                            // set the right (x + width) the right of the divider
                            // currently being dragged.
                            r.width = fColumnLeft[col+1] - r.x;
                        }
                        // modify x and width if a tile is selected
                        // so that we can draw the selection box.
                        if(fSelectedTile != NO_TILE)
                        {
                            r.x -= SELECTION_BOX_THICKNESS + 1;
                            r.width += SELECTION_BOX_THICKNESS + 1;
                        }
                    }
                    revalidate();
                    repaint(r);
                }
                iLastPoint.setLocation(p);
                // The next delta is pointer travel measured from this event, applied to the
                // clamped divider position and not to the raw pointer position.
                iDragPosition.setLocation(x,y);
            }
        }

        public void mouseMoved(MouseEvent e) 
        {
            // ignore all mouse move events when popup is up.
            if(fIsShowingPopup)
            {
                // While a menu is up, fElementData must keep describing the element the menu was
                // opened for, because the menu actions read its row and column when chosen.
                return;
            }

            int x = e.getX();
            int y = e.getY();

            // get the location over which the pointer is
            // currently situated.  Adjust cursor accordingly
            getElementAt(x, y, fElementData.fElement, fElementData);
            
            // if close buttons are on, check to see if we're over one of them
            if(fCloseButtonsEnabled)
            {    
                // again the asymetry between horizontal and vertical
                if(fElementData.fElement == HORIZONTAL_DIVIDER)
                {
                    Rectangle r = fHorizontalDividerCloseBox[fElementData.fRow][fElementData.fColumn];
                    // The pointer is already inside the horizontal gap, so only the x range of the
                    // close box needs testing.
                    if(r != null && x >= r.x && x <= r.x + r.width)
                    {
                        setCursor(Cursor.getDefaultCursor());
                        showDividerCloseButton(r);
                        return;
                    }
                }
                else if(fElementData.fElement == VERTICAL_DIVIDER)
                {
                    Rectangle r = fVerticalDividerCloseBox[fElementData.fRow][fElementData.fColumn];
                    // The pointer is already inside the vertical gap, so only the y range of the
                    // close box needs testing.
                    if(r != null  && y >= r.y && y <= r.y + r.height)
                    {
                        setCursor(Cursor.getDefaultCursor());
                        showDividerCloseButton(r);
                        return;
                    }
                }
            }
            
            // set cursor based on where we are
            updateCursor(fElementData);
        }
        
        public void mouseExited(MouseEvent e) 
        {
            if(!fIsDragging && !iDragArmed)
            {
                // The pointer may leave the pane in the middle of a drag, so the resize cursor is
                // kept until release.
                updateCursor(sNoElementData);
            }
        }
        
        boolean iDragArmed;
        boolean iIsGroupDrag;
        Point   iLastPoint    = new Point();
        Point   iDragPosition = new Point();
        Point   iDragLowerLimit = new Point();
        Point   iDragUpperLimit = new Point();


    };

    // show a close button in a popup centered over the given divider close box
    private void showDividerCloseButton(Rectangle aBox)
    {
        if(sCloseIcon == null)
        {
            // The icon is loaded once and shared by all panes. The resource name resolves relative
            // to this class's package.
            sCloseIcon = new ImageIcon(
                ((tiledPaneClass == null ? (tiledPaneClass = loadClass("com.mathworks.mwswing.MJTiledPane")) : tiledPaneClass))
                .getResource("resources/closebox.gif")
                );
        }
        MJButton button = new MJButton(sCloseIcon);
        button.setPreferredSize(new Dimension(CLOSE_BUTTON_SIZE, CLOSE_BUTTON_SIZE));
        button.setFocusTraversable(false);
        button.setDefaultCapable(false);
        if(PlatformInfo.isMacintosh())
        {
            button.setBorderPainted(false);
        }
        CloseButtonHandler handler = new CloseButtonHandler();
        button.addActionListener(handler);
        button.addMouseListener(handler);
        
        Point p = aBox.getLocation();
        // This centres the 20-pixel button on the close box, which is fCellSpacing square. With
        // spacing 5 the offset is (20 - 5) >> 1 = 7.
        int offset = (CLOSE_BUTTON_SIZE - fCellSpacing) >> 1;
        p.x -= offset;
        p.y -= offset;
        SwingUtilities.convertPointToScreen(p, this);
        
        if(fDividerClosePopup != null)
        {
            // At most one close popup exists at a time, so the previous one is hidden before a new
            // one is shown.
            fDividerClosePopup.hide();
            fDividerClosePopup = null;
        }
        // hide the close popup unless the mouse enters it shortly
        if(fCloseButtonHideTimer == null)
        {
            // This is a one-shot timer. Unless the pointer enters the button within
            // MOUSE_ENTER_DELAY ms, the popup is hidden.
            fCloseButtonHideTimer = new Timer(MOUSE_ENTER_DELAY, new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    if(fDividerClosePopup != null)
                    {
                        fDividerClosePopup.hide();
                        fDividerClosePopup = null;
                    }
                }
            });
            fCloseButtonHideTimer.setRepeats(false);
        }
        fDividerClosePopup = MPopup.getPopup(this, button, p.x, p.y);
        // The timer restarts on every call, so each move over a close box shows the button again
        // with a fresh delay.
        fCloseButtonHideTimer.restart();
        fDividerClosePopup.show();
    }

    /**
     * A new button and handler are made for every popup shown. Reaching the button stops the hide
     * timer, leaving it hides the popup, and clicking it merges across the divider.
     */
    class CloseButtonHandler extends MouseAdapter implements ActionListener
    {
        // mouses stays in close popup - stop hide timer
        public void mouseEntered(MouseEvent e)
        {
            // The pointer reached the button in time, so it stays shown until the pointer leaves.
            fCloseButtonHideTimer.stop();
        }
        // if we leave the close popup, hide it
        public void mouseExited(MouseEvent e)
        {
            if(fDividerClosePopup != null)
            {
                fDividerClosePopup.hide();
                fDividerClosePopup = null;
            }
        }
        // if the user clicked the popup, hide it and take appropriate action
        public void actionPerformed(ActionEvent e)
        {
            if(fDividerClosePopup != null)
            {
                fDividerClosePopup.hide();
                fDividerClosePopup = null;
            }
            // This acts on the divider held in fElementData, which mouseMoved set when the button
            // was shown.
            if(fElementData.fElement == HORIZONTAL_DIVIDER)
            {
                mergeNorthSouth(fElementData.fRow, fElementData.fColumn);
            }
            else if(fElementData.fElement == VERTICAL_DIVIDER)
            {
                mergeEastWest(fElementData.fRow, fElementData.fColumn);
            }
        }
    };
        
    // behavior if a component in a cell is ItemSelectable
    // the default behavior is to mark the cell as selected if the component
    // is selected.
    class ComponentItemListener implements ItemListener
    {
        public void itemStateChanged(ItemEvent e)
        {
            Component c = (Component) e.getSource();
            int tile = getTileContaining(c);
            // Only a component becoming selected is mirrored. Its deselection leaves the tile
            // selection unchanged.
            if(e.getStateChange() == ItemEvent.SELECTED)
            {
                setSelectedTile(tile);
            }
        }
    }
    
    // class used to track the state of the underlying popup menu.
    // while the popup is visible, it sets the instance variable to true
    class PopupStateListener implements PopupMenuListener
    {
        public void popupMenuWillBecomeVisible(PopupMenuEvent e) 
        {
            fIsShowingPopup = true;
        }
        public void popupMenuWillBecomeInvisible(PopupMenuEvent e) 
        {
            fIsShowingPopup = false;
        }
        public void popupMenuCanceled(PopupMenuEvent e) 
        {
            fIsShowingPopup = false;
        }
    }

    
    // class used to repaint the selected tile when the focus changes
    class LocalFocusListener implements FocusListener
    {
        public void focusGained(FocusEvent e) 
        {
            // The outline colour of an empty selected tile depends on whether the pane has focus,
            // so the tile is repainted on both gain and loss of focus.
            repaintSelectedTile();
        }
        public void focusLost(FocusEvent e) 
        {
            repaintSelectedTile();
        }
        void repaintSelectedTile()
        {
            if(fSelectedTile != NO_TILE)
            {
                repaint(getTilePixelRect(fSelectedTile));
            }
        }
    }

    /**
     * Moves the selection to the adjacent tile in one arrow direction. It does nothing when no
     * tile is selected.
     */
    protected class NavigationAction extends MJAbstractAction
    {
        int fDirection;
        
        public NavigationAction(int aDirection)
        {
            fDirection = aDirection;
        }
        
        public void actionPerformed(ActionEvent e)
        {
            if(fSelectedTile == NO_TILE) return;
            
            // Neighbours are found from the selected tile's top-left cell. Left and right look
            // along its top row, up and down along its left column, each at the first cell beyond
            // the tile's edge.
            Rectangle selRect = fTileCellRect[fSelectedTile];
            
            int target = -1;
            switch(fDirection)
            {
            case KeyEvent.VK_LEFT:
            {
                if(selRect.x > 0)
                {
                    target = fTileInCell[selRect.y][selRect.x - 1];
                }
                break;
            }
            case KeyEvent.VK_RIGHT:
            {
                int pos = selRect.x + selRect.width;
                if(pos < fGridSize.width)
                {
                    target = fTileInCell[selRect.y][pos];
                }                
                break;
            }
            case KeyEvent.VK_UP:
            {
                 if(selRect.y > 0)
                {
                    target = fTileInCell[selRect.y - 1][selRect.x];
                }
                break;
            }
            case KeyEvent.VK_DOWN:
            {
                int pos = selRect.y + selRect.height;
                if(pos < fGridSize.height)
                {
                    target = fTileInCell[pos][selRect.x];
                }                
                break;
            }
            }
            // target stays -1, which equals NO_TILE, at the grid edge, and then nothing changes.
            if(target != NO_TILE)
            {
                setSelectedTile(target);
                if(isFocusTraversable() && isTileEmpty(target))
                {
                    requestFocus();
                }
            }
        }
    }        

    protected class MergeNorthSouthAction extends MJAbstractAction
    {
        public MergeNorthSouthAction()
        {
            super(MJUtilities.intlString("action.Merge"));
            if(sMergeNorthSouthIcon == null)
            {
                sMergeNorthSouthIcon = new ImageIcon(
                    ((tiledPaneClass == null ? (tiledPaneClass = loadClass("com.mathworks.mwswing.MJTiledPane")) : tiledPaneClass))
                    .getResource("resources/mergenorthsouth.gif")
                    );
            }
            putValue(SMALL_ICON, sMergeNorthSouthIcon);
        }
        public void actionPerformed(ActionEvent e)
        {
            // The row and column come from the element under the pointer when the menu opened.
            // mouseMoved leaves fElementData alone while the menu is showing.
            mergeNorthSouth(fElementData.fRow, fElementData.fColumn);
        }
    }
    
    protected class MergeEastWestAction extends MJAbstractAction
    {
        public MergeEastWestAction()
        {
            super(MJUtilities.intlString("action.Merge"));
            if(sMergeEastWestIcon == null)
            {
                sMergeEastWestIcon = new ImageIcon(
                    ((tiledPaneClass == null ? (tiledPaneClass = loadClass("com.mathworks.mwswing.MJTiledPane")) : tiledPaneClass))
                    .getResource("resources/mergeeastwest.gif")
                    );
            }
            putValue(SMALL_ICON, sMergeEastWestIcon);
        }
        public void actionPerformed(ActionEvent e)
        {
            mergeEastWest(fElementData.fRow, fElementData.fColumn);
        }
    }

    protected class SplitNorthSouthAction extends MJAbstractAction
    {
        public SplitNorthSouthAction()
        {
            super(MJUtilities.intlString("action.SplitNorthSouth"));
            if(sSplitNorthSouthIcon == null)
            {
                sSplitNorthSouthIcon = new ImageIcon(
                    ((tiledPaneClass == null ? (tiledPaneClass = loadClass("com.mathworks.mwswing.MJTiledPane")) : tiledPaneClass))
                    .getResource("resources/splitnorthsouth.gif")
                    ); 
            }
            putValue(SMALL_ICON, sSplitNorthSouthIcon);
        }
        public void actionPerformed(ActionEvent e)
        {
            splitNorthSouth(fElementData.fRow, fElementData.fColumn);
        }
    }
    
    protected class SplitEastWestAction extends MJAbstractAction
    {
        public SplitEastWestAction()
        {
            super(MJUtilities.intlString("action.SplitEastWest"));
            if(sSplitEastWestIcon == null)
            {
                sSplitEastWestIcon = new ImageIcon(
                    ((tiledPaneClass == null ? (tiledPaneClass = loadClass("com.mathworks.mwswing.MJTiledPane")) : tiledPaneClass))
                    .getResource("resources/spliteastwest.gif")
                    );
            }
            putValue(SMALL_ICON, sSplitEastWestIcon);
        }
        public void actionPerformed(ActionEvent e)
        {
            splitEastWest(fElementData.fRow, fElementData.fColumn);
        }
    }
    static Class tiledPaneClass;
    /**
     * Resolves a class by name for the resource lookups above. A missing class surfaces as
     * NoClassDefFoundError.
     */
    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
    /**
     * Notified after the grid changes shape. Calls arrive with the pane's lock held.
     */
    public interface GridListener
    {
        public void gridSizeChanged(MJTiledPane source, Dimension oldv, Dimension newv);
        /**
         * tile1 and tile2 are the indices as they were before the merge renumbered the tiles.
         */
        public void tilesMerged(MJTiledPane source, int tile1, int tile2);
        /**
         * isEastWest is 1 for a split into left and right, from splitEastWest or a shrinking
         * column span. It is 0 for a split into top and bottom.
         */
        public void tileSplit(MJTiledPane source, int tile, int isEastWest);
    }
    
    public MJTiledPane()
    {
        this(new Dimension(1,1));
    }
    
    public MJTiledPane(Dimension gridSize)
    {
        this(gridSize, DEFAULT_BORDER_THICKNESS, DEFAULT_CELL_SPACING);
    }
    
    /**
     * gridSize is copied. Every cell starts as its own tile with equal weights, and the pixel
     * boundaries are computed at the first layout.
     */
    public MJTiledPane(Dimension gridSize, int borderThickness, int cellSpacing)
    {
        // set the layout manager to null.
        setLayout(null);

        // copy grid size
        fGridSize.setSize(gridSize);

        // set borders and spacing
        fBorderThickness = borderThickness;
        fCellSpacing = cellSpacing;
        
        // create internal tables
        initTables();

        // create listeners
        TiledPaneMouseListener tl = new TiledPaneMouseListener();
        addMouseListener(tl);
        addMouseMotionListener(tl);

        addFocusListener(new LocalFocusListener());
        
        // set the key bindings
        setKeyBindings();
    }
    
    /**
     * As the three-argument form; selectionThickness is the width of the outline drawn around the
     * selected tile, 0 for none.
     */
    public MJTiledPane(Dimension gridSize, int borderThickness, int cellSpacing, int selectionThickness)
    {
        this(gridSize, borderThickness, cellSpacing);
        fSelectionThickness = selectionThickness;
    }

    private int fSelectionThickness = SELECTION_BOX_THICKNESS;

    /**
     * The layout of the tiles: the grid size, each tile's cells and the weights of the rows and
     * columns. Components are not part of it.
     */
    protected static class State
    {
        private static final String TILES_TAG = "Tiles";
        private static final String TILE_TAG = "Tile";

        protected Dimension fGridSize;
        protected Rectangle [] fTiles;
        protected float [] fRowWeights;
        protected float [] fColumnWeights;

        protected State(MJTiledPane pane)
        {
            fGridSize = new Dimension(pane.fGridSize);
            fTiles = new Rectangle[pane.fTileCount];
            for(int t = 0; t < fTiles.length; t++)
            {
                fTiles[t] = new Rectangle(pane.fTileCellRect[t]);
            }
            fRowWeights = pane.fRowWeight.clone();
            fColumnWeights = pane.fColumnWeight.clone();
        }

        protected State(SimpleElement element) throws DataFormatException
        {
            try
            {
                fGridSize = new Dimension(Integer.parseInt(element.getAttribute("Columns")),
                                          Integer.parseInt(element.getAttribute("Rows")));
                fRowWeights = parseWeights(element.getAttribute("RowWeights"), fGridSize.height);
                fColumnWeights = parseWeights(element.getAttribute("ColumnWeights"), fGridSize.width);
                SimpleNodeList tiles = element.getChildrenByTagName(TILE_TAG);
                fTiles = new Rectangle[tiles.getLength()];
                boolean [][] covered = new boolean[fGridSize.height][fGridSize.width];
                for(int t = 0; t < fTiles.length; t++)
                {
                    SimpleElement tile = (SimpleElement) tiles.item(t);
                    Rectangle r = new Rectangle(Integer.parseInt(tile.getAttribute("Column")),
                                                Integer.parseInt(tile.getAttribute("Row")),
                                                Integer.parseInt(tile.getAttribute("ColumnSpan")),
                                                Integer.parseInt(tile.getAttribute("RowSpan")));
                    for(int row = r.y; row < r.y + r.height; row++)
                    {
                        for(int col = r.x; col < r.x + r.width; col++)
                        {
                            if(covered[row][col])
                            {
                                throw new DataFormatException("Tiles overlap at " + row + "," + col);
                            }
                            covered[row][col] = true;
                        }
                    }
                    fTiles[t] = r;
                }
                for(boolean [] row : covered)
                {
                    for(boolean cell : row)
                    {
                        if(!cell)
                        {
                            throw new DataFormatException("Tiles do not cover the grid");
                        }
                    }
                }
            }
            catch(RuntimeException e)
            {
                throw new DataFormatException("Invalid tile state: " + e);
            }
        }

        private static float [] parseWeights(String text, int count)
        {
            String [] parts = text.trim().split("\\s+");
            if(parts.length != count)
            {
                throw new IllegalArgumentException("Expected " + count + " weights: " + text);
            }
            float [] weights = new float[count];
            for(int i = 0; i < count; i++)
            {
                weights[i] = Float.parseFloat(parts[i]);
            }
            return weights;
        }

        private static String formatWeights(float [] weights)
        {
            StringBuilder text = new StringBuilder();
            for(float w : weights)
            {
                if(text.length() > 0)
                {
                    text.append(' ');
                }
                text.append(w);
            }
            return text.toString();
        }

        /** The state as a "Tiles" element of the document, for the caller to place. */
        public Element toXML(Document doc)
        {
            Element element = doc.createElement(TILES_TAG);
            element.setAttribute("Rows", Integer.toString(fGridSize.height));
            element.setAttribute("Columns", Integer.toString(fGridSize.width));
            element.setAttribute("RowWeights", formatWeights(fRowWeights));
            element.setAttribute("ColumnWeights", formatWeights(fColumnWeights));
            for(Rectangle r : fTiles)
            {
                Element tile = doc.createElement(TILE_TAG);
                tile.setAttribute("Row", Integer.toString(r.y));
                tile.setAttribute("Column", Integer.toString(r.x));
                tile.setAttribute("RowSpan", Integer.toString(r.height));
                tile.setAttribute("ColumnSpan", Integer.toString(r.width));
                element.appendChild(tile);
            }
            return element;
        }
    }

    /** The current layout of the tiles, for restoreState. */
    public Object getState()
    {
        return new State(this);
    }

    /**
     * Lays the tiles out as the state describes. The components keep their order and are packed
     * into the first tiles, as setGridSize does.
     */
    public void restoreState(Object s)
    {
        State state = (State) s;
        Dimension oldValue = new Dimension(fGridSize);
        Component [] oldComponents = fComponents;
        fGridSize.setSize(state.fGridSize);
        initTables();
        fTileCount = state.fTiles.length;
        for(int t = 0; t < fTileCount; t++)
        {
            fTileCellRect[t] = new Rectangle(state.fTiles[t]);
            recordOccupyingTile(fTileCellRect[t], t);
        }
        fRowWeight = state.fRowWeights.clone();
        fColumnWeight = state.fColumnWeights.clone();
        if(fSelectedTile >= fTileCount)
        {
            setSelectedTile(NO_TILE);
        }
        for(int c = 0, t = 0; c < oldComponents.length && t < fTileCount; c++)
        {
            if(oldComponents[c] != null)
            {
                fComponents[t++] = oldComponents[c];
            }
        }
        fireGridSizeChange(oldValue, new Dimension(fGridSize));
        revalidate();
        repaint();
    }

    /** Whether two states lay the same tiles out on the same grid (their weights aside). */
    public static boolean areStatesSimilar(Object s1, Object s2)
    {
        State a = (State) s1;
        State b = (State) s2;
        return a.fGridSize.equals(b.fGridSize) && Arrays.equals(a.fTiles, b.fTiles);
    }

        public static int getTileCountFromState(Object state)
    {
        return ((State) state).fTiles.length;
    }

    public static Element stateToXML(Object state, Document doc)
    {
        return ((State) state).toXML(doc);
    }

    public static Object stateFromXML(SimpleElement xml) throws DataFormatException
    {
        return new State(xml);
    }

    protected void initTables()
    {
        // Each cell starts as its own tile, numbered row by row. In a grid 2 wide and 3 high, the
        // cell at row 1, column 0 is tile 2. Tiles stay ordered by their top-left cell in this
        // order, and insertTile places new tiles by it. fComponents and fTileCellRect are sized to
        // the cell count, the most tiles the grid can hold.
        fTileCount = fGridSize.width * fGridSize.height;
        fComponents = new Component[fTileCount];
        fTileCellRect = new Rectangle[fTileCount];
        fTileInCell = new int[fGridSize.height][];
        // set up cell rectangles
        for(int row=0, t=0; row<fGridSize.height; row++)
        {
            fTileInCell[row] = new int[fGridSize.width];
            for(int col=0; col<fGridSize.width; col++, t++)
            {
                fTileInCell[row][col] = t;
                fTileCellRect[t] = new Rectangle(col,row,1,1);
            }
        }
        // set up row/col boundaries, we can do this easily since
        // all cells are the same size.
        fRowTop = new int[fGridSize.height+1];
        // There is one more boundary than rows or columns, and the last entry is the far edge of
        // the grid.
        fColumnLeft = new int[fGridSize.width+1];
        
        fRowWeight = new float[fGridSize.height];
        fColumnWeight = new float[fGridSize.width];
        // Weights are fractions of the available size and start equal. Four rows get 0.25 each.
        float avgRowWeight = 1.0f / (float) fGridSize.height;
        for(int r = 0; r < fGridSize.height; r++)
        {
            fRowWeight[r] = avgRowWeight;
        }
        float avgColumnWeight = 1.0f / (float) fGridSize.width;
        for(int c = 0; c < fGridSize.width; c++)
        {
            fColumnWeight[c] = avgColumnWeight;
        }
        // close buttons between tiles
        fHorizontalDividerCloseBox = null;
        // Both close-box tables are dropped, so computeCloseBoxes reallocates them at the new grid
        // size on the next layout.
        fVerticalDividerCloseBox = null;
    }
    
    protected void setKeyBindings()
    {
        // create the input map if necessary.
        if(sInputMap == null)
        {
            // One InputMap is shared by every pane, and each pane's own ActionMap supplies the
            // NavigationAction instances these keys name.
            sInputMap = new InputMap();
            sInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 
                                                 InputEvent.CTRL_MASK),
                          LEFT_ACTION_KEY);
            sInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 
                                                 InputEvent.CTRL_MASK),
                          RIGHT_ACTION_KEY);
            sInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 
                                                 InputEvent.CTRL_MASK),
                          UP_ACTION_KEY);
            sInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 
                                                 InputEvent.CTRL_MASK),
                          DOWN_ACTION_KEY);
        }
        // As an ancestor map, Ctrl+arrow works while the pane or any component inside it has
        // focus.
        setInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT,
                    MJTiledPane.sInputMap);
        
        // create actions
        ActionMap actionMap = getActionMap();
        actionMap.put(LEFT_ACTION_KEY, new NavigationAction(KeyEvent.VK_LEFT));
        actionMap.put(RIGHT_ACTION_KEY, new NavigationAction(KeyEvent.VK_RIGHT));
        actionMap.put(UP_ACTION_KEY, new NavigationAction(KeyEvent.VK_UP));
        actionMap.put(DOWN_ACTION_KEY, new NavigationAction(KeyEvent.VK_DOWN));        
    }
    
    /**
     * Resets the grid to aGridSize cells, each its own tile, with equal weights, so all spans and
     * sizes are discarded. Existing components keep their order but are packed into the first
     * tiles, with empty tiles squeezed out.
     */
    public void setGridSize(Dimension aGridSize)
    {
        Dimension oldValue = new Dimension(fGridSize);
        Dimension newValue = new Dimension(aGridSize);

        // set the new grid size
        fGridSize.setSize(aGridSize);
        // save the components
        Component [] oldComponents = fComponents;
        // re-initialize the tables
        initTables();
        // all prior setup of the layout is lost
        // if need be set selected tile to NO_TILE
        if(fSelectedTile >= fTileCount)
        {
            setSelectedTile(NO_TILE);
        }
        // copy back the prior components
        // if components are added to the layout
        // before the doLayout method of this class
        // is called, then they will be in the the super's
        // components rather than the private components array
        // here.  That's okay -- since the setBounds for the
        // components in the private components array won't
        // be called until doLayout is called.
        for(int c = 0, t = 0; 
            c < oldComponents.length && t < fComponents.length; 
            c++)
        {
            if(oldComponents[c] != null)
            {
                fComponents[t++] = oldComponents[c];
            }
        }
        
        // adjust tiled pane appropriately
        fireGridSizeChange(oldValue, newValue);
        revalidate();
        repaint();
    }
    
    /** The columns' shares of the width (they sum to 1). */
    public float [] getColumnWidths()
    {
        return fColumnWeight.clone();
    }

    /** The rows' shares of the height (they sum to 1). */
    public float [] getRowHeights()
    {
        return fRowWeight.clone();
    }

    /** The cells a tile covers: x and y are its first column and row, width and height its spans. */
    public Rectangle getTileCellRect(int aTile)
    {
        return new Rectangle(fTileCellRect[aTile]);
    }

    /** The tile that covers the cell at this row and column. */
    public int getOccupyingTile(int aRow, int aColumn)
    {
        return fTileInCell[aRow][aColumn];
    }

    /** The components that the last merge took out of the pane. */
    public List getComponentsRemovedByMerge()
    {
        return new ArrayList(fComponentsRemovedByMerge);
    }

    /**
     * Takes a tile out of the grid by merging it into a neighbour that shares a whole edge with
     * it: the preferred tile if it does, else the first such neighbour (east, west, south, north).
     * The neighbour keeps its component. Nothing happens when no neighbour fits.
     */
    public void eliminateTile(int aTile, int aPreferredTile)
    {
        if (aTile < 0 || aTile >= fTileCount || fTileCount < 2)
            return;
        Rectangle r = fTileCellRect[aTile];
        int [] candidates = new int [] { aPreferredTile, NO_TILE, NO_TILE, NO_TILE, NO_TILE };
        if (r.x + r.width < fGridSize.width) candidates[1] = fTileInCell[r.y][r.x + r.width];
        if (r.x > 0) candidates[2] = fTileInCell[r.y][r.x - 1];
        if (r.y + r.height < fGridSize.height) candidates[3] = fTileInCell[r.y + r.height][r.x];
        if (r.y > 0) candidates[4] = fTileInCell[r.y - 1][r.x];
        for (int neighbour : candidates)
        {
            if (neighbour < 0 || neighbour >= fTileCount || neighbour == aTile)
                continue;
            Rectangle n = fTileCellRect[neighbour];
            boolean sameRows = n.y == r.y && n.height == r.height
                && (n.x + n.width == r.x || r.x + r.width == n.x);
            boolean sameColumns = n.x == r.x && n.width == r.width
                && (n.y + n.height == r.y || r.y + r.height == n.y);
            if (!sameRows && !sameColumns)
                continue;
            mergeTiles(aTile, neighbour);
            Rectangle merged = fTileCellRect[Math.min(aTile, neighbour)];
            if (sameColumns)
                coalesceRow(merged.y);
            else
                coalesceColumn(merged.x);
            return;
        }
    }

    public Dimension getGridSize()
    {
        return new Dimension(fGridSize);
    }

    // number of tiles
    public int getTileCount()
    {
        return fTileCount;
    }
    
    /**
     * Entries are fractions of the available width. At most width - 1 entries are taken, and
     * taking stops once they reach a sum of 1. The remaining columns share what is left evenly, or
     * get 0 if the entries already exceed 1. With 3 columns, {0.5} gives {0.5, 0.25, 0.25} and
     * {0.7, 0.6} gives {0.7, 0.6, 0}. An empty array restores equal weights. At least one column
     * is always left over, so the division is never by 0.
     */
    public void setColumnWidths(float [] aColWidths)
    {
        float weightSum = 0;
        // rather than setting the column boundaries,
        // set the column weights      
        int colCount = Math.min(aColWidths.length, fGridSize.width - 1);
        int c = 0;
        while (c < colCount && weightSum < 1)
        {
            fColumnWeight[c] = aColWidths[c];
            weightSum += aColWidths[c];
            c++;
        }
        colCount = fGridSize.width - c;
        weightSum = 1 - weightSum;
        if (weightSum < 0)
        {
            weightSum = 0;
        }
        float avgRemainderWeight = weightSum / (float) colCount;
        while (c < fGridSize.width)
        {
            fColumnWeight[c] = avgRemainderWeight;
            c++;
        }
        // now do layout
        revalidate();
        repaint();
    }

    /**
     * Applies the same rules as setColumnWidths, to row heights.
     */
    public void setRowHeights(float [] aRowHeights)
    {
        float weightSum = 0;
        // rather than setting the row boundaries,
        // set the row weights     
        int rowCount = Math.min(aRowHeights.length, fGridSize.height - 1);
        int r = 0;
        while (r < rowCount && weightSum < 1)
        {
            fRowWeight[r] = aRowHeights[r];
            weightSum += aRowHeights[r];
            r++;
        }
        rowCount = fGridSize.height - r;
        weightSum = 1 - weightSum;
        if (weightSum < 0)
        {
            weightSum = 0;
        }
        float avgRemainderWeight = weightSum / (float) rowCount;
        while (r < fGridSize.height)
        {
            fRowWeight[r] = avgRemainderWeight;
            r++;
        }
        // now do layout
        revalidate();
        repaint();
    }
    
    /**
     * Sets how many columns the tile covering (aRow, aColumn) spans. An equal span changes
     * nothing. Growing is clamped to the grid edge and happens only if each tile met along the
     * tile's top row to the right has the same height; otherwise nothing changes. Shrinking splits
     * off a new empty tile to the right.
     */
    public void setColumnSpan(int aRow, int aColumn, int span)
    {
        if(aRow >= fGridSize.height|| aColumn >= fGridSize.width)
        {
            throw new IllegalArgumentException("Row = " + aRow + ", Col = " + aColumn + " is not within " + fGridSize.toString());
        }
        if(span < 1)
        {
            throw new IllegalArgumentException("Span = "+ span + " must be at least 1");
        }
        int tile = fTileInCell[aRow][aColumn];
        Rectangle tileRect = fTileCellRect[tile];
        if(tileRect.width == span)
        {
            return;
        }
        if(tileRect.width < span)
        {
            if(tileRect.x + span > fGridSize.width)
            {
                span = fGridSize.width - tileRect.x;
            }
            
            // check to see if enough columns to the right span the desired length
            // while each tile's height is the same as the target tile's
            boolean satisfies = true;
            for(int c=tileRect.x+tileRect.width; 
                c<tileRect.x+span && satisfies; 
                c+=fTileCellRect[fTileInCell[tileRect.y][c]].width)
            {
                // check cell directly to the right
                satisfies = (fTileCellRect[fTileInCell[tileRect.y][c]].height == 
                             (tileRect.height));
            }
            
            if(!satisfies)
            {
                return;
            }

            int compressBy = span - tileRect.width;
            // remove the tiles by moving subsequent tiles
            // beneath, and set the count appropriately.
            int lastChanged = 0;
            
            // Tiles after this one in index order are absorbed. A tile that fits entirely is
            // dropped, and the last, partly covered tile loses its left columns. remove(t1) only
            // detaches the component, and the freed slots are squeezed out below.
            for(int t1 = tile + 1; compressBy > 0; t1++)
            {
                int width = fTileCellRect[t1].width;
                if(width <= compressBy)
                {
                    compressBy -= width;
                    lastChanged++;
                    remove(t1);
                }
                else
                {
                    fTileCellRect[t1].x += compressBy;
                    fTileCellRect[t1].width -= compressBy;
                    compressBy = 0;
                }
            }

            tileRect.width = span;

            // record each cell in the tile
            recordOccupyingTile(tileRect, tile);
            
            // The lastChanged freed slots are closed up, and the cells of each moved tile are
            // renumbered.
            if(lastChanged > 0)
            {
                // shift all left to fill the gap
                for(int i = tile + 1; i < fTileCount - lastChanged; i++)
                {
                    fComponents[i] = fComponents[i+lastChanged];
                    fTileCellRect[i] = fTileCellRect[i+lastChanged];
                    recordOccupyingTile(fTileCellRect[i], i);
                }
                // reduce the tile count
                fTileCount -= lastChanged;
                // adjust the selected tile if necessary
                if(fSelectedTile != NO_TILE && fSelectedTile > tile)
                {
                    setSelectedTile(Math.max(tile, fSelectedTile - lastChanged));
                }
            }
            
            // coalesce the updated column
            coalesceColumn(tileRect.x);
            
            // post a tiling change
            if(lastChanged > 0)
            {
                fireTilesMerged(tile, tile + 1);
            }
        }
        else
        {
            // column span is getting smaller, making new tiles
            // to the right.  Handle splits within columns.
            int firstInserted = tile + 1;
            // Choose size of first new tile.  Always the same size
            // by resetting the current tile size, and computing
            // the remainder.
            int newWidth = tileRect.width - span;
            
            tileRect.width = span;// only change to existing tile

            // free new tile locations and rectangles to put new tile
            // components in.
            for(int t=fTileCount-1; t>=firstInserted; t--)
            {
                // A tile wider than one column means there are fewer tiles than cells, so slot
                // fTileCount exists in both arrays.
                fComponents[t+1] = fComponents[t];
                fTileCellRect[t+1] = fTileCellRect[t];
                recordOccupyingTile(fTileCellRect[t+1], t + 1);
            }
  
            // new tile takes up remaining cells in source tile
            fTileCellRect[firstInserted] = new Rectangle(tileRect);
            // The new tile is the right-hand remainder of the old one, at index tile + 1, with no
            // component.
            fTileCellRect[firstInserted].x += span;
            fTileCellRect[firstInserted].width = newWidth;
            recordOccupyingTile(fTileCellRect[firstInserted], firstInserted);

            // update the overall tile count
            fTileCount++;

            // update selection
            if(fSelectedTile != NO_TILE && fSelectedTile > tile)
            {
                setSelectedTile(fSelectedTile+1);
            }

            // post the change in tiling
            fireTileSplit(tile, 1);
        }
        
        revalidate();
        repaint();
    }
    
    /**
     * Row counterpart of setColumnSpan. Growth is checked and absorbed down the tile's left
     * column, and shrinking splits off a new empty tile below.
     */
    public void setRowSpan(int aRow, int aColumn, int span)
    {
        if(aRow >= fGridSize.height|| aColumn >= fGridSize.width)
        {
            throw new IllegalArgumentException("Row = " + aRow + ", Col = " + aColumn + " is not within " + fGridSize.toString());
        }
        if(span < 1)
        {
            throw new IllegalArgumentException("Span = "+ span + " must be at least 1");
        }
        int tile = fTileInCell[aRow][aColumn];
        Rectangle tileRect = fTileCellRect[tile];
        if(tileRect.height == span)
        {
            return;
        }
        if(tileRect.height < span)
        {        
            if(tileRect.y + span > fGridSize.height)
            {
                span = fGridSize.height - tileRect.y;
            }
            // check to see if enough rows below span the desired length
            // while each tile's width is the same as the target tile's
            boolean satisfies = true;
            for(int r=tileRect.y+tileRect.height; 
                r<tileRect.y+span && satisfies; 
                r+=fTileCellRect[fTileInCell[r][tileRect.x]].height)
            {
                // check cell directly below
                satisfies = (fTileCellRect[fTileInCell[r][tileRect.x]].width == 
                             tileRect.width);
            }

            if(!satisfies)
            {
                return;
            }
            
            int compressBy = span - tileRect.height;
            // toRemove records the absorbed tiles in the order they are met going down, so the
            // compaction below can step past each one as it reaches it.
            int [] toRemove = new int[compressBy];
            int lastChanged = 0;
            int r = tileRect.y + tileRect.height;
            while(r < tileRect.y + span)
            {
                int t1 = fTileInCell[r][tileRect.x];
                int height = fTileCellRect[t1].height;
                if(height <= compressBy)
                {
                    compressBy -= height;
                    toRemove[lastChanged++] = t1;
                    remove(t1);
                }
                else
                {
                    fTileCellRect[t1].y += compressBy;
                    fTileCellRect[t1].height -= compressBy;
                    compressBy = 0;
                }
                // Steps by the tile's height after any trimming, landing on the first row below
                // it.
                r += fTileCellRect[t1].height;
            }
                
            // save the new split
            tileRect.height = span;
            // set up the reference in fTileInCell for the tile
            recordOccupyingTile(tileRect, tile);
            
            if(lastChanged > 0)
            {
                int currTileDelta = 0;
                // shift all left to fill the gap
                for(int i = tile + 1; i < fTileCount - lastChanged; i++)
                {
                    // are we positioned at a removed cell?
                    // if so, advance
                    if(currTileDelta < lastChanged && i == toRemove[currTileDelta])
                    {
                        currTileDelta++;
                    }
                    // set tile appropriately
                    fComponents[i] = fComponents[i+currTileDelta];
                    fTileCellRect[i] = fTileCellRect[i+currTileDelta];
                    recordOccupyingTile(fTileCellRect[i], i);
                    // fix up selected tile if it was moved
                    if(fSelectedTile == i + currTileDelta)
                    {
                        setSelectedTile(i);
                    }
                }
                fTileCount -= lastChanged;
            }

            // coalesce the row into a single row if possible
            coalesceRow(tileRect.y);
            
            if(lastChanged > 0)
            {
                fireTilesMerged(tile, toRemove[0]);
            }
        }
        else
        {
            // row span is getting smaller, making new tiles
            // below.  Handle splits within rows.
            int firstInserted = tile + 1;
            while(firstInserted < fTileCount &&
                  (fTileCellRect[firstInserted].y < tileRect.y + span ||
                   (fTileCellRect[firstInserted].y == tileRect.y + span &&
                    fTileCellRect[firstInserted].x < tileRect.x)))
            {
                firstInserted++;
            }
            // Choose size of first new tile.  Always the same size
            // by resetting the current tile size, and computing
            // the remainder.
            int newHeight = tileRect.height - span;
            
            tileRect.height = span;// only change to existing tile
            
            // free up a slot for the new tile
            for(int i = fTileCount - 1; i >= firstInserted; i--)
            {
                fComponents[i+1] = fComponents[i];
                fTileCellRect[i+1] = fTileCellRect[i];
                recordOccupyingTile(fTileCellRect[i+1], i + 1);
            }

            // new tile takes up remaining cells in source tile
            fTileCellRect[firstInserted] = new Rectangle(tileRect);
            fTileCellRect[firstInserted].y += span;
            fTileCellRect[firstInserted].height = newHeight;
            recordOccupyingTile(fTileCellRect[firstInserted], firstInserted);

            // update the overall tile count
            fTileCount++;

            // update selection
            if(fSelectedTile != NO_TILE && fSelectedTile > tile)
            {
                setSelectedTile(fSelectedTile+1);
            }

            // post the change in tiling
            fireTileSplit(tile, 0);
        }
        
        revalidate();
        repaint();
    }

    public void setMinimumCellSize(Dimension minSize)
    {
        fMinimumCellSize.setSize(minSize);
    }
    
    public Dimension getMinimumCellSize()
    {
        return new Dimension(fMinimumCellSize);
    }

    public void setContinuousLayout(boolean continuousLayout)
    {
        fContinuousLayout = continuousLayout;
    }
    
    public boolean getContinuousLayout()
    {
        return fContinuousLayout;
    }
    
    public void setCloseButtonsEnabled(boolean enableCloseButtons)
    {
        if(enableCloseButtons != fCloseButtonsEnabled)
        {
            fCloseButtonsEnabled = enableCloseButtons;
            repaint();
        }
    }
    
    public boolean getCloseButtonsEnabled()
    {
        return fCloseButtonsEnabled;
    }
    
    /**
     * Fills the first tile with no component. Returns null and adds nothing when every tile is
     * occupied.
     */
    public Component add(Component comp)
    {
        int first = getFirstEmptyTile();
        if(first == NO_TILE)
        {
            return null;
        }
        else
        {
            return(add(comp, first));
        }
    }

    /**
     * Replaces any component already in aTile. aTile must be below fComponents.length.
     */
    public Component add(Component comp, int aTile)
    {
        // remove existing component if it exists.
        // any time the user adds a component, it replaces
        // any existing children.
        if(fComponents[aTile] != null)
        {
            remove(aTile);
        }
        // add the component
        fComponents[aTile] = comp;
        super.add(comp);
        // set up item listeners, etc.
        if(comp instanceof ItemSelectable)
        {
            ItemSelectable isc = (ItemSelectable) comp;
            isc.addItemListener(fComponentListener);
            Object [] selected = isc.getSelectedObjects();
            // A component that is already selected makes its tile the selected tile.
            if(selected != null &&
               Arrays.asList(selected).contains(comp))
            {
                setSelectedTile(aTile);
            }
        }
        
        Rectangle r = getTilePixelRect(aTile);
        // Bounds are set now so the component appears in place before the next layout.
        comp.setBounds(r);
        repaint(r);
        
        return comp;
    }
    
    public void remove(Component aComponent)
    {
        int tile = getTileContaining(aComponent);
        if(tile != NO_TILE)
        {
            remove(tile);
        }
    }
    
    /**
     * Detaches the component in aTile. The tile itself stays, empty.
     */
    public void remove(int aTile)
    {
        // see if we're already in remove, and if so
        // skip further processing.
        if(fInRemove)
        {
            // super.remove(Component) can call back into remove(int) with a child index. While
            // fInRemove is set, that call goes to the container as a child index and is not read
            // as a tile.
            super.remove(aTile);
            return;
        }
        else
        {
            fInRemove = true;
        }
        
        Component c = fComponents[aTile];
        if(c != null)
        {
            if(c instanceof ItemSelectable)
            {
                ((ItemSelectable) c).removeItemListener(fComponentListener);
            }
            fComponents[aTile] = null;
            super.remove(c);
            repaint(getTilePixelRect(aTile));
        }
        fInRemove = false;
    }

    public void removeAll()
    {
        // remove listeners and clean out components.
        for(int tile = 0; tile < fTileCount; tile++)
        {
            if(fComponents[tile] != null)
            {
                if(fComponents[tile] instanceof ItemSelectable)
                {
                    ((ItemSelectable) fComponents[tile]).removeItemListener(fComponentListener);
                }
            }
            fComponents[tile] = null;
        }
        super.removeAll();
        repaint();
    }

    public int getSelectedTile()
    {
        return fSelectedTile;
    }
    
    public void setSelectedTile(int aTile)
    {
        // if setting to existing tile, short circuit
        // updating selected tile component
        if(fSelectedTile == aTile)
        {
            return;
        }
        // repaint any previous selected tile
        int oldTile = fSelectedTile;
        fSelectedTile = aTile;
        // The old index can be past fTileCount after tiles were merged away, and then its pixel
        // rectangle is not asked for.
        if(oldTile != NO_TILE && oldTile < fTileCount)
        {
            repaint(getTilePixelRect(oldTile));
        }
        if(fSelectedTile != NO_TILE)
        {
            repaint(getTilePixelRect(fSelectedTile));
        }
        // possibly put events on the Item Listener
        if(fSelectionListener != null)
        {
            // Listeners see DESELECTED for the old tile before SELECTED for the new one. The item
            // is the tile index as an Integer.
            if(oldTile != NO_TILE)
            {
                ItemEvent ie = new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, 
                                             new Integer(oldTile), ItemEvent.DESELECTED);
                fSelectionListener.itemStateChanged(ie);
            }
            if(fSelectedTile != NO_TILE)
            {
                ItemEvent ie = new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, 
                                             new Integer(fSelectedTile), ItemEvent.SELECTED);
                fSelectionListener.itemStateChanged(ie);
            }
        }
    }
    
    
    public Component getComponentInTile(int aTile)
    {
        // Out-of-range indices, NO_TILE among them, read as empty.
        if(aTile < 0)
        {
            return null;
        }
        else
        {
            return aTile >= fComponents.length ? null : fComponents[aTile];
        }
    }
    
    
    public boolean isTileEmpty(int aTile)
    {
        return getComponentInTile(aTile) == null;
    }
    
    public int getTileContaining(Component aComponent)
    {
        int t;
        for(t = 0; t < fTileCount; t++)
        {
            if(fComponents[t] == aComponent)
            {
                break;
            }
        }
        return t == fTileCount ? NO_TILE : t;
    }

    public int getFirstEmptyTile()
    {
        int t;
        for(t = 0; t < fTileCount; t++)
        {
            if(fComponents[t] == null)
            {
                break;
            }
        }
        return t == fTileCount ? NO_TILE : t;    
    }

    // get the tile at the specific point if any
    public int getTileAt(int x, int y)
    {
        ElementData ed = getScratchData();
        getElementAt(x, y, NO_ELEMENT, ed);
        return ed.fElement == TILE_ELEMENT ? ed.fIndex : NO_TILE;
    }
    
    public int getTileAt(Point aPoint)
    {
        ElementData ed = getScratchData();
        getElementAt(aPoint, NO_ELEMENT, ed);
        return ed.fElement == TILE_ELEMENT ? ed.fIndex : NO_TILE;
    }

    private ElementData getScratchData()
    {
        // The EDT reuses one instance, and other threads get their own so they cannot overwrite
        // it. fElementData is not used here because the menu and close-button actions read it.
        if(SwingUtilities.isEventDispatchThread())
        {
            return fScratchData;
        }
        else
        {
            return new ElementData();
        }
    }
    
    public synchronized void addItemListener(ItemListener l)
    {
        fSelectionListener = AWTEventMulticaster.add(fSelectionListener, l);
    }

    public synchronized void removeItemListener(ItemListener l)
    {
        fSelectionListener = AWTEventMulticaster.remove(fSelectionListener, l);
    }
    
    public Object [] getSelectedObjects()
    {
        // The selected item is the tile index as an Integer, or null when nothing is selected.
        if(fSelectedTile == NO_TILE)
        {
            return null;
        }
        else
        {
            Object [] o = new Object[1];
            o[0] = new Integer(fSelectedTile);
            return o;
        }
    }
    
    public synchronized void addGridListener(GridListener listener)
    {
        if(fGridListeners == null)
        {
            fGridListeners = new ArrayList();
        }
        fGridListeners.add(listener);
    }
    
    public synchronized void removeGridListener(GridListener listener)
    {
        if(fGridListeners != null)
        {
            fGridListeners.remove(listener);
        }
    }

    protected synchronized void fireGridSizeChange(Dimension oldvalue, Dimension newvalue)
    {
        // send off to listeners.
        if(fGridListeners == null)
        {
            return;
        }
        // Listeners run with this pane's lock held.
        int count = fGridListeners.size();
        for(int i = 0; i < count; i++)
        {
            GridListener l = (GridListener) fGridListeners.get(i);
            l.gridSizeChanged(this, oldvalue, newvalue);
        }
    }
    protected synchronized void fireTilesMerged(int tile1, int tile2)
    {
        if(fGridListeners == null)
        {
            return;
        }
        int count = fGridListeners.size();
        for(int i = 0; i < count; i++)
        {
            GridListener l = (GridListener) fGridListeners.get(i);
            l.tilesMerged(this, tile1, tile2);
        }
    }
    protected synchronized void fireTileSplit(int tile, int isEastWest)
    {
        if(fGridListeners == null)
        {
            return;
        }
        int count = fGridListeners.size();
        for(int i = 0; i < count; i++)
        {
            GridListener l = (GridListener) fGridListeners.get(i);
            l.tileSplit(this, tile, isEastWest);
        }
    }
    
    protected Action getMergeEastWestAction()
    {
        if(fMergeEastWestAction == null)
        {
            fMergeEastWestAction = new MergeEastWestAction();
        }
        return fMergeEastWestAction;
    }
    protected Action getMergeNorthSouthAction()
    {
        if(fMergeNorthSouthAction == null)
        {
            fMergeNorthSouthAction = new MergeNorthSouthAction();
        }
        return fMergeNorthSouthAction;
    }
    protected Action getSplitEastWestAction()
    {
        if(fSplitEastWestAction == null)
        {
            fSplitEastWestAction = new SplitEastWestAction();
        }
        return fSplitEastWestAction;
    }
    protected Action getSplitNorthSouthAction()
    {
        if(fSplitNorthSouthAction == null)
        {
            fSplitNorthSouthAction = new SplitNorthSouthAction();
        }
        return fSplitNorthSouthAction;
    }
    
    public boolean isFocusTraversable()
    {
        // The pane itself takes focus, so empty tiles can be selected and navigated with
        // Ctrl+arrow keys.
        return true;
    }

    public void doLayout()
    {
        // During a drag the boundary arrays hold the dragged pixel positions. Recomputing them
        // from the weights here would undo every drag step, so only child bounds and close boxes
        // are refreshed.
        if(!fIsDragging)
        {
            // get the current tiled pane size without insets
            Dimension paneSize = getSize();
            Insets insets = getInsets();
            paneSize.width -= insets.left + insets.right;
            paneSize.height -= insets.top + insets.bottom;

            // subtract out borders and space between cells
            int greedyWidth = paneSize.width - ((fBorderThickness << 1)  + ((fGridSize.width - 1) * fCellSpacing));
            int greedyHeight = paneSize.height - ((fBorderThickness << 1)  + ((fGridSize.height - 1) * fCellSpacing));

            // compute boundaries from the weights
            if (greedyWidth <= 0)
            {
                // The pane is too small for its borders and gaps, so every boundary collapses to 0
                // and no tile has usable area.
                for(int c=0; c<=fGridSize.width; c++)
                {
                    fColumnLeft[c] = 0;
                }
            }
            else
            {
                // The available size leaves out both outer borders and the gaps between cells. For
                // example, with width 400, border 2, spacing 5 and two columns of weight 0.5,
                // greedyWidth = 400 - (4 + 5) = 391, and the loop gives fColumnLeft = {2, 202,
                // 402}.
                fColumnLeft[0] = fBorderThickness;
                for(int c=1; c<=fGridSize.width; c++)
                {
                    // Every boundary, the last one included, is followed by fCellSpacing, so a
                    // cell runs from fColumnLeft[c] to fColumnLeft[c+1] - fCellSpacing. Truncating
                    // each share to int can leave up to one pixel per column unused at the far
                    // edge.
                    fColumnLeft[c] = fColumnLeft[c-1] + ((int) (fColumnWeight[c-1] * greedyWidth)) + fCellSpacing;
                }
            }
            
            if (greedyHeight <= 0)
            {
                for(int r=0; r<=fGridSize.height; r++)
                {
                    fRowTop[r] = 0;
                }
            }
            else
            {
                fRowTop[0] = fBorderThickness;
                for(int r=1; r<=fGridSize.height; r++)
                {
                    fRowTop[r] = fRowTop[r-1] + ((int) (fRowWeight[r-1] * greedyHeight)) + fCellSpacing;
                }
            }
        }
        
        // now set components
        for(int t = 0; t < fTileCount; t++)
        {
            if(fComponents[t] != null)
            {
                fComponents[t].setBounds( getTilePixelRect(t) );
            }
        }
        
        // and close boxes
        computeCloseBoxes();
    }

    /**
     * A close box exists for a divider cell only where the tiles on its two sides differ and line
     * up exactly: same x and width across a horizontal divider, same y and height across a
     * vertical one. Those are the pairs that can be merged, and showPopup enables Merge by the
     * same test. Each box is a fCellSpacing square in the gap, centred on the shared edge.
     */
    private void computeCloseBoxes()
    {
        if(fHorizontalDividerCloseBox == null)
        {
            // The tables are kept between layouts and reallocated only after initTables or a row
            // or column insertion sets them to null.
            fHorizontalDividerCloseBox = new Rectangle[fGridSize.height-1][];
        }
        for(int r=0; r<fGridSize.height-1; r++)
        {
            if(fHorizontalDividerCloseBox[r] == null)
            {
                fHorizontalDividerCloseBox[r] = new Rectangle[fGridSize.width];
            }
            for(int c=0; c<fGridSize.width; c++)
            {
                int tile1 = fTileInCell[r][c];
                int tile2 = fTileInCell[r+1][c];
                if(tile1 == tile2)
                {
                    fHorizontalDividerCloseBox[r][c] = null;
                }
                else
                {
                    Rectangle r1Rect = fTileCellRect[tile1];
                    Rectangle r2Rect = fTileCellRect[tile2];
                    if(r1Rect.x != r2Rect.x || 
                       r1Rect.width != r2Rect.width)
                    {
                        fHorizontalDividerCloseBox[r][c] = null;
                    }
                    else
                    {
                        // cr is the top of the gap between rows r and r + 1. With tile boundaries
                        // 2 and 202 and spacing 5, cc = 102 - 5 = 97, so the box covers x 97 to
                        // 101 under a tile that spans x 2 to 196.
                        int cr = fRowTop[r+1] - fCellSpacing;
                        int cc = ((fColumnLeft[r1Rect.x] + fColumnLeft[r1Rect.x+r1Rect.width]) >> 1) - fCellSpacing;
                        if(fHorizontalDividerCloseBox[r][c] == null)
                        {
                            fHorizontalDividerCloseBox[r][c] = new Rectangle(cc, cr, 
                                                                             fCellSpacing, 
                                                                             fCellSpacing);
                        }
                        else
                        {
                            fHorizontalDividerCloseBox[r][c].setBounds(cc, cr, 
                                                                       fCellSpacing, 
                                                                       fCellSpacing);
                        }
                    }
                }
            }
        }
        if(fVerticalDividerCloseBox == null)
        {
            fVerticalDividerCloseBox = new Rectangle[fGridSize.height][];
        }
        for(int r=0; r<fGridSize.height; r++)
        {
            if(fVerticalDividerCloseBox[r] == null)
            {
                fVerticalDividerCloseBox[r] = new Rectangle[fGridSize.width - 1];
            }
            for(int c=0; c<fGridSize.width - 1; c++)
            {
                int tile1 = fTileInCell[r][c];
                int tile2 = fTileInCell[r][c+1];
                if(tile1 == tile2)
                {
                    fVerticalDividerCloseBox[r][c] = null;
                }
                else
                {
                    Rectangle r1Rect = fTileCellRect[tile1];
                    Rectangle r2Rect = fTileCellRect[tile2];
                    if(r1Rect.y != r2Rect.y || 
                       r1Rect.height != r2Rect.height)
                    {
                        fVerticalDividerCloseBox[r][c] = null;
                    }
                    else
                    {
                        // cc is the left of the gap between columns c and c + 1, and cr centres
                        // the box on the tile's height, as for horizontal dividers.
                        int cc = fColumnLeft[c+1] - fCellSpacing;
                        int cr = ((fRowTop[r1Rect.y] + fRowTop[r1Rect.y+r1Rect.height]) >> 1) - fCellSpacing;
                        if(fVerticalDividerCloseBox[r][c] == null)
                        {
                            fVerticalDividerCloseBox[r][c] = new Rectangle(cc, cr, 
                                                                           fCellSpacing, 
                                                                           fCellSpacing);
                        }
                        else
                        {
                            fVerticalDividerCloseBox[r][c].setBounds(cc, cr, 
                                                                     fCellSpacing, 
                                                                     fCellSpacing);
                        }
                    }
                }
            }
        }
    }

    public void paintComponent(Graphics g) 
    {
        Graphics2D g2 = (Graphics2D) g;
        
        // get default color and stroke
        Color prevColor = g2.getColor();
        Stroke prevStroke = g2.getStroke();
        
        for(int t = 0; t < fTileCount; t++)
        {
            // get pane border and draw with it so that it will look
            // like the components are recessed.
            Rectangle r = getTilePixelRect(t);
            
            // if tile is selected, draw its outline
            if(t == fSelectedTile && fSelectionThickness > 0)
            {
                // choose appropriate color
                g2.setColor(isFocusTraversable() && isTileEmpty(t) && !hasFocus() ?
                            UIManager.getColor("inactiveCaption") :
                            UIManager.getColor("List.selectionBackground"));
                // draw with a stroke of the selection box thickness.
                g2.setStroke(new BasicStroke(fSelectionThickness));
                // A BasicStroke is centred on its path, so the 5-pixel outline is inset by (5 >>
                // 1) + 1 = 3 to keep it inside the tile.
                int radius = (fSelectionThickness >> 1) + 1;
                g2.drawRect(r.x + radius,
                            r.y + radius,
                            r.width - (radius + radius + 1),
                            r.height - (radius + radius + 1));
            }
            
            // fake out some of the stroking
            g2.setColor(getBackground());
            // This draws a lowered 3D frame one pixel outside each tile, in shades of the
            // background colour.
            g.draw3DRect(r.x - 1, r.y - 1, r.width + 1, 
                         r.height + 1, false);
        }
        // don't bother drawing close buttons if closeButtons disabled or
        // we're in the middle of dragging.
        if(fCloseButtonsEnabled)
        {
            // first, set up canvis so that reactangles look consistent
            // with the previous drawn boxes
            g2.setColor(Color.black);
            g2.setStroke(new BasicStroke(1));
    
            // turn on, and then off anti-aliasing support.
            Object hint = null;
            // Close boxes are drawn as ovals only when the spacing exceeds 5 (see paintCloseBox),
            // so anti-aliasing is turned on just then, and the previous hint is put back
            // afterwards.
            if(fCellSpacing > 5)
            {
                hint = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            }
            if(!fIsDragging && fHorizontalDividerCloseBox != null && fVerticalDividerCloseBox != null)
            {
                for(int r = 0; r < fGridSize.height - 1; r++)
                {
                    for(int c = 0; c < fGridSize.width; c++)
                    {
                        if(fHorizontalDividerCloseBox[r][c] != null)
                        {
                            paintCloseBox(g2, fHorizontalDividerCloseBox[r][c]);
                        }
                    }
                }
                for(int r = 0; r < fGridSize.height; r++)
                {
                    for(int c = 0; c < fGridSize.width - 1; c++)
                    {
                        if(fVerticalDividerCloseBox[r][c] != null)
                        {
                            paintCloseBox(g2, fVerticalDividerCloseBox[r][c]);
                        }
                    }
                }
            }
            if(hint != null)
            {
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint);
            }
        }
        
        // The caller's colour and stroke are restored before g is handed on.
        g2.setColor(prevColor);
        g2.setStroke(prevStroke);
        
        super.paintComponent(g);
    }
    
    private void paintCloseBox(Graphics2D g2, Rectangle r)
    {
        // Gaps wider than 5 pixels get a round dot, exactly 5 gets a square inset by one pixel,
        // and smaller gaps fill the whole box.
        if(fCellSpacing > 5)
        {
            g2.fillOval(r.x + 1, r.y + 1, r.width - 2, r.height - 2);
        }
        else if(fCellSpacing == 5)
        {
            g2.fillRect(r.x + 1, r.y + 1, r.width - 2, r.height - 2);
        }
        else
        {
            g2.fillRect(r.x, r.y, r.width, r.height);
        }
    }

    /**
     * Tile rectangles are in cell units. In pixels a tile runs from the left of its first column
     * to the right edge of its last column, which is the next boundary less the gap. With
     * fColumnLeft = {2, 202, 402} and spacing 5, a tile at x 0 with width 2 gets x 2 and width
     * 395.
     */
    protected Rectangle getTilePixelRect(int aTileIndex)
    {
        // use the cellrect at offset i
        Rectangle r = fTileCellRect[aTileIndex];
        // set new rectangle's boundaries
        int l = fColumnLeft[r.x];
        int rt = fColumnLeft[r.x + r.width] - fCellSpacing;
        int t = fRowTop[r.y];
        int b = fRowTop[r.y + r.height] - fCellSpacing;
        
        return new Rectangle(l, t, rt - l, b - t);
    }

    // convenience overload of getElementAt(x,y) taking a point
    protected final void getElementAt(Point p, int hint, ElementData ed)
    {
        getElementAt(p.x, p.y, hint, ed);
    }
    
    /**
     * Classifies a point as tile, divider or divider crossing. In the outer border bands it
     * reports NO_ELEMENT and returns early, so fRow, fColumn and fIndex keep their previous
     * values.
     */
    protected void getElementAt(int x, int y, int hint, ElementData ed)
    {
        ed.fElement = NO_ELEMENT;
        
        // if we're within top band,
        // get out now.
        if(y < fRowTop[0])
        {
            return;
        }
        // get the row
        int r = 0;
        int rows = fGridSize.height;
        for(; r < rows; r++)
        {
            // A point in the gap below row r still counts as row r, because that gap lies between
            // fRowTop[r+1] - fCellSpacing and fRowTop[r+1].
            if(y <= fRowTop[r+1])
            {
                break;
            }
        }
        // if we're within bottom band, get out
        if(r == rows)
        {
            return;
        }
        
        // if we're within left band, get out
        if(x < fColumnLeft[0])
        {
            return;
        }
        // get the column
        int c = 0;
        int cols = fGridSize.width;
        for(; c < cols; c++)
        {
            if(x <= fColumnLeft[c+1])
            {
                break;
            }
        }
        // if we're within right band, get out
        if(c == cols)
        {
            return;
        }
        
        // A point is on a horizontal divider only if it lies in the gap under row r and the tile
        // changes across that gap in column c or c + 1. A gap inside a single tile reads as part
        // of that tile.
        boolean isOverRowBoundary = 
            r<rows - 1 && y > fRowTop[r+1] - fCellSpacing &&
            (fTileInCell[r][c] != fTileInCell[r+1][c] ||
             (c < cols -1 && (fTileInCell[r][c+1] != fTileInCell[r+1][c+1])));
        boolean isOverColBoundary = 
            c < cols - 1 && x > fColumnLeft[c+1] - fCellSpacing &&
            (fTileInCell[r][c] != fTileInCell[r][c+1] ||
             (r < rows -1 && (fTileInCell[r+1][c] != fTileInCell[r+1][c+1])));
        
        // Both gaps at once is the crossing of two dividers. Dragging it moves both dividers, and
        // showPopup offers no menu for it.
        if(isOverRowBoundary && isOverColBoundary)
        {
            ed.fElement = DIVIDER_INTERSECTION;
        }
        else if(isOverRowBoundary)
        {
            ed.fElement = HORIZONTAL_DIVIDER;
        }
        else if(isOverColBoundary)
        {
            ed.fElement = VERTICAL_DIVIDER;
        }
        else
        {
            ed.fElement = TILE_ELEMENT;
            ed.fIndex = fTileInCell[r][c];
        }
        
        // set the cell
        ed.fRow = r;
        ed.fColumn = c;
    }

    /**
     * Maps the element to a cursor shape and calls setCursor only when the shape differs from
     * fCursorType.
     */
    protected void updateCursor(ElementData ed)
    {
        int cursor = Cursor.DEFAULT_CURSOR;
        if(ed.fElement == HORIZONTAL_DIVIDER)
        {
            cursor = Cursor.N_RESIZE_CURSOR;
        }
        else if(ed.fElement == VERTICAL_DIVIDER)
        {
            cursor = Cursor.W_RESIZE_CURSOR;
        }
        else if(ed.fElement == DIVIDER_INTERSECTION)
        {
            cursor = Cursor.MOVE_CURSOR;
        }
        if(cursor != fCursorType)
        {
            setCursor(Cursor.getPredefinedCursor(cursor));
            fCursorType = cursor;
        }
        
    }

    // show the menu for the element under the pointer.
    protected void showPopup(Point aPoint)
    {
        // fElementData was set by the press or move that led to this popup.
        int row = fElementData.fRow;
        int col = fElementData.fColumn;
        
        MJPopupMenu popup = null;
        
        // get which popup menu we want on the fly.
        if(fElementData.fElement == HORIZONTAL_DIVIDER)
        {
            // The menu must be created first, because the merge action is built lazily by the
            // getter it calls. Merge is enabled only where a close box exists, which is where the
            // two tiles line up.
            popup = createHorizontalMenu();
            fMergeNorthSouthAction.setEnabled((fHorizontalDividerCloseBox[row][col] != null));
        }
        else if(fElementData.fElement == VERTICAL_DIVIDER)
        {
            popup = createVerticalMenu();
            fMergeEastWestAction.setEnabled((fVerticalDividerCloseBox[row][col] != null));
        }
        else if(fElementData.fElement == TILE_ELEMENT)
        {
            popup = createCellMenu();
        }
        if(popup != null)
        {
            popup.show(this, aPoint.x, aPoint.y);
        }
    }

    // create a popup menu with vertical actions.
    protected MJPopupMenu createVerticalMenu()
    {            
        MJPopupMenu pum = new MJPopupMenu();
        pum.add(getMergeEastWestAction());
        pum.addPopupMenuListener(fPopupListener);
        return pum;
    }
    
    // create a popup menu with horizontal actions.
    protected MJPopupMenu createHorizontalMenu()
    {            
        MJPopupMenu pum = new MJPopupMenu();
        pum.add(getMergeNorthSouthAction());
        pum.addPopupMenuListener(fPopupListener);
        return pum;
    }
    
    // create a popup menu with split actions.
    protected MJPopupMenu createCellMenu()
    {            
        MJPopupMenu pum = new MJPopupMenu();
        pum.add(getSplitNorthSouthAction());
        pum.add(getSplitEastWestAction());
        pum.addPopupMenuListener(fPopupListener);
        return pum;
    }

    /**
     * Turns the current pixel boundaries into weights: each row's height without its gap, over the
     * sum of those heights. Rows of 95 and 195 pixels get 95/290 and 195/290. When the sum is 0,
     * the rows share equally. Columns follow the same rule.
     */
    protected void updateWeights()
    {
        int greedyHeight = 0;
        for(int r=0; r<fGridSize.height; r++)
        {
            int rowHeight = fRowTop[r+1] - fRowTop[r] - fCellSpacing;
            greedyHeight += rowHeight;
            fRowWeight[r] = rowHeight;
        }
        for(int r=0; r<fGridSize.height; r++)
        {
            if (greedyHeight > 0)
            {
                fRowWeight[r] = fRowWeight[r] / (float) greedyHeight;
            }
            else
            {
                fRowWeight[r] = 1.0f / (float) fGridSize.height;
            }
        }
        int greedyWidth = 0;
        for(int c=0; c<fGridSize.width; c++)
        {
            int colWidth = fColumnLeft[c+1] - fColumnLeft[c] - fCellSpacing;
            greedyWidth += colWidth;
            fColumnWeight[c] = colWidth;
        }
        for(int c=0; c<fGridSize.width; c++)
        {
            if (greedyWidth > 0)
            {
                fColumnWeight[c] = fColumnWeight[c] / (float) greedyWidth;
            }
            else
            {
                fColumnWeight[c] = 1.0f / (float) fGridSize.width;
            }
        }
    }


    // merge the two tiles into one
    protected void mergeTiles(int tile1, int tile2)
    {
        fComponentsRemovedByMerge.clear();
        if (fComponents[tile1] != null)
        {
            fComponentsRemovedByMerge.add(fComponents[tile1]);
        }
        // remove the first tile's component
        remove(tile1);
        // the merged tile takes the lower index
        int tile = tile1 < tile2 ? tile1 : tile2;
        // set up two tiles in terms of the tile rectangle
        fTileCellRect[tile] = fTileCellRect[tile1].union(fTileCellRect[tile2]);
        // record each cell in the tile
        recordOccupyingTile(fTileCellRect[tile], tile);
        // keep the second tile's component
        fComponents[tile] = fComponents[tile2];
        // remove the higher-indexed tile by shifting subsequent tiles down
        fTileCount--;
        // tile1's component is dropped and tile2's is kept. The merged tile takes the lower index
        // and the union of both rectangles, and tiles past the higher index move down one.
        // fTileCount was already decremented, so t + 1 still reaches the old last tile.
        int maxTile = tile1 > tile2 ? tile1 : tile2;
        for(int t = maxTile; t < fTileCount; t++)
        {
            fComponents[t] = fComponents[t+1];
            fTileCellRect[t] = fTileCellRect[t+1];
            recordOccupyingTile(fTileCellRect[t], t);
        }
        // modify selection
        if(fSelectedTile != NO_TILE && fSelectedTile >= maxTile)
        {
            setSelectedTile(fSelectedTile == maxTile ? tile : fSelectedTile - 1);
        }
        // adjust the layout
        revalidate();
        repaint();
    }
    
    /**
     * Finds the band of rows that every tile crossing aRow covers. If it is more than one row
     * high, no horizontal divider lies inside it, so those rows become one grid row. A 2x2 grid
     * with both columns merged north/south becomes 2 wide by 1 high. The kept row takes the pixel
     * span of the whole band, so the layout does not jump.
     */
    protected void coalesceRow(int aRow)
    {
        int tile = fTileInCell[aRow][0];
        int top = fTileCellRect[tile].y;
        int bottom = top + fTileCellRect[tile].height;
        int fillHeight = bottom - top;

        // compute height of contiguous cells in this row
        for(int c=1; c<fGridSize.width && fillHeight > 1; c++)
        {
            tile = fTileInCell[aRow][c];
            // raise the top if this cell's top is higher
            int ctop = fTileCellRect[tile].y;
            if(ctop > top)
            {
                top = ctop;
            }
            // lower the bottom if this cell's bottom is lower (smaller)
            int cbottom = ctop + fTileCellRect[tile].height;
            if(cbottom < bottom)
            {
                bottom = cbottom;
            }
            fillHeight = bottom - top;
        }
        
        // rows must be coalesced into a single row.
        if(fillHeight > 1)
        {
            // save the old grid size
            Dimension oldGridSize = fGridSize;
            
            // first, set the cell heights
            int prevTile = -1;
            for(int c=0; c<fGridSize.width; c++)
            {
                tile = fTileInCell[top][c];
                if(tile != prevTile)
                {
                    // Tiles in the band shrink to a single row.
                    fTileCellRect[tile].height -= (fillHeight - 1);
                    prevTile = tile;
                }
            }
            
            // next, create a layered array of tiles columns
            Dimension newGridSize = new Dimension(fGridSize.width,
                                                  fGridSize.height - fillHeight + 1);
            // now copy back the first rows (up to and including top)
            int [][] newTileInCell = new int[newGridSize.height][];
            int [] newRowTop = new int[newGridSize.height + 1];

            int r;
            for(r=0; r<=top; r++)
            {
                newTileInCell[r] = fTileInCell[r];
                newRowTop[r] = fRowTop[r];
            }
            
            // figure out the last tile in each column
            int [] lastTileInCol = new int[newGridSize.width];
            for(int c=0; c<lastTileInCol.length; c++)
            {
                lastTileInCol[c] = -1;
            }
            
            for(; r<newGridSize.height; r++)
            {
                // copy actual row
                newTileInCell[r] = fTileInCell[r + fillHeight -1];
                newRowTop[r] = fRowTop[r + fillHeight -1];
                // adjust the tile top if appropriate
                prevTile = -1;
                for(int c=0; c<fGridSize.width; c++)
                {
                    tile = newTileInCell[r][c];
                    // Each tile starting below the band moves up once. prevTile and lastTileInCol
                    // skip a tile already moved in this row or an earlier one, and tiles of the
                    // band are left alone.
                    if(tile != prevTile && 
                       tile != lastTileInCol[c] &&
                       tile != fTileInCell[top][c])
                    {
                        fTileCellRect[tile].y -= fillHeight - 1;
                        prevTile = tile;
                        lastTileInCol[c] = tile;
                    }
                }
            }
            // The bottom edge is unchanged. fGridSize is then replaced, not resized, so
            // oldGridSize still holds the old size for the event.
            newRowTop[newGridSize.height] = fRowTop[fGridSize.height];
            // reset the grid size
            
            fGridSize = newGridSize;

            // now reset tiling, grid size, row heights and weights
            fTileInCell = newTileInCell;
            fRowTop = newRowTop;
            fRowWeight = new float[fGridSize.height];
            updateWeights();
            // fire the fact that a coalesce occurred
            fireGridSizeChange(oldGridSize, newGridSize);
        }
    }
    
    /**
     * Column counterpart of coalesceRow: columns that no tile boundary separates collapse into
     * one, which keeps their combined pixel span.
     */
    protected void coalesceColumn(int aColumn)
    {
        int tile = fTileInCell[0][aColumn];
        int left = fTileCellRect[tile].x;
        int right = left + fTileCellRect[tile].width;
        int fillWidth = right - left;

        // compute width of contiguous cells in this column
        for(int r=1; r<fGridSize.height && fillWidth > 1; r++)
        {
            tile = fTileInCell[r][aColumn];
            // move the left edge right if this cell starts further right
            int cleft = fTileCellRect[tile].x;
            if(cleft > left)
            {
                left = cleft;
            }
            // move the right edge left if this cell ends further left
            int cright = cleft + fTileCellRect[tile].width;
            if(cright < right)
            {
                right = cright;
            }
            fillWidth = right - left;
        }
        
        if(fillWidth > 1)
        {
            // save the old grid size
            Dimension oldGridSize = fGridSize;
            
            // set cell widths
            int prevTile = -1;
            for(int r = 0; r < fGridSize.height; r++)
            {
                tile = fTileInCell[r][left];
                if(tile != prevTile)
                {
                    fTileCellRect[tile].width -= (fillWidth - 1);
                    prevTile = tile;
                }
            }
            
            // next, create a 2D array of tiles columns
            Dimension newGridSize = new Dimension(fGridSize.width - fillWidth + 1,
                                                  fGridSize.height);
            // now copy back the first columns (up to and including left)
            int [] newColumnLeft = new int[newGridSize.width + 1];

            int c;
            for(c=0; c<=left; c++)
            {
                newColumnLeft[c] = fColumnLeft[c];
            }
            for(; c<=newGridSize.width; c++)
            {
                newColumnLeft[c] = fColumnLeft[c+fillWidth-1];
            }            
            
            fColumnLeft = newColumnLeft;
            
            // last, copy to columns and adjust rectangles
            // figure out the last tile in each column
            int [] lastTileInCol = new int[newGridSize.width];
            for(c=left; c<lastTileInCol.length; c++)
            {
                lastTileInCol[c] = -1;
            }
            
            for(int r=0; r<fGridSize.height; r++)
            {
                // copy actual row
                int [] newRowTiles = new int[newGridSize.width];

                prevTile = -1;
                for(c=0; c<=left; c++)
                {
                    newRowTiles[c] = fTileInCell[r][c];
                }
                for(; c<newGridSize.width; c++)
                {
                    newRowTiles[c] = fTileInCell[r][c+fillWidth - 1];
                    // adjust tile if appropriate
                    tile = newRowTiles[c];
                    if(tile != prevTile && 
                       tile != lastTileInCol[c] &&
                       tile != fTileInCell[r][left])
                    {
                        // Each tile starting right of the band moves left once, by the same skip
                        // rules as in coalesceRow.
                        fTileCellRect[tile].x -= fillWidth - 1;
                        prevTile = tile;
                        lastTileInCol[c] = tile;
                    }
                }
                fTileInCell[r] = newRowTiles;
            }
            // reset the grid size
            fGridSize = newGridSize;

            // now reset tiling, grid size and column widths and weights
            fColumnWeight = new float[fGridSize.width];
            updateWeights();
            // fire the fact that a coalesce occurred
            fireGridSizeChange(oldGridSize, newGridSize);
        }
    }

    // associate all cells in the specified rectangle with a tile
    protected void recordOccupyingTile(Rectangle aRect, int aTile)
    {
        int bottom = aRect.y + aRect.height;
        int right = aRect.x + aRect.width;
        for(int r = aRect.y; r<bottom; r++)
        {
            for(int c = aRect.x; c<right; c++)
            {
                fTileInCell[r][c] = aTile;
            }
        }
    }
    
    // merge the contents of aCell1 and aCell2
    protected void mergeNorthSouth(int aRow, int aCol)
    {
        // Merges the tiles above and below the divider under (aRow, aCol), then collapses rows
        // that no longer have a divider between them. Listeners get the indices as they were
        // before the merge.
        int tile1 = fTileInCell[aRow][aCol];
        int tile2 = fTileInCell[aRow+1][aCol];
        
        // if the second tile has a component and the first
        // does not, or the second tile is selected, make the
        // merge occur so that the combined tile keeps the 
        // component from the lower tile.  Otherwise, keep the
        // upper half.
        if(fComponents[tile2] != null && 
           (fComponents[tile1] == null || (fFavorSelectedUponMerge && tile2 == fSelectedTile)))
        {
            mergeTiles(tile1, tile2);
        }
        else
        {
            mergeTiles(tile2, tile1);
        }

        // merge and adjust tiling
        coalesceRow(aRow);
        // post the change in tiling
        fireTilesMerged(tile1, tile2);
    }

    // merge the contents of aCell1 and aCell2
    protected void mergeEastWest(int aRow, int aCol)
    {
        // Merges the tiles left and right of the divider after (aRow, aCol), then collapses
        // columns that no longer have a divider between them.
        int tile1 = fTileInCell[aRow][aCol];
        int tile2 = fTileInCell[aRow][aCol+1];

        // if the second-most tile has a component and the first
        // does not, or the second-most tile is selected, make the
        // merge occur so that the combined tile keeps the 
        // component from the rightmost half.  Otherwise, keep the
        // leftmost half.
        if(fComponents[tile2] != null && 
           (fComponents[tile1] == null || (fFavorSelectedUponMerge && tile2 == fSelectedTile)))
        {
            mergeTiles(tile1, tile2);
        }
        else
        {
            mergeTiles(tile2, tile1);
        }

        // merge and adjust tiling
        coalesceColumn(aCol);

        // post the change in tiling
        fireTilesMerged(tile1, tile2);
    }

    // split the tile up so that the upper tile retains the
    // contents, and the lower tile does not.
    protected void splitNorthSouth(int aRow, int aCol)
    {
        // Splits the tile covering (aRow, aCol) into an upper part, which keeps its index and
        // component, and a new empty lower part. A tile one row high first needs a new grid row
        // after aRow. Otherwise the split falls on an existing row boundary.
        int tile = fTileInCell[aRow][aCol];
        Rectangle old = fTileCellRect[tile];
        Rectangle ntr = new Rectangle(old);
        // rows are only spectators, unless extra
        // rows must be creared.
        boolean createRow = false;
        
        if(old.height <= 1)
        {
            createRow = true;
            ntr.y = aRow + 1;
            ntr.height = 1;
            
            // create new cell and row tables
            Dimension oldGridSize = fGridSize;
            Dimension newGridSize = new Dimension(fGridSize.width,
                                                  fGridSize.height + 1);
            
            int [][] newTileInCell = new int[newGridSize.height][];
            int [] newRowTop = new int[newGridSize.height+1];

            // copy up to and including row
            int r;
            for(r=0; r<=aRow; r++)
            {
                newTileInCell[r] = fTileInCell[r];
                newRowTop[r] = fRowTop[r];
            }
            // create next row
            newTileInCell[r] = new int[fGridSize.width];
            int lastTile = -1;
            for(int c = 0; c<fGridSize.width; c++)
            {
                int t = fTileInCell[r-1][c];
                newTileInCell[r][c] = t;
                if(t != tile && t != lastTile)
                {
                    // Other tiles crossing the old row also cross the new one, so each grows once.
                    // lastTile guards a tile met in consecutive columns.
                    fTileCellRect[t].height++;
                }
                lastTile = t;
            }
            // The new boundary halves the old row's pixel span. Row tops of 2 and 102 get a new
            // boundary at 52.
            newRowTop[r] = (fRowTop[r-1] + fRowTop[r]) >> 1;

            for(int t = lastTile + 1; t < fTileCount; t++)
            {
                if(t != tile)
                {
                    fTileCellRect[t].y++;
                }
            }
            
            // copy over the remaining rows.
            r++;
            for(; r<newGridSize.height; r++)
            {
                newTileInCell[r] = fTileInCell[r-1];
                newRowTop[r] = fRowTop[r-1];
            }
            newRowTop[newGridSize.height] = fRowTop[fGridSize.height];

            // copy back all references
            fGridSize = newGridSize;
            fTileInCell = newTileInCell;
            fRowTop = newRowTop;
            
            // The old weight array has the old length, and updateWeights fills the new one from
            // the pixel boundaries.
            fRowWeight = new float[fGridSize.height];
            updateWeights();

            // The grid dimensions changed, so computeCloseBoxes reallocates these tables on the
            // next layout.
            fHorizontalDividerCloseBox = null;
            fVerticalDividerCloseBox = null;
            
            fireGridSizeChange(oldGridSize, newGridSize);
        }
        else
        {
            // split below the clicked row, or above it if it is the tile's top row
            ntr.y = aRow > old.y ? aRow : aRow + 1;
            // A tile on rows 2 to 4 (y 2, height 3) clicked in row 3 splits at row 3 into heights
            // 1 and 2. Clicked in row 2, it also splits at row 3.
            old.height = ntr.y - old.y;
            ntr.height -= old.height;
        }
        
        // create the tile in display list, adjust grid size accordingly 
        insertTile(ntr);
        
        // merge and adjust tiling
        if(!createRow)
        {
            coalesceRow(aRow);
        }
        // post the change in tiling
        fireTileSplit(tile, 0);
        
        revalidate();
        repaint();
    }

    // split the tile up so that the left-most tile retains the
    // contents, and the right-most tile does not.
    protected void splitEastWest(int aRow, int aColumn)
    {
        // Splits the tile covering (aRow, aColumn) into a left part, which keeps its index and
        // component, and a new empty right part. A tile one column wide first needs a new grid
        // column after aColumn.
        int tile = fTileInCell[aRow][aColumn];
        Rectangle old = fTileCellRect[tile];
        Rectangle ntr = new Rectangle(old);
        // columns are only spectators, unless extra
        // columns must be creared.
        boolean createColumn = false;
        
        if(old.width <= 1)
        {
            createColumn = true;
            ntr.x = aColumn + 1;
            ntr.width = 1;
            
            // need new cell and columns table
            Dimension oldGridSize = fGridSize;
            Dimension newGridSize = new Dimension(fGridSize.width + 1,
                                                  fGridSize.height);
            // copy and insert column
            int world = -1;
            for(int r=0; r<fGridSize.height; r++)
            {
                int [] newRow = new int[newGridSize.width];
                int c;
                for(c=0; c<=aColumn; c++)
                {
                    newRow[c] = fTileInCell[r][c];
                }
                int contiguous = fTileInCell[r][c-1];
                newRow[c] = contiguous;
                // widen each other tile crossing the new column once
                if(contiguous != tile && contiguous != world)
                {
                    // world holds the tile last widened, so a tile spanning several rows is
                    // widened only once.
                    fTileCellRect[contiguous].width++;
                    world = contiguous;
                }
                int last = contiguous;
                for(c=c+1; c<newGridSize.width; c++)
                {
                    int t = fTileInCell[r][c-1];
                    newRow[c] = t;
                    if(t != last)
                    {
                        // A tile to the right that spans several rows is shifted only at its top
                        // row, so its x moves once.
                        if(fTileCellRect[t].y == r)
                        {
                            fTileCellRect[t].x++;
                        }
                    }
                    last = t;
                }
                fTileInCell[r] = newRow;
            }
            // create new columns table 
            int [] newColumnLeft = new int[newGridSize.width + 1];
            int c;
            for(c=0; c<=aColumn; c++)
            {
                newColumnLeft[c] = fColumnLeft[c];
            }
            // The new boundary halves the old column's pixel span. Boundaries 2 and 202 give 102.
            newColumnLeft[c] = (fColumnLeft[c-1]+fColumnLeft[c])>>1;
            c++;
            for(; c<=newGridSize.width; c++)
            {
                newColumnLeft[c] = fColumnLeft[c-1];
            }
            fColumnLeft = newColumnLeft;
            
            fColumnWeight = new float[newGridSize.width];
            
            fGridSize = newGridSize;
            updateWeights();
            
            fHorizontalDividerCloseBox = null;
            fVerticalDividerCloseBox = null;
            
            fireGridSizeChange(oldGridSize, newGridSize);
        }
        else
        {
            // split left of the clicked column, or right of it if it is the tile's left column
            ntr.x = aColumn > old.x ? aColumn : aColumn + 1;
            old.width = ntr.x - old.x;
            ntr.width -= old.width;
        }
        
        // create the cell in display list, adjust grid size accordingly 
        insertTile(ntr);
        
        // merge and adjust tiling
        if(!createColumn)
        {
            coalesceColumn(aColumn);
        }
        // post the change in tiling
        fireTileSplit(tile, 1);
        
        revalidate();
        repaint();
    }

    /**
     * Adds aRect as a new empty tile. Its index is one past the larger of the tile to its left and
     * the tile at the end of the row above, or 0 at the top-left corner. Every later tile moves up
     * one index and its cells are renumbered. The tile aRect was cut from must already be shrunk,
     * and fGridSize must already include any new row or column, since the new arrays are sized to
     * the cell count.
     */
    protected void insertTile(Rectangle aRect)
    {
        int index;
        // Reallocate components and tiling arrays to account
        // for the new tile, and link it into the existing
        // display list.
        int maxComps = fGridSize.width * fGridSize.height;
        Component [] newComps = new Component[maxComps];
        Rectangle [] newCellRect = new Rectangle[maxComps];
        // get adjacent left and top neighbors
        int left = -1;
        int top = -1;
        // copy up to new tile, adjusting tile->cell rectangles
        if(aRect.x > 0)
        {
            left = fTileInCell[aRect.y][aRect.x - 1];
        }
        if(aRect.y > 0)
        {
            top = fTileInCell[aRect.y - 1][fGridSize.width-1];
        }
        int lastCheckedTile = left > top ? left : top;
        
        for(index=0; index<=lastCheckedTile; index++)
        {
            newComps[index] = fComponents[index];
            newCellRect[index] = fTileCellRect[index];
        }
        // assign new components and rectangles
        newCellRect[index] = aRect;
        // set up references to the allocated tile in the cell table
        recordOccupyingTile(aRect, index);
        // copy back the remaining tiles
        for(; index<fTileCount; index++)  //next tile has move down one
        {
            newComps[index+1] = fComponents[index];
            newCellRect[index+1] = fTileCellRect[index];
            recordOccupyingTile(fTileCellRect[index], index+1);
        }
        fTileCellRect = newCellRect;
        fComponents = newComps;
        fTileCount++;
    }
}
