/*
 * Fires the table's action event when a click on a Table has a click count of exactly two.
 */
package com.mathworks.mwt.table;

import java.awt.event.MouseEvent;

public class TrackerAction extends Tracker {
    public TrackerAction() {
        super(4);
    }

    public boolean mouseClicked(MouseEvent e) {
        if (e.getSource() instanceof Table) {
            if (e.getClickCount() == 2) {
                ((Table) e.getSource()).fireActionEvent();
            }
        }
        // Returning false lets later trackers see the same click.
        return false;
    }
}
