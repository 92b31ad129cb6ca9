package com.mathworks.hg.peer;

import java.awt.Component;

/**
 * A drawing surface that a FigureComponentProxy holds: the AWT component itself, and whether it
 * is lightweight (a Swing panel) or heavyweight (a canvas).
 */
public interface FigureComponent {
    boolean isComponentLightweight();

    Component getComponent();
}
