package com.mathworks.widgets.grouptable;

import java.awt.Color;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * API for renderer-specific color and icon display.
 */
public interface ColorStyle
{
    /**
     * Simple implementation that always returns the inherited color and icon.
     */
    ColorStyle NORMAL = new ColorStyle()
    {
        // Uses the renderer's own foreground, so NORMAL never changes the color.
        public Color getForegroundColor(JComponent renderer)
        {
            return renderer.getForeground();
        }

        public Icon getIcon(JComponent c, Icon defaultIcon)
        {
            return defaultIcon;
        }
    };

    /**
     * @param renderer the rendering component
     * @return the foreground color to use
     */
    Color getForegroundColor(JComponent renderer);

    /**
     * @param renderer the rendering component
     * @param inherited the icon that would otherwise be shown
     * @return the icon to use
     */
    Icon getIcon(JComponent renderer, Icon inherited);
}
