package com.mathworks.toolbox.control.preprocess;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;

import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;

/**
 * The exclusion rules of the preprocessing dialog: points above or below a bound, and outliers
 * beyond a number of standard deviations. The engine reads the boxes and fields when it applies
 * the rules; each field is on while its box is ticked.
 */
public class ExclusionPanel extends MJPanel {

    public MJCheckBox fUpperCheck = new MJCheckBox("Exclude points above");
    public MJTextField fUpperText = new MJTextField(6);
    public MJCheckBox fLowerCheck = new MJCheckBox("Exclude points below");
    public MJTextField fLowerText = new MJTextField(6);
    public MJCheckBox fOutlierCheck = new MJCheckBox("Exclude outliers beyond (std devs)");
    public MJTextField fOutlierText = new MJTextField(6);

    private final Window fOwner;

    public ExclusionPanel(Window owner) {
        super(new GridBagLayout());
        fOwner = owner;
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(2, 2, 2, 2);
        MJCheckBox[] checks = { fUpperCheck, fLowerCheck, fOutlierCheck };
        MJTextField[] texts = { fUpperText, fLowerText, fOutlierText };
        for (int i = 0; i < checks.length; i++) {
            final MJTextField text = texts[i];
            final MJCheckBox check = checks[i];
            check.addItemListener(e -> text.setEnabled(check.isSelected()));
            c.gridy = i;
            c.gridx = 0;
            add(check, c);
            c.gridx = 1;
            add(text, c);
        }
        reset();
    }

    public Window getOwnerWindow() {
        return fOwner;
    }

    /** Clears every rule. */
    public void reset() {
        fUpperCheck.setSelected(false);
        fLowerCheck.setSelected(false);
        fOutlierCheck.setSelected(false);
        fUpperText.setText("");
        fLowerText.setText("");
        fOutlierText.setText("3");
        fUpperText.setEnabled(false);
        fLowerText.setEnabled(false);
        fOutlierText.setEnabled(false);
    }
}
