package com.mathworks.mwt;

import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.mwt.floater.FloaterPanel;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.QueueEvent;

import java.awt.AWTEventMulticaster;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.ItemSelectable;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

/**
 * A MWPopupList is a Panel from which you can choose from a list of items.
 * Only one item can be selected at a time. When you select a new item, the
 * previously selected item is deselected.
 * <p>
 * This MWPopupList is the pop up part of a MWPopupMenu. A MWPopupMenu provides
 * a selected item for the user to see and a button to display the MWPopupList
 * from. When the MWPopupList is displayed, the user can select a new item. The
 * MWPopupMenu will now display the new selected item and hide the MWPopupList.
 */
public class MWPopupList extends FloaterPanel implements ItemSelectable {
    /** Asked for help when F1 is pressed in the list. */
    private MWHelpListener fHelpListener;

    public void addHelpListener(MWHelpListener listener) {
        fHelpListener = listener;
    }

    /**
     * The selected index value for the MWPopupList when the user hasn't
     * selected an item.
     */
    public static final int NO_ITEM = -1;

    /**
     * The width of the border for the popup list in pixels.
     */
    private static int BORDER_WIDTH = 1;

    /**
     * Spacing char used to provide spacing between columns
     */
    private static final String SPACER_CHAR = "3";

    /**
     * The size of the borders to draw around the MWPopupList
     */
    private static final Insets INSETS = new Insets(BORDER_WIDTH,
                                                    BORDER_WIDTH,
                                                    BORDER_WIDTH,
                                                    BORDER_WIDTH);

    /**
     * The amount of time the auto-scrolling thread sleeps between scrolls
     */
    private static final int SLEEP = 25;

    /**
     * all the items in this MWPopupList
     */
    private Vector fItems;

    /**
     * The index in the list of the currently selected item for the
     * MWPopupList.
     */
    private int fSelectedIndex;

    /**
     * The index in the list of the item currently having the selection
     * highlight around it
     */
    private int fHilitedIndex;

    /**
     * The number of lines visible in this MWPopupList
     */
    private int fLinesVis;

    /**
     * The last preferred size calculated for this MWPopupList; its width is
     * kept as a minimum width for the next calculation
     */
    private Dimension fPrefSize;

    /**
     * Should this list resize itself to fit its owners width if the
     * owner is greater then the preferred size of this list. Defaults to false.
     */
    private boolean fUseOwnersWidth;

    /**
     * If true, temporary selections (hiliting in the list) will not cause
     * the real selection to change until the user commits the change by
     * hitting the enter key or clicking on an item. If false, temporary
     * selections will change the value in the combo box. Default is false.
     */
    private boolean fSuppressTemporary;

    /**
     * A scrollbar used for scrolling through the text items
     */
    private MWScrollbar fScrollbar;

    /**
     * Handles all the interesting events for us
     */
    private EventHandler fHandler;

    /**
     * A non-zero identifier if the user is making a mouse selection that
     * is causing the list to auto scroll
     */
    private volatile int fAutoScrollId;

    /**
     * A true value if the mouse is dragged above the list (scrolling up)
     */
    private boolean fIsAbove;

    /**
     * A true value if the mouse is dragged below the list (scrolling down)
     */
    private boolean fIsBelow;

    /**
     * Our list of item listeners
     */
    private ItemListener fItemListener;

    /**
     * Creates a new MWPopupList.
     */
    public MWPopupList(boolean useOwnersWidth) {
        // BORDER_WIDTH is static, so switching it to 0 here changes the border used by every list,
        // including ones already created.
        super();

        if (PlatformInfo.useWindowsXPAppearance()) {
            BORDER_WIDTH = 0;
        }

        fHandler = new EventHandler();

        setLayout(new com.mathworks.mwt.MWScrollLayout());
        setVisible(false);
        setFont(Decorations.getFont(0));

        fItems = new Vector();
        fSelectedIndex = NO_ITEM;
        fHilitedIndex = NO_ITEM;
        fUseOwnersWidth = useOwnersWidth;
        fLinesVis = 0;
        fPrefSize = new Dimension();
        fItemListener = null;
        fAutoScrollId = 0;
        fIsAbove = false;
        fIsBelow = false;

        fScrollbar = new MWScrollbar(0);
        fScrollbar.addAdjustmentListener(fHandler);
        add(fScrollbar, "Vertical");
        fScrollbar.setVisible(false);

        addMouseListener(fHandler);
        addMouseMotionListener(fHandler);
        addKeyListener(fHandler);
    }

