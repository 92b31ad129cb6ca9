/*
 * Holds a table's scrollbar settings: when scrollbars show, whether they overlap the header, and
 * whether scrolling moves by cell or smoothly. Each accepted change calls the owning table's
 * layoutScrollbars. A null table is allowed, and changes are then only stored.
 */
package com.mathworks.mwt.table;

public class ScrollbarOptions {
    public static final int SCROLL_AS_NEEDED = 0;
    public static final int SCROLL_NEVER = 1;
    public static final int SCROLL_ALWAYS = 2;

    public static final int SCROLL_BY_CELL = 0;
    public static final int SCROLL_SMOOTH = 1;

    private Table fTable;
    private int fVisibility, fMode;
    private boolean fOverlappingHeader;

    public ScrollbarOptions(Table table) {
        fTable = table;
        fVisibility = SCROLL_AS_NEEDED;
        fOverlappingHeader = true;
        fMode = SCROLL_BY_CELL;
    }
    public int getVisibility() { return fVisibility; }
    /**
     * Only the three visibility constants are stored; any other value, say 5, is ignored, with no
     * error and no relayout.
     */
    public void setVisibility(int value) {
        switch (value) {
        case SCROLL_AS_NEEDED:
        case SCROLL_NEVER:
        case SCROLL_ALWAYS:
            fVisibility = value;
            if (fTable!=null) fTable.layoutScrollbars();
            break;
        default: break;
        }
    }
    public boolean isOverlappingHeader() { return fOverlappingHeader; }
    public void setOverlappingHeader(boolean value) {
        fOverlappingHeader = value;
        if (fTable!=null) fTable.layoutScrollbars();
    }
    public int getMode() { return fMode; }
    /**
     * Only SCROLL_BY_CELL or SCROLL_SMOOTH is kept, so for example 2 leaves the mode unchanged and
     * skips the relayout.
     */
    public void setMode(int value) {
        switch (value) {
        case SCROLL_BY_CELL:
        case SCROLL_SMOOTH:
            fMode = value;
            if (fTable!=null) fTable.layoutScrollbars();
            break;
        default: break;
        }
    }
}
