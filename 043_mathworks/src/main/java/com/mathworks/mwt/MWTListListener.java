package com.mathworks.mwt;

/** Told when items of a tree list expand or collapse, and when the list scrolls. */
public interface MWTListListener extends java.util.EventListener {
    void expandItem(MWTListEvent e);

    void collapseItem(MWTListEvent e);

    void scrollList(MWTListEvent e);
}
