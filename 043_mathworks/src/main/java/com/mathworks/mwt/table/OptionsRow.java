package com.mathworks.mwt.table;

import java.awt.FontMetrics;

/**
 * The row options of a table: the header's visibility, size (its width), selectability and
 * automatic label (0 none, 1 numbers from 0, 2 numbers from 1, 3 letters), whether rows can be
 * resized or moved, and the default height of a row. A header that is not visible takes no room.
 * Sizes not set follow the table's font. Changes lay the table out again.
 */
public class OptionsRow {
    private final Table fTable;
    private boolean fHeaderVisible = true;
    private boolean fHeaderSelectable = true;
    private boolean fResizable = true;
    private boolean fMovable;
    private int fAutoLabel;
    private int fHeaderSize = -1;
    private int fDefaultSize = -1;
    private boolean fScrollOnExpand = true;

    public OptionsRow(Table table) {
        fTable = table;
    }

    private int fontHeight() {
        FontMetrics fm = fTable.getFontMetrics(fTable.getTableStyle().getFont());
        return fm.getHeight() + 4;
    }

    private void changed() {
        fTable.invalidate();
        fTable.layoutScrollbars();
        fTable.repaint();
    }

    public boolean isHeaderVisible() {
        return fHeaderVisible;
    }

    public void setHeaderVisible(boolean visible) {
        fHeaderVisible = visible;
        changed();
    }

    public boolean isHeaderSelectable() {
        return fHeaderSelectable;
    }

    public void setHeaderSelectable(boolean selectable) {
        fHeaderSelectable = selectable;
    }

    public boolean isResizable() {
        return fResizable;
    }

    public void setResizable(boolean resizable) {
        fResizable = resizable;
    }

    public boolean isMovable() {
        return fMovable;
    }

    public void setMovable(boolean movable) {
        fMovable = movable;
    }

    public int getAutoLabel() {
        return fAutoLabel;
    }

    public void setAutoLabel(int autoLabel) {
        fAutoLabel = autoLabel;
        fTable.repaint();
    }

    /** The width of the row header column, shown or not. */
    public int getHeaderSize() {
        return fHeaderSize >= 0 ? fHeaderSize : 4 * fontHeight();
    }

    public void setHeaderSize(int size) {
        fHeaderSize = size;
        changed();
    }

    /** The room the row header takes: its size when visible, else none. */
    public int getHeaderWidth() {
        return fHeaderVisible ? getHeaderSize() : 0;
    }

    public void setHeaderWidth(int width) {
        setHeaderSize(width);
    }

    public int getDefaultHeight() {
        return fDefaultSize > 0 ? fDefaultSize : fontHeight();
    }

    public void setDefaultHeight(int height) {
        fDefaultSize = height;
        changed();
    }

    /** Whether expanding a tree row scrolls its children into view. */
    public boolean getScrollOnExpand() {
        return fScrollOnExpand;
    }

    public void setScrollOnExpand(boolean scroll) {
        fScrollOnExpand = scroll;
    }
}
