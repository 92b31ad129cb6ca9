/*
 * Shows one tooltip window next to a FormattedTextField, with content from the field's
 * FormatTipProvider, placed below the token the content names or above it when there is no room.
 * update is meant to be called repeatedly: it keeps the window and just moves it while the content
 * and side stay the same, and swaps in new content without a new window when only the content
 * changes. The window is rebuilt only when none exists or the side flips. A 100 ms repeating timer
 * closes the tip once neither the field's window nor the tip itself is focused; close disposes the
 * window, stops the timer and drops all state so the next update starts fresh.
 */
package com.mathworks.toolbox.coder.proj.textfield;

import com.mathworks.toolbox.coder.proj.settingsui.table.SettingsTableUtils;
import com.mathworks.toolbox.coder.widgets.TooltipWindow;
import com.mathworks.util.Pair;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.ResolutionUtils;
import com.mathworks.util.tree.TreeUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.jetbrains.annotations.NotNull;

public final class FormatTip {

    private TooltipWindow fToolTip;
    /**
     * Set on every update and read by the focus timer to see whether the field's window still has
     * focus.
     */
    private Window fParentWindow;
    /**
     * Content shown last; compared with the new content to decide reuse, and null after close.
     */
    private FormatTipContent fContent;
    private Timer fFocusTimer;
    /**
     * True when the tip sits above the field rather than below.
     */
    private boolean fAbove;
    /**
     * Applied to each newly created window only, so a name set later does not reach a window that
     * is already open.
     */
    private String fName;

    public static final Color BACKGROUND = PlatformInfo.isMacintosh() ? new Color(0xF3F3F3) : new Color(0xDDEAF8);
    public static final Color BORDER = PlatformInfo.isMacintosh() ? new Color(0x828282) : new Color(0x145594);

    /**
     * Each step checks for null first, so calling close twice has no further effect.
     */
    public void close() {
        if (fToolTip != null) {
            fToolTip.dispose();
            fToolTip = null;
        }
        fContent = null;
        if (fFocusTimer != null) {
            fFocusTimer.stop();
            fFocusTimer = null;
        }
        fParentWindow = null;
    }

    public void setName(final String name) {
        fName = name;
    }

    /**
     * True for any TooltipWindow, not only windows created by this class.
     */
    public static boolean isInstance(final Window window) {
        return window instanceof TooltipWindow;
    }

    public void update(final FormattedTextField field) {
        fParentWindow = SwingUtilities.windowForComponent(field.getComponent());
        final FormatTipContent content = field.getTipProvider().getTipComponent(field);
        // No content, or a field scrolled out of its viewport, closes the tip.
        if (content == null || !isShowing(field.getComponent())) {
            close();
        }
        else {
            final int centerX;
            // The anchor x is the token's center: a rectangle at x 40 with width 30 gives 55.
            // Without a token, the preferred width of the text component is used.
            if (content.getToken() != null) {
                final Rectangle tokenRect = field.getTokenRect(content.getToken());
                centerX = (int)(tokenRect.getX() + tokenRect.getWidth() / 2d);
            }
            else {
                centerX = (int)field.getTextComponent().getPreferredSize().getWidth();
            }
            final Pair<Point, Boolean> pair =
                computeScreenAnchorPoint(
                    field.getComponent(),
                    centerX,
                    content.getComponent().getPreferredSize());
            final Point destinationPoint = pair.getFirst();
            fAbove = pair.getSecond();

            // fContent is set whenever fToolTip is, and the null check comes first, so fContent is
            // never read while it is null.
            if (fToolTip == null ||
                !fContent.getComponent().equals(content.getComponent()) ||
                fToolTip.isAbove() != fAbove) {
                if (fToolTip == null || fToolTip.isAbove() != fAbove) {
                    // The side is fixed when the window is constructed, so a flip between above
                    // and below needs a new window.
                    if (fToolTip != null) {
                        fToolTip.removeAll();
                        fToolTip.dispose();
                    }
                    fToolTip = new TooltipWindow(
                        SwingUtilities.windowForComponent(field.getComponent()),
                        field.getComponent(), fAbove, false, true, 0, BACKGROUND, BORDER);
                    if (fName != null) {
                        fToolTip.setName(fName);
                    }
                }
            }
            else {
                // Same content and same side: the window only moves, and only when the anchor
                // point changed.
                if (!destinationPoint.equals(fToolTip.getScreenAnchorPoint())) {
                    fToolTip.setSizeAndLocation((int)destinationPoint.getX(), (int)destinationPoint.getY());
                }


            }
            // Runs on every path, pushing the current content and position into the window.
            fToolTip.update(content.getComponent(), (int)destinationPoint.getX(), (int)destinationPoint.getY());

            // Show without taking focus
            fToolTip.setFocusableWindowState(false);
            fToolTip.setVisible(true);

            // Turn on focusable window state after toolTip is shown.
            if (PlatformInfo.isLinux()) {
                // delay
                final Timer timer = new Timer(200, new java.awt.event.ActionListener() {
                    public void actionPerformed(final ActionEvent e) {
                        // fToolTip is read when the timer fires, so a tip closed in the meantime
                        // is skipped.
                        final TooltipWindow tooltipWindow = fToolTip;
                        if (tooltipWindow != null) {
                            tooltipWindow.setFocusableWindowState(true);
                        }
                    }
                });
                timer.setRepeats(false);
                timer.start();
            }
            else {
                fToolTip.setFocusableWindowState(true);
            }

            // Started only once; it keeps running until close stops it.
            startFocusTimer();

            // Recorded last so the next update compares against what is now shown.
            fContent = content;
        }
    }

