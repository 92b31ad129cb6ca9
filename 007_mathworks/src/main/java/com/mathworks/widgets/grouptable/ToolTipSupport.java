/*
 * Keeps one tooltip listener per grouping table in a static map shared by all tables: install
 * builds a Listener for a table and replaces any entry already there, hideTip forwards to it, and
 * uninstall removes it and tears it down. The Listener reacts to mouse motion inside the table by
 * asking the table for tooltip data at the pointer. It shows a closable balloon tip anchored 15
 * pixels right of the pointer, over a target rectangle built from the cell under the mouse. It
 * records the shown data and row so that motion over the same data and row keeps the tip, while
 * other data, another row or an inactive window clears it.
 */
package com.mathworks.widgets.grouptable;

import com.mathworks.widgets.ClosableToolTip;
import com.mathworks.widgets.ClosableToolTipData;
import com.mathworks.widgets.ToolTipSourceParentIsNullException;
import com.mathworks.widgets.tooltip.BalloonToolTip;
import com.mathworks.widgets.tooltip.ToolTipAndComponentAWTListener;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

public final class ToolTipSupport {

    private static final Map<GroupingTable<?>, Listener> SUPPORT = new HashMap<GroupingTable<?>, Listener>();
    /**
     * The only arrow direction passed to every show call, so tips always point south.
     */
    private static final List<BalloonToolTip.ArrowDirection> DIRECTIONS = new ArrayList<BalloonToolTip.ArrowDirection>(Arrays.asList(BalloonToolTip.ArrowDirection.SOUTH));

    /** Private c'tor to prevent instantiation */
    private ToolTipSupport() {};

    /**
     * Disables support for tool tips
     * @param <T>
     * @param table
     */
    public static <T> void uninstall(final GroupingTable<T> table) {
        // Does nothing for a table that was never installed or was already uninstalled.
        Listener listener = SUPPORT.remove(table);
        if (listener != null) listener.uninstall();
    }

    /**
     * Hides the tool tip if the listener is currently visible.
     * @param table
     */
    public static <T> void hideTip(final GroupingTable<T> table) {
        Listener listener = SUPPORT.get(table);
        if (listener != null) listener.hideTip();
    }

    /**
     * Enables support for tool tips.
     * @param <T>
     * @param table
     */
    public static <T> void install(final GroupingTable<T> table) {
        SUPPORT.put(table, new Listener(table));
    }

    public static class Listener extends ToolTipAndComponentAWTListener {

        private final GroupingTable<?> iTable;
        private ClosableToolTip iTip;
        private ClosableToolTipData iCurrentData;
        /**
         * -1 until a tip has been shown, and set back to -1 by resetState.
         */
        private int iCurrentRow = -1;

        Listener(final GroupingTable<?> data) {
            // The show delay is taken from Swing's shared ToolTipManager, so it matches ordinary
            // tooltips.
            super(data, ToolTipManager.sharedInstance().getInitialDelay());
            setPersistentInsideSource(true);
            iTable = data;
        }

        @Override
        protected boolean shouldStartHideTimer() {
            // A hide timer is only worth starting while a tip exists.
            return iTip != null;
        }

        /**
         * Leaves iCurrentRow as it is, but every row comparison in shouldDisplayToolTip first
         * needs iCurrentData to be non-null, so the old row has no effect.
         */
        protected void hideTip() {
            if (iTip != null) {
                iTip.cleanup();
                iTip = null;
                iCurrentData = null;
            }
        }

        protected void movedInsideSource(final MouseEvent mouseEvent) {
            final ClosableToolTipData data = iTable.getToolTipData(mouseEvent);
            int row = iTable.rowAtPoint(mouseEvent.getPoint());
            // The gate may itself clean up the tip and restart timers before refusing.
            if (!shouldDisplayToolTip(mouseEvent, data, row)) {
                return;
            }

            // Either there is a brand new data, or there is no current data.
            // Either way, we start a new tooltip.
            if (iTip != null) iTip.cleanup();

            // Anchor the tooltip a short distance to the right of the mouse.
            final Point point = mouseEvent.getPoint();
            // Example: a pointer at screen point (400, 300) gives an anchor at (415, 300).
            SwingUtilities.convertPointToScreen(point, iTable);
            point.x += 15;

            try {
                iTip = ClosableToolTip.show(mouseEvent, data, getTargetRect(mouseEvent), DIRECTIONS, point);
            }
            catch (ToolTipSourceParentIsNullException e) {
                // On this exception nothing is recorded, so the next move is judged against the
                // previous state.
                return; //do not show parentless tooltips
            }
            // The row and data are recorded only after a successful show, so later moves over the
            // same data and row are seen as unchanged.
            iCurrentRow = row;
            iCurrentData = data;
        }

