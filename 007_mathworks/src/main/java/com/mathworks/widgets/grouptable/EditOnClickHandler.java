/*
 * Starts editing a table row when the user clicks once on a row that was already the only selected
 * row, after a short delay. The selection listener records which single row is selected and when.
 * The mouse-release listener checks that record and starts a one-shot timer that runs the supplied
 * editing code with the row index. Dragging, a selection change, a double or right click,
 * setEnabled or destroy each cancel a pending timer. The behaviour takes effect only 500 ms after
 * setEnabled(true), and destroy detaches all three listeners.
 */
package com.mathworks.widgets.grouptable;

import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.ParameterRunnable;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;

import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public final class EditOnClickHandler<T> {

    private final GroupingTable<T> fTable;

    private final MouseListener fMouseListener;
    private final MouseMotionListener fMouseMotionListener;
    private final ListSelectionListener fSelectionListener;

    private final ParameterRunnable<Integer> fStartEditingCode;

    private Timer fTimer;
    /**
     * Set to -1 when zero or several rows are selected, so no clicked row can match it.
     */
    private int fSelectedRow;
    private long fSelectionTime;
    /**
     * Becomes true only when the enable timer fires, never directly in setEnabled.
     */
    private boolean fEnabled;
    private Timer fEnableTimer;

    public EditOnClickHandler(final GroupingTable<T> table,
                              final ParameterRunnable<Integer> startEditingCode) {
        fTable = table;
        fStartEditingCode = startEditingCode;

        fMouseMotionListener = new MouseMotionAdapter() {
            public void mouseDragged(MouseEvent e) {
                // cancel the timer if the user drags their mouse.
                cancelTimer();
            }
        };

        fMouseListener = new MouseAdapter() {
            public void mouseReleased(MouseEvent e) {
                // A second click arrives with a click count of 2 and cancels the edit queued by
                // the first click, so a double-click never starts edit-on-click.
                if (e.getClickCount() != 1 || MJUtilities.isRightMouseButton(e)) {
                    cancelTimer();
                    return;
                }

                if (!fEnabled) {
                    return;
                }

                final int row = fTable.rowAtPoint(e.getPoint());
                final int column = fTable.columnAtPoint(e.getPoint());

                // The selection must be more than 300 ms old, so the click that selects a row does
                // not also edit it. For example, a selection at t=1000 and a release at t=1200
                // gives 1000 < 900, which is false, so nothing happens.
                if (row > -1 && column > -1 && fTable.isRightOfIndentation(e.getPoint()) && fSelectedRow == row && fSelectionTime < System.currentTimeMillis() - 300 && fTable.isCellEditable(row, column)) {
                    // The row was selected before the click,
                    // the row is the same,
                    // and we can edit the column.
                    // So wait a bit, then start editing.

                    // Wait at least 500ms before editing.
                    int delay = 500;

                    try {
                        final Object clickSpeedProperty = 
                         Toolkit.getDefaultToolkit().getDesktopProperty("awt.multiClickInterval");
                        // The delay is the larger of 500 ms and the platform's multi-click
                        // interval, so a double-click can cancel the edit first. An interval of
                        // 600 gives 600. If the property is absent or not a number, the exception
                        // is swallowed and the delay stays 500.
                        delay = Math.max(500, (int)Long.parseLong(clickSpeedProperty.toString()));
                    }
                    catch (final Exception ignore) {
                    }

                    fTimer = new Timer(delay, new ActionListener() {
                        public void actionPerformed(final ActionEvent e) {

                            // If the row isn't already editing, start editing it.
                            if (!fTable.isEditing() ||
                                    fTable.getEditingRow() != row) {
                                fStartEditingCode.run(row);
                            }

                            // Clearing the field lets a later cancelTimer ignore this finished
                            // timer.
                            fTimer = null;
                        }
                    });

                    fTimer.setRepeats(false);

                    fTimer.start();
                }
            }
        };

        fSelectionListener = new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // If the selection changes we always want to cancel the timer.
                cancelTimer();

                // Record the selected row if there is only one selected row
                if (fTable.getSelectedRows() != null && fTable.getSelectedRows().length == 1) {
                    fSelectedRow = fTable.getSelectedRow();
                    fSelectionTime = System.currentTimeMillis();
                }
                else {
                    // -1 keeps the check in mouseReleased from matching any row.
                    fSelectedRow = -1;
                }
            }
        };

        fTable.getSelectionModel().addListSelectionListener(fSelectionListener);
        fTable.addMouseListener(fMouseListener);
        fTable.addMouseMotionListener(fMouseMotionListener);
    }

    /**
     * Enables the edit on click behaviour. We delay it briefly after it's enabled.
     */
    public void setEnabled(boolean enabled) {
        if (enabled) {
            // Enabling waits 500 ms, but disabling takes effect at once and stops a pending enable
            // timer, so a disable right after an enable wins.
            final Timer timer = new Timer(500, new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                    fEnabled = true;
                }
            });
            timer.setRepeats(false);
            timer.start();
            fEnableTimer = timer;
        }
        else {
            if (fEnableTimer != null) {
                fEnableTimer.stop();
                fEnableTimer = null;
            }
            fEnabled = enabled;
        }
        // Runs on both enable and disable, so a queued edit never survives a change of state.
        cancelTimer();
    }

    public void cancelTimer() {
        if (fTimer != null) {
            fTimer.stop();
            fTimer = null;
        }
    }

    /**
     * Must be called once the handler is no longer wanted, or the table keeps the listeners and
     * this handler reachable.
     */
    public void destroy() {
        fTable.getSelectionModel().removeListSelectionListener(fSelectionListener);
        fTable.removeMouseListener(fMouseListener);
        fTable.removeMouseMotionListener(fMouseMotionListener);
        cancelTimer();
    }
}