    public MWPopupList() {
        this(false);
    }

    /**
     * show causes this MWPopupList to be shown at the specified x, y position
     * and width, height dimensions. The MWPopupList will be visible, i.e.
     * getVisible() returns TRUE the MWPopupList is shown. It will be shown
     * so that it is completely visible in the screen.
     */
    public void show(Component target, int x, int y, int width, int height) {
        Window win = MWUtils.getTopLevelWindow(target);
        int showX = 0;
        int showY = 0;

        if (win != null) {
            Rectangle bounds = MWUtils.boundsInOtherComponent(target, win);
            Insets insets = win.getInsets();
            int winHeight = win.getSize().height;
            Point p;

            // get the bounds for the target with insets added in
            Dimension d = Toolkit.getDefaultToolkit().getScreenSize();

            p = MWUtils.getTopLevelWindow(target).getLocationOnScreen();

            // if the bottom Y + height is past the screen height, adjust
            // the height to use to exactly to the Y position in the screen
            if (winHeight + p.y > d.height) winHeight = d.height - p.y;

            bounds.x += x;
            bounds.y += y;
            bounds.width = width;
            bounds.height = height;

            // get room above and below
            int heightAbove = bounds.y - insets.top;
            int heightBelow = winHeight - insets.bottom
                              - bounds.y - bounds.height;
            int prefHeight;

            // decide where to show - below preferred, above acceptable,
            // else show to biggest side
            fLinesVis = fItems.size();
            prefHeight = getPreferredSize().height;

            // Below is tried first, then above; if neither fits, fitToHeight cuts fLinesVis down
            // to the larger side and the scrollbar is used.
            if (prefHeight <= heightBelow) {
                // Starting at y + height - 1 overlaps the target's bottom edge by one pixel, so
                // the two borders share a line. With y = 0 and height 20, the list starts at 19.
                showY = y + height - 1;
                showX = x;
            }
            else if (prefHeight <= heightAbove) {
                showY = y - prefHeight;
                showX = x;
            }
            else if (heightAbove > heightBelow) {
                showX = x;
                fitToHeight(heightAbove);
                // The preferred size is asked for again after fitToHeight, so the list sits
                // directly above the target at its reduced height.
                showY = y - getPreferredSize().height;
            }
            else {
                showX = x;
                fitToHeight(heightBelow);
                showY = y + height - 1;
            }
        }

        // The hilite always starts on the committed selection each time the list opens.
        fHilitedIndex = fSelectedIndex;

        // The scrollbar is shown only when fewer lines fit than there are items. With 10 items and
        // 4 visible lines the range is 0..6, and paging moves 4 lines.
        if (fLinesVis == fItems.size())
            fScrollbar.setVisible(false);
        else {
            fScrollbar.setValues(fSelectedIndex, fLinesVis, 0,
                                 fItems.size() - fLinesVis);
            fScrollbar.setBlockIncrement(fLinesVis);
            fScrollbar.setVisible(true);
        }

        // This width is kept in fPrefSize and used as the minimum width in the next
        // getPreferredSize call.
        if (getUseOwnersWidth() || fPrefSize.width < width)
            fPrefSize.width = width;

        // If there is no top-level window, the list is shown at 0, 0 and keeps whatever fLinesVis
        // it had before.
        super.show(target, showX, showY);
    }

    /**
     * show causes this MWPopupList to be shown around the border of the
     * specified component the MWPopupList. The MWPopupList will be visible,
     * i.e. getVisible() returns TRUE the MWPopupList is shown. It will be
     * shown so that it is completely visible in the screen.
     */
    public void show(Component target) {
        Dimension d = target.getSize();

        show(target, 0, 0, d.width, d.height);
    }

    /**
     * Returns the current preference for whether the the MWPopupList will
     * resize itself to fit to its owners width if the owners width is larger
     * then the preferred width of this list.
     *
     * @returns current value of the preference, default false
     */
    public boolean getUseOwnersWidth() {
        return fUseOwnersWidth;
    }

