/*
 * Supplies fixed fills, text colors, a halo stroke and sizing for breadcrumbs, chosen from the
 * context's selected, expanded, hover, enabled and status flags. Selection takes precedence over
 * expansion for the background. Disabled status takes precedence for the stroke color, and for the
 * text color whenever a halo is drawn.
 */
package com.mathworks.toolbox.coder.nwfa;

import com.mathworks.toolbox.coder.widgets.GuiDefaults;
import com.mathworks.toolbox.coder.widgets.GuiUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;

public class SolidBreadcrumbStyle extends DefaultBreadcrumbStyle
{
    private static final Color UNSELECTED_BACKGROUND = new Color(153, 185, 224);
    private static final Color UNSELECTED_BACKGROUND_EXPANDED = new Color(125, 152, 188, 230);
    private static final Color UNSELECTED_FOREGROUND_EXPANDED = new Color(244, 244, 244);
    private static final Color BASE_STROKE_COLOR = new Color(205, 205, 205);
    private static final Color BASE_STROKE_COLOR_EXPANDED = new Color(72, 72, 72);
    /**
     * Derived from the base stroke color using GuiDefaults.darken with a factor of 0.38.
     */
    private static final Color DISABLED_STROKE_COLOR = GuiDefaults.darken(BASE_STROKE_COLOR, 0.38f);
    private static final Color CLEAR_COLOR = new Color(0, 0, 0, 0);

    public SolidBreadcrumbStyle(int phase)
    {
        super(phase);
    }

    @Override
    public int getPostShowCount()
    {
        return Byte.MAX_VALUE;
    }

    @Override
    public int getPriorShowCount()
    {
        return Byte.MAX_VALUE;
    }

    @Override
    public Color getBreadcrumbBackground(StyleContext context)
    {
        // Selection is checked first, so a selected crumb ignores expansion; the enabled flag
        // chooses between white and the base stroke color.
        if (context.isSelected()) {
            return context.isEnabled() ? Color.WHITE : BASE_STROKE_COLOR;
        } else if (context.isExpanded()) {
            // Expanded crumbs with DISABLED status get a fully transparent fill.
            return context.getBreadcrumbStatus() == BreadcrumbStatus.DISABLED ? CLEAR_COLOR :
                    context.isExpanded() ? UNSELECTED_BACKGROUND_EXPANDED : BASE_STROKE_COLOR;
        } else {
            return context.isEnabled() ? UNSELECTED_BACKGROUND : BASE_STROKE_COLOR;
        }
    }

    @Override
    public Color getBreadcrumbForeground(StyleContext context)
    {
        // A disabled crumb with a halo takes its text color from the stroke color, which is the
        // disabled stroke color in that case, brightened when expanded.
        if (context.getBreadcrumbStatus() == BreadcrumbStatus.DISABLED && isStroking(context)) {
            return context.isExpanded() ? getStrokeColor(context, false).brighter() :
                    getStrokeColor(context, false);
        } else if (context.isSelected()) {
            return Color.BLACK;
        } else if (context.isExpanded()) {
            return UNSELECTED_FOREGROUND_EXPANDED;
        } else {
            return Color.WHITE;
        }
    }

    @Override
    public BasicStroke getHaloStroke(StyleContext cContext)
    {
        // Width is 1.5 on hover; when expanded, 1 if disabled and 0.5 otherwise; when collapsed,
        // 1.
        return new BasicStroke(cContext.isMouseOver() ?
                1.5f : cContext.isExpanded() ? cContext.getBreadcrumbStatus() == BreadcrumbStatus.DISABLED ?
                1.f : 0.5f : 1f);
    }

    @Override
    public int getPreferredHeight()
    {
        return GuiUtils.scaleForDPI(22);
    }

    @Override
    public Font getBreadcrumbFont(StyleContext cContext)
    {
        return GuiDefaults.TITLE_BAR_FONT;
    }

    @Override
    public Color getStrokeColor(StyleContext context)
    {
        return getStrokeColor(context, true);
    }

    private Color getStrokeColor(StyleContext context, boolean respectCollapsedState)
    {
        // DISABLED status always wins; expanded crumbs turn white on hover and use the darker
        // expanded color otherwise.
        return context.getBreadcrumbStatus() == BreadcrumbStatus.DISABLED ? DISABLED_STROKE_COLOR :
                context.isExpanded() ? (context.isMouseOver() ? Color.WHITE : BASE_STROKE_COLOR_EXPANDED) : BASE_STROKE_COLOR;
    }

    @Override
    public boolean isStroking(StyleContext cContext)
    {
        // Because && binds tighter than ||, hover always draws a halo; otherwise the crumb must be
        // expanded, unselected and at or before ENABLED in BreadcrumbStatus order.
        return cContext.isMouseOver() || cContext.isExpanded() &&
                cContext.getBreadcrumbStatus().compareTo(BreadcrumbStatus.ENABLED) <= 0 &&
                !cContext.isSelected();
    }
}
