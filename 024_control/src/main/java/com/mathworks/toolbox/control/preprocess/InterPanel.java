package com.mathworks.toolbox.control.preprocess;

import java.awt.FlowLayout;

import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJPanel;

/**
 * The missing data handling of the preprocessing dialog: whether missing samples are filled in,
 * and how. The engine reads it when it applies the settings.
 */
public class InterPanel extends MJPanel {

    public MJCheckBox fInterpCheck = new MJCheckBox("Interpolate missing data using");
    public MJComboBox fMethodCombo = new MJComboBox(new String[] { "zoh", "linear" });

    public InterPanel() {
        super(new FlowLayout(FlowLayout.LEFT));
        add(fInterpCheck);
        add(fMethodCombo);
        fInterpCheck.addItemListener(e -> fMethodCombo.setEnabled(fInterpCheck.isSelected()));
        reset();
    }

    /** Missing data is left as it is. */
    public void reset() {
        fInterpCheck.setSelected(false);
        fMethodCombo.setSelectedIndex(0);
        fMethodCombo.setEnabled(false);
    }
}
