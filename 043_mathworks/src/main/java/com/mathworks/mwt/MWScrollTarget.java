package com.mathworks.mwt;

/** What a scroll panel scrolls: moved so that (x, y) is at its top left. */
public interface MWScrollTarget {
    void scrollTo(int x, int y);
}
