package com.mathworks.mwt;

import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.util.Offscreen;
import com.mathworks.util.PlatformInfo;

import java.awt.AWTEventMulticaster;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.ItemSelectable;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

public class MWTList extends MWContainer implements AdjustmentListener,
    ItemSelectable, KeyListener, MouseListener, MouseMotionListener,
    MWMouseWheelTarget {

    public static final int NO_ITEM = -1;

    private static final int ICON_WIDTH = 16;
    /**
     * Width of the twisty hit box and glyph, in pixels.
     */
    private static final int TWISTY_WIDTH = 14;
    private static final int SCROLLBAR_WIDTH = 16;
    /**
     * Milliseconds between presses that still count as a double click.
     */
    private static final int DOUBLE_CLICK_TIME = 500;

    private static final Color TWISTY_COLOR = new Color(156,156,255);
    private static final Color TWISTY_SELECTED_COLOR = new Color(49,49,156);

    // Constants for the Windows XP appearance 
    private static final Color XP_BORDER = new Color(120, 152, 181);
    private static final Color XP_CORNER = new Color(176, 194, 211);
    private static final Color XP_GRAY1 = new Color(195, 186, 170);
    private static final Color XP_GRAY2 = new Color(210, 204, 192);
    private static final Color XP_GRAY3 = new Color(237, 237, 231);

    private static boolean sIsSGI =
        System.getProperty("os.name").equals("Irix");

    private MWTListListener fPopListener;

    transient ActionListener fActionListener;
    transient ItemListener fItemListener;

    private int fColumnCount;
    private String fHeaders[];
    private int fColumnWidths[];
    private int fHeaderHeight;
    private boolean fUseHeader;
    private boolean fAlignHeaderWithText;
    private String fActionCommand;
    private int fLeftMargin;
    private int fFontHeight = 0;
    private int fCellHeight;
    private int fLevelIndent;
    private FontMetrics fFontInfo;
    private MWScrollbar fHScroll, fVScroll;
    /**
     * Row of the last press on an item. With shift, a second press on it counts as a double click.
     */
    private int fLastClickedItem = 0;
    /**
     * Fixed end of shift and keyboard range selections. NO_ITEM means there is no anchor.
     */
    private int fSelectionAnchor = -1;

    private Vector fList; /* Vector of ListItems */
    /**
     * fTwistyClicked and fColumnResize are row and column indexes that are NO_ITEM when no drag is
     * in progress. fCachedItem is the last row found by idToIndex.
     */
    private int fTwistyClicked, fColumnResize, fResizeX, fMinimumX, fNextItem,
        fNextAvailableID, fCachedItem, fSelectID, fSelectCount;
    private Offscreen fOffscreen;
    private Point fStartPoint;
    private long fLastClickTime;
    /**
     * fCurrentX is a negated pixel offset, and fCurrentY is the index of the top visible row.
     * fInvalCount counts scroll events since the last paint.
     */
    private int fCurrentX, fCurrentY, fInvalCount, fMaxWidth;
    private boolean fUseIcons, fIsTwisty, fWholeItemSelect,
        fWholeItemHilite,fMultiSelection;
    // 0 is the Mac appearance, 1 the Windows appearance
    private int fAppearance;
    private boolean fDrawColumnLines, fDrawRowLines,
        fHiliteItemHilite, fDrawSelection, fDrawFrame,
        fImmediateClick, fKeyScrollSelect, fDrawTreeLines,
        fForceSelectionActive;
    private Color fListColor, fSortColumnColor, fHGridColor;

    private boolean fDoDeselect;
    private boolean fScrollOnTwist; // Tells whether twisting should force a
    // navigation down to the children of that twist.

    // These are set to the value that we want the scrollbars to be if
    // anyone ever really interrogates them, or we actually render the
    // item list and want them to show what the current size of the
    // list is. They are set to their actual values in the bufferedPaint
    // routine. This allows us to atomicly select items, add
    // twists, children and see the child things etc. without having
    // the scroll bar visibilities change until the smoke clears.
    private boolean fHScrollVisAWT,fVScrollVisAWT;
    private Rectangle fHScrollBoundsAWT, fVScrollBoundsAWT;

    public void update(Graphics g) {
        paint(g);
    }

    /**
     * Returns the rows area in component coordinates: below the header and left of and above the
     * scrollbars. Scrollbars that are only pending visibility count as well, so geometry stays
     * stable until the next paint.
     */
    private Rectangle getListArea() {
        Rectangle r = getBounds();
        r.x = 0;
        r.y = 0;
        // Adjust for the scrollbars, including the ones that are pending
        if (fVScroll.isVisible() || fVScrollVisAWT) {
            r.width -= SCROLLBAR_WIDTH;
            if (fAppearance != 1) {
                r.width++;
            }
        }
        if (fHScroll.isVisible() || fHScrollVisAWT) {
            r.height -= SCROLLBAR_WIDTH;
            if (fAppearance != 1) {
                r.height++;
            } else if (!PlatformInfo.useWindowsXPAppearance()) {
                r.height--;
            }
        }

        // The header sits above the list area
        r.y = fHeaderHeight;
        r.height -= fHeaderHeight;

        return r;
    }

    /**
     * Repaints one row inset by the 1 px frame, limited to the list area so rows outside the view
     * produce an empty region.
     */
    private void invalIndex(int listIndex) {
        Rectangle clip = getListArea();
        Rectangle r = new Rectangle(clip);
        r.grow(-1,-1);

        r.y += (listIndex - fCurrentY) * fCellHeight;
        r.height = fCellHeight - 1;

        Rectangle rgn = clip.intersection(r);
        this.repaint(5, rgn.x, rgn.y, rgn.width, rgn.height);
        return;
    }

    // This handles invalidating where the string is displayed
    // for a the item
    private void invalItemString(int n) {
        Rectangle clip = getListArea();
        Rectangle r = new Rectangle(clip);

        if (fHiliteItemHilite) {
            r.x ++;
            r.width -= 2;

            r.y += (n - fCurrentY) * fCellHeight + 1;
            r.height = fCellHeight - 1;
        } else {
            r.y += (n - fCurrentY) * fCellHeight + 1;
            r.x += fCurrentX + fLeftMargin - 1;
            r.width -= r.x + 1;
            r.height = fCellHeight - 1;

            r = clip.intersection(r);
        }

        this.repaint(5, r.x, r.y, r.width, r.height);
        return;
    }

    // invalidate space below a certain item
    private void invalBelowItem(int n) {
        Rectangle clip = getListArea();
        int firstInvalY = clip.y + (n - fCurrentY + 1) * fCellHeight;

        this.repaint(5, clip.x + 1,
                     firstInvalY + 1,
                     clip.width - 2, 
                     (clip.y + clip.height) - firstInvalY - 2);
        return;
    }

    /**
     * Repaint requests are dropped while the list is hidden, so changes made before showing it
     * cost nothing.
     */
    public void repaint(long tm, int x, int y, int w, int h) {
        // Only repaint while the list is visible
        if (this.isVisible()) {
            super.repaint(tm, x, y, w, h);
        }
    }

    /**
     * fSelectID holds the id of the selected item only while exactly one item is selected. It is
     * NO_ITEM when none or several are selected, and callers then fall back to scanning every row.
     */
    private void selectItemIndex(int n) {
        ListItem item = (ListItem)(fList.elementAt(n));
        
        if (item.fSelected == false) {
            fSelectCount ++;
            if (fSelectCount == 1) {
                fSelectID = item.fId;
            } else {
                fSelectID = NO_ITEM;
            }

            item.fSelected = true;
            invalItemString(n);
        }

        return;
    }

    private void toggleItem(int n) {
        boolean selected = ((ListItem)(fList.elementAt(n))).fSelected;
        if (selected) {
            unselectItemIndex(n);
        } else {
            selectItemIndex(n);
        }
    }

    private void unselectItemIndex(int n) {
        unselectItemIndex(n, true);
    }

    /**
     * When the count falls from 2 to 1, fSelectID stays NO_ITEM, so later lookups scan instead of
     * using the shortcut. forceRepaint false is for rows about to be removed.
     */
    private void unselectItemIndex(int n, boolean forceRepaint) {
        boolean selected = ((ListItem)(fList.elementAt(n))).fSelected;
        if (selected) {
            fSelectCount --;
            if (fSelectCount == 0) {
                fSelectID = NO_ITEM;
            }

            ((ListItem)(fList.elementAt(n))).fSelected = false;
            if (forceRepaint) {
                invalItemString(n);
            }
        }

        return;
    }

    private boolean isIndexSelected(int n) {
        return ((ListItem)(fList.elementAt(n))).fSelected;
    }

    public boolean isSelected(int id) {
        int n = idToIndex(id);
        if (n != NO_ITEM) {
            return (((ListItem)fList.elementAt(n)).fSelected);
        } else {
            return false;
        }
    }

    /**
     * With a known single selection, only that row is cleared. Otherwise every row is visited so
     * that fSelectCount ends at zero.
     */
    public void unselectAll() {
        if (fSelectID == NO_ITEM) {
            for (int i = 0; i < fList.size(); i++) {
                unselectItemIndex(i);
            }
        } else {
            unselectItemIndex(idToIndex(fSelectID));
        }
    }

    private String cellString(int n, int column) {
        return ((ListItem)(fList.elementAt(n))).fString[column];
    }

    private int cellStringWidth(int n, int column) {
        return ((ListItem)(fList.elementAt(n))).fStringWidth[column];
    }

    private void setCellString(int n, int column, String s) {
        ((ListItem)(fList.elementAt(n))).fString[column] = s;
    }

    private void setItemStringWidth(int n, int column, int width) {
        ((ListItem)(fList.elementAt(n))).fStringWidth[column] = width;
    }

    private boolean isTwisted(int n) {
        return ((ListItem)(fList.elementAt(n))).fIsTwisted;
    }

    private void setIndexIsTwisted(int n, boolean state) {
        ((ListItem)(fList.elementAt(n))).fIsTwisted = state;
    }

    private Image getIndexIcon(int n) {
        return ((ListItem)(fList.elementAt(n))).fIcon;
    }

    /**
     * Looks up the row of an id in three stages: the cached row and its immediate neighbours, then
     * the rows around the view, then the whole list. The result is cached even when it is NO_ITEM,
     * and the first matching row wins.
     */
    private int idToIndex(int id) {
        int n = NO_ITEM;

        if (fCachedItem != NO_ITEM) {
            int cachedItem = fCachedItem;
            int size = fList.size();
            if ((cachedItem >= 0) && (cachedItem < size)) {
                if (id(cachedItem) == id) {
                    n = cachedItem;
                } else {
                    if (++cachedItem < size && (id(cachedItem) == id)) {
                        n = cachedItem;
                    } else {
                        cachedItem -= 2;
                        if (cachedItem > 0 && (id(cachedItem) == id)) {
                            n = cachedItem;
                        }
                    }
                }
             } // if cachedItem in bounds
        } // if cachedItem != -1

        if (n == NO_ITEM) { // If we didn't find one in the cache
            // search around the visible rows first
            int first = fCurrentY - 3;
            if (first < 0) {
                first = 0;
            }

            // Scans three rows above and below the visible rows. For example, fCurrentY 10, height
            // 150 and fCellHeight 15 scan rows 7 up to, but not including, 23.
            int last = fCurrentY + getBounds().height / fCellHeight + 3;
            if (last > fList.size()) {
                last = fList.size();
            }

            for (int i = first; i < last; i++) {
                if (id(i) == id) {
                    n = i;
                    break;
                }
            }
        }

        // If we still don't have one, search the whole list
        if (n == NO_ITEM) {
            for (int i = 0; i < fList.size(); i++) {
                if (id(i) == id) {
                    n = i;
                    break;
                }
            }
        }

        // remember this one for next time
        fCachedItem = n;
        return n;
    }

    public Image getIcon(int id) {
        int n = idToIndex(id);
        if (n != NO_ITEM) {
            return ((ListItem)(fList.elementAt(n))).fIcon;
        } else {
            return null;
        }
    }

    private void setIconIndex(int n,Image img) {
        ((ListItem)(fList.elementAt(n))).fIcon = img;
    }

    public boolean getUseIcons() {
        return fUseIcons;
    }

    /**
     * Rows are unselected before removal, for the same count-keeping reason. Children go first, so
     * no orphaned deeper rows follow the removed one.
     */
    private void deleteIndex(int n) {
        if (fIsTwisty) {
            deleteDescendants(n);
        }

        unselectItemIndex(n, false); // don't repaint us

        fList.removeElementAt(n);

        redoScrollbars();
        invalBelowItem(n - 1);
        return;
    }

    /**
     * Removal always happens at n + 1, because later rows shift up. Each row is unselected first
     * so that fSelectCount and fSelectID stay correct.
     */
    private void deleteDescendants(int n) {
        int deletedItemLevel = level(n);
        int removeIndex = n + 1;
        while ((removeIndex < fList.size())
               && (level(removeIndex) >= (deletedItemLevel + 1))) {
            unselectItemIndex(removeIndex, false); // don't repaint
            fList.removeElementAt(removeIndex);
        }

        redoScrollbars();
        return;
    }

    /**
     * Collapses the item by deleting its child rows and clearing its expanded flag. Only the first
     * row with the id is handled.
     */
    public synchronized void removeDescendants(int id) {
        for (int n = 0; n < fList.size(); n++) {
            if (id(n) == id) {
                int currentTop = getVOffset();
                int oldListSize = fList.size();
                deleteDescendants(n); 
                setIndexIsTwisted(n, false);
                invalIndex(n);

                // If the view reached the end of the old list, repaint
                // everything and resync the scroll position
                Rectangle wr = getListArea(); // window rect
                // The view showed the end of the old list, so after the removal it may show empty
                // rows past the new end. The whole list is repainted and the offsets reread, and a
                // scroll event (type 3) is sent.
                if (currentTop + wr.height / fCellHeight >= oldListSize) {
                    invalBelowItem(NO_ITEM);
                    fCurrentX = getHOffset();
                    fCurrentY = getVOffset();
                    processMWTListEvent(new MWTListEvent(this, 3,
                                                         fCurrentX, fCurrentY));
                }

                break;
            }
        }
    }

    /**
     * Returns the ids of direct children in list order. NO_ITEM asks for the roots, via parent
     * level -1 starting at index 0. A parent that is not found, is the last row, or is not
     * expanded yields an empty array, because collapsed items hold no child rows.
     */
    public int[] getChildren(int parentID) {
        int parentIndex = NO_ITEM, parentLevel = NO_ITEM;
        int[] retArray = null;

        if (parentID == NO_ITEM) {
            // Treat this as shorthand to get all root nodes.
            parentIndex = NO_ITEM;
        } else {
            // Search for the index of the parent we care about
            for(parentIndex = 0;
                (parentIndex < fList.size()) && (id(parentIndex) != parentID);
                parentIndex++) {
            }
        }

        // Return 0-length array if the prospective parent is at the very end
        // of the list, is not twisted, or there is no parent with that ID.
        if (parentID == NO_ITEM
            || ((parentIndex < fList.size() - 1) && isTwisted(parentIndex))) {
            // The children are counted first so the result array can be sized exactly, then filled
            // in a second pass.
            int childCount = 0;
            int i = 0;
            if (parentID == NO_ITEM) {
                parentLevel = -1;
            } else {
                parentLevel = level(parentIndex);
            }

            // Search through to find children
            for(i = parentIndex + 1;
                (i < fList.size()) && (level(i) > parentLevel);
                i++) {

                // Increase the child count
                if (level(i) == parentLevel + 1) {
                    childCount++;
                }
            }

            // Now assign the children!
            retArray = new int[childCount];
            if (childCount > 0) {
                int idx = 0;
                for(i = parentIndex + 1; i < fList.size()
                        && (level(i) > parentLevel);
                    i++) {

                    if (level(i) == parentLevel + 1) {
                        retArray[idx++] = id(i);
                    }
                } // for all descendant rows
            } // if childCount > 0
        } else {
            retArray = new int[0];
        }

        return retArray;
    }

    /**
     * Descendants are the rows after the parent that lie deeper than it, up to the first row at
     * its level or shallower. Index 0 cannot be a descendant, so first and last both still 0 means
     * none were found.
     */
    public int[] getDescendants(int parentId) {
        int firstDescendantIndex = 0,lastDescendantIndex = 0;
        int parentLevel;
        int[] retArray = null;

        // Start walking the list, looking for the parent item
        for (int i = 0; i < fList.size(); i++) {
            if (id(i) == parentId) {
                parentLevel = level(i);

                // Walk down the list, looking for its descendants.
                // We are guaranteed in a well-formed tree that all of this
                // parent's descendants will be immediately adjascent.
                // As soon as we find a list item that has a level not
                // greater than ours, we'll know that that's the
                // end of our descendants.
                for(int j = i + 1; j < fList.size()
                        && (level(j) > parentLevel);
                    j++) {
                    if (j == i + 1) {
                        firstDescendantIndex = j;
                        lastDescendantIndex = j;
                    } else {
                        lastDescendantIndex = j;
                    }
                } // walk down the list
            } // if this is our parent item
        } // walk down the list

        if (firstDescendantIndex == 0 && lastDescendantIndex == 0) {
            retArray = new int[0];
        } else {
            retArray = new int[lastDescendantIndex - firstDescendantIndex + 1];
            for (int i = firstDescendantIndex; i <= lastDescendantIndex; i++) {
               retArray[i - firstDescendantIndex] = id(i);
            }
        }

        return retArray;
    }

    /**
     * Has no effect on lists without twisties. Making an expanded item unable to have children
     * removes its child rows first, so none stay below a row with no twisty.
     */
    public void setItemKiddable(int id, boolean kiddable) {
        if (!fIsTwisty) {
            return;
        }

        int n = idToIndex(id);
        if (n != NO_ITEM) {
            if (!kiddable && canHaveKids(n) && isTwisted(n)) {
                removeDescendants(id);
            }

            setCanHaveKids(n, kiddable);

            repaint(5);
        }

        return;
    }

    public boolean isItemKiddable(int id) {
        if (!fIsTwisty) {
            return false;
        }

        int n = idToIndex(id);
        if (n != NO_ITEM) {
            return canHaveKids(n);
        }
        return false;
    }

    /**
     * In single selection mode, this clears the selection whatever id is passed.
     */
    public void unselectItem(int id) {
        // If we are not multiple selection, treat this
        // as unselect all
        if (!fMultiSelection) {
            unselectAll();
            return;
        }

        int n = idToIndex(id);
        if (n != NO_ITEM) {
            unselectItemIndex(n);
        }

        return;
    }

    /**
     * In single selection mode, any earlier selection is cleared first. An unknown id then leaves
     * nothing selected.
     */
    public void selectItem(int id) {
        // If this is a single selection list, unselect all first
        if (!fMultiSelection) {
            unselectAll();
        }

        // Now select the item passed in
        int n = idToIndex(id);
        if (n != NO_ITEM) {
            selectItemIndex(n);
        }

        return;
    }

    /**
     * Clears selection, scroll position and generated ids together, so ids from add(String) start
     * over at the same value.
     */
    public synchronized void removeAll() {
        fSelectID = NO_ITEM;
        fSelectCount = 0;
        fList.removeAllElements();
        fCurrentX = 0;
        fCurrentY = 0;

        // reset the ids so id's don't grow to infinity
        fNextAvailableID = 200300;

        redoScrollbars();
        invalBelowItem(NO_ITEM);
        return;
    }

    /**
     * Changes the expanded state and fires an expand event (type 1) or a collapse event (type 2)
     * to the MWTListListener. setItemTwisted changes the state without firing either event.
     */
    private void setTwistedIndex(int n, boolean value) {

        if  (isTwisted(n) == value) {
            return;
        }

        setIndexIsTwisted(n,value);

        // draw the new twisted state
        Graphics g = getGraphics();
        if (g != null) {
            drawTwisty(g,n,false); // don't be in selected state if we
                                   // twist this way
            g.dispose();
        }
        if (value) {
            processMWTListEvent(new MWTListEvent(this, id(n), 1));
        } else {
            processMWTListEvent(new MWTListEvent(this, id(n), 2));
        }

        // scroll to show the new children when twisting open
        if (value && fScrollOnTwist) {
            // When showChildren scrolls, it already repaints everything, so the partial
            // invalidation is skipped.
            if (showChildren(n)) {
                return;
            }
        }

        // invalidate the right stuff
        if (fAppearance != 0) {
            // Starting one row higher includes the toggled row itself, whose tree lines and
            // plus/minus box change along with its children.
            invalBelowItem(n - 1); // also repaint the line above
        } else {
            invalBelowItem(n); 
        }
        return;
    }

    private void setTwistedItem(int id,boolean value) {
        int n = idToIndex(id);
        if (n==NO_ITEM) {
            return;
        }

        setTwistedIndex(n, value);
        return;
    }

    /**
     * Unlike setTwistedIndex, this fires no expand or collapse event, so a listener can change the
     * state without being called back.
     */
    public void setItemTwisted(int id,boolean value) {
        int n = idToIndex(id);
        if (n==NO_ITEM) {
          return;
        }

        if (isTwisted(n)==value) {
          return;
        }
        setIndexIsTwisted(n,value);

        // draw the new twisted state
        Graphics g = getGraphics();
        if (g != null) {
          drawTwisty(g,n,false); // don't be in selected state if we twist this way
          g.dispose();
        }

        // scroll to show the new children when twisting open
        if (value && fScrollOnTwist) {
          if (showChildren(n)) {
            return;
          }
        }
        invalIndex(n);  // Refresh the row
        return;
    }

    public boolean isItemTwisted(int id) {
        int n = idToIndex(id);
        if (n != NO_ITEM) {
            return isTwisted(n);
        } else {
            return false;
        }
    }

    private boolean canHaveKids(int n) {
        return ((ListItem)(fList.elementAt(n))).fCanHaveKids;
    }

    private void setCanHaveKids(int n, boolean newKidState) {
        ((ListItem)(fList.elementAt(n))).fCanHaveKids = newKidState;
    }

    private int id(int n) {
        return ((ListItem)(fList.elementAt(n))).fId;
    }

    protected void setItemId(int oldId, int newId) {
        int idx = idToIndex(oldId);
        if (idx != NO_ITEM) {
            ((ListItem)(fList.elementAt(idx))).fId = newId;
        }
    }

    /**
     * idx is a row index. No NO_ITEM check is made.
     */
    public int getIdForQE(int idx) {
        return id(idx);
    }

    /**
     * Level 0 is a root. Each child is exactly one level deeper than its parent.
     */
    private int level(int n) {
        return ((ListItem)(fList.elementAt(n))).fLevel;
    }

    protected int itemLevel(int id) {
        int n = idToIndex(id);
        if (n != NO_ITEM) {
            return level(n);
        } else {
            return 0;
        }
    }

    /**
     * The vertical scrollbar value is the index of the top visible row, not a pixel offset.
     */
    private int getVOffset() {
        return fVScroll.getValue();
    }

    /**
     * Converts the scrollbar value, counted in digit widths, to a negative pixel offset that is
     * added to x positions. For example, value 3 with a 7 px digit gives -21. The offset is 0
     * while there is no horizontal scrollbar.
     */
    private int getHOffset() {
        int pixelOffset = 0;
        if (fHScroll != null) {
            pixelOffset = -fHScroll.getValue() * fFontInfo.charWidth('3');
        }
        return pixelOffset;
    }

    // Twist down the children of selected items
    private void twistDown(boolean recursive) {
        int length, i;
        int[] selectedIds = getSelectedIds();

        // For each selected item, twist down if this is allowed.
        length = selectedIds.length;
        for(i = 0; i < length; i++) {
            // When doing a recursive twist down, start at every item.
            if (recursive) {
                recursiveTwistDown(selectedIds[i]);
            }
            if (isItemKiddable(selectedIds[i])
                && !isItemTwisted(selectedIds[i])) {
                setTwistedItem(selectedIds[i], true);
            }
        }
    }

    /**
     * n is an id here. The item is expanded before its children are asked for, because getChildren
     * returns nothing for a collapsed item.
     */
    private void recursiveTwistDown(int n) {
        if (isItemKiddable(n)) {
            if (!isItemTwisted(n)) {
                setTwistedItem(n, true);
            }
            // call recursive twist down for all the children too
            int[] children = getChildren(n);
            for(int i = 0; i < children.length; i++) {
                recursiveTwistDown(children[i]);
            }
        }

        return;
    }

    // Twist up the selected items if they are kiddable and twisted
    private void twistUp() {
        int length, i;
        int[] selectedIds = getSelectedIds();

        // For each selected item, twist up if this is allowed.
        length = selectedIds.length;
        for(i = 0; i < length; i++) {
            if (isItemKiddable(selectedIds[i])
                && isItemTwisted(selectedIds[i])) {
                setTwistedItem(selectedIds[i], false);
            }
        }

        // If scroll on twist is set, bring the selection back into view
        if (getScrollOnTwist()) {
            showFirstSelectedItem();
        }
    }

    // Done this way so we can anchor our multi-select functions properly.
    private int getFirstSelectedIndex() {
        int n = 0;

        // scan the list forwards 
        if (fSelectID == NO_ITEM) {
            int size = fList.size();
            for(n = 0; n < size; n++) {
                if (isIndexSelected(n)) {
                    return n;
                }
            }
            return NO_ITEM;
        } else { // must be single select
            n = idToIndex(fSelectID);
            return n;
        }
    }

    // Done this way so we can anchor our multi-select functions properly.
    private int getLastSelectedIndex() {
        int n = 0;

        // scan the list backwards 
        if (fSelectID == NO_ITEM) {
            for (n = fList.size() - 1; n >= 0; n--) {
                if (isIndexSelected(n)) {
                    return n;
                }
            }
            return NO_ITEM;
        } else { // must be single select
            n = idToIndex(fSelectID);
            return n;
        }
    }

    // Get the next selected item from the provided index
    private int getNextSelectedIndex(int idx) {
        int size = fList.size();

        for(int n = idx + 1; n < size; n++) {
            if (isIndexSelected(n)) {
                return n;
            }
        }
        return NO_ITEM;
    }

    public void keyPressed(KeyEvent e)
    {
        int k = e.getKeyCode();
        e.getKeyChar();
        boolean shiftDown = e.isShiftDown();

        switch (k) {
        case KeyEvent.VK_ENTER:
            processActionEvent(new ActionEvent(this, 0, getActionCommand()));
            break;
        // In a selection list, PAGE_UP moves the selection: one page above the first selected row
        // when that row is already at the top of the view, otherwise to the top row. With nothing
        // selected, it goes a page above the top row.
        case KeyEvent.VK_PAGE_UP:
            // if we are a key scroll select list we page a selection list
            // otherwise we page a scroll list
            if (fKeyScrollSelect) {
                int n;
                int first = getFirstSelectedIndex();

                if (first == NO_ITEM) {
                    n = getTopItem() - fVScroll.getBlockIncrement();
                } else if (first == getTopItem()) {
                    n = first - fVScroll.getBlockIncrement();
                } else {
                    n = getTopItem();
                }

                if (n < 0) {
                    n = 0;
                }
                // If shift is down, extend from the anchor and unselect
                // anything past it
                if (shiftDown) {
                    for(int i = fSelectionAnchor - 1; i >= n; i--) {
                        selectItemIndex(i);
                    }

                    for(int i = getLastSelectedIndex();
                        i > fSelectionAnchor;
                        i--) {
                        unselectItemIndex(i);
                    }
                } else {
                    unselectAll();
                    fSelectionAnchor = n;
                    selectItemIndex(n);
                }

                showFirstSelectedItem();
                processItemEvent(
                    new ItemEvent(this, 0, this, ItemEvent.SELECTED));
            } else { // scroll list
                if (fVScroll != null) {
                    int n = fVScroll.getValue() - fVScroll.getBlockIncrement();
                    if (n < fVScroll.getMinimum()) {
                        n = fVScroll.getMinimum();
                    }

                    if (n != fVScroll.getValue()) {
                        fVScroll.setValue(n);
                        // The handler is called directly, because setValue alone does not redraw
                        // the list here.
                        adjustmentValueChanged(new AdjustmentEvent(fVScroll, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED,
                                                                   AdjustmentEvent.BLOCK_DECREMENT, n));
                    }
                }
            }
            break;
        case KeyEvent.VK_PAGE_DOWN:
            // if we are a key scroll select list we page a selection list
            // otherwise we page a scroll list
            if (fKeyScrollSelect) {
                int n;
                int last = getLastSelectedIndex();

                // PAGE_DOWN moves a page past the last selected row when that row is at or near
                // the bottom, otherwise to the bottom row. The result is clamped to the last row.
                if (last == NO_ITEM) {
                    n = getBottomItem() + fVScroll.getBlockIncrement();
                } else if (last >= getBottomItem() - 1) {
                    n = last + fVScroll.getBlockIncrement();
                } else {
                    n = getBottomItem();
                }

                if (n >= fList.size()) {
                    n = fList.size() - 1;
                }

                if (shiftDown) {
                    for(int i = fSelectionAnchor + 1; i <= n; i++) {
                        selectItemIndex(i);
                    }

                    for(int i = getFirstSelectedIndex();
                        i < fSelectionAnchor;
                        i++) {
                        unselectItemIndex(i);
                    }
                } else {
                    unselectAll();
                    fSelectionAnchor = n;
                    selectItemIndex(n);
                }

                showLastSelectedItem();
                processItemEvent(
                    new ItemEvent(this, 0, this, ItemEvent.SELECTED));
            } else if (fVScroll != null) {
                int n = fVScroll.getValue() + fVScroll.getBlockIncrement();
                if (n > fVScroll.getMaximum()) {
                    n = fVScroll.getMaximum();
                }

                if (n != fVScroll.getValue()) {
                    fVScroll.setValue(n);
                    adjustmentValueChanged(new AdjustmentEvent(fVScroll, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED,
                                                               AdjustmentEvent.BLOCK_INCREMENT, n));
                }
            }
            break;
        case KeyEvent.VK_RIGHT:
        case KeyEvent.VK_ADD:
            // twist down the children of selected items
            twistDown(false);
            break;
        case KeyEvent.VK_MULTIPLY:
            twistDown(true);
            break;
        case KeyEvent.VK_LEFT:
        case KeyEvent.VK_SUBTRACT:
            twistUp();
            break;
        case KeyEvent.VK_HOME:
            if (fVScroll != null
                && fVScroll.getValue() != fVScroll.getMinimum()) {
                fVScroll.setValue(fVScroll.getMinimum());
                adjustmentValueChanged(
                    new AdjustmentEvent(fVScroll, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, AdjustmentEvent.TRACK, fVScroll.getValue()));
            }
            // select the first item
            if (fKeyScrollSelect) {
                if (getFirstSelectedIndex() != NO_ITEM && shiftDown) {
                    // extend backwards from the anchor and unselect
                    // anything past it
                    for(int i = fSelectionAnchor - 1; i >= 0; i--) {
                        selectItemIndex(i);
                    }

                    for(int i = getLastSelectedIndex();
                        i > fSelectionAnchor;
                        i--) {
                        unselectItemIndex(i);
                    }
                } else if (fList.size() > 0) {
                    unselectAll();
                    selectItemIndex(0);
                    fSelectionAnchor = 0;
                }

                processItemEvent(
                    new ItemEvent(this, 0, this, ItemEvent.SELECTED));
            }
            break;
        case KeyEvent.VK_END:
            if (fVScroll != null
                && fVScroll.getValue() != fVScroll.getMaximum()) {
                fVScroll.setValue(fVScroll.getMaximum());
                adjustmentValueChanged(
                    new AdjustmentEvent(fVScroll, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, AdjustmentEvent.TRACK, fVScroll.getValue()));
            }
            // select the last item
            if (fKeyScrollSelect) {
                if (getLastSelectedIndex() != NO_ITEM && shiftDown) {
                    // extend forwards from the anchor and unselect
                    // anything before it
                    for(int i = fSelectionAnchor + 1; i < fList.size(); i++) {
                        selectItemIndex(i);
                    }
                    for(int i = getFirstSelectedIndex();
                        i < fSelectionAnchor;
                        i++) {
                        unselectItemIndex(i);
                    }
                } else if (fList.size() > 0) {
                    unselectAll();
                    selectItemIndex(fList.size() - 1);
                    fSelectionAnchor = fList.size() - 1;
                }

                processItemEvent(
                    new ItemEvent(this, 0, this, ItemEvent.SELECTED));
            }
            break;
        case KeyEvent.VK_UP: // Arrow up
            // see if anything is already selected
            int n = getFirstSelectedIndex();

            if (n != NO_ITEM) {
                // if there is a selection use it as an anchor and shrink or grow
                // the selection
                if (shiftDown) {
                    // if the selection is already extended from the anchor up
                    // then cumulatively select items up here.
                    if (n < fSelectionAnchor && n > 0) {
                        selectItemIndex(n - 1);
                        showFirstSelectedItem();
                    } else {
                        // unselect the last one selected
                        n = getLastSelectedIndex();
                        if (n > fSelectionAnchor) {
                            unselectItemIndex(n);
                            showLastSelectedItem();
                        } else if (n > 0) {
                            // the selection ends at the anchor, so
                            // grow the selection up
                            selectItemIndex(n - 1);
                            showFirstSelectedItem();
                        }
                    }
                } else { // no shift select
                    if (n > 0) {
                        unselectAll(); // unselect everything else
                        selectItemIndex(n - 1);
                        fSelectionAnchor = n - 1;
                        showFirstSelectedItem();
                    }
                }

                processItemEvent(
                    new ItemEvent(this, 0, this, ItemEvent.SELECTED));
            } else { // no item selected
                // select the last one in the list
                if (fList.size() > 0) {
                    selectItemIndex(fList.size() - 1);
                    fSelectionAnchor = fList.size() - 1;
                    showFirstSelectedItem();
                    processItemEvent(
                        new ItemEvent(this, 0, this, ItemEvent.SELECTED));
                }
            }
            break;
        case KeyEvent.VK_DOWN: // Arrow Down
            // see if anything is already selected
            n = getLastSelectedIndex();

            if (n != NO_ITEM) {
                // if there is a selection use it as an anchor and shrink or grow
                // the selection
                if (shiftDown) {
                    // if the selection is already extended from the anchor down
                    // then cumulatively select items down here.
                    if (n > fSelectionAnchor && n < (fList.size() - 1)) {
                        selectItemIndex(n + 1);
                        showLastSelectedItem();
                    } else {
                        // unselect the first one selected
                        n = getFirstSelectedIndex();
                        if (n < fSelectionAnchor) {
                            unselectItemIndex(n);
                            showFirstSelectedItem();
                        } else if (n < (fList.size() - 1)) {
                            // the selection starts at the anchor, so
                            // grow the selection down
                            selectItemIndex(n + 1);
                            showLastSelectedItem();
                        }
                    }
                } else { // no shift select
                    if (n < fList.size() - 1) {
                        unselectAll(); // unselect everything else
                        fSelectionAnchor = n + 1;
                        selectItemIndex(n + 1); // select the one after the cell
                        showFirstSelectedItem();
                    }
                }

                // issue a selection changed event
                processItemEvent(
                    new ItemEvent(this, 0, this, ItemEvent.SELECTED));
            } else { // no item selected 
                // select the first one in the list
                if (fList.size() > 0) {
                    selectItemIndex(0);
                    fSelectionAnchor = 0;
                    showFirstSelectedItem();
                    processItemEvent(
                        new ItemEvent(this, 0, this, ItemEvent.SELECTED));
                }
            }
            break;
        default:
            break;
        }
    }

    public void keyTyped(KeyEvent e) {
    }

    public void keyReleased(KeyEvent e) {
    }

    public void mouseDragged(MouseEvent e) {

        // A move of more than 2 px on either axis counts as a drag, so the release no longer
        // collapses a multiple selection to the clicked row.
        if (fDoDeselect) {
            if (Math.abs(fStartPoint.x - e.getX()) > 2
                || (Math.abs(fStartPoint.y - e.getY()) > 2)
                || fTwistyClicked != NO_ITEM
                || fColumnResize != NO_ITEM) {

                fDoDeselect = false;
            }
        }

        if (fTwistyClicked != NO_ITEM) {
            Rectangle wr = getListArea();
            Rectangle twistyRect = new Rectangle();
            Graphics g = getGraphics();

            twistyRect.x = wr.x + fCurrentX;
            if (fAppearance != 0) {
                twistyRect.x += level(fTwistyClicked) * fLevelIndent;
                if (fAppearance == 1) {
                    twistyRect.x++;
                }
            }
            twistyRect.y = wr.y + (fTwistyClicked - fCurrentY) * fCellHeight;
            twistyRect.width = TWISTY_WIDTH;
            twistyRect.height = fCellHeight;

            if (twistyRect.contains(e.getPoint())) {
                drawTwisty(g,fTwistyClicked, true); 
            } else {
                drawTwisty(g,fTwistyClicked, false);
            }

            if (g != null) {
                g.dispose();
            }
        } else if (fColumnResize != NO_ITEM) {
            // The old line is erased before fResizeX moves, then drawn again at the new spot.
            drawResizeLine();

            fResizeX = e.getX();
            if (fResizeX < fMinimumX) {
                fResizeX = fMinimumX;
            }

            drawResizeLine();
        }
    }

    /* Default behavior for when the user does something to a column item */
    public boolean clickItem(MouseEvent e, int id, int column, Rectangle wr) {
        return false; // ignored
    }

    /* Default behavior for when the user does something to a column item */
    public boolean releaseItem(MouseEvent e, int id, int column, Rectangle wr) {
        return false; // ignored
    }

    /**
     * Works out which column was hit and the text rectangle of that cell, then calls the
     * overridable clickItem or releaseItem. A true result means the subclass handled the event.
     */
    private boolean clickItemPrep(MouseEvent e, int id, boolean releaseCall) {
        int column = 0, i, textInitial = 0;
        int barLoc;
        boolean ret;

        /* Fill out the location that item occupies on the screen */
        Rectangle wr = getListArea();
        // Snaps the y position to the top of the clicked row. getListArea already starts below the
        // header, so the header is removed from e.getY() first. For example, y 47, header 17 and
        // cell 15 give 30.
        wr.y += ((e.getY() - fHeaderHeight) / fCellHeight) * fCellHeight;
        wr.height = fCellHeight;
        linear: {
            barLoc = fCurrentX;
            for (i = 0; i < fColumnCount; i++) {
                barLoc += fColumnWidths[i];
                if (e.getX() < barLoc) {
                    column = i;
                    break linear;
                }
            }
        }
        wr.x = barLoc - fColumnWidths[column];

        /* Keep the rectangle inside the column boundaries */
        if (column == 0) {
            if (fIsTwisty) {
                textInitial =
                    fLeftMargin + (itemLevel(id)) * fLevelIndent;
                // Adjust for windows bevel
                if (fAppearance == 1) {
                    textInitial++;
                }
            } else {
                textInitial = fLeftMargin;
            }
        }

        wr.x += textInitial;
        if (fColumnCount > 1) {
            wr.width = fColumnWidths[column] - 3;
        } else {
            wr.width -= textInitial;
        }
        if (wr.width < 0) {
            wr.width = 0;
        }

        /* Actually handle the event */
        if (releaseCall) {
            ret = releaseItem(e, id, column, wr);
        } else {
            ret = clickItem(e, id, column, wr);
        }
        return ret;
    }

    /* This is the scroll wheel callback */
    public void mouseWheelTurned(int amount, int modifiers) {
        // Only turns without modifier keys scroll. amount is in rows, and the result is capped at
        // the scrollbar maximum.
        if (modifiers == 0 && fVScroll != null && fVScroll.isEnabled()) {
            int n = fVScroll.getValue() + amount;
            if (n > fVScroll.getMaximum()) {
                n = fVScroll.getMaximum();
            }

            if (n != fVScroll.getValue()) {
                fVScroll.setValue(n);
                adjustmentValueChanged(
                    new AdjustmentEvent(fVScroll, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED,
                                        AdjustmentEvent.BLOCK_INCREMENT, n));
            }
        }
    }

    /**
     * Drawing the same line twice in XOR mode restores the pixels, so each call toggles the resize
     * line.
     */
    private void drawResizeLine() {
        Graphics g = getGraphics();
        Rectangle r = getBounds();
        r.y = 0;
        r.x = 0;

        // XOR so that drawing the line twice removes it again
        g.setXORMode(getBackground());

        g.drawLine(fResizeX,r.y,fResizeX,r.y + r.height);
        g.dispose();
    }

    /**
     * Starts a column resize when the press is within 7 px to the left of, or 1 px to the right
     * of, a column divider.
     */
    private void handleHeaderClick(MouseEvent e) {
        int posx;

        posx = e.getX();
        int barLoc;
        int header;
        linear :
        {
            barLoc = fCurrentX;
            for (header = 0; header < fHeaders.length; header++) {
                barLoc += fColumnWidths[header];
                if ((posx > barLoc - 7) && (posx < barLoc + 2)) {
                    break linear;
                }
            }
        } /* if you didn't get a match for the click, get out of here */
        if (header >= fHeaders.length) 
            return;

        /* now, xor a line to the left of the bar */
        fResizeX = e.getX();
        // A column cannot be dragged narrower than 5 px.
        fMinimumX = barLoc - fColumnWidths[header] + 5;

        drawResizeLine();
        fColumnResize = header;
    }

    // Fires the action only if the previous click was recent enough
    // to count as a double click.
    private void processDoubleClickAction(ActionEvent ae) {
        if (System.currentTimeMillis() - fLastClickTime < DOUBLE_CLICK_TIME) {
            processActionEvent(ae);
        }
    }

    /**
     * Order matters here: the drag state is reset, then the header, the twisty, the text hit and
     * the empty area are tried in turn. fLastClickedItem and fLastClickTime are updated only for
     * presses on a row.
     */
    public void mousePressed(MouseEvent e)
    {
        boolean alreadySelected;
        /* Get the keyboard focus */
        requestFocus();

        fTwistyClicked = NO_ITEM;
        fColumnResize = NO_ITEM;

        // meta on the Mac platform, control elsewhere
        boolean fakeRightClick = false;
        if (PlatformInfo.getPlatform() == 0) {
            fakeRightClick = e.isMetaDown();
        } else {
            fakeRightClick = e.isControlDown();
        }

        // setup the deselect flag; a drag cancels it
        fDoDeselect = !e.isShiftDown()
            && !fakeRightClick
            && (e.getModifiers() & InputEvent.BUTTON1_MASK) != 0;

        // start drag point
        fStartPoint = e.getPoint();  

        Rectangle wr = getListArea();
        int x = (e.getX() - wr.x) + fCurrentX;
        int y = e.getY() - wr.y;
        int n = (y / fCellHeight) + fCurrentY;

        // handle the header
        if (fUseHeader && (e.getY() < fHeaderHeight)) {
            handleHeaderClick(e);

        // handle the items
        } else if ((y >= 0) 
                   && (n < fList.size()) 
                   && (n >= 0)) {
            Rectangle twistyRect = new Rectangle();
            Rectangle stringRect = new Rectangle();

            /* Compute the rectangle covering the twisty "button" */
            twistyRect.x = wr.x + fCurrentX;
            if (fAppearance != 0) {
                twistyRect.x += level(n) * fLevelIndent;
                // Adjust for windows bevel
                if (fAppearance == 1) {
                    twistyRect.x++;
                }
            }
            twistyRect.y = wr.y + (n - fCurrentY) * fCellHeight;
            if (canHaveKids(n)) {
                twistyRect.width = TWISTY_WIDTH;
            } else {
                twistyRect.width = 0;
            }
            twistyRect.height = fCellHeight;

            /* Compute the string rectangle of the first column for
               handling string selection events */
            stringRect.x = wr.x + fCurrentX + fLeftMargin + (level(n) * fLevelIndent);
            // Adjust for windows bevel
            if (fAppearance == 1) {
                stringRect.x++;
            }
            stringRect.width = cellStringWidth(n,0);

            // If it has an icon, account for it in the clickable width
            if (getIndexIcon(n) != null) {
                // With an icon, the hit area is widened 20 px to the left, so a click on the icon
                // counts as a click on the text.
                stringRect.x -= 20;
                stringRect.width += 20;
            }

            stringRect.y = wr.y + ((n - fCurrentY) * fCellHeight);
            stringRect.height = fCellHeight;

            /* Now you can check to see if any clicks where not really in a 
               text region */
            if (!fWholeItemSelect && (
                                      (!fIsTwisty && ((e.getX() < stringRect.x) || (e.getX() > stringRect.x + stringRect.width)))
                                      || (fIsTwisty && (!twistyRect.contains(e.getPoint())
                                                        && !stringRect.contains(e.getPoint()))) 
                                      )) {
                // Do not clear our selection if a multiselect
                // operation is in progress.
                if (!fMultiSelection
                    || !(e.isShiftDown() || fakeRightClick)) {
                    unselectAll(); 
                    fSelectionAnchor = NO_ITEM;
                    processItemEvent(
                        new ItemEvent(this, 0, this, ItemEvent.DESELECTED));
                }
                return;
            }

            alreadySelected = isIndexSelected(n);

            /* Now figure out what the composition of the content is
               at the whole item level */
            if (fMultiSelection && e.isShiftDown()) {
                // if they shift select this could be either
                // a double click or a selection.
                if ((fSelectionAnchor != NO_ITEM) && (fSelectionAnchor != n)) {
                    // The range from the anchor to the clicked row, inclusive, replaces the whole
                    // selection. The anchor itself stays where it was.
                    if (fSelectionAnchor < n) {
                        unselectAll();
                        for(int i = fSelectionAnchor; i <= n; i++) {
                            selectItemIndex(i);
                        }

                        // call this to give subclassers their chance at it
                        if (!fImmediateClick
                            || !clickItemPrep(e, id(n), false)) {
                            processItemEvent(
                                 new ItemEvent(this, 0,
                                               this, ItemEvent.SELECTED));
                        }

                        if (fKeyScrollSelect) {
                            processDoubleClickAction(
                                 new ActionEvent(this, 0, 
                                                 getActionCommand(), 
                                                 e.getModifiers()));
                        }
                    } else if (fSelectionAnchor > n) {
                        unselectAll();
                        for(int i = fSelectionAnchor; i >= n; i--) {
                            selectItemIndex(i);
                        }

                        // call this to give subclasses their chance at it
                        if (!fImmediateClick
                            || !clickItemPrep(e, id(n), false)) {
                            processItemEvent(
                                new ItemEvent(this, 0,
                                              this, ItemEvent.SELECTED));
                        }

                        if (fKeyScrollSelect) {
                            processDoubleClickAction(
                                 new ActionEvent(this, 0, 
                                                 getActionCommand(), 
                                                 e.getModifiers()));
                        }
                    } else if (fLastClickedItem == n) {
                        // treat this a a double click only.
                        if (alreadySelected) {
                            processDoubleClickAction(
                                new ActionEvent(this, 0,
                                                getActionCommand(), 
                                                e.getModifiers()));
                        } else { // select this item
                            selectItemIndex(n);
                            fSelectionAnchor = n;

                            // call this to give subclassers their chance at it
                            if (!fImmediateClick
                                || !clickItemPrep(e, id(n), false)) {
                                processItemEvent(
                                    new ItemEvent(this, 0,
                                                  this, ItemEvent.SELECTED));
                            }
                        }
                    }
                } else { // sel anchor is NO_ITEM or this item
                    if (alreadySelected) {
                        processDoubleClickAction(
                            new ActionEvent(this, 0,
                                            getActionCommand(), 
                                            e.getModifiers()));
                    } else { // select this item
                        selectItemIndex(n);

                        // set the anchor for shift select
                        fSelectionAnchor = n;

                        // call this to give subclassers their chance at it
                        if (!fImmediateClick
                            || !clickItemPrep(e, id(n), false)) {
                            processItemEvent(
                                new ItemEvent(this, 0,
                                              this, ItemEvent.SELECTED));
                        }
                    }
                }
            } else if (fakeRightClick) {
                if (fMultiSelection) {
                    // simply toggle this item
                    toggleItem(n);
                    if (isIndexSelected(n)) {
                        fSelectionAnchor = n;

                        // call this to give subclassers their chance at it
                        if (!fImmediateClick
                            || !clickItemPrep(e, id(n), false)) {
                            processItemEvent(
                                new ItemEvent(this, 0,
                                              this, ItemEvent.SELECTED));
                                }
                    } else {
                        // if nothing is selected anymore the selection
                        // anchor needs to be reset.
                        if (getFirstSelectedIndex() == NO_ITEM) {
                            fSelectionAnchor = NO_ITEM;
                        }
                        processItemEvent(
                            new ItemEvent(this, 0,
                                          this, ItemEvent.DESELECTED));
                    }
                } else {
                    if (isIndexSelected(n)) {
                        // get rid of this item since it is selected
                        toggleItem(n);
                    } else {
                        // deselect everything else and select this item
                        unselectAll(); // unselect everything else
                        selectItemIndex(n);
                    }

                    // call this to give subclassers their chance at it
                    if (!fImmediateClick
                        || !clickItemPrep(e, id(n), false)) {
                        processItemEvent(
                            new ItemEvent(this, 0,
                                          this, ItemEvent.SELECTED));
                    }
                }
                if (fKeyScrollSelect) {
                    if (hasSelection()) {
                            processDoubleClickAction(
                                new ActionEvent(this, 0,
                                                getActionCommand(),
                                                e.getModifiers()));
                    }
                }
            } else if (canHaveKids(n) && (twistyRect.contains(e.getPoint()))) {
                fTwistyClicked = n;
                Graphics g = getGraphics();
                if (g != null) {
                    drawTwisty(g, fTwistyClicked, true);
                    g.dispose();
                }
            } else { /* we must have clicked on the text */
                // On a plain text click, clickItem is always asked first. A true result skips all
                // default selection handling.
                if (!clickItemPrep(e, id(n), false)) {
                    if (isIndexSelected(n)) {
                        // two clicks within the double click time
                        // count as a double click
                        if (System.currentTimeMillis() - fLastClickTime < DOUBLE_CLICK_TIME) {
                            processActionEvent(
                                new ActionEvent(this, 0, getActionCommand()));
                        } else {
                            // A repeated single click on the only selected row still reports
                            // SELECTED.
                            if (fDoDeselect && getFirstSelectedIndex() == n
                                &&  getNextSelectedIndex(n) == NO_ITEM) {
                                // the only selected item was clicked again,
                                // report it as selected again
                                processItemEvent(
                                    new ItemEvent(this, 0,
                                                this, ItemEvent.SELECTED)); 
                            }
                        }
                    } else {
                        unselectAll(); /* deselect all items in list */
                        selectItemIndex(n);

                        // set the anchor for shift select
                        fSelectionAnchor = n;

                        // call this to give subclassers their chance at it
                        if (!fImmediateClick
                            || !clickItemPrep(e, id(n), false)) {
                            processItemEvent(
                                 new ItemEvent(this, 0,
                                               this, ItemEvent.SELECTED));
                        }
                    }
                } // if the item was not able to get its own Event
            } // else we clicked not in the twisty and not in string area
            fLastClickedItem = n;
            fLastClickTime = System.currentTimeMillis();
        } else { // nothing was clicked
            if (!fMultiSelection || !(e.isShiftDown() || fakeRightClick)) {
                unselectAll(); /* deselect all items in list */
                fSelectionAnchor = NO_ITEM;

                processItemEvent(
                     new ItemEvent(this, 0, this, ItemEvent.DESELECTED));
            }
        }
    }

    public void mouseReleased(MouseEvent e) {

        if (fTwistyClicked != NO_ITEM) {
            Rectangle wr = getListArea();
            int n, y = e.getY() - wr.y;
            Rectangle twistyRect = new Rectangle();

            /* Compute the rectangle containing the twisty "button" */
            twistyRect.x = wr.x + fCurrentX;
            if (fAppearance != 0) {
                twistyRect.x += level(fTwistyClicked) * fLevelIndent;
                if (fAppearance == 1) {
                    twistyRect.x++;
                }
            }
            twistyRect.y = wr.y + (fTwistyClicked - fCurrentY) * fCellHeight;
            twistyRect.width = TWISTY_WIDTH;
            twistyRect.height = fCellHeight;

            n = (y / fCellHeight) + fCurrentY;
            if ((n == fTwistyClicked) && (twistyRect.contains(e.getPoint()))) {
                // Mac appearance shows a half-turned triangle briefly
                if (fAppearance == 0) {
                    Graphics g = getGraphics();
                    drawIntermediateTwisty(g, n);
                    g.dispose();
                    long timeStamp = System.currentTimeMillis();
                    while (System.currentTimeMillis() <
                           (timeStamp + 33L)) {
                    }
                }
                setTwistedIndex(n, !isTwisted(n));
            }

            fTwistyClicked = NO_ITEM;
        } else if (fColumnResize != NO_ITEM) {
            // remove xor line
            drawResizeLine();

            /* compute the location of the whole item */
            int barLoc = fCurrentX;
            for (int i = 0; i < fColumnResize; i++) {
                barLoc += fColumnWidths[i];
            }

            /* assign the new width */
            fColumnWidths[fColumnResize] = fResizeX - barLoc;

            fColumnResize = NO_ITEM;

            /* we may need to put up the scrollbar now */
            redoScrollbars(); 
            repaint(5);
        } else { // A selectable item
            Rectangle wr = getListArea();

            int x = (e.getX() - wr.x) + fCurrentX;
            int y = e.getY() - wr.y;
            int n = (y / fCellHeight) + fCurrentY;

            if ((y >= 0) && (n < fList.size()) && (n >= 0)) {
                // Select just this item if it is not already the only one
                if (fDoDeselect 
                     && fAppearance != 0
                     && (!isIndexSelected(n)
                         || getFirstSelectedIndex() != n
                         || getNextSelectedIndex(n) != NO_ITEM)) {

                    unselectAll();
                    selectItemIndex(n);

                    processItemEvent(new ItemEvent(this, 0,
                                                  this, ItemEvent.SELECTED));
                }
                // Pass the release on to releaseItem
                clickItemPrep(e, id(n), true);
            }
        }
    }

    public void mouseMoved(MouseEvent e)
    {
        if (fUseHeader && (e.getY() <= fHeaderHeight)) {
            int i, barLoc = fCurrentX;
            int posx = e.getX();
            for (i = 0; i < fHeaders.length; i++) {
                barLoc += fColumnWidths[i];
                if ((posx > barLoc - 7) && (posx < barLoc + 2)) {
                    break;
                }
            }

            if (i < fHeaders.length) { /* you found a cursor */
                setCursor(
                          Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
            } else { /* eliminate the resize cursor */
                if (getCursor() == Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR)) {
                    setCursor(Cursor.getDefaultCursor());
                }
            }
        } else { /* eliminate the resize cursor */
            if (getCursor() == Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR)) {
                setCursor(Cursor.getDefaultCursor());
            }
        }
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    /**
     * Add an action listener
     *
     * @param l The action listener
     */
    public synchronized void addActionListener(ActionListener l) {
        fActionListener = AWTEventMulticaster.add(fActionListener, l);
    }

    /**
     * Remove an action listener
     *
     * @param l The action listener
     */
    public synchronized void removeActionListener(ActionListener l) {
        fActionListener = AWTEventMulticaster.remove(fActionListener, l);
    }

    /**
     * Send an action event
     *
     * @param ev The action event
     */
    public void processActionEvent(ActionEvent ev) {
        if (fActionListener != null) {
            fActionListener.actionPerformed(ev);
        }
    }

    /**
     * Get the action command string for this list
     *
     * @return The action command
     */
    public String getActionCommand() {
        return fActionCommand;
    }

    /**
     * Set the action command string for this list
     *
     * @param s The action command
     */
    public void setActionCommand(String s) {
        this.fActionCommand = s;
    }


    /**
     * Counts first, then fills, so the array is exactly the size of the selection and in list
     * order.
     */
    public int[] getSelectedIds() {
        int[] ret;

        int count = 0;
        for (int i = 0; i < fList.size(); i++) {
            if (isIndexSelected(i)) {
                count ++;
            }
        }

        ret = new int[count];
        int j = 0;
        for (int i = 0; i < fList.size(); i++) {
            if (isIndexSelected(i)) {
                ret[j++] = id(i);
            }
        }
        return ret;
    }

    /**
     * Returns the values of the currently selected items.
     *
     * @return array containing the first column strings of the currently
     * selected items
     */
    public Object[] getSelectedObjects() {
        String[] ret;

        int count = 0;
        for (int i = 0; i < fList.size(); i++) {
            if (isIndexSelected(i)) {
                count ++;
            }
        }

        ret = new String[count];
        int j = 0;
        for (int i = 0; i < fList.size(); i++) {
            if (isIndexSelected(i)) {
                // Returns copies of the first column strings.
                ret[j++] = new String(cellString(i, 0));
            }
        }

        return ret;
    }

    /**
     * Register for item events on the list.
     *
     * @param l The item listener
     */
    public synchronized void addItemListener(ItemListener l) {
        fItemListener = AWTEventMulticaster.add(fItemListener, l);
    }

    /**
     * Remove a registration for item events on the list.
     *
     * @param l The item listener
     */
    public synchronized void removeItemListener(ItemListener l) {
        fItemListener = AWTEventMulticaster.remove(fItemListener, l);
    }

    /**
     * Send an item event
     *
     * @param ev The item event
     */
    public void processItemEvent(ItemEvent ev) {
        if (fItemListener != null) {
            fItemListener.itemStateChanged(ev);
        }
    }


    /**
     * Only one MWTListListener is kept. Adding another replaces it.
     */
    public synchronized void addMWTListListener(MWTListListener fl) {
        fPopListener = fl;
    }

    public synchronized void removeMWTListListener(MWTListListener fl) {
        fPopListener = null;
    }

    /**
     * Event type 1 maps to expandItem, 2 to collapseItem and 3 to scrollList. Other types are
     * ignored, and so is everything while no listener is set.
     */
    public void processMWTListEvent(MWTListEvent ev) {
        if (fPopListener != null) {
            int popEvent = ev.getEventType();
            if (popEvent == 1) {
                fPopListener.expandItem(ev);
            } else if (popEvent == 2) {
                fPopListener.collapseItem(ev);
            } else if (popEvent == 3) {
                fPopListener.scrollList(ev);
            }
        }
    }

    /* synchronized so we do not get a scroll and repaint
       before the value changes */
    public synchronized void adjustmentValueChanged(AdjustmentEvent e)
    {
        boolean needExtraVertRepaint = false;
        MWScrollbar adjustable = (MWScrollbar)e.getAdjustable();

        if (adjustable == fVScroll || adjustable == fHScroll) {
            fInvalCount++;
            // A copy is already pending or done for this paint cycle, so another copyArea would
            // shift stale pixels. Only the third and later events skip the repaint request,
            // because the second one already queued it.
            if (fInvalCount > 1) { // a repaint is already pending
                if (fInvalCount <= 2) {
                    repaint(5);
                }

                int oldX = fCurrentX, oldY = fCurrentY;
                fCurrentX = getHOffset();
                fCurrentY = getVOffset();
                if ((oldX != fCurrentX) || (oldY != fCurrentY)) {
                    processMWTListEvent(
                        (new MWTListEvent(this, 3,
                                        fCurrentX, fCurrentY)));
                }

                return;
            }

            Rectangle wr = getListArea();

            wr.grow(-1,-1);

            if (fAppearance == 1) {
                wr.x++; wr.width--;
                if (!PlatformInfo.useWindowsXPAppearance()) {
                    wr.y++; wr.height--;
                    if (!fHScroll.isVisible()) {wr.height--;}
                }

                if (!fVScroll.isVisible()) {wr.width--;}
            }

            Rectangle rectVert = new Rectangle(wr);
            Rectangle rectHoriz = new Rectangle(wr);

            /* Compute the direction and number of scrolled pixels x and y */
            int xScrolled = -fCurrentX + getHOffset();
            // Both deltas are the new offset minus the old one, in pixels. For example, fCurrentY
            // 10 moving to 12 with fCellHeight 15 gives (10 - 12) * 15 = -30. The content moves up
            // 30 px, and the bottom 30 px strip is repainted.
            int yScrolled = (fCurrentY - getVOffset()) * fCellHeight;

            /* Vertical Component Update Rectangle */
            if (yScrolled < 0) {
                rectVert.y = (wr.y + wr.height) + yScrolled;
                if (rectVert.y < wr.y) {
                    rectVert.y = wr.y;
                }
                rectVert.height = -yScrolled;
                if (rectVert.height > wr.height) {
                    rectVert.height = wr.height;
                }
                wr.y -= yScrolled;
                wr.height += yScrolled;
            } else if (yScrolled > 0) {
                rectVert.height = yScrolled;
                if (rectVert.height > wr.height) {
                    rectVert.height = wr.height;
                }
                wr.height -= yScrolled;
            }

            // A header aligned with the text has to scroll too, so
            // the whole list gets repainted
            if (xScrolled != 0 && fUseHeader && fAlignHeaderWithText) {
                // A header aligned with the text moves horizontally with the columns, so a copy of
                // the list body alone would leave it out of step. The whole component is painted
                // instead.
                rectHoriz.y -= fHeaderHeight;
                rectHoriz.height += fHeaderHeight;
                wr.y -= fHeaderHeight;
                wr.height += fHeaderHeight;
                needExtraVertRepaint = true;
            }

            /* Horizontal Component Update Rectangle */
            if (xScrolled < 0) {
                rectHoriz.x = (wr.x + wr.width) + xScrolled;
                if (rectHoriz.x < wr.x) {
                    rectHoriz.x = wr.x;
                }
                rectHoriz.width = -xScrolled;
                if (rectHoriz.width > wr.width) {
                    rectHoriz.width = wr.width;
                }
                wr.x -= xScrolled;
                wr.width += xScrolled;
            } else if (xScrolled > 0) {
                rectHoriz.width = xScrolled;
                if (rectHoriz.width > wr.width) {
                    rectHoriz.width = wr.width;
                }
                wr.width -= xScrolled;
            }

            // Extend the horizontal update over the vertical scrollbar
            if (xScrolled != 0 && fUseHeader && fVScroll.isVisible()) {
                rectHoriz.width += SCROLLBAR_WIDTH;
                if (fAppearance != 1) {
                    rectHoriz.width += 1;
                }
            }

            // Flushes drawing already issued, so that copyArea below reads the pixels as they are
            // now shown on screen.
            getToolkit().sync();

            Graphics g = getGraphics();

            // The offsets must be updated before the strips are painted, because paint draws rows
            // from fCurrentX and fCurrentY.
            fCurrentX = getHOffset();
            fCurrentY = getVOffset();

            if (needExtraVertRepaint) {
                paint(g);
            } else  {
                // Copy the remnant of the list that is still visible 
                // to the new position.
                if ((wr.height > wr.y) && (wr.width > wr.x)) { 
                    // wr was shrunk above by the scrolled amount, so only the part that stays
                    // visible after the shift is copied.
                    g.copyArea(wr.x,wr.y,wr.width,wr.height,xScrolled,yScrolled);
                }

                // Repaint the newly exposed strips
                if (xScrolled != 0) {
                    g.setClip(rectHoriz.x, rectHoriz.y,
                              rectHoriz.width, rectHoriz.height);
                    paint(g);
                }

                if (yScrolled != 0) {
                    g.setClip(rectVert.x, rectVert.y,
                              rectVert.width, rectVert.height);
                    paint(g);
                }
            }
            g.dispose();

            if ((yScrolled != 0) || (xScrolled != 0)) {
                processMWTListEvent(
                    (new MWTListEvent(this, 3, fCurrentX, fCurrentY)));
            }
        }
    }

    // Returns the index of the first row in the view, which may be
    // only partially visible.
    public int getTopItem() 
    {
        return fCurrentY;
    }

    // Returns the index of the last row that fits in the view,
    // limited to the last row of the list.
    public int getBottomItem()
    {
        int visibleY = getBounds().height;

        if (fHScroll.isVisible() == true)
        {
            visibleY -= SCROLLBAR_WIDTH;
            if (fAppearance == 1)
            {
                visibleY--;

                if (!PlatformInfo.useWindowsXPAppearance())
                    visibleY--;
            }
        }

        int returnVal = fCurrentY + ((visibleY - fCellHeight + 1) / fCellHeight);

        if (returnVal >= fList.size()) {
            returnVal = fList.size() - 1;
        }

        return returnVal;
    }

    // Sets the top displayed index to n
    public void setTopItem(int n)
    {
        // The view changes right away, but no scroll event is sent to the MWTListListener.
        fCurrentY = n;
        fVScroll.setValue(n);
        repaint(5);
    }

    // Scrolls the view down to show the last item
    public void showBottom() {
        // The scrollbar maximum is the top row index that shows the last row at the bottom.
        fCurrentY = fVScroll.getMaximum();
        fVScroll.setValue(fCurrentY);
        repaint(5);
    }

    public int getHorizontalScroll() {
        return fCurrentX;
    }

    public int getVerticalScroll() {
        return fCurrentY;
    }

    private void drawIntermediateTwisty(Graphics g, int n) {
        int[] triangleX = {2, 9, 9, 2};
        int[] triangleY = {-2, -2, -9, -2};
        Shape savedClip;
        Color twistyColor;
        int xOffset, yOffset;

        if (fAppearance != 0) {
            return;
        }

        Rectangle wr = getListArea();
        wr.grow(-1, -1);
        savedClip = g.getClip();
        clipRect(g, wr.x, wr.y, wr.width, wr.height);

        int currentY = fCurrentY;
        yOffset = wr.y - 1 + (n - currentY + 1) * fCellHeight -
                  (fCellHeight - 10) / 2;
        triangleY[0] += yOffset;
        triangleY[1] += yOffset;
        triangleY[2] += yOffset;
        triangleY[3] += yOffset;
        xOffset = wr.x + fCurrentX;
        triangleX[0] += xOffset;
        triangleX[1] += xOffset;
        triangleX[2] += xOffset;
        triangleX[3] += xOffset;

        twistyColor = TWISTY_COLOR;

        // draw the little background rectangle
        setTwistyBackColor(g, n);
        g.fillRect(fCurrentX + wr.x, // x 
            wr.y + (n - currentY) * fCellHeight + 1, // y
            TWISTY_WIDTH, fCellHeight - 4); // width and height

        g.setColor(twistyColor);
        g.fillPolygon(triangleX, triangleY, 4);
        g.setColor(Color.black);
        g.drawPolygon(triangleX, triangleY, 4);

        // reset the saved drawing area
        setClip(g, savedClip);
    }

    private void setTwistyBackColor(Graphics g, int n) {
        // path order is hilite item, sort color, background color
        if (fHiliteItemHilite && isIndexSelected(n)) {	
            g.setColor(Decorations.getColor(4));
        } else if (fSortColumnColor != null 
                   && fColumnWidths[0] > 0) {
            g.setColor(fSortColumnColor);
        } else {
            g.setColor(Decorations.getColor(2));
        }
        return;
    }

    protected Color getListBGColor() {
        if (fListColor == null) {
            return Decorations.getColor(2);
        } else {
            return fListColor;
        }
    }

    private void drawTwisty(Graphics g, int n, boolean selectedState) {

        // There may be no graphics yet if we are not added to a container
        if (g == null) {
            return;
        }

        if (isTwisted(n) || canHaveKids(n)) {
            Rectangle wr = getListArea();
            Color twistyColor;

            Shape savedClip = g.getClip();

            clipRect(g, wr.x + 1, wr.y + 1, wr.width - 2, wr.height - 2); 

            // The y position sits at the row bottom, raised by half the slack around a 10 px
            // glyph. For example, a 15 px cell raises it by (15 - 10) / 2 = 2.
            int yOffset = wr.y + (n - fCurrentY + 1) * fCellHeight -
                         (fCellHeight - 10) / 2;
            int xOffset = wr.x + fCurrentX;
            if (fAppearance != 0) {
                xOffset += (level(n) * fLevelIndent);
                // Adjust for windows bevel
                if (fAppearance == 1) {
                    xOffset ++;
                }
            }

            // First clear the background for the area we are
            // going to draw on
            setTwistyBackColor(g, n);
            g.fillRect(xOffset + 1, // x 
                wr.y + (n - fCurrentY) * fCellHeight + 2, // y 
                TWISTY_WIDTH, fCellHeight - 5); // width and height

            if (fAppearance == 0) {
                int[] verticalX = {5, 5, 10, 5};
                int[] verticalY = {-1, -11, -6, -1};

                // If this is a twisted list item, point the triangle down
                if (isTwisted(n)) {
                    xOffset -= 3;
                    verticalX[1] += 10;
                    yOffset -= 7;
                    verticalY[1] += 10;
                    verticalY[2] += 10;
                }

                /* Actually draw the twisty triangle */
                g.translate(xOffset, yOffset);

                twistyColor =
                    selectedState ? TWISTY_SELECTED_COLOR : TWISTY_COLOR;
                g.setColor(twistyColor);
                g.fillPolygon(verticalX, verticalY, verticalX.length);
                g.setColor(Color.black);
                g.drawPolygon(verticalX, verticalY, verticalY.length);
                g.translate(-xOffset, -yOffset);
            } else {
                int w, h;

                if (fDrawTreeLines) {
                    if (fAppearance == 1) {
                        g.setColor(Decorations.getColor(9));
                    } else {
                        g.setColor(Color.gray);
                    }

                    g.drawLine(xOffset + 10, yOffset - 5,
                               xOffset + 18, yOffset - 5);

                    g.drawLine(xOffset + 6, yOffset, xOffset + 6, yOffset);

                    // The first row has nothing above it to connect to.
                    if (n != 0) {
                        g.drawLine(xOffset + 6, yOffset - fCellHeight,
                                   xOffset + 6, yOffset - 10);
                    }
                }

                // size of the plus/minus box
                w = 9; 
                h = 9;

                xOffset += 2;
                yOffset -= h;

                g.translate(xOffset, yOffset);

                if (fAppearance == 1) {
                    if (selectedState) {
                        g.setColor(Color.black);
                    } else {
                        g.setColor(Color.white);
                    }
                    // Fill the middle of this rectangle
                    g.fillRect(1, 1, w - 2, h - 2);

                    if (!PlatformInfo.useWindowsXPAppearance()) {
                        g.setColor(Decorations.getColor(9));
                        g.drawRect(0, 0, w - 1, h - 1);
                    } else {
                        g.setColor(XP_BORDER);
                        g.drawRect(0, 0, w - 1, h - 1);
                        g.setColor(XP_CORNER); 
                        g.drawLine(0, 0, 0, 0); 
                        g.drawLine(w - 1, 0, w - 1, 0); 
                        g.drawLine(0, h - 1, 0, h - 1); 
                        g.drawLine(w - 1, h - 1, w - 1, h - 1);
                        if (!selectedState) {
                            // Draw extra lines at bottom
                            g.setColor(XP_GRAY1); 
                            g.drawLine(2, h - 2, w - 2, h - 2); 

                            g.setColor(XP_GRAY2); 
                            g.drawLine(2, h - 3, w - 3, h - 3); 
                            g.drawLine(w - 2, 3, w - 2, h - 3); 

                            g.drawLine(1, h - 2, 1, h - 2);

                            g.setColor(XP_GRAY3); 
                            g.fillRect(1, 3, 6, 3); 
                            g.drawLine(1, h - 3, 1, h - 3); 
                            g.drawLine(w - 2, 2, w - 2, 2); 
                        }
                    }
                } else {
                    if (selectedState) {
                        g.setColor(Color.black);
                    } else {
                        g.setColor(Color.lightGray);
                    }

                    // Fill the middle of this rectangle
                    g.fillRect(1, 1, w - 2, h - 2);

                    g.setColor(Color.gray);
                    g.drawRect(0, 0, w - 1, h - 1);
                }

                if (selectedState) {
                    g.setColor(Color.white);
                } else {
                    g.setColor(Color.black);
                }

                // Now draw the horizontal and vertical lines
                // that make the plus or minus box
                g.drawLine(2, 4, w - 3, 4);

                //  Only draw the vertical line if we need to 
                if (canHaveKids(n) && !isTwisted(n)) {
                    g.drawLine(4, 2, 4, h - 3);
                }

                // Restore the coordinate system
                g.translate(-xOffset, -yOffset);
            }

            setClip(g, savedClip);
        } // if this item can have or has kids
    }

    /**
     * Recomputes scrollbar ranges, visibility and bounds, but only into the pending fields read by
     * bufferedPaint. It returns early until a cell height is known, which avoids dividing by zero,
     * and until the vertical scrollbar has a size.
     */
    private void redoScrollbars() {
        // Nothing to compute until the font metrics are known
        if (fCellHeight == 0) {
            return;
        }

        boolean vscrollerNowVis, hscrollerNowVis;

        Rectangle vscrollerBounds = 
            fVScrollBoundsAWT != null ? fVScrollBoundsAWT : fVScroll.getBounds();
        if (vscrollerBounds.width == 0 || vscrollerBounds.height == 0) {
            return;
        }

        // The maximum is the first row index that still fills the view. For example, 50 items with
        // 150 px / 15 px = 10 rows give 40. When everything fits, the result is zero or negative.
        int maxLines = fList.size() - vscrollerBounds.height / fCellHeight;
        if (fVScroll.getMaximum() != maxLines) {
            fVScroll.setMaximum(maxLines);
        }

        // The range is treated as empty when maximum equals minimum, and the scrollbar is then
        // hidden and the view reset to the top.
        int visibleRows = vscrollerBounds.height / fCellHeight;

        if (visibleRows != fVScroll.getVisibleAmount()) {
            fVScroll.setVisibleAmount(visibleRows);
        }

        // if the maximum is still the same as the min then we don't 
        // need a scroll bar since there is nothing to scroll
        if (fVScroll.getMaximum() == fVScroll.getMinimum()) {
            fVScrollVisAWT = false;
            vscrollerNowVis = fVScrollVisAWT;
            if (fVScroll.isVisible() != vscrollerNowVis) {
                int oldvoff = fCurrentY;
                fCurrentY = 0;
                repaint();

                if (fCurrentY != oldvoff) {
                    processMWTListEvent(
                        new MWTListEvent(this, 3, fCurrentX, fCurrentY));
                }
            }
        } else { // need a scroll bar
            fVScrollVisAWT = true;
            vscrollerNowVis = true;

            if (fVScroll.isVisible()!=vscrollerNowVis) {
                fVScroll.repaint();
            }
        }

        /* Compute the width of the content */
        int minimumWidth = 0;
        if (fColumnCount > 1) {
            if (fColumnWidths[0] == 0) {
                int barEnd;
                Rectangle bounds = getBounds();
                for (int i = 0; i < fColumnCount; i++) {
                    // Column widths are still unset, so the width less 30 px is split evenly. For
                    // example, 330 px over 3 columns gives 100 each.
                    fColumnWidths[i] = (bounds.width - 30) / fColumnCount;
                }
                barEnd = bounds.width;
                minimumWidth = barEnd; 
            } else {
                for (int i = 0; i < fColumnCount; i++) {
                    minimumWidth += fColumnWidths[i];
                }
            }
        } else { // single column, use the widest item
            for (int i=0; i<fList.size(); i++) {
                // A single column is as wide as its widest item, including the margin and the
                // indentation for its level.
                int width =
                    fLeftMargin + level(i) * fLevelIndent;
                for (int column = 0; column < fColumnCount; column++) {
                    width += cellStringWidth(i, column);
                }
                if (minimumWidth < width) {
                    minimumWidth = width;
                }
            }
        }

        Rectangle hscrollerBounds =
            fHScrollBoundsAWT != null ? fHScrollBoundsAWT : fHScroll.getBounds();

        // The horizontal scrollbar counts in character widths
        int textHScrollMax =
            (minimumWidth - hscrollerBounds.width) / fFontInfo.charWidth('3') + 1;

        if (fHScroll.getMaximum() != textHScrollMax) {
            fHScroll.setMaximum(textHScrollMax);
        }

        int visibleColumns = hscrollerBounds.width / fFontInfo.charWidth('3');
        if (fHScroll.getVisibleAmount() != visibleColumns) {
            fHScroll.setVisibleAmount(visibleColumns);
        }

        if (fHScroll.getMaximum() == fHScroll.getMinimum()) {
            fHScrollVisAWT = false;
            hscrollerNowVis = fHScrollVisAWT;

            if (fHScroll.isVisible() != hscrollerNowVis) {
                int oldhoff = fCurrentX;

                fCurrentX = 0;
                if (fCurrentX != oldhoff) {
                    processMWTListEvent(
                        new MWTListEvent(this, 3, fCurrentX, fCurrentY));
                }
                repaint();
            }
        } else { // need a scroll bar
            fHScrollVisAWT = true;
            hscrollerNowVis = true;
            if (fHScroll.isVisible() != hscrollerNowVis) {
                fHScroll.repaint();
            }
        }

        boolean hasVertScroll = 
            (fVScroll.getMaximum() != fVScroll.getMinimum()) ? true : false;
        boolean hasHorizScroll =
            (fHScroll.getMaximum() != fHScroll.getMinimum()) ? true : false;

        // calculate the max of your width and content width so you can allow
        // selection on areas that don't have text
        Rectangle wr = getBounds();
        // Selection hilite spans fMaxWidth, so rows are clickable and drawn across the full width
        // even past their text.
        fMaxWidth = Math.max(wr.width,minimumWidth);

        // place the horizontal scrollbar
        if (hasHorizScroll) {
            int x = 0;
            int y = wr.height - SCROLLBAR_WIDTH;
            int w = wr.width - SCROLLBAR_WIDTH + 2;

            if (fAppearance == 1) {
                x += 2; 
                y -= 2; 
                w -= 4; 

                if (PlatformInfo.useWindowsXPAppearance()) {
                    x--;
                    y++;
                }
            }

            hscrollerBounds = 
                fHScrollBoundsAWT != null ? fHScrollBoundsAWT : fHScroll.getBounds();

            if (hasVertScroll) {
                if (fAppearance == 0) {
                    w -= 1;
                }

                // Check to see does the rect really need work
                if (hscrollerBounds.width != w || y != hscrollerBounds.y) {

                    hscrollerBounds.setBounds(x, y, w, SCROLLBAR_WIDTH);
                    fHScrollBoundsAWT = hscrollerBounds;

                    repaint(hscrollerBounds.x,
                            hscrollerBounds.y,
                            hscrollerBounds.width,
                            hscrollerBounds.height);
                }
            } else {
                w += SCROLLBAR_WIDTH - 2;
                // Check to see does the rect really need work
                if (hscrollerBounds.width != w || y != hscrollerBounds.y) {
                    hscrollerBounds.setBounds(x, y, w, SCROLLBAR_WIDTH);
                    fHScrollBoundsAWT = hscrollerBounds;

                    repaint(hscrollerBounds.x,
                            hscrollerBounds.y,
                            hscrollerBounds.width,
                            hscrollerBounds.height);
                }
            }
        }

        // place the vertical scrollbar
        if (hasVertScroll) {
            Rectangle vsb = 
                fVScrollBoundsAWT != null ? fVScrollBoundsAWT : fVScroll.getBounds();

            int w = SCROLLBAR_WIDTH;
            int h = wr.height - fHeaderHeight - SCROLLBAR_WIDTH + 1;
            int x = wr.width - SCROLLBAR_WIDTH;
            int y = fHeaderHeight;

            if (fAppearance == 1) {
                x--;
                y += 2;
                h -= 5;

                if (PlatformInfo.useWindowsXPAppearance()) {
                    y--;
                    h += 2;
                }
            }

            if (hasHorizScroll) {
                if (vsb.height != h || x != vsb.x) {
                    vsb.setBounds(x, y, w, h);
                    fVScrollBoundsAWT = vsb;

                    repaint(vsb.x, vsb.y, vsb.width, vsb.height);
                }
            } else {
                if (fAppearance == 0) {
                    h--;
                }
                h += SCROLLBAR_WIDTH;
                if (vsb.height != h || x != vsb.x) {
                    vsb.setBounds(x, y, w, h);
                    fVScrollBoundsAWT = vsb;

                    repaint(vsb.x, vsb.y, vsb.width, vsb.height);
                }
            }
        }

        // Recompute the page size since the list area may have changed
        int blockIncrement = getListArea().height / fCellHeight - 1;
        if (blockIncrement != fVScroll.getBlockIncrement()) {
            fVScroll.setBlockIncrement(blockIncrement);
        }
        return;
    }

    /**
     * Unchanged bounds return early, so the repeated setBounds calls from checkFontInfo and
     * setColumnWidths cost nothing. A 0 x 0 size is stored but not laid out.
     */
    public synchronized void setBounds(int x, int y, int width, int height) {
        Rectangle oldBounds = getBounds();
        if( oldBounds.width == width && oldBounds.height == height && 
                        oldBounds.x == x && oldBounds.y == y ) {
            return;
        }
        super.setBounds(x, y, width, height);

        if( width == 0 && height == 0 ) {
            return;
        }

        int hScrollX = 0, vScrollY;
        int vScrollHeight, listHeight;

        vScrollHeight = height;
        if (fHScroll.isVisible() || fHScrollVisAWT) {
            vScrollHeight -= SCROLLBAR_WIDTH;
        }

        vScrollHeight -= fHeaderHeight; // adjust for header at top
        vScrollY = fHeaderHeight;
        listHeight = height - fHeaderHeight;

        // The Windows appearance leaves 1 px on each side for its bevel.
        if (fAppearance == 1) {
            // adjust for windows bevel
            vScrollY++;
            vScrollHeight -= 2;
            listHeight -= 2;
            hScrollX++;
            width -= 2;
        }

        fVScroll.setBounds(hScrollX + width - SCROLLBAR_WIDTH, vScrollY,
                           SCROLLBAR_WIDTH, vScrollHeight);
        fHScroll.setBounds(hScrollX, vScrollY + listHeight - SCROLLBAR_WIDTH,
                           width - SCROLLBAR_WIDTH + 1, SCROLLBAR_WIDTH);
        redoScrollbars();

        repaint();
    }

    public void setSize(Dimension d) {
        Rectangle r = getBounds();
        setBounds(r.x, r.y, d.width, d.height);
    }

    public void setSize(int width, int height ) {
        Rectangle r = getBounds();
        setBounds(r.x, r.y, width, height);
    }

    // Changes the font used to draw the text and forces the
    // cell metrics to be recomputed.
    public void setFont(Font f) {
        // checkFontInfo runs before the reset, so the old metrics stay usable until the next paint
        // recomputes them. String widths become -1 and are measured lazily in bufferedPaint.
        super.setFont(f);
        synchronized (this) {
            checkFontInfo();

            fFontHeight = 0; // reset cellsize computation

            // Invalidate all cell widths so they get recomputed
            // with the new font
            for (int n = 0; n < fList.size(); n++) {
                for(int column = 0; column < fColumnCount; column++) {
                    setItemStringWidth(n, column, -1); // force recompute of width
                }
            }
        }

    }

    /**
     * Draws, for every row, a short horizontal stub and a vertical line up to the nearest earlier
     * row at the same level or shallower. Rows outside the view are removed by the clip.
     */
    private void drawTreeLines(Graphics g) {
        Rectangle wr = getListArea();
        Shape savedClip = g.getClip();
        Rectangle treeRect = new Rectangle();
        treeRect.x = wr.x + 1;
        treeRect.y = wr.y + 1;
        treeRect.width = wr.width - 2;
        treeRect.height = wr.height - 2;
        clipRect(g, treeRect.x, treeRect.y, treeRect.width, treeRect.height);

        if (fAppearance == 1) {
            g.setColor(Decorations.getColor(9));
        } else {
            g.setColor(Color.gray);
        }

        int currentY = fCurrentY;
        for (int n = 0; n < fList.size(); n++) {
            int yOffset = wr.y + (n - currentY + 1) * fCellHeight -
                          (fCellHeight - 10) / 2;
            int xOffset = wr.x + fCurrentX + level(n) * fLevelIndent;
            if (fAppearance == 1) {
                xOffset++;
            }
            int itemLevel = level(n);

            // horizontal line into the item
            if (canHaveKids(n)) {
                g.drawLine(xOffset + 10, yOffset - 5, xOffset + 18, yOffset - 5);
                yOffset -= 10;
            } else {
                g.drawLine(xOffset + 6, yOffset - 5, xOffset + 18, yOffset - 5);
                yOffset -= 5;
            }

            // vertical line up to the previous item at this level or above
            int lineEnd = wr.y;
            xOffset += 6;
            int m = n - 1;
            while (m >= 0) {
                if (level(m) > itemLevel) {
                    m--;
                    continue;
                }
                lineEnd = wr.y + (m - currentY + 1) * fCellHeight -
                          (fCellHeight - 10) / 2;
                // Lines end 5 px lower at items without a twisty box, which matches where their
                // own stub is drawn.
                if (!canHaveKids(m)) {
                    lineEnd -= 5;
                }
                break;
            }
            if (n != 0) {
                g.drawLine(xOffset, yOffset, xOffset, lineEnd);
            }
        }
        setClip(g, savedClip);
    }

    public MWTList(boolean hasIcons, boolean twisty, int columnCount) {

        // no layout manager; the scrollbars are placed by hand
        this.setLayout(null);

        fUseIcons = hasIcons;

        fIsTwisty = twisty;

        /* Set the default left margin according to functionality */
        if (fIsTwisty) {
            // The first column keeps 20 px for the twisty and, when icons are used, another 20 px
            // for the icon.
            fLeftMargin = 20;
        } else {
            fLeftMargin = 4;
        }
        if (fUseIcons) {
            fLeftMargin += 20;
        }

        fList = new Vector();

        addMouseListener(this);
        addMouseMotionListener(this);
        addKeyListener(this);

        fHScroll = new MWScrollbar(1);
        fHScroll.setValues(0,0,0,0);
        fHScroll.setVisible(false);
        add(fHScroll);

        fVScroll = new MWScrollbar(0);
        fVScroll.setValues(0,0,0,0);
        fVScroll.setVisible(false);
        add(fVScroll);

        fVScroll.addAdjustmentListener(this);
        fHScroll.addAdjustmentListener(this);

        fHScroll.setUnitIncrement(1);
        fVScroll.setUnitIncrement(1);

        fHScroll.setBlockIncrement(5);

        fPopListener = null;

        /* Initialize the header arrays */
        fColumnCount = columnCount;
        fHeaders = new String[columnCount];
        fColumnWidths = new int[columnCount];
        fHeaderHeight = 0;

        // Initialize the user changeable fields
        fListColor = null;
        fHGridColor = null;
        fSortColumnColor = null;
        fDrawSelection = true;
        fWholeItemSelect = fWholeItemHilite = fMultiSelection = false;
        fDrawColumnLines = true;
        fHiliteItemHilite = false;
        fDrawFrame = true;
        fImmediateClick = false;
        fScrollOnTwist = true;

        fSelectID = NO_ITEM;
        fAppearance = PlatformInfo.getAppearance();
        if (fAppearance != 0)
        {
            fDrawRowLines = false; 
            fDrawTreeLines = true;
            fKeyScrollSelect = true;
        } else {
            fDrawRowLines = true; // default draw row lines
            fDrawTreeLines = false; // default dont draw tree lines
            fKeyScrollSelect = false; 
        }

        fLastClickedItem = NO_ITEM;
        fLastClickTime = 0;

        fCurrentX = fCurrentY = 0;

        // Generated ids start high
        fNextAvailableID = 200300;

        addFocusListener(new FocusHandler());
        fOffscreen = new Offscreen(this);
        setFont(new Font("Monospaced", Font.PLAIN, 12)); // default font
        return;
    }

    // for lists with icons
    public MWTList(boolean useme) {
        this(useme, false, 1);
    }

    public MWTList(boolean hasIcons, boolean twisty) {
        this(hasIcons, twisty, 1);
    }

    // Basic Multi Column List
    public MWTList(int columnCount) {
        this(false, false, columnCount);
    }

    public MWTList() {
        this(false, false, 1);
    }

    // Basic Multi Column List
    public MWTList(boolean hasIcons, int columnCount) {
        this(hasIcons, false, columnCount);
    }

    // Recomputes the font based metrics if they were reset.
    // Returns true if anything was recomputed.
    private boolean checkFontInfo() {
        boolean somethingChanged = false;

        if (fFontHeight == 0) {

            fFontInfo = getFontMetrics(getFont());

            // compute font height here
            fFontHeight = fFontInfo.getAscent() + fFontInfo.getDescent();

            // leave room around the text, and for the icon if any
            fCellHeight = fFontHeight + 3;
            if (fUseIcons && fCellHeight < ICON_WIDTH + 3) {
                fCellHeight = ICON_WIDTH + 3;
            }

            // Each tree level indents by three widths of the digit '3', for example 21 px at 7 px
            // per digit.
            fLevelIndent = fFontInfo.charWidth('3') * 3;

            int oldHeaderHeight = fHeaderHeight;
            if (fUseHeader) {
                fHeaderHeight = fFontHeight + 5;
            }

            // If the header height changed, relayout the scrollbars
            if (oldHeaderHeight != fHeaderHeight) {
                Rectangle wr = getBounds();
                setBounds(wr.x, wr.y, wr.width, wr.height);
            }

            somethingChanged = true;
        }

        return somethingChanged;
    }

    public int getCellHeight() {
        return fCellHeight;
    }


    /**
     * This overrides the computed height only until the next font change, because checkFontInfo
     * then sets fCellHeight again.
     */
    public void setCellHeight(int height) {
        checkFontInfo();
        fCellHeight = height;
        Rectangle r = getListArea();
        fVScroll.setBlockIncrement(r.height / fCellHeight - 1);
        return;
    }


    /**
     * n is an item id (bufferedPaint passes id(n)), and rect is the clipped cell. Subclasses can
     * override this to draw cells their own way.
     */
    public void drawItem(Graphics g, int n, int column, Rectangle rect, 
                         boolean activeState) {
        int iconsOffset = rect.x;

        if (getUseIcons() && column == 0) {
            Image iconImage = getIcon(n);
            if (iconImage != null) {
                int yOffset = rect.y + ((getCellHeight() - ICON_WIDTH) / 2) + 1;
                if (iconImage != null) { 
                    g.drawImage(iconImage, iconsOffset, yOffset, null);
                }
                iconsOffset = rect.x + 20;
            }
        }

        if (isSelected(n)) {
            g.setColor(Decorations.getColor(5, activeState, null));
        } else {
            g.setColor(Decorations.getColor(12));
        }

        int offset = rect.y + ((getCellHeight() - fFontHeight) / 2) + 1;

        offset += fFontHeight - fFontInfo.getDescent();
        g.drawString(getItemString(n, column), iconsOffset, offset);
    }

    /**
     * On Irix, none of these helpers clip at all.
     */
    private final void setClip(Graphics g, int x, int y, int width, int height) {
        if (!sIsSGI) {
            g.setClip(x, y, width, height);
        }
    }

    private final void setClip(Graphics g, Shape clip) {
        if (!sIsSGI) {
            g.setClip(clip);
        }
    }

    private final void clipRect(Graphics g, int x, int y, int width, int height) {
        if (!sIsSGI) {
            g.clipRect(x, y, width, height);
        }
    }

    /**
     * With the XP appearance, a clip that lies wholly inside a shown scrollbar only paints the
     * children. This is skipped while new bounds are pending, because the scrollbar's current
     * bounds are then about to change.
     */
    public synchronized void paint(Graphics g) {
        // With the XP appearance, a clip that lies entirely inside a
        // scrollbar only needs the children painted.
        if (PlatformInfo.useWindowsXPAppearance())  {
            Rectangle r = null;
            if (fVScroll != null
                && fVScrollVisAWT
                && fVScroll.isVisible()
                && fVScrollBoundsAWT == null) {

                r = g.getClipBounds();
                Rectangle scroller = fVScroll.getBounds();

                if (r.x >= scroller.x
                    && r.y >= scroller.y
                    && r.x + r.width <= scroller.x + scroller.width
                    && r.y + r.height <= scroller.y + scroller.height) {
                    super.paint(g);
                    return;
                }
            }

            if (fHScroll != null
                && fHScrollVisAWT
                && fHScroll.isVisible()
                && fHScrollBoundsAWT == null) {

                if (r == null) {
                    r = g.getClipBounds();
                }
                Rectangle scroller = fHScroll.getBounds();
                if (r.x >= scroller.x
                    && r.y >= scroller.y
                    && r.x + r.width <= scroller.x + scroller.width
                    && r.y + r.height <= scroller.y + scroller.height) {
                    super.paint(g);
                    return;
                }
            }
        }

        Graphics offscreenstuff;
        // All list drawing goes to the offscreen buffer. When startRender returns null, nothing is
        // drawn for this paint.
        offscreenstuff = fOffscreen.startRender(g);
        if (offscreenstuff == null) {
            return;
        }

        bufferedPaint(offscreenstuff);

        fOffscreen.finishRender(g);

        return;
    }

    /**
     * Printing draws directly, without the offscreen buffer.
     */
    public void print(Graphics g) {
        bufferedPaint(g);
    }

    /**
     * This is the MWList workhorse routine. that does all the
     * actual drawing of text and so forth. Subclasses
     * may want to call this routine directly.
     */
    public void bufferedPaint(Graphics g) {
        int i, n, column, offset;
        int barLoc;

        // Apply the pending scrollbar visibility and bounds now
        if( fVScroll != null ) {
            fVScroll.setVisible(fVScrollVisAWT);
            if( fVScrollBoundsAWT != null ) {
                fVScroll.setBounds(fVScrollBoundsAWT.x,  fVScrollBoundsAWT.y, 
                                   fVScrollBoundsAWT.width,  fVScrollBoundsAWT.height);
                fVScrollBoundsAWT = null;
            }
        }

        if( fHScroll != null ) {
            fHScroll.setVisible(fHScrollVisAWT);
            if( fHScrollBoundsAWT != null ) {
                fHScroll.setBounds(fHScrollBoundsAWT.x,  fHScrollBoundsAWT.y, 
                                   fHScrollBoundsAWT.width,  fHScrollBoundsAWT.height);
                fHScrollBoundsAWT = null;
            }
        }

        Rectangle cellRect = new Rectangle();
        Rectangle columnRect = new Rectangle();

        Rectangle wr = getBounds();
        wr.y = wr.x = 0;

        /* Clean the area surrounding the actual listbox with the 
           background color. */
        g.setColor(getBackground());
        g.fillRect(wr.x,wr.y,wr.width,wr.height);

        // Compute Column widths as needed
        if (fColumnWidths[0] == 0) {
            for (i = 0; i < fColumnCount; i++) {
                fColumnWidths[i] = (wr.width - 30) / fColumnCount;
            }
        }

        g.setFont(getFont());

        boolean somethingChanged = checkFontInfo();

        int maxVisible;

        Rectangle bounds = g.getClipBounds();
        if (bounds == null || bounds.isEmpty()) {
            bounds = new Rectangle(getBounds()); 
        } else {
            bounds = new Rectangle(bounds); 
        }

        // draw the headers
        if (fUseHeader) {
            if (fColumnCount > 1) {
                g.setColor(Color.white);
                g.drawLine(0, 0, bounds.width - 1, 0);
                g.drawLine(0, 0, 0, bounds.height - 1);
                g.setColor(Color.gray);
                g.drawLine(0, fHeaderHeight - 1, bounds.width - 1, fHeaderHeight - 1);
                g.drawLine(bounds.width - 1, 1, bounds.width - 1, fHeaderHeight - 1);
            }
            Rectangle headerRect = cellRect;
            barLoc = 0;
            for (i = 0; i < fHeaders.length; i++) {
                headerRect.x = barLoc + fCurrentX - 1;
                headerRect.y = 0;
                headerRect.width = fColumnWidths[i] - 1;
                headerRect.height = fHeaderHeight;

                setClip(g, bounds.x, bounds.y, bounds.width, bounds.height);
                clipRect(g, headerRect.x, headerRect.y, headerRect.width,
                            headerRect.height);

                int fudge = 0;
                int textOffset;
                if (fAlignHeaderWithText) {
                    textOffset = barLoc + fCurrentX;
                    if (fUseIcons && i == 0) {
                        fudge += 20;
                    }

                    if (fIsTwisty && i == 0) {
                        fudge += 20; // shift text over a bit more
                    }
                } else {
                    textOffset = barLoc + 1;
                }
                int textX = textOffset + fudge;

                g.setColor(Color.black);
                g.drawString(fHeaders[i], textX, fFontInfo.getAscent() + 2);

                if (fColumnCount > 1 && fHeaders.length == fColumnCount) {
                    int divOffset = textX - fudge + fColumnWidths[i] - 3;

                    g.setColor(Color.gray);
                    g.drawLine(divOffset, fHeaderHeight - 1, divOffset, 1);
                    g.setColor(Color.white);
                    g.drawLine(divOffset + 1, fHeaderHeight - 1, divOffset + 1, 1);
                }

                barLoc += fColumnWidths[i];
            }
            setClip(g, bounds.x, bounds.y, bounds.width, bounds.height);
        }

        // Redefine the viewer dimensions here so as to account for
        // adjustments to the bottom and right
        wr = getBounds();
        wr.y = wr.x = 0;
        wr.grow(-1,-1);

        // account for the bevel
        if (fHScroll.isVisible()) {
            wr.height -= SCROLLBAR_WIDTH;
            if (fAppearance != 1) {
                wr.height++; 
            } else if (!PlatformInfo.useWindowsXPAppearance()) {
                wr.height --;
            }
        }
        if (fVScroll.isVisible()) {
            wr.width -= SCROLLBAR_WIDTH;
            if (fAppearance != 1) 
                wr.width++;
        }

        // hard clip to the list area
        if (fInvalCount > 1) {
            setClip(g, wr.x, wr.y, wr.width, wr.height);
        } else {
            clipRect(g, wr.x, wr.y, wr.width, wr.height);
        }

        // reset the invalidation count now that the list is being painted
        fInvalCount = 0;

        // start with a clearing rectangle
        g.setColor(getListBGColor());

        g.fillRect(wr.x,
                   wr.y + fHeaderHeight,
                   wr.width,
                   wr.height - fHeaderHeight);
        // clear the column rect with a sort column color if
        // it was specified
        if (fSortColumnColor != null 
            && fColumnWidths[0] > 0) {
            g.setColor(fSortColumnColor);
            g.fillRect(wr.x + fCurrentX,
                wr.y + fHeaderHeight,
                fColumnWidths[0] - 1,
                wr.height - fHeaderHeight);
        }

        /* draw all the visible items */

        n = fCurrentY;
        // One extra row is drawn for a partly visible bottom row. For example, top 10, 148 px and
        // 15 px rows give 10 + 9 + 1 = 20, limited to the list size.
        maxVisible = n + wr.height / fCellHeight + 1;

        if (maxVisible > fList.size()) 
            maxVisible = fList.size();

        Rectangle eachCell = cellRect;

        boolean selectionActive = MWUtils.isParentFrameActive(this) 
            || fForceSelectionActive;
        Rectangle clip = getListArea();

        for (n = fCurrentY; n < maxVisible; n++) {

            eachCell.y = clip.y + ((n - fCurrentY) * fCellHeight);
            eachCell.x = clip.x + fCurrentX;
            eachCell.height = fCellHeight;
            eachCell.width = clip.width;

            // Draw Row Lines if needed
            if (fDrawRowLines) {
                if (fHGridColor == null) {
                    g.setColor(Decorations.getColor(3));
                } else {
                    g.setColor(fHGridColor);
                }
                g.drawLine(eachCell.x,
                    eachCell.y + fCellHeight,
                    eachCell.width,
                    eachCell.y + fCellHeight);
            }

            // A width of -1 means the text still has to be measured. Measuring here sets
            // somethingChanged, so redoScrollbars runs at the end with correct widths.
            if (cellStringWidth(n,0) == -1) {
                String s = cellString(n,0);
                setItemStringWidth(n, 0, fFontInfo.stringWidth(s));
                somethingChanged = true;
            }

            if (fDrawSelection && isIndexSelected(n)) {
                offset = eachCell.y + ((fCellHeight - fFontHeight) / 2) + 1;

                g.setColor(Decorations.getColor(4, selectionActive,
                                                getListBGColor()));

                // There are three hilite modes: the whole row from x 0, the text only (single
                // column and no whole-item hilite), or from the text start across fMaxWidth.
                if (fHiliteItemHilite) {
                    // hilite the whole cell
                    g.fillRect(0,
                        eachCell.y + 1,
                        fMaxWidth,
                        eachCell.height - 1);
                } else if (!fWholeItemHilite && fColumnCount <= 1) {
                    // draw hilite under just the text
                    int itemsLeftMargin = fLeftMargin;
                    // An item without an icon in an icon list starts its hilite 20 px from the row
                    // start instead of at fLeftMargin.
                    if (fUseIcons && getIcon(id(n)) == null) {
                        itemsLeftMargin = 20;
                    }

                    g.fillRect(eachCell.x + itemsLeftMargin - 1 /*x*/
                                       + level(n) * fLevelIndent,
                        offset - 1,                 /*y*/
                        cellStringWidth(n,0) + 2,   /*width*/
                        fFontHeight + 2);           /*height*/
                } else {
                    // Whole item hilite, hilite over the whole text
                    g.fillRect(eachCell.x + fLeftMargin - 1, /*x*/
                        offset - 1, /*y*/
                        fMaxWidth,
                        fFontHeight + 2); /*height*/
                }
            }

            offset = 0;

            for (column = 0; column < fColumnCount; column++) {
                // The width may have been reset by a font change
                if (cellStringWidth(n,column) == -1) {
                    String s = cellString(n,column);
                    setItemStringWidth(n, column, fFontInfo.stringWidth(s));
                    somethingChanged = true;
                }

                // compute the column portions of the window geometry
                columnRect.y = eachCell.y;
                columnRect.height = eachCell.height;

                int textInitial;
                if (column == 0) {
                    if (fIsTwisty) {
                        // These offsets leave out the icon space. drawItem moves the text 20 px
                        // right itself when the item has an icon.
                        textInitial = 16 + 4 + (level(n) * fLevelIndent);
                    } else {
                        textInitial = 4 + level(n) * fLevelIndent;
                    }
                } else {
                    textInitial = 0;
                }
                columnRect.x = offset + fCurrentX + textInitial;
                if (fColumnCount > 1) {
                    columnRect.width = fColumnWidths[column] - 3 - textInitial;
                } else
                    columnRect.width = fMaxWidth;
                if (columnRect.width < 0) {
                    columnRect.width = 0;
                }

                Shape savedClip = g.getClip();

                setClip(g, bounds.x, bounds.y, bounds.width, bounds.height);
                clipRect(g, clip.x, clip.y, clip.width, clip.height);

                // draw the column lines if needed
                if (fDrawColumnLines && fColumnCount > 1) {
                    int divOffset = columnRect.x + columnRect.width;
                    g.setColor(Color.gray);
                    g.drawLine(divOffset, 0, divOffset, getListArea().height + fHeaderHeight);
                    g.setColor(Color.white);
                    g.drawLine(divOffset + 1, 0, divOffset + 1, getListArea().height + fHeaderHeight);
                }

                // Draw the item inside its column
                clipRect(g, columnRect.x, columnRect.y, columnRect.width, columnRect.height);

                g.setColor(Decorations.getColor(12));
                // drawItem receives an id, not a row index.
                drawItem(g, id(n), column, columnRect, selectionActive);
                setClip(g, savedClip);
                offset += fColumnWidths[column];
            } // for each column

            if (fIsTwisty) {
                drawTwisty(g,n, false); // don't be in selected state if we twist this way
            }
        } // for each line

        // Tree lines are drawn after all the text,
        // otherwise they can be over written
        if (fDrawTreeLines && fIsTwisty) {
            drawTreeLines(g);
        }
        setClip(g, bounds.x, bounds.y, bounds.width, bounds.height);

        // Make sure the scrollbars and our width are
        // consistent if there was a font change
        if (somethingChanged) {
            // Widths measured during this paint can change the horizontal range, so the scrollbars
            // are recomputed.
            redoScrollbars();
        }

        if (fDrawFrame) {
            Rectangle borderRect = getBounds();
            borderRect.y = borderRect.x = 0;

            if (fAppearance == 1) {
                Decorations.drawBevelFrame(g,
                    borderRect.x, borderRect.y + fHeaderHeight,
                    borderRect.width,
                    borderRect.height - borderRect.y - fHeaderHeight);
            } else { // mac frame
                g.setColor(Color.black);
                g.drawRect(borderRect.x, borderRect.y + fHeaderHeight,
                    borderRect.width -1,
                    borderRect.height - borderRect.y -fHeaderHeight - 1);
            }
        }

        // paint our children, the scrollbars
        super.paint(g);

    }

    /* Fetch the location where a given item occupies on the window. */
    public Rectangle getItemRect(int id, int column) {
        int n, columnOffset, i, rectOffset = 0;
        Rectangle wr;
        Rectangle ret = null;

        // The rectangle is in component coordinates, offset for the current scroll, so it can lie
        // outside the view.
        n = idToIndex(id);
        if (n < fList.size()) {
            wr = getListArea();

            wr.y += (n-fCurrentY) * fCellHeight;
            wr.x += fCurrentX;
            wr.height = fCellHeight;

            columnOffset = 0;
            for (i = 0; i < column && i < fColumnWidths.length; i++) {
                columnOffset += fColumnWidths[i];
            }

            ret = new Rectangle(wr);
            ret.x = columnOffset + fCurrentX;

            // Offset the text in the first column
            if (column == 0) {
                if (fIsTwisty) {
                    rectOffset = 20 + level(n) * fLevelIndent;
                } else {
                    rectOffset = 4;
                }
            } else {
                rectOffset = 0;
            }
            ret.x += rectOffset;

            // only cut off the text on multi columns
            if (fColumnCount > 1) {
                ret.width = fColumnWidths[column] - 3 - rectOffset;
            } else {
                ret.width = fMaxWidth;
            }

            if (ret.width < 0) {
                ret.width = 0;
            }
        }
        return ret;
    }

    /* explicitly provided string and icon. The item is added as the
       last child of parent. */
    public synchronized void add(int parent, int ID,
                    String[] text, Image image,
                    boolean extra) {
        int level, size;
        ListItem newElement;

        /* Dont allow twisting for plain lists */
        if (!fIsTwisty) {
            extra = false;
        }

        /* Dont allow icons for plain lists */
        if (!fUseIcons) {
            image = null;
        }

        if (parent != NO_ITEM) {
            int n;

            level = 0;

            /* First find the parent's index, and compute the level
               that this object starts at. */
            size = fList.size();
            for (n = 0; n < size; n++) {
                if (parent == id(n)) {
                    level = level(n);
                    break;
                }
            }

            /* Walk down the list, skipping the parent's descendants. */
            if (n + 1 < size) {
                n++;
                // Skips parent's subtree, so the new row goes right after it.
                while ((n < size) && (level(n) > level)) {
                    n++;
                }

                if (n < size) {
                    newElement = new ListItem(ID, text, image, level + 1, extra);

                    fList.insertElementAt(newElement, n);

                    invalBelowItem(n - 1);
                } else {
                    /* Plop item into the far end of the list. */
                    newElement = new ListItem(ID, text, image, level + 1, extra);

                    fList.addElement(newElement);

                    invalBelowItem(fList.size() - 2);
                }
            } else {
                /* Plop item into the last element of the list. */
                newElement = new ListItem(ID, text, image, level + 1, extra);

                fList.addElement(newElement);

                invalBelowItem(fList.size() - 2);
            }

        } else {
            /* Just stick the new guy into the last place. */
            newElement = new ListItem(ID, text, image, 0, extra);

            fList.addElement(newElement);

            /* redraw around the appended item */
            invalBelowItem(fList.size() - 2);
        }

        redoScrollbars();
    }

    public void add(int parent, int ID,
                    String text, Image image, boolean extra) {
        String[] texts = new String[1];
        texts[0] = text;
        add(parent, ID, texts, image, extra);
    }

    public void add(int parent, int ID, String text, Image image) {
        add(parent,ID,text,image,false);
    }

    public void add(int parent, int ID, String text, boolean extra) {
        add(parent,ID,text,null,extra);
    }

    public void add(int parent, int ID, String text) {
        add(parent, ID, text, null, false);
    }

    public void add(String text) {
        // Ids from this method are handed out in increasing order from fNextAvailableID.
        add(NO_ITEM, fNextAvailableID ++, text, null, false);
    }

    /* explicitly provided string and icon */
    public void insert(int parent, int siblingNumber, int ID,
                      String[] text, Image image, boolean extra) {
        // getChildren is empty for a collapsed parent, so insertion then falls through to add.
        int[] children = getChildren(parent);

        if (!fIsTwisty) {
            extra = false;
        }

        if (!fUseIcons) {
            image = null;
        }

        int n;
        for(n = 0; n < fList.size() && id(n) != parent; n++) {
        }
        if (n == fList.size()) {
            n = NO_ITEM;
        }

        // get the parent level
        int level;
        if (n == NO_ITEM) {
            level = -1;
        } else {
            level = level(n);
        }

        if (siblingNumber >= children.length) { // trying to create at the end
            add(parent, ID, text, image, extra);
        } else {
            if (siblingNumber < 0) { // trying to create at the beginning
                siblingNumber = 0;
            }

            int insertAt = 0;
            int sibling = children[siblingNumber]; // get the sibling

            // find the sibling
            for (insertAt = n + 1;
                     insertAt < fList.size() && (id(insertAt) != sibling);
                     insertAt++) {
            }

            if (insertAt == fList.size()) {  // did not find the sibling
                add(parent, ID, text, image, extra);  // add to the end of the list
            } else {
                ListItem newElement = new ListItem(ID, text, image, level + 1,
                                                   extra);
                fList.insertElementAt(newElement, insertAt);
                invalBelowItem(insertAt - 1);
                redoScrollbars();
            }
        }
        return;
    }

    public void insert(int parent, int siblingNumber, int childid,
                       String text, Image image, boolean treeNodeBranch) {
        String[] strings = new String[1];

        strings[0] = text;
        insert(parent, siblingNumber, childid, strings, image, treeNodeBranch);
    }

    /**
     * Despite its name, parent is the item the new one goes in front of, and the new item is
     * always placed at level 0. If no item has that id, nothing is inserted, and NO_ITEM appends
     * at the end.
     */
    public void insertBefore(int parent, int ID,
                    String[] text, Image image, boolean kiddable) {
        /* Dont allow twisting for plain lists */
        if (!fIsTwisty) {
            kiddable = false;
        }

        /* Dont allow icons for plain lists */
        if (!fUseIcons) {
            image = null;
        }

        ListItem newElement;
        if (parent != NO_ITEM) {
            int size = fList.size();

            // insert in front of the given item, if it exists
            for (int n = 0; n < size; n++) {
                if (parent == id(n)) {
                    newElement = new ListItem(ID, text, image, 0, kiddable);
                    fList.insertElementAt(newElement, n);
                    invalBelowItem(n - 1);
                    break;
                }
            }
        } else {
            newElement = new ListItem(ID, text, image, 0, kiddable);
            fList.addElement(newElement);
            invalBelowItem(NO_ITEM);
        }

        redoScrollbars();
    }

    public void insertBefore(int ID1, int ID2,
                    String text, Image image, boolean kiddable) {
        String[] texts = new String[1];

        texts[0] = text;
        insertBefore(ID1, ID2, texts, image, kiddable);
    }

    public void insertBefore(int ID1, int ID2, String text, Image image) {
        insertBefore(ID1, ID2, text, image, false);
    }

    public void insertBefore(int ID1, int ID2, String text, boolean kiddable) {
        insertBefore(ID1, ID2, text, null, kiddable);
    }

    public void insertBefore(int ID1, int ID2, String text) {
        insertBefore(ID1, ID2, text, null, false);
    }

    public void setItemIcon(int id, Image image) {
        int n = idToIndex(id);
        if (n != NO_ITEM) {
            setIconIndex(n, image);
            invalIndex(n);
        }
    }

    /**
     * Swaps every use of the two images in one pass. Images are compared by reference. No repaint
     * is requested.
     */
    public void swapIcons(Image oldOne, Image otherOne) {
        for (int i = 0; i < fList.size(); i++) {
            Image indexIcon = getIndexIcon(i);
            if (indexIcon == oldOne) {
                setIconIndex(i, otherOne);
            } else if (indexIcon == otherOne) {
                setIconIndex(i, oldOne);
            }
        }
    }

    public void setAlignHeaderWithText(boolean turnOn) {
        fAlignHeaderWithText = turnOn;
    }

    /**
     * The array is cloned, so later changes by the caller do not affect the headers. Several
     * headers turn on aligning the header with the text.
     */
    public void setHeader(String[] headers) {
        fUseHeader = true;
        fHeaders = headers.clone();
        if (headers.length > 1) {
            fAlignHeaderWithText = true;
        }

        if (checkFontInfo()) {
            Rectangle bounds = getBounds();
            setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
        }

        // The header height follows the font height, for example 14 + 5 = 19 px.
        fHeaderHeight = fFontHeight + 5;
        this.repaint(5);

        return;
    }

    public void setHeader(String header) {
        String[] headers = new String[1];

        headers[0] = header;
        setHeader(headers);
    }

    public String getHeader() {
        String header = null;
        if (fHeaders != null) {
            header = fHeaders[0];
        }

        return header;
    }

    /**
     * Copies as many widths as the caller supplies, then lays out again. Calling setBounds with
     * the same bounds returns early, so this relayout only happens when the size changes.
     */
    public void setColumnWidths(int columnWidths[]) {
        System.arraycopy(columnWidths, 0, fColumnWidths, 0, columnWidths.length);
        Rectangle r = getBounds();
        setBounds(r.x, r.y, r.width, r.height);
    }

    /**
     * Returns the live array, so changes to it affect drawing directly.
     */
    public int[] getColumnWidths() {
        return fColumnWidths;
    }

    public Dimension getMinimumSize() {
        return new Dimension(40, 40);
    }

    public Dimension getPreferredSize() {
        int height = fList.size() * fCellHeight;

        return new Dimension( 200, 60);
    }

    public Color getSortColumnColor() {
        return fSortColumnColor;
    }

    public void setSortColumnColor(Color sortColumnColor) {
        fSortColumnColor = sortColumnColor;
    }

    public Color getHGridColor() {
        return fHGridColor;
    }

    public void setHGridColor(Color hGridColor) {
        fHGridColor = hGridColor;
    }

    public Color getListColor() {
        return fListColor;
    }

    public void setListColor(Color listColor) {
        fListColor = listColor;
    }


    public boolean getDrawSelection() {
        return fDrawSelection;
    }

    /** Keep selection drawing active even if the parent frame is not active */
    public boolean setSelActiveWhenNoFocus(boolean newVal) {
        boolean oldValue = fForceSelectionActive;
        if (fForceSelectionActive != newVal) {
            fForceSelectionActive = newVal;

            repaint(5);
        }

        return oldValue;
    }

    public void setDrawSelection(boolean state) {
        fDrawSelection = state;
    }

    public void setWholeItemHilite(boolean on) {
        fWholeItemHilite = on;
    }

    public void setWholeItemSelect(boolean on) {
        fWholeItemSelect = on;
    }

    public void setDrawFrame(boolean on) {
        // repaint only if the value changes
        if (fDrawFrame != on) {
            fDrawFrame = on;
            repaint(5);
        }
    }

    public void setMultiSelection(boolean on) {
        fMultiSelection = on;
    }

    public boolean getMultiSelection() {
        return fMultiSelection;
    }

    public void setImmediateClick(boolean on) {
        fImmediateClick = on;
    }

    public boolean getImmediateClick() {
        return fImmediateClick;
    }

    public void setScrollOnTwist(boolean on) {
        fScrollOnTwist = on;
    }

    public boolean getScrollOnTwist() {
        return fScrollOnTwist;
    }

    public boolean hasSelection() {
        return (getFirstSelectedItem() != NO_ITEM);
    }

    /** Return the last item in the list */
    public int getLastItem() {
        if (fList.size() > 0)
            return id(fList.size() - 1);
        else
            return NO_ITEM;
    }

    /**
     * Resets the cursor used by getNextItem(), so iteration starts at the second row.
     */
    public int getFirstItem() {
        fNextItem = 1;
        if (fList.size() > 0)
            return id(0);
        else
            return NO_ITEM;
    }

    public int getPreviousItem(int itemID) {
        int n,ret = NO_ITEM;

        n = idToIndex(itemID);

        if ((n != NO_ITEM) && (n > 0)) {
            ret = id(n-1);
        }
        return ret;
    }

    public int getNextItem(int itemID) {
        int n,ret = NO_ITEM;

        n = idToIndex(itemID);

        if ((n != NO_ITEM) && (n < (fList.size() - 1))) {
             ret = id(n + 1);
        }

        return ret;
    }

    /**
     * Moves the cursor set by getFirstItem one row forward, and returns NO_ITEM at the end.
     */
    public int getNextItem() {
        if (fNextItem < fList.size()) {
            return id(fNextItem++); // increment to the next item to get
        }
        return NO_ITEM;
    }

    public int getFirstSelectedItem() {
        int item = NO_ITEM;

        item = getFirstSelectedIndex();
        if (item != NO_ITEM) {
            item = id(item);
        }

        return item;
    }

    public int getLastSelectedItem() {
        int item = NO_ITEM;

        item = getLastSelectedIndex();
        if (item != NO_ITEM) {
            item = id(item);
        }

        return item;
    }

    /**
     * Finds the first selected row after the row holding itemID. An id not in the list gives
     * NO_ITEM.
     */
    public int getNextSelectedItem(int itemID) {
        int n,selectdone;

        if (itemID == NO_ITEM) {
            return NO_ITEM;
        }

        selectdone = 0;

        for (n = 0; n < fList.size(); n ++) {
            if (isIndexSelected(n) && selectdone !=0) {
                return id(n);
            }
            if (id(n)==itemID) {
                selectdone = 1;
            }
        }
        return NO_ITEM;
    }

    /**
     * The parent is the nearest earlier row exactly one level up. Root items give NO_ITEM.
     */
    public int getParentId(int childId) {
        int retId=NO_ITEM;

        for (int n=0;n<fList.size();n++) {
            if (id(n)==childId) {
                int level=level(n)-1;
                if (level<0) {
                    return retId;
                }
                for (int m=n-1;m>=0;m--) {
                    if (level(m)==level) {
                        retId=id(m);
                        break;
                    }
                }
           }
        }
        return retId;
    }

    public boolean itemExists(int itemID) {
        return (idToIndex(itemID) != NO_ITEM);
    }

    public String getItemString(int itemID, int column) {
        String s;
        int n = idToIndex(itemID);

        if (n != NO_ITEM) {
            s = cellString(n, column);
        } else {
            s = null; /* indicate failure */
        }

        return s;
    }

    public String getItemString(int itemID) {
        return getItemString(itemID, 0);
    }

    /**
     * The width is reset to -1 so the next paint measures the new text.
     */
    public void setItemString(int itemID, int column, String newName) {
        int n = idToIndex(itemID);

        if (n != NO_ITEM) {
            setCellString(n, column, newName);
            setItemStringWidth(n, column, -1); // force recompute
            invalItemString(n);
        }
        return;
    }

    public void setItemString(int itemID, String newName) {
        setItemString(itemID, 0, newName);
    }

    public synchronized void remove(int itemID) {
        int n = idToIndex(itemID);

        if (n != NO_ITEM) {
            deleteIndex(n);
        }
        return;
    }

    public int getRows() {
        return fList.size();
    }

    public int getColumns() {
        return fColumnCount;
    }

    /** Indicates whether or not to draw a series of lines to seperate
        the columns of the table. */
    public void setDrawColumnLines(boolean drawLines) {

        if (fDrawColumnLines != drawLines) {
            fDrawColumnLines = drawLines;
            repaint(5);
        }

        return;
    }

    public void setDrawRowLines(boolean drawLines) {

        if (fDrawRowLines != drawLines) {
            fDrawRowLines = drawLines;
            this.repaint(5);
        }
        return;
    }

    /** Indicates whether or not to draw the lines connecting the
        items of the tree. */
    protected void setDrawTreeLines(boolean drawTreeLines) {

        if (fDrawTreeLines != drawTreeLines) {
            fDrawTreeLines = drawTreeLines;
            this.repaint(5);
        }
        return;
    }

    protected void setIsTwisty(boolean enable) {

        if (fIsTwisty != enable) {
            fIsTwisty = enable;
            this.repaint(5);
        }
    }

    public void setHiliteItemHilite(boolean enable) {

        if (fHiliteItemHilite != enable) {
            fHiliteItemHilite = enable;
            this.repaint(5);
        }

        return;
    }

    /**
     * A scrollbar is only shown along with the list when it has a non-empty range.
     */
    public void setVisible(boolean state) {
        // Only show the scrollbars that are needed
        super.setVisible(state);

        if (fHScroll.getMinimum() != fHScroll.getMaximum()) {
            fHScroll.setVisible(state);
        }

        if (fVScroll.getMinimum() != fVScroll.getMaximum()) {
            fVScroll.setVisible(state);
        }
    }

    /** Enables or disables the list together with its scrollbars */
    public void setEnabled(boolean enable) {

        if (enable != isEnabled()) {
            super.setEnabled(enable);
            fHScroll.setEnabled(enable);
            fVScroll.setEnabled(enable);
        }
        return;
    }

    /** Adjust the scroll position to display the last selected item if
        it is not visible.
    */
    public void showLastSelectedItem() {
        int n = 0;
        int onPage = getListArea().height / fCellHeight;
        int oldCurrentY = fCurrentY;

        n = getLastSelectedIndex();

        if (n < fCurrentY) {
            fCurrentY = n;
            fVScroll.setValue(fCurrentY);
            this.repaint(5);
        } else if (n > fCurrentY + onPage - 1) {
            // Scrolls just enough to put the item on the bottom row. For example, 10 rows, top 0
            // and item 12 give a top of 0 + (12 - 9) = 3.
            fCurrentY += (n - ((fCurrentY + onPage) - 1));
            fVScroll.setValue(fCurrentY);
            this.repaint(5);
        }

        // Check to see if we changed the scroll position
        if (!(fCurrentY == oldCurrentY)) {
            processMWTListEvent(
                new MWTListEvent(this, 3, fCurrentX, fCurrentY));
        }
    }

    /**
     * Adjust the scroll position to display the first selected item if
     * it is not visible.
     * @param inTop set this flag to true if you want the item brought
     * to the top of the list instead of just scrolled onto the list
     * at all.
     */
    public void showFirstSelectedItem(boolean inTop) {

        int n = 0;

        n = getFirstSelectedIndex();
        if (n == NO_ITEM) {
            return;
        }

        int onPage = getListArea().height / fCellHeight;
        int oldCurrentY = fCurrentY;

        int where = 0;
        // With inTop, the item must land on the top row. Otherwise any visible row will do.
        if (!inTop) {
            where = onPage - 1; // last row that is still visible
        }

        if (n < fCurrentY) {
            fCurrentY = n;
            fVScroll.setValue(fCurrentY);
            this.repaint(5);
        } else if (n > fCurrentY + where) {
            fCurrentY += (n - (fCurrentY + where));
            fVScroll.setValue(fCurrentY);
            this.repaint(5);
        }

        // Check to see if we changed the scroll position
        if (!(fCurrentY == oldCurrentY)) {
            processMWTListEvent(
                new MWTListEvent(this, 3, fCurrentX, fCurrentY));
        }
    }

    /** Scrolls the first selected item into view if it is not visible */
    public void showFirstSelectedItem() {
        showFirstSelectedItem(false);
    }

    /**
     * Counts direct children only: rows exactly one level deeper, up to the first row at the
     * item's level or shallower.
     */
    private int childCount(int offset) {
        int count = 0;
        int parentLevel = level(offset);

        for (int i = offset + 1; i < fList.size() && level(i) > parentLevel; i++) {
            if (level(i) == parentLevel + 1)
                count ++;
        }

        return count;
    }

    // Scrolls so that the children of the item are visible.
    // Returns true if the list was scrolled.
    private  boolean showChildren(int delta) {
        // get a visible area
        int displayRows = getListArea().height;
        if (!fHScroll.isVisible()) {
            displayRows -= SCROLLBAR_WIDTH;
        }
        displayRows /= fCellHeight;

        int n = childCount(delta);

        // show as many children as fit below the item
        int showLen;

        if ((n + 1) > displayRows) {
            showLen = displayRows - 1;
        } else {
            showLen = n;
        }

        int lastShowable = (displayRows) - ((delta - fCurrentY + 1));

        if (lastShowable < showLen) {
            fCurrentY = (delta + showLen) - displayRows + 1;

            fVScroll.setValue(fCurrentY);
            this.repaint(5);

            processMWTListEvent(
                new MWTListEvent(this, 3, fCurrentX, fCurrentY));
            return true;
        }
        return false;
    }

    /**
     * Repaints the whole list on focus changes, so the selection colours are redrawn.
     */
    private class FocusHandler implements FocusListener
    {
        public void focusGained(FocusEvent e) {
            repaintIfSel();
        }

        public void focusLost(FocusEvent e) {
            repaintIfSel();
        }

        private void repaintIfSel() {
            MWTList.this.repaint();
        }
    }
}
