package com.mathworks.mwt.table;

import java.awt.FontMetrics;

/**
 * The column options of a table: the header's visibility, size (its height), selectability and
 * automatic label (0 none, 1 numbers from 0, 2 numbers from 1, 3 letters), whether columns can be
 * resized or moved, and the default width of a column. A header that is not visible takes no room.
 * Sizes not set follow the table's font. Changes lay the table out again.
 */
public class OptionsColumn {
    private final Table fTable;
    private boolean fHeaderVisible = true;
    private boolean fHeaderSelectable = true;
    private boolean fResizable = true;
    private boolean fMovable;
    private int fAutoLabel;
    private int fHeaderSize = -1;
    private int fDefaultSize = -1;

    public OptionsColumn(Table table) {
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

    /** The height of the column header row, shown or not. */
    public int getHeaderSize() {
        return fHeaderSize >= 0 ? fHeaderSize : fontHeight();
    }

    public void setHeaderSize(int size) {
        fHeaderSize = size;
        changed();
    }

    /** The room the column header takes: its size when visible, else none. */
    public int getHeaderHeight() {
        return fHeaderVisible ? getHeaderSize() : 0;
    }

    public void setHeaderHeight(int height) {
        setHeaderSize(height);
    }

    public int getDefaultWidth() {
        return fDefaultSize > 0 ? fDefaultSize : 5 * fontHeight();
    }

    public void setDefaultWidth(int width) {
        fDefaultSize = width;
        changed();
    }
}
