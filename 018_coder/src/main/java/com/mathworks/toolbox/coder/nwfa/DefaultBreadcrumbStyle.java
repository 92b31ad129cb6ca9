/*
 * Supplies the look of each breadcrumb from its StyleContext: colours, stroke, font, sizes, text
 * and layout weight. A crumb is in stroking mode when the mouse is over it, or when it is
 * expanded, unselected and its status is ordered at or before ENABLED. In that mode the fill is
 * transparent and the text takes the stroke colour. Otherwise selected crumbs are white with black
 * text and unselected ones are filled blue-grey with white text.
 */
package com.mathworks.toolbox.coder.nwfa;

import com.mathworks.toolbox.coder.widgets.GuiDefaults;
import com.mathworks.toolbox.coder.widgets.GuiUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;

public class DefaultBreadcrumbStyle implements BreadcrumbStyle {
    private static final Color UNSELECTED_BACKGROUND = new Color(140, 168, 204);
    private static final Color BASE_STROKE_COLOR = new Color(205, 205, 205);
    /**
     * A darker variant of the base stroke colour, used for disabled crumbs.
     */
    private static final Color DISABLED_STROKE_COLOR = GuiDefaults.darken(BASE_STROKE_COLOR, 0.38f);
    private static final Color TRANSPARENT_COLOR = new Color(0,0,0,0);
    private final Font fFont;
    private final int fCollapsedWdith;

    public DefaultBreadcrumbStyle() {
        // The default collapsed width is 60 scaled for screen DPI.
        this(GuiUtils.scaleForDPI(60));
    }

    public DefaultBreadcrumbStyle(int collaspedWidth) {
        fCollapsedWdith = collaspedWidth;
        fFont = GuiDefaults.getCoderFont().deriveFont(Font.BOLD, 11);
    }

    @Override
    public int getPostShowCount() {
        return 0x7F;
    }

    @Override
    public int getPriorShowCount() {
        return 0x7F;
    }

    @Override
    public Color getBreadcrumbBackground(StyleContext ctx) {
        if(isStroking(ctx)) {
            return TRANSPARENT_COLOR;
        }
        return ctx.isSelected() ? Color.WHITE : UNSELECTED_BACKGROUND;
    }

    @Override
    public Color getBreadcrumbForeground(StyleContext ctx) {
        if(isStroking(ctx)) {
            return getStrokeColor(ctx, false);
        }
        return ctx.isSelected() ? Color.BLACK : Color.WHITE;
    }

    @Override
    public BasicStroke getHaloStroke(StyleContext ctx) {
        // The halo gets thicker under the mouse, 3 against 1.7.
        return new BasicStroke(ctx.isMouseOver() ? 3f : 1.7f);
    }

    @Override
    public int getPreferredHeight() {
        return GuiUtils.scaleForDPI(20);
    }

    @Override
    public Font getBreadcrumbFont(StyleContext ctx) {
        return fFont;
    }

    @Override
    public Color getStrokeColor(StyleContext ctx) {
        return getStrokeColor(ctx, true);
    }

    /**
     * Only the DISABLED status changes the colour; every other status uses the base stroke colour.
     */
    private Color getStrokeColor(StyleContext ctx, boolean forPainting) {
        if(ctx.getBreadcrumbStatus() == BreadcrumbStatus.DISABLED) {
            return DISABLED_STROKE_COLOR;
        }
        return BASE_STROKE_COLOR;
    }

    @Override
    public boolean isStroking(StyleContext ctx) {
        // compareTo on the enum compares declaration order in BreadcrumbStatus, so this admits
        // ENABLED and any status declared before it.
        return ctx.isMouseOver() ||
                (ctx.isExpanded() &&
                        ctx.getBreadcrumbStatus().compareTo(BreadcrumbStatus.ENABLED) <= 0 &&
                        !ctx.isSelected());
    }

    @Override
    public Dimension getCollapsedSize(StyleContext ctx) {
        // The collapsed width is shared equally by integer division, so 60 across 4 crumbs gives
        // 15 each. The total must be at least one or the division throws ArithmeticException.
        return new Dimension(fCollapsedWdith / ctx.getTotalBreadcrumbs(), getPreferredHeight());
    }

    @Override
    public String getTextToShow(Breadcrumb crumb, BreadcrumbDisplayState state) {
        // The full title is shown only in the MAXIMIZED state; every other state uses the short
        // title.
        return state != BreadcrumbDisplayState.MAXIMIZED? crumb.getShortTitle() : crumb.getTitle();
    }

    @Override
    public boolean isShowText(StyleContext ctx) {
        // Text is hidden only for a minimized crumb that is not expanded.
        return ctx.getDisplayState() != BreadcrumbDisplayState.MINIMIZED || ctx.isExpanded();
    }

    @Override
    public double getDisplayStateWeight(StyleContext ctx) {
        // A hidden crumb gets zero weight; a maximized crumb weighs 1 and every other visible
        // crumb 0.6.
        if(ctx.getBreadcrumbStatus() == BreadcrumbStatus.HIDDEN) {
            return 0;
        }
        return ctx.getDisplayState() == BreadcrumbDisplayState.MAXIMIZED ? 1 : 0.6;
    }

    @Override
    public boolean isRelativelySized(StyleContext ctx) {
        return true;
    }

    @Override
    public int getMinimumExpandedWidth() {
        return GuiUtils.scaleForDPI(40);
    }

    @Override
    public boolean paintBreadcrumb(Graphics2D g, Shape shape, StyleContext crumb) {
        return false;
    }
}
