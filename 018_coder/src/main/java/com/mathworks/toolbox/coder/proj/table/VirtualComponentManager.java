/*
 * Keeps per-cell lists of hit-testable regions for a table component and routes mouse moves and
 * presses to the first region in a cell whose bounds contain the point. Moving onto a region sets
 * a hand cursor, marks it hovered and, if it supplies tooltip content, shows a tooltip below its
 * center. The fields fHovered, fToolTip and fHoverTimer are shared by hover, unhover and a 50 ms
 * polling timer, which clears the hover once the pointer leaves the hovered region's bounds. Cells
 * must be filled through defineCellComponents before events find anything, and reset drops every
 * region and any active hover.
 */
package com.mathworks.toolbox.coder.proj.table;

import com.mathworks.toolbox.coder.widgets.TooltipWindow;
import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public final class VirtualComponentManager {

    private final JComponent fTableComponent;
    /**
     * Row, then column, then regions in hit-test order. Inner maps and lists are created lazily by
     * getList, so a cell defined with an empty list still leaves entries behind.
     */
    private final Map<Integer, Map<Integer, List<VirtualComponent>>> fComponents;
    /**
     * Region currently marked hovered, or null; read by the hover timer on every tick.
     */
    private VirtualComponent fHovered;
    private TooltipWindow fToolTip;
    /**
     * Created once by hover and then stopped and set to null by unhover, so at most one polling
     * timer runs at a time.
     */
    private Timer fHoverTimer;

    private static final Color TOOLTIP_BACKGROUND = new Color(0xFEFED8);
    private static final Color TOOLTIP_BORDER = PlatformInfo.isMacintosh() ? new Color(120,115,40) : new Color(89,75,6);

    public VirtualComponentManager(final JComponent tableComponent) {
        fTableComponent = tableComponent;
        fComponents = new HashMap<>();
    }

    public void defineCellComponents(final int row, final int col, final VirtualComponent... components) {
        defineCellComponents(row, col, Arrays.asList(components));
    }

    public void defineCellComponents(final int row, final int col, final List<VirtualComponent> components) {
        // Replaces the cell's regions rather than appending; the given elements are copied into
        // the stored list.
        final List<VirtualComponent> componentsList = getList(row, col, true);
        componentsList.clear();
        componentsList.addAll(components);
    }

    public List<VirtualComponent> getComponents(final int row, final int col) {
        final List<VirtualComponent> componentsList = getList(row, col, false);
        // A defined cell returns the live stored list, so a caller's edits change hit testing; an
        // undefined cell gets a fresh empty list that is never stored.
        return componentsList == null ? new LinkedList<VirtualComponent>() : componentsList;
    }

    public void reset() {
        unhover();
        fComponents.clear();
    }

    public boolean hasAnyComponents() {
        // True as soon as any row entry exists, even if every cell list in it is empty.
        return !fComponents.isEmpty();
    }

    public void mouseMove(final int row, final int col, final Point point) {
        // The point is tested directly against each region's bounds, so both must use the table
        // component's coordinate space.
        final VirtualComponent componentContaining = findContainingVirtualComponent(point, row, col);
        if (componentContaining != null) {
            fTableComponent.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            // Re-hovering only on a change of region keeps the tooltip from being rebuilt on every
            // move inside the same region.
            if (fHovered == null || !fHovered.equals(componentContaining)) {
                hover(componentContaining);
            }
        }
        else {
            // Leaving every region, including moving to an empty part of the same cell, clears the
            // hover.
            unhover();
        }
    }

    /**
     * Handles mouse down events.
     *
     * @return Whether the event was consumed
     */
    public boolean mousePressed(final int row, final int col, final MouseEvent event) {
        final VirtualComponent componentContaining = findContainingVirtualComponent(event.getPoint(), row, col);
        // A hit on a region that is not clickable is reported as not consumed, so the caller can
        // handle the event itself.
        if (componentContaining != null && componentContaining.isClickable()) {
            componentContaining.mousePress(event);
            return true;
        }
        else {
            return false;
        }
    }

    private VirtualComponent findContainingVirtualComponent(final Point point, final int row, final int col) {
        final List<VirtualComponent> components = getComponents(row, col);
        if (!components.isEmpty()) {
            // When regions overlap, the earliest one in the cell's list wins.
            for (final VirtualComponent component : components) {
                if (component.getBounds().contains(point)) {
                    return component;
                }
            }
        }
        return null;
    }

    private void unhover() {
        // The cursor is restored only when something was actually hovered, so calling this with no
        // hover leaves the cursor alone.
        if (fHovered != null) {
            fHovered.setHovered(false);
            fHovered = null;
            fTableComponent.setCursor(Cursor.getDefaultCursor());
        }
        if (fToolTip != null) {
            fToolTip.close();
        }
        if (fHoverTimer != null) {
            fHoverTimer.stop();
            fHoverTimer = null;
        }
        // Revalidate and repaint always run, letting the region redraw in its unhovered state.
        fTableComponent.revalidate();
        fTableComponent.repaint();
    }

    private void hover(final VirtualComponent component) {
        // The previous region is un-marked first, so at most one region is marked hovered at any
        // time.
        if (fHovered != null) {
            fHovered.setHovered(false);
            fHovered = null;
        }
        if (fToolTip != null) {
            fToolTip.close();
        }
        fHovered = component;
        component.setHovered(true);
        final JComponent tipComponent = component.getToolTipContent();
        // A tooltip is built only when the region supplies content.
        if (tipComponent != null) {
            fToolTip = new TooltipWindow(SwingUtilities.windowForComponent(fTableComponent),
                fTableComponent, false, false, true, 2,
                TOOLTIP_BACKGROUND, TOOLTIP_BORDER);
            // The anchor is the bottom center of the region: bounds x 10, y 4, width 20, height 16
            // give (20, 20), which is then converted to screen coordinates.
            final int xPos = (int)(component.getBounds().getX() + component.getBounds().getWidth() / 2d);
            final int yPos = (int)(component.getBounds().getY() + component.getBounds().getHeight());
            final Point point = new Point(xPos, yPos);
            SwingUtilities.convertPointToScreen(point, fTableComponent);
            final int screenX = point.x;
            final int screenY = point.y;
            fToolTip.update(tipComponent, screenX, screenY);
            if (PlatformInfo.isMacintosh()) {
                fToolTip.showWithAnimation(tipComponent, screenX, screenY);
            }
            else {
                // Show without taking focus, then make the window focusable again
                fToolTip.setFocusableWindowState(false);
                fToolTip.setVisible(true);
                fToolTip.setFocusableWindowState(true);
            }
        }
        // Moving straight from one region to another keeps the running timer, because only unhover
        // stops it.
        if (fHoverTimer == null) {
            fHoverTimer = new Timer(50, new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                    final PointerInfo pointerInfo = MouseInfo.getPointerInfo();
                    // A null pointer info skips this tick entirely and leaves the hover in place.
                    if (pointerInfo != null) {
                        final Point location = pointerInfo.getLocation();
                        if (location != null && fHovered != null) {
                            // Screen location is converted back into table coordinates so it can
                            // be compared with the region's bounds.
                            SwingUtilities.convertPointFromScreen(location, fTableComponent);
                            if (!fHovered.getBounds().contains(location)) {
                                unhover();
                            }
                        }
                        else {
                            // With no location or nothing hovered, unhover runs, which also stops
                            // and discards this timer.
                            unhover();
                        }
                    }
                }
            });
            fHoverTimer.setRepeats(true);
            fHoverTimer.start();
        }
        fTableComponent.revalidate();
        fTableComponent.repaint();
    }

    /**
     * With create true, a missing row map and cell list are added and the list is returned; with
     * create false, nothing is added and null comes back if either level is missing.
     */
    private List<VirtualComponent> getList(final int row, final int col, final boolean create) {
        Map<Integer, List<VirtualComponent>> includesCols = fComponents.get(row);
        if (includesCols == null) {
            if (!create) {
                return null;
            }
            includesCols = new HashMap<>();
            fComponents.put(row, includesCols);
        }
        List<VirtualComponent> componentsList = includesCols.get(col);
        if (componentsList == null && create) {
            componentsList = new LinkedList<>();
            includesCols.put(col, componentsList);
        }
        return componentsList;
    }

}
