package com.mathworks.widgets.tooltip;

import com.mathworks.services.FontPrefs;

import java.awt.Color;
import java.awt.Font;

import javax.swing.UIManager;

/**
 * Static accessors only; the private constructor prevents instances.
 */
public class TooltipUtils {

    private TooltipUtils() {
    }

    /**
     * Returns the font to use for HTML rendering of tooltips.
     *
     * @return The <b>Font</b>
     *         used for HTML based rendering of tooltip text.
     */
    public static Font getTooltipHtmlFont() {
        // The HTML font comes from the font preferences, not from the look and feel defaults.
        return FontPrefs.getHtmlProportionalFont();
    }

    /**
     * Returns the look and feel default color to use for tooltip text.
     *
     * @return The look and feel default <b>Color</b>
     *         used for tooltip text.
     */
    public static Color getTooltipFontColor() {
        // Read from the current look and feel on each call; UIManager returns null when the key is
        // unset.
        return UIManager.getColor("ToolTip.foreground");
    }


    /**
     * Returns the look and feel default font used for tooltip text.
     *
     * @return The look and feel default <b>Font</b>
     */
    public static Font getTooltipFont() {
        return UIManager.getFont("ToolTip.font");
    }

    /**
     * Returns the look and feel default color to use for the background for a tooltip.
     *
     * @return The look and feel default <b>Color</b>
     */
    public static Color getTooltipBackground() {
        return UIManager.getColor("ToolTip.background");
    }
}
