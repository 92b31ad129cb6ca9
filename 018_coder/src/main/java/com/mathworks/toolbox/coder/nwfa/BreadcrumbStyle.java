/*
 * Declares what a breadcrumb bar renderer asks of a style: colors, font, stroke and halo, the text
 * for a display state, sizing weights and sizes, and the final paint. Most queries take a
 * StyleContext describing one breadcrumb's display state, status, hover, selection, expansion and
 * enablement, so one style object can serve every breadcrumb.
 */
package com.mathworks.toolbox.coder.nwfa;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;

/**
 * This class controls the visual appearance of the contents of a breadcrumb on {@link BreadcrumbBar}.
 *
 */
public interface BreadcrumbStyle
{
    /**
     * Gives the style the state of the breadcrumb being styled, along with that breadcrumb and the
     * total count in the bar.
     */
    interface StyleContext
    {
        BreadcrumbDisplayState getDisplayState();

        /**
         * Returns the status of the breadcrumb being styled.
         *
         * @return the status of the breadcrumb being styled
         */
        BreadcrumbStatus getBreadcrumbStatus();

        Breadcrumb getModel();

        int getTotalBreadcrumbs();

        boolean isMouseOver();

        boolean isSelected();

        boolean isExpanded();

        boolean isEnabled();
    }

    int getPostShowCount();

    int getPriorShowCount();

    int getPreferredHeight();

    Color getBreadcrumbBackground(StyleContext context);

    Color getBreadcrumbForeground(StyleContext context);

    BasicStroke getHaloStroke(StyleContext context);

    Font getBreadcrumbFont(StyleContext context);

    Color getStrokeColor(StyleContext context);

    boolean isStroking(StyleContext context);

    /**
     * Takes the breadcrumb and display state directly, so text can be chosen without a
     * StyleContext.
     */
    String getTextToShow(Breadcrumb breadcrumb,
                         BreadcrumbDisplayState displayState);

    boolean isShowText(StyleContext context);

    double getDisplayStateWeight(StyleContext context);

    Dimension getCollapsedSize(StyleContext context);

    boolean isRelativelySized(StyleContext context);

    int getMinimumExpandedWidth();

    boolean paintBreadcrumb(Graphics2D g,
                            Shape clip,
                            StyleContext style);
}
