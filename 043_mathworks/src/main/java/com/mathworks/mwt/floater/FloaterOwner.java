package com.mathworks.mwt.floater;

/** The component that opened a floater; told when the floater collapses on its own. */
public interface FloaterOwner {
    void floaterAutoCollapsed(Floater floater);
}