    /**
     * If set to true, this popup list will be resized to exactly fit
     * the bounds of the owner if the owner is larger then the preferred
     * size of this list. This can be used to force a popup list to be
     * wider then the text elements it contains when the owner is larger.
     *
     * @param useOwnersWidth If TRUE, this popup list will resize itself
     *                       to exactly fit its owners width if the owners
     *                       width is larger then the preferred width of
     *                       this list. Default FALSE.
     */
    public void setUseOwnersWidth(boolean useOwnersWidth) {
        fUseOwnersWidth = useOwnersWidth;
    }

    /**
     * Returns the current value of the preference for whether temporary
     * selections (hiliting in the list) will cause the current MWPopupMenu
     * selection to change (if false) or not (if true). This has no effect
     * on mouse hiliting.
     *
     * @returns flag if selection changes on hilite. Default is FALSE.
     */
    public boolean getSuppressTemporarySelections() {
        return fSuppressTemporary;
    }

    /**
     * Sets the preference for whether temporary selections (hiliting in the
     * list) will cause the current MWPopupMenu selection to change (if FALSE)
     * or not (if TRUE). This has no effect with mouse hiliting, but with
     * arrow key hiliting. If FALSE, changing the hilite will automatically
     * change the current selection of the MWPopupMenu. If TRUE, hiliting
     * will only change the MWPopupList hiliting, and the MWPopupMenu will
     * not show a selection change unless the user commits the temporary
     * selection via the mouse or the enter key. Defaults to FALSE.
     *
     * @param suppress FALSE, hiliting causes changed selection. TRUE, hiliting
     *                 only does hiliting; hilite is committed via mouse or
     *                 enter key.
     */
    public void setSuppressTemporarySelections(boolean suppress) {
        fSuppressTemporary = suppress;
    }

    /**
     * addItem adds the specified item to the list at the end.
     *
     * @param item The item to be added.
     */
    public void addItem(String item) {
        if (item != null) {
            fItems.addElement(item);

            // The first item added becomes the selection while nothing is selected.
            if (fSelectedIndex == NO_ITEM)
                fSelectedIndex = fItems.size() - 1;
        }
    }

    /**
     * insertItem inserts an item into this choice at a specified position.
     * Existing items at an index greater than or equal to <code>index</code>
     * are shifted
     * up one position. A <code>null</code> item is ignored.
     *
     * @param   item    the item to be inserted
     * @param   index   the position in which to insert the item
     */
    public void insertItem(String item, int index) {
        if (item != null) {
            // Vector throws ArrayIndexOutOfBoundsException when index is outside 0..size.
            fItems.insertElementAt(item, index);

            // This keeps the same string selected after the shift. NO_ITEM (-1) is below any valid
            // index, so it stays unselected.
            if (fSelectedIndex >= index)
                fSelectedIndex++;
        }
    }

    /**
     * removeItem removes the specified item from the list if it exists.
     *
     * @param index The index of the item to remove.
     */
    public void removeItem(int index) {
        if (index >= 0 && index < fItems.size()) {
            fItems.removeElementAt(index);

            // Removing the selected item moves the selection to item 0, not to a neighbor.
            // Removing an item before the selection shifts it down: with 3 selected, removing 1
            // gives 2.
            if (fItems.size() == 0)
                fSelectedIndex = NO_ITEM;
            else if (fSelectedIndex == index)
                fSelectedIndex = 0;
            else if (fSelectedIndex > index)
                fSelectedIndex--;
        }
    }

    /**
     * removeItem removes the specified item from the list if it exists.
     *
     * @param item The item to be removed.
     */
    public void removeItem(String item) {
        // indexOf returns -1 when the item is absent, and the range check then ignores it. Only
        // the first equal item is removed.
        if (item != null) removeItem(fItems.indexOf(item));
    }

    /**
     * removes all items from the list
     */
    public void removeAllItems() {
        // Each removal goes through removeItem, so the selection bookkeeping is applied and the
        // list ends with NO_ITEM selected.
        while (fItems.size() > 0)
            removeItem(0);
    }

    /**
     * get the item at the specified index in the list, if any
     *
     * @param index The index of the item to return.
     */
    public String getItem(int index) {
        String item = null;

        if (index >= 0 && index < fItems.size())
            item = (String) fItems.elementAt(index);

        return item;
    }

