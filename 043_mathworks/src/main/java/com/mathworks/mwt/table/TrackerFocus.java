/*
 * Gives the pressed component keyboard focus, then returns false so the press still reaches later
 * trackers in the dispatch chain.
 */
package com.mathworks.mwt.table;

import java.awt.Component;
import java.awt.event.MouseEvent;

public class TrackerFocus extends Tracker {
    public TrackerFocus() {
        super(1);
    }

    public boolean mousePressed(MouseEvent e) {
        if (e.getSource() instanceof Component) {
            ((Component) e.getSource()).requestFocus();
        }
        return false;
    }
}
