package com.mathworks.toolbox.testmeas.guiutil;

import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJTextField;

import javax.swing.InputVerifier;
import javax.swing.JComponent;

/**
 * A text field for a number between a low and a high value. A value out of the range, or not a
 * number, is refused when the field loses focus: the user is told the range and the field goes
 * back to its last accepted value. An empty field is accepted only where setOKToBeEmpty allows it.
 */
public class RangeTextField extends MJTextField {

    private final String name;
    private final double low;
    private final double high;
    private boolean okToBeEmpty = false;
    private String accepted;

    public RangeTextField(String name, double low, double high, String value) {
        super(value);
        this.name = name;
        this.low = low;
        this.high = high;
        accepted = value;
        setInputVerifier(new InputVerifier() {
            public boolean verify(JComponent input) {
                return isValueValid(getText());
            }

            public boolean shouldYieldFocus(JComponent input) {
                if (verify(input)) {
                    accepted = getText();
                } else {
                    MJOptionPane.showMessageDialog(RangeTextField.this, RangeTextField.this.name
                        + " must range between " + format(RangeTextField.this.low) + " and "
                        + format(RangeTextField.this.high) + ".", RangeTextField.this.name,
                        MJOptionPane.ERROR_MESSAGE);
                    setText(accepted);
                }
                return true;
            }
        });
    }

    public void setOKToBeEmpty(boolean ok) {
        okToBeEmpty = ok;
    }

    /** True for an allowed empty text or a number within the range. */
    private boolean isValueValid(String text) {
        if (text.trim().length() == 0)
            return okToBeEmpty;
        try {
            double value = Double.parseDouble(text.trim());
            return value >= low && value <= high;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static String format(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }
}