    /**
     * Sets the string at the specified index in the list to be the
     * specified string, if there is a string at the specified index.
     * The string at the specified index in this list is replaced.
     * <p>
     * If <code>index</code> is not in the range <code>0</code> ..
     * <code>count()-1</code>, or <code>item</code> is <code>null</code>,
     * nothing will happen.
     * @param      item    the new string to replace the existing string
     * @param      index   the index of the item to replace.
     */
    public void setItem(String item, int index) {
        if (item != null) {
            if (index >= 0 && index < fItems.size())
                fItems.setElementAt(item, index);
        }
    }

    /**
     * get the number of items in the MWPopupList
     */
    public int getItemCount() {
        return fItems.size();
    }

    /**
     * get the current selected index for the MWPopupList.
     */
    public int getSelectedIndex() {
        return fSelectedIndex;
    }

    /**
     * Sets the selected item for the MWPopupList.
     *
     * @param   i   the index of the item to select.
     */
    public void setSelectedIndex(int i) {
        // Out-of-range values are ignored without notice. No ItemEvent is fired and nothing is
        // repainted.
        if ((i >= 0 && i < fItems.size()) || i == NO_ITEM)
            fSelectedIndex = i;
    }

    /**
     * get the  item that is currently selected
     */
    public String getSelectedItem() {
        return getItem(getSelectedIndex());
    }

    /**
     * get array of all currently selected item in the MWPopupList
     */
    public Object[] getSelectedObjects() {
        Object[] rval;

        if (fSelectedIndex == NO_ITEM) {
            // When nothing is selected, an empty array is returned rather than null.
            rval = new Object[0];
        }
        else {
            rval = new Object[1];
            rval[0] = fItems.elementAt(fSelectedIndex);
        }

        return rval;
    }

    /**
     * add the specified item listener to receive item events from the
     * MWPopupList.
     */
    public void addItemListener(ItemListener l) {
        fItemListener = AWTEventMulticaster.add(fItemListener, l);
    }

    /**
     * removes the specified item listener from the MWPopupList so that it no
     * longer receives item events from the MWPopupList.
     */
    public void removeItemListener(ItemListener l) {
        fItemListener = AWTEventMulticaster.remove(fItemListener, l);
    }

    /**
     * Calculates the number of lines that will fit into the specified
     * height, and sets it to the member fLinesVis
     */
    private void fitToHeight(int height) {
        int linesAvailable = 0;
        Font f = getFont();
        FontMetrics fm = (f != null) ? getFontMetrics(f) : null;
        // A missing font falls back to a 1-pixel line height, which avoids dividing by zero.
        int lineHeight = (fm != null) ? fm.getHeight() : 1;

        // With height 100, BORDER_WIDTH 1 and a 16-pixel line, (100 - 2) / 16 = 6 lines. At least
        // one line is always kept, even if the space is smaller.
        linesAvailable = (height - 2 * BORDER_WIDTH) / lineHeight;
        if (linesAvailable < 1)
            fLinesVis = 1;
        else
            fLinesVis = linesAvailable;
    }

    /**
     * Return the margin size around this popup list
     */
    public Insets getInsets() {
        return INSETS;
    }

    /**
     * returns the preferred size of this MWPopupList.
     */
    public Dimension getPreferredSize() {
        Window top = MWUtils.getTopLevelWindow(this);
        Font f = getFont();
        FontMetrics fm = (f != null) ? getFontMetrics(f) : null;
        int currWidth = fPrefSize.width;
        fPrefSize.width = 0;
        fPrefSize.height = 0;
        Rectangle bounds = null;

        if (top != null) {
            bounds = top.getBounds();

            if (bounds != null)
                bounds.width -= 2 * BORDER_WIDTH + 10;
        }

        if (fm != null) {
            fPrefSize.height += fm.getHeight() * fLinesVis;

            for (int i = 0; i < fItems.size(); i++) {
                String s = (String) fItems.elementAt(i);
                // The spacer character is added to each item's width to leave a gap after the
                // text. paint uses half of this gap as the left indent.
                int currentWidth = fm.stringWidth(s + SPACER_CHAR);

                if (currentWidth > fPrefSize.width)
                    fPrefSize.width = currentWidth;
            }
        }

        fPrefSize.width += 2 * BORDER_WIDTH;
        fPrefSize.height += 2 * BORDER_WIDTH;

        // The widest item plus borders, plus the scrollbar if it is visible. For an 80-pixel item,
        // BORDER_WIDTH 1 and a 15-pixel scrollbar, that gives 80 + 2 + 15 = 97.
        if (fScrollbar.isVisible())
            fPrefSize.width += fScrollbar.getPreferredWidth();

        // The result is never narrower than the previous preferred width, or the width set in
        // show, unless the window cap below is smaller.
        if (getUseOwnersWidth() || fPrefSize.width < currWidth)
            fPrefSize.width = currWidth;

        if (bounds != null)
            fPrefSize.width = Math.min(fPrefSize.width, bounds.width);

        return fPrefSize;
    }

