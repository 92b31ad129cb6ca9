package com.mathworks.wizard.ui.components;

import java.awt.Component;
import java.awt.Graphics;

/**
 * Paints the backgrounds of the wizard's panels and of its navigation bar.
 */
interface PaintStrategy {

    void paintBackground(Graphics g, Component component);

    void paintNavigationBackground(Graphics g, Component component);
}
