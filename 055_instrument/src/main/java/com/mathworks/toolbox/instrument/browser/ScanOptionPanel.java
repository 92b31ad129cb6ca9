package com.mathworks.toolbox.instrument.browser;

import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.toolbox.instrument.Instrument;

import javax.swing.JTextField;

/**
 * The scan commands: the command that identifies an instrument, which the instrument
 * preferences keep.
 */
public class ScanOptionPanel {

    private static final String TAG = "IdentifyCommand";

    /** The command that identifies an instrument; *IDN? until one is defined. */
    public static String getIdentifyCommand() {
        String command = Instrument.getPreferenceFile().read(TAG);
        return command == null || command.length() == 0 ? "*IDN?" : command;
    }

    public void showAsDialog(MJFrame frame) {
        JTextField field = new JTextField(getIdentifyCommand(), 20);
        field.setName("Identify Command");
        if (MJOptionPane.showConfirmDialog(frame, field, "Define Scan Commands",
                MJOptionPane.OK_CANCEL_OPTION) == MJOptionPane.OK_OPTION && field.getText().trim().length() > 0)
            Instrument.getPreferenceFile().update(TAG, field.getText().trim());
    }
}