    /**
     * repaints only the specified cell
     */
    public void paintOneCell(int index) {
        int startX, startY, startWidth, startHeight;
        Font f = getFont();
        FontMetrics fm = (f != null) ? getFontMetrics(f) : null;

        startX = BORDER_WIDTH;
        startHeight = (fm != null) ? fm.getHeight() : 0;

        if (fScrollbar.isVisible()) {
            // Rows are placed relative to the first visible row, which is the scrollbar value.
            startY = (index - fScrollbar.getValue()) * startHeight;
            startWidth = fScrollbar.getLocation().x - BORDER_WIDTH;
        }
        else {
            startY = index * startHeight;
            startWidth = getSize().width - 2 * BORDER_WIDTH;
        }

        // Rows are drawn starting at BORDER_WIDTH, not 0, so the extra pixel covers the bottom
        // line of the row.
        repaint(startX, startY, startWidth, startHeight + 1);
    }

    /**
     * repaint everything but the border and scrollbar, if any
     */
    public void updateListArea() {
        int startX, startY, startWidth, startHeight;

        startX = startY = BORDER_WIDTH;
        startHeight = getSize().height - 2 * BORDER_WIDTH;

        if (fScrollbar.isVisible())
            startWidth = fScrollbar.getLocation().x - BORDER_WIDTH;
        else
            startWidth = getSize().width - 2 * BORDER_WIDTH;

        repaint(startX, startY, startWidth, startHeight);
    }

    /**
     * paint the MWPopupList - all items and the hilite on the selected item
     */
    public void paint(Graphics g) {
        int width, height;
        Font f = getFont();
        FontMetrics fm = (f != null) ? getFontMetrics(f) : null;

        width = getSize().width;
        height = getSize().height;

        Rectangle clip = g.getClipBounds();

        g.setColor(Color.black);
        g.drawRect(0, 0, width - 1, height - 1);
        g.setColor(Color.black);

        if (fm != null) {
            int lineHeight = fm.getHeight();
            int ascent = fm.getAscent();
            int x = fm.stringWidth(SPACER_CHAR) / 2 + BORDER_WIDTH;
            int y = BORDER_WIDTH;

            // Clipping to the inside of the border, and left of the scrollbar, keeps row fills
            // from painting over them.
            if (fScrollbar.isVisible())
                g.clipRect(1, 1, fScrollbar.getLocation().x - 1,
                           height - 2);
            else
                g.clipRect(1, 1, width - 2, height - 2);

            for (int line = 0; line < fLinesVis; line++) {
                int currIndex;

                if (fScrollbar.isVisible())
                    currIndex = fScrollbar.getValue() + line;
                else
                    currIndex = line;

                if (currIndex == fHilitedIndex)
                    g.setColor(Decorations.getColor(4));
                else
                    g.setColor(Decorations.getColor(2));

                // Every visible line is filled, including lines past the last item, but text is
                // drawn only for real items.
                g.fillRect(BORDER_WIDTH, y, width - 2 * BORDER_WIDTH,
                           lineHeight);

                if (currIndex < fItems.size()) {
                    if (currIndex == fHilitedIndex)
                        g.setColor(Decorations.getColor(5));
                    else
                        g.setColor(Decorations.getColor(12));

                    g.drawString((String) fItems.elementAt(currIndex), x, y + ascent);

                    if (currIndex == fHilitedIndex) {
                        switch (PlatformInfo.getAppearance()) {
                            case 1:
                                Decorations.drawFocusRect(g, BORDER_WIDTH, y,
                                                          width - 2 * BORDER_WIDTH - 1,
                                                          lineHeight - 1);
                        }
                    }
                }

                y += lineHeight;
            }
        }

        // The original clip is restored before super.paint so that child components, such as the
        // scrollbar, are painted unclipped.
        g.setClip(clip);

        super.paint(g);
    }

