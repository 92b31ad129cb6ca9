/*
 * Stand-in for the host comparison tool's placeholder action (com.mathworks.comparisons.report.DisabledAction):
 * always disabled, does nothing.
 */
package com.mathworks.comparisons.report;

import com.mathworks.mwswing.MJAbstractAction;

import java.awt.event.ActionEvent;

public class DisabledAction extends MJAbstractAction {
    public DisabledAction() {
        super.setEnabled(false);
    }

    @Override
    public void setEnabled(boolean enabled) {
    }

    @Override
    public void actionPerformed(ActionEvent e) {
    }
}