    /**
     * A component outside any viewport counts as visible when it is showing; inside a viewport,
     * its top-left or bottom-left point must lie in the view rectangle.
     */
    private static boolean isShowing(final Component component) {
        if (!component.isShowing()) {
            return false;
        }
        final JViewport viewport =
            TreeUtils.findAncestorComponent(component, JViewport.class);
        if (viewport != null) {
            final Point location = component.getLocation();
            final Point converted =
                SwingUtilities.convertPoint(component.getParent(), location, viewport.getView());
            if (viewport.getViewRect().contains(converted) ||
                viewport.getViewRect().contains(
                    new Point(converted.x, converted.y + component.getHeight()))) {
                return true;
            }
        }
        else {
            return true;
        }
        return false;
    }


    private boolean focusedWindowIsRelevant() {
        // && binds tighter than ||, so focus on either the field's window or the tip keeps the tip
        // open.
        return fParentWindow != null && fParentWindow.isFocused() ||
            fToolTip != null && fToolTip.isFocused();
    }

    private void startFocusTimer() {
        if (fFocusTimer == null) {
            fFocusTimer = new Timer(100, new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                    if (!focusedWindowIsRelevant()) {
                        close();
                    }
                }
            });
            fFocusTimer.setRepeats(true);
            fFocusTimer.start();
        }
    }

    /**
     * Returns the tip's screen anchor point together with whether the tip goes above the
     * component.
     */
    @NotNull
    private static Pair<Point, Boolean> computeScreenAnchorPoint(@NotNull final Component anchorComponent,
                                                                 final int anchorX,
                                                                 @NotNull final Dimension preferredSize) {
        final Rectangle componentBounds = anchorComponent.getBounds();
        // Component bounds are moved into screen coordinates so they can be intersected with the
        // usable screen area.
        componentBounds.setLocation(anchorComponent.getLocationOnScreen());
        // The starting anchor is at the component's bottom edge at the requested x.
        final Point screenAnchorPoint = new Point(anchorX, anchorComponent.getHeight());
        SwingUtilities.convertPointToScreen(screenAnchorPoint, anchorComponent);

        final Rectangle screenUsableBounds = SettingsTableUtils.getUsableScreenBounds(anchorComponent);
        final Rectangle screenAnchorBounds = componentBounds.intersection(screenUsableBounds);

        // Force point to be within the visible bounds of the component
        screenAnchorPoint.setLocation(
            Math.max(screenAnchorBounds.getX(), Math.min(screenAnchorBounds.getMaxX(), screenAnchorPoint.getX())),
            Math.max(screenAnchorBounds.getY(), Math.min(screenAnchorBounds.getMaxY(), screenAnchorPoint.getY())));

        // Determine whether the tool-tip can fit below the component
        final double bottomDistance = screenAnchorPoint.getY() + preferredSize.getHeight() + ResolutionUtils.scaleSize(5);
        // Above when tip bottom plus a scaled 5-pixel margin reaches the usable bottom edge: y 700,
        // tip 80, margin 5, bottom edge 760 gives 785 >= 760.
        final boolean above = bottomDistance >= screenUsableBounds.getMaxY();

        // If the tool-tip doesn't have room below, put it above the component
        if (above) {
            // Only y moves to the component's top edge; x keeps its clamped value.
            screenAnchorPoint.y = componentBounds.y;
        }

        return new Pair<Point, Boolean>(screenAnchorPoint, above);
    }
}