        /**
         * Checks run in order: inactive window, no data, changed data or row, then unchanged data
         * and row. Whenever iCurrentData is set, one of the last two checks returns false. So true
         * comes only when nothing is recorded, and moving to a new row first clears the tip, with
         * the next mouse move showing the new one.
         */
        private boolean shouldDisplayToolTip(final MouseEvent mouseEvent,
                                             final ClosableToolTipData data,
                                             final int row) {
            if (!isWindowActive(mouseEvent)) {
                resetStateAndTimer();
                return false;
            }
            if (data == null) {
                resetStateOnly();
                return false;
            }
            if (isToolTipMovingBetweenRows(data, row)) {
                resetStateAndTimer();
                return false;
            }
            if (iCurrentData != null && iCurrentData.equals(data) && iCurrentRow == row) {
                stopHideTimer();
                // Keeps the newest of two equal data objects.
                iCurrentData = data;
                return false;
            }
            return true;
        }

        private static boolean isWindowActive(final MouseEvent mouseEvent) {
            // A source with no window counts as inactive.
            final Window window = SwingUtilities.windowForComponent((Component) mouseEvent.getSource());
            return window != null && window.isActive();
        }

        private boolean isToolTipMovingBetweenRows(final ClosableToolTipData data, final int row) {
            return iCurrentData != null && (!iCurrentData.equals(data) || (row != iCurrentRow));
        }

        /**
         * The two reset variants differ only in the flag passed to restartShowTimer.
         */
        private void resetStateOnly() {
            resetState();
            restartShowTimer(false);
        }

        private void resetStateAndTimer() {
            resetState();
            restartShowTimer(true);
        }

        /**
         * Does nothing when no tip is showing, so recorded data survives while iTip is null.
         */
        private void resetState() {
            if (iTip != null) {
                iTip.cleanup();
                iTip = null;
                iCurrentRow = -1;
                iCurrentData = null;
            }
        }

        protected boolean isTipShowing() {
            return iTip != null;
        }

        public boolean doesTipContainScreenCoordinates(final Point screenPoint) {
            // False whenever no tip is showing.
            return iTip != null && iTip.containsScreenPoint(screenPoint);
        }

        /**
         * Replaces the inherited handler with nothing, so wheel events inside the tip are ignored.
         */
        @Override
        protected void mouseWheeledInsideTip(MouseWheelEvent mouseEvent) {
            //noop
        }

        @Override
        protected void mouseClickedInsideTip(final MouseEvent mouseEvent) {
            //noop
        }

        private Rectangle getTargetRect(final MouseEvent event) {
            Component eventSource = iTable;
            // The event may come from a component other than the table, so its point is converted
            // into table coordinates.
            if (event.getSource() != null && event.getSource() instanceof Component) {
                eventSource = (Component) event.getSource();
            }
            final Point tablePoint = SwingUtilities.convertPoint(eventSource, event.getPoint(), iTable);
            Rectangle rName;
            final int row = iTable.rowAtPoint(tablePoint);
            if (row == -1) {
                //no row under the mouse, so use a 1x1 rectangle at the mouse point.
                rName = new Rectangle(tablePoint, new Dimension(1, 1));
            }
            else {
                final int col = iTable.columnAtPoint(tablePoint);
                if (col == -1) {
                    //no column under the mouse.  Use the first cell of the row as the target.
                    rName = iTable.getCellRect(row, 0, true);
                }
                else {
                    final NonRectangularCellRenderer renderer = iTable.setupRenderer(row, col);
                    final Rectangle cellRect = iTable.getCellRect(row, col, true);
                    //use the renderer's bounding rect, offset into the cell.
                    rName = renderer.getRightClickSelectionBoundingRect();
                    // An all-zero renderer rectangle means it gave no bounds, so the whole cell is
                    // used instead.
                    if (rName.getBounds().equals(new Rectangle(0, 0, 0, 0))) {
                        //fall back to the whole cell when the renderer gives an empty rect
                        rName = cellRect;
                    }
                    else {
                        // The renderer rectangle is relative to its cell, so the cell origin is
                        // added.
                        rName.y += cellRect.y;
                        rName.x += cellRect.x;
                    }
                    // Stretches the rectangle to start at the table's left edge. Example: renderer
                    // x=5, width=40 in a cell at x=100 gives x=105, then width=145 and x=0.
                    rName.width += rName.x;
                    rName.x = 0;
                }
            }
            final Point rLocation = rName.getLocation();
            // Only the location is moved to screen coordinates; the size carries over unchanged.
            SwingUtilities.convertPointToScreen(rLocation, iTable);
            rName = new Rectangle(rLocation, rName.getSize());
            return rName;
        }
    }
}
