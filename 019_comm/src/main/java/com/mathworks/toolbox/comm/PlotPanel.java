package com.mathworks.toolbox.comm;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJPanel;

import java.awt.FlowLayout;
import java.util.ResourceBundle;

/**
 * The row at the foot of the theoretical and semianalytic editors that holds their Plot button.
 */
class PlotPanel extends MJPanel {
    private final MJButton button;

    PlotPanel(ResourceBundle resources) {
        super(new FlowLayout(FlowLayout.RIGHT));
        button = new MJButton(resources.getString("button.plot"));
        add(button);
    }

    MJButton getButton() {
        return button;
    }

    void setButtonName(String name) {
        button.setName(name);
    }
}
