/*
 * Toolbar toggle button that paints one of two shared icons depending on whether it is enabled, at
 * a fixed 24-by-24 size with a localized tooltip.
 */
package com.mathworks.toolbox.coder.wfa.toolbar;

import com.mathworks.mwswing.MJToggleButton;
import com.mathworks.toolbox.coder.plugin.CoderResources;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.Icon;

public final class SettingsButton extends MJToggleButton implements ToolbarButton {
    
    /**
     * Loaded once when the class initialises and shared by every instance.
     */
    private static final Icon ICON = CoderResources.getIcon("gear-simple.png");
    private static final Icon GRAY_ICON = CoderResources.getIcon("gear-simple-gray.png");
    
    public SettingsButton() {
        setName("wfa.button.settings");
        setToolTipText(CoderResources.getString("wfa.settings.tooltip"));
    }
    
    @Override
    public void paintComponent(Graphics graphics) {
        ToolbarUtils.paint(this, graphics);
    }
    
    @Override
    public void paintContent(Graphics2D graphics) {
        // Disabled buttons get the gray icon; both are drawn at the top-left corner.
        if (isEnabled()) ICON.paintIcon(this, graphics, 0, 0);
        else GRAY_ICON.paintIcon(this, graphics, 0, 0);
    }
    
    @Override
    public Dimension getPreferredSize() {
        return new Dimension(24, 24);
    }
}
