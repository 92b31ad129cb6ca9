package com.mathworks.mwt.floater;

import java.awt.Component;

/**
 * A component that floats above its window (a pop-up list, a tip) and collapses on its own when
 * the user clicks elsewhere. Its owner is told when that happens.
 */
public interface Floater {
    void show(Component owner, int ownerAnchorX, int ownerAnchorY);

    void collapse();

    boolean getAutoCollapse();

    void setFloaterOwner(FloaterOwner owner);

    FloaterOwner getFloaterOwner();
}
