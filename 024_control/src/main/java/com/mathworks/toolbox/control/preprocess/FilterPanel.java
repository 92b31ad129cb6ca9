package com.mathworks.toolbox.control.preprocess;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;

/**
 * The detrend and filter settings of the preprocessing dialog: the trend to remove and a first
 * order filter with its time constant. The engine reads them when it applies the settings.
 */
public class FilterPanel extends MJPanel {

    public MJComboBox fDetrendCombo = new MJComboBox(new String[] { "None", "Constant", "Linear" });
    public MJCheckBox fFilterCheck = new MJCheckBox("First order filter, time constant");
    public MJTextField fTimeConstText = new MJTextField(6);

    public FilterPanel() {
        super(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(2, 2, 2, 2);
        add(new MJLabel("Detrend"), c);
        c.gridx = 1;
        add(fDetrendCombo, c);
        c.gridy = 1;
        c.gridx = 0;
        add(fFilterCheck, c);
        c.gridx = 1;
        add(fTimeConstText, c);
        fFilterCheck.addItemListener(e -> fTimeConstText.setEnabled(fFilterCheck.isSelected()));
        reset();
    }

    /** No detrending and no filtering. */
    public void reset() {
        fDetrendCombo.setSelectedIndex(0);
        fFilterCheck.setSelected(false);
        fTimeConstText.setText("1");
        fTimeConstText.setEnabled(false);
    }
}