    /**
     * Scrolls the list to the currently hilited cell, if any
     */
    private void scrollToHilite() {
        if (fScrollbar.isVisible()) {
            // The visible window is value .. value + blockIncrement - 1, and blockIncrement equals
            // fLinesVis from show. With value 3, 4 lines and a hilite on 8, the value becomes 5 so
            // rows 5..8 are shown.
            if (fHilitedIndex < fScrollbar.getValue()) {
                fScrollbar.setValue(fHilitedIndex);
                updateListArea();
            }
            else if (fHilitedIndex >= fScrollbar.getValue()
                                      + fScrollbar.getBlockIncrement()) {
                fScrollbar.setValue(fHilitedIndex
                                    - fScrollbar.getBlockIncrement()
                                    + 1);
                updateListArea();
            }
        }
    }

    /**
     * commits hilited index as current selection
     */
    private void commitSelection() {
        // A listener is notified only for a real change to an item. Committing the current
        // selection again, or committing with no hilite, fires nothing.
        if (fHilitedIndex != NO_ITEM && fHilitedIndex != fSelectedIndex) {
            fSelectedIndex = fHilitedIndex;

            if (fItemListener != null) {
                ItemEvent e = new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED,
                                            fItems.elementAt(fSelectedIndex),
                                            ItemEvent.SELECTED);

                fItemListener.itemStateChanged(e);
            }
        }
    }

    /**
     * Hilites the cell at the current point (in this MWPopupList's
     * coordinate space). Automatically converts to use the scrollbar's
     * currently displayed items to calculate the selection and hiliting
     */
    private void selectAtPoint(int x, int y) {
        int width, height, lineHeight;
        Font f = getFont();
        FontMetrics fm = (f != null) ? getFontMetrics(f) : null;

        width = getSize().width;
        height = getSize().height;
        lineHeight = (fm != null) ? fm.getHeight() : 1;

        // The 1-pixel edge is treated as outside the list. Rows start at y = 1, so with a 16-pixel
        // line, y = 40 gives (40 - 1) / 16 = row 2.
        if (y > 0 && y < height - 1 && x > 0 && x < width - 1) {
            int selectedItem = (y - 1) / lineHeight;

            if (fScrollbar.isVisible())
                selectedItem += fScrollbar.getValue();

            if (selectedItem != fHilitedIndex) {
                int oldHilitedIndex = fHilitedIndex;

                fHilitedIndex = selectedItem;
                paintOneCell(oldHilitedIndex);
                paintOneCell(fHilitedIndex);
            }
        }
        else {
            int oldHilitedIndex = fHilitedIndex;

            // Pointing outside clears the hilite, so a release outside the list commits nothing.
            fHilitedIndex = -1;
            paintOneCell(oldHilitedIndex);
        }
    }

    // Provides a class for a thread that will periodically scroll
    // this popup list
    private class AutoScroller implements Runnable {
        // our autoscrollid; we use this to tell if the owner has really completed
        private int fId;

        // true is scrolling down, false if scrolling up
        private boolean fScrollDown;

        // the constructor
        AutoScroller(int id, boolean down) {
            fId = id;
            fScrollDown = down;
        }

        // the thread method - checks autoscrollid periodically against our own
        // and keeps posting events to scroll if the value is still the same
        public void run() {
            // Any change to fAutoScrollId, whether a new boundary crossing or a mouse release
            // setting it to 0, ends this loop.
            while (fAutoScrollId == fId) {
                try {
                    Thread.sleep(SLEEP);
                }
                catch (InterruptedException exc) {
                    // just keep going
                }

                // The scroll is done by posting an event rather than changing the scrollbar on
                // this thread.
                QueueEvent.postQueueEvent(new AutoScrollAdjustEvent(fScrollDown));
            }
        }
    }

    /**
     * AutoScrollAdjustEvents are generated during auto-scrolling and inform
     * the list to scroll a bit
     */
    private class AutoScrollAdjustEvent extends QueueEvent {
        // True if the list should scroll down, false to scroll up
        private boolean fScrollDown;

        // Constructor
        AutoScrollAdjustEvent(boolean scrollDown) {
            fScrollDown = scrollDown;
        }

        // Update the scrollbar value
        public void dispatch() {
            int oldValue = fScrollbar.getValue();
            int increment = fScrollbar.getUnitIncrement();
            int newType = AdjustmentEvent.UNIT_INCREMENT;

            if (fScrollDown)
                fScrollbar.setValue(oldValue + increment);
            else {
                fScrollbar.setValue(oldValue - increment);
                newType = AdjustmentEvent.UNIT_DECREMENT;
            }

            // The handler is called directly, and only when the value actually moved. At either
            // end of the range nothing is repainted.
            if (fScrollbar.getValue() != oldValue)
                fHandler.adjustmentValueChanged(new AdjustmentEvent(fScrollbar,
                                                                    AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED,
                                                                    newType,
                                                                    fScrollbar.getValue()));
        }
    }

    /**
     * EventHandler handles all the low level interesting events for us,
     * including MouseEvents (down/up/moved/dragged) by the MWPopupList
     * and UI events from the MWScrollbar
     */
    private class EventHandler extends MouseAdapter
        implements MouseMotionListener, AdjustmentListener, KeyListener {
        /**
         * handles adjustment events from the MWScrollbar
         */
        public void adjustmentValueChanged(AdjustmentEvent e) {
            updateListArea();
        }

        /**
         * Paint the appropriate line
         */
        public void mousePressed(MouseEvent e) {
            Point thePoint = e.getPoint();

            selectAtPoint(thePoint.x, thePoint.y);
        }

        /**
         * makes sure the current temp selection is selected and sets the
         * current selected item to that change. also collapses the
         * MWPopupList
         */
        public void mouseReleased(MouseEvent e) {
            Point thePoint = e.getPoint();

            // Setting the id to 0 stops any running AutoScroller. The lock matches the one
            // mouseDragged holds while starting scrollers.
            synchronized (MWPopupList.this) {
                fAutoScrollId = 0;
                fIsAbove = false;
                fIsBelow = false;
            }

            selectAtPoint(thePoint.x, thePoint.y);
            // The release point decides the selection. The list then collapses and the owner is
            // told, in that order.
            commitSelection();

            collapse();

            if (getFloaterOwner() != null)
                getFloaterOwner().floaterAutoCollapsed(MWPopupList.this);
        }

        /**
         * handles clicks in the list area - hilites the clicked item
         */
        public void mouseClicked(MouseEvent e) {
            Point thePoint = e.getPoint();

            selectAtPoint(thePoint.x, thePoint.y);
        }

        /* ***********************************************************************
         ** MouseMotionListener implementation
         ************************************************************************/

        /**
         * Passes on mouse dragged events to the selectAtPoint method
         */
        public void mouseDragged(MouseEvent e) {
            Point thePoint = e.getPoint();
            // Despite its name, lineHeight holds the whole list height, so "below" means past the
            // bottom edge of the list.
            int lineHeight = MWPopupList.this.getSize().height;

            // start or stop auto-scrolling, if needed
            synchronized (MWPopupList.this) {
                boolean nowAbove = thePoint.y < 0;
                boolean nowBelow = thePoint.y >= lineHeight;

                // if we're either above or below, we better be scrollable
                if (nowAbove != fIsAbove) {
                    // Bumping the id stops any scroller that is already running. A new one starts
                    // only when the list can still scroll in that direction.
                    fAutoScrollId++;
                    fIsAbove = nowAbove;

                    if (fIsAbove && fScrollbar.isVisible() &&
                        fScrollbar.getValue() > fScrollbar.getMinimum()) {
                        // start scrolling up
                        Thread autoScroll = new Thread(new AutoScroller(fAutoScrollId,
                                                                        false));

                        autoScroll.setName("MWPopupListAutoScroll@" + Integer.toHexString(hashCode()));
                        autoScroll.setPriority(Thread.MIN_PRIORITY);
                        autoScroll.start();
                    }
                }
                else {
                    // The below state is checked only when the above state did not change during
                    // this drag event.
                    if (nowBelow != fIsBelow) {
                        fAutoScrollId++;
                        fIsBelow = nowBelow;

                        if (fIsBelow && fScrollbar.isVisible() &&
                            fScrollbar.getValue() < fScrollbar.getMaximum()) {
                            // start scrolling down
                            Thread autoScroll = new Thread(new AutoScroller(fAutoScrollId,
                                                                            true));

                            autoScroll.setName("MWPopupListAutoScroll@" + Integer.toHexString(hashCode()));
                            autoScroll.setPriority(Thread.MIN_PRIORITY);
                            autoScroll.start();
                        }
                    }
                }
            }

            selectAtPoint(thePoint.x, thePoint.y);
        }

        /**
         * hilites the item under the mouse
         */
        public void mouseMoved(MouseEvent e) {
            Point thePoint = e.getPoint();

            selectAtPoint(thePoint.x, thePoint.y);
        }

        /* ***********************************************************************
        ** KeyListener implementation
        ************************************************************************/
        public void keyPressed(KeyEvent e) {
            switch (e.getKeyCode()) {
                case KeyEvent.VK_UP : {
                        // Only Alt alone closes the list. Any other modifier combination moves the
                        // hilite instead.
                        if (e.getModifiers() == KeyEvent.ALT_MASK)
                            collapseList();
                        else {
                            if (getItemCount() > 0) {
                                int anchor;

                                // With suppression on, the arrows move from the hilite. Otherwise
                                // they move from the committed selection.
                                if (fSuppressTemporary)
                                    anchor = fHilitedIndex;
                                else
                                    anchor = fSelectedIndex;

                                // With no hilite, Up starts at the last item. The result is kept
                                // within 0..count-1.
                                if (fHilitedIndex == -1)
                                    fHilitedIndex = getItemCount() - 1;
                                else {
                                    if (anchor > 0)
                                        fHilitedIndex = anchor - 1;
                                    else
                                        fHilitedIndex = 0;
                                }

                                scrollToHilite();
                                repaint();

                                // Without suppression, every arrow move is committed immediately
                                // and fires an ItemEvent.
                                if (!fSuppressTemporary)
                                    commitSelection();
                            }
                        }

                        break;
                    }

                case KeyEvent.VK_DOWN : {
                        if (e.getModifiers() == KeyEvent.ALT_MASK)
                            collapseList();
                        else {
                            if (getItemCount() > 0) {
                                int anchor;

                                if (fSuppressTemporary)
                                    anchor = fHilitedIndex;
                                else
                                    anchor = fSelectedIndex;

                                // With no hilite, Down starts at the first item. The result is
                                // kept within 0..count-1.
                                if (fHilitedIndex == -1)
                                    fHilitedIndex = 0;
                                else {
                                    if (anchor < getItemCount() - 1)
                                        fHilitedIndex = anchor + 1;
                                    else
                                        fHilitedIndex = getItemCount() - 1;
                                }

                                scrollToHilite();
                                repaint();

                                if (!fSuppressTemporary)
                                    commitSelection();
                            }
                        }

                        break;
                    }

                case KeyEvent.VK_ENTER : {
                        // Without suppression the hilite has already been committed by the arrow
                        // keys, so Enter only closes the list.
                        if (fSuppressTemporary)
                            commitSelection();

                        collapseList();
                    }
                    break;

                case KeyEvent.VK_ESCAPE : {
                        // Escape closes the list without committing the hilite. Selections that
                        // the arrow keys already committed stay in place.
                        collapseList();
                    }
                    break;

                case KeyEvent.VK_F1 : {
                        if (fHelpListener != null) {
                            fHelpListener.doCSHelp(new java.util.EventObject(MWPopupList.this));
                        }
                    }
                    break;

                default :
            }
        }

        public void keyReleased(KeyEvent e) {
        }

        public void keyTyped(KeyEvent e) {
        }

        private void collapseList() {
            collapse();

            if (getFloaterOwner() != null) {
                getFloaterOwner().floaterAutoCollapsed(MWPopupList.this);

                // Focus goes back to the owner only when the owner is a Component.
                if (getFloaterOwner() instanceof Component) {
                    ((Component) getFloaterOwner()).requestFocus();
                    ((Component) getFloaterOwner()).repaint();
                }
            }
        }
    }
}
