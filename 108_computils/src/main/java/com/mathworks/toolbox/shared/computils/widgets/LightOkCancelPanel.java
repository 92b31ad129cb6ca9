/*
 * Builds the same OK/Cancel panel as OkCancelPanel, but overrides createButton so every button is
 * a LightButton.
 */
package com.mathworks.toolbox.shared.computils.widgets;

import com.mathworks.widgets.LightButton;

import javax.swing.JButton;

public class LightOkCancelPanel extends OkCancelPanel {
    public LightOkCancelPanel(final Runnable onOk, final Runnable onCancel, final String okString) {
        super(onOk, onCancel, okString);
    }

    protected JButton createButton() {
        return new LightButton();
    }
}
