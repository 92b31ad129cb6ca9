package com.mathworks.toolstrip.components.gallery.popupview;

import java.awt.Point;

/**
 * What an Animator moves.
 */
interface AnimationTarget {
    void animationStart();

    void setAnimationLocation(Point location);

    void animationComplete();
}
