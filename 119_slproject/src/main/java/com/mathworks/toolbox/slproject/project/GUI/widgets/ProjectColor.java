/*
 * Supplies fixed colors for project widgets, along with one color derived from the current look
 * and feel. Each static getter builds a new Color on every call, except the header trim and panel
 * background, which return shared library constants.
 */
package com.mathworks.toolbox.slproject.project.GUI.widgets;

import com.mathworks.mwswing.ColorUtils;

import java.awt.Color;

import javax.swing.UIManager;

public class ProjectColor extends Color
{
    public ProjectColor()
    {
        // Passes the look-and-feel "control" color through ColorUtils.fade four times in a row,
        // then keeps only its RGB int, so the result is fully opaque.
        super(ColorUtils.fade(ColorUtils.fade(ColorUtils.fade(ColorUtils.fade
		(UIManager.getColor("control"))))).getRGB());
    }
    
    public static Color getHeaderBackground()
    {
        return new Color(230, 230, 230);
    }
    
    public static Color getHeaderText()
    {
        return new Color(64, 64, 64);
    }
    
    public static Color getHeaderTrim()
    {
        return Color.GRAY;
    }

    public static Color getDecoratedPanelBackground()
    {
        return Color.WHITE;
    }
    
    public static Color getWindowBorder()
    {
        return new Color(240, 240, 240);
    }
}
