/*
 * A panel that asks for a new sample rate in a dialog and checks it is a double. The caller builds
 * it with the current rate, calls showAsDialog, then reads didUserEnterValue and getEnteredValue.
 * OK and the Enter key both run updateSampleRate, which closes the dialog only on valid input.
 * Cancel closes it and clears the entered flag, while a rejected entry shows an alert and restores
 * the original text.
 */
package com.mathworks.toolbox.softinstruments.daq.scope;

import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.dialog.MWAlert;
import com.mathworks.mwt.dialog.MWDialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class SampleRateDialog extends JPanel
        implements ActionListener, KeyListener {
    private static final String ACTION = "ACTION";
    private static final int CANCEL = 0;
    private static final int OK = 1;
    /**
     * Boxed action codes stored as client properties on the buttons and read back in
     * actionPerformed.
     */
    private static final Integer ICANCEL = new Integer(0);

    private static final Integer IOK = new Integer(1);
    private MWDialog dialog;
    private JTextField samplerateTextField;
    private String originalSampleRate;
    /**
     * Starts as the parsed initial rate, so after Cancel getEnteredValue still returns the
     * original value.
     */
    private double enteredValue;
    private boolean userEnteredValue = false;
    private Point scopeLocation;

    /**
     * sampleRate must parse with Double.valueOf; otherwise NumberFormatException is thrown before
     * any widget is built.
     */
    public SampleRateDialog(String sampleRate, Point scopeLocation) {
        this.scopeLocation = scopeLocation;
        this.originalSampleRate = formatString(sampleRate);
        this.enteredValue = str2num(sampleRate);
        setLayout(new BorderLayout(0, 0));
        setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        JPanel inputPanel = new JPanel(new GridLayout(2, 1, 0, 0));
        add(inputPanel, "North");
        inputPanel.add(new JLabel("Enter the new sample rate:", JLabel.LEFT));
        this.samplerateTextField = new JTextField(this.originalSampleRate);
        inputPanel.add(this.samplerateTextField);
        add(createButtonPanel(), "South");

        this.samplerateTextField.addKeyListener(this);
        this.samplerateTextField.requestFocus();
    }


    private JPanel createButtonPanel() {
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 5));
        JPanel buttonGrid = new JPanel(new GridLayout(1, 2, 5, 0));
        JButton okButton = new JButton("OK");

        okButton.addActionListener(this);
        okButton.putClientProperty("ACTION", IOK);

        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(this);
        cancelButton.putClientProperty("ACTION", ICANCEL);

        buttonGrid.add(okButton);
        buttonGrid.add(cancelButton);
        buttonPanel.add(buttonGrid);
        return buttonPanel;
    }

    public void actionPerformed(ActionEvent event) {
        // The button is identified by the Integer in its ACTION client property, not by its label.
        Integer action = (Integer) ((JComponent) event.getSource()).getClientProperty("ACTION");

        switch (action.intValue()) {
            case CANCEL:
                this.userEnteredValue = false;
                this.dialog.dispose();
                break;
            case OK:
                // On rejected input the dialog stays open for another try.
                updateSampleRate();
        }
    }

    protected boolean didUserEnterValue() {
        return this.userEnteredValue;
    }

    protected void updateSampleRate() {
        String text = this.samplerateTextField.getText();

        // Any letter rejects the input before parsing, so forms Double.valueOf would accept, such
        // as 1e3 or Infinity, are refused too.
        for (int i = 0; i < text.length(); i++) {
            if (Character.isLetter(text.charAt(i))) {
                createNotANumberDialog();
                return;
            }
        }
        try {
            this.enteredValue = str2num(text);
            this.userEnteredValue = true;

            // dialog is set only in showAsDialog, which must have run before a value can be
            // accepted.
            this.dialog.dispose();
        } catch (NumberFormatException numberFormatException) {
            createNotANumberDialog();
        }
    }

    protected double str2num(String text) {
        return Double.valueOf(text).doubleValue();
    }

    protected void createNotANumberDialog() {
        // A temporary frame parents the alert and is disposed in finally, even if the alert
        // throws.
        MWFrame alertFrame = new MWFrame();
        try {
            MWAlert.errorAlert(alertFrame, "Invalid Sample Rate", "The sample rate must be a double.", MWAlert.BUTTONS_OK);
        } finally {
            alertFrame.dispose();
        }
        this.userEnteredValue = false;
        this.samplerateTextField.setText(this.originalSampleRate);
    }

    protected String formatString(String text) {
        double value = str2num(text);
        // Whole values drop the decimal part, so 1000.0 becomes 1000, while 44.1 keeps its
        // original text.
        if (value == (int) value) {
            return String.valueOf((int) value);
        }
        return text;
    }

    protected double getEnteredValue() {
        return this.enteredValue;
    }

    protected void showAsDialog(MJFrame frame) {
        this.dialog = new MWDialog(frame, "New Sample Rate", true);
        this.dialog.add(this);
        this.dialog.setSize(285, 120);
        this.dialog.setLocation(this.scopeLocation.x, this.scopeLocation.y);
        this.dialog.show();
    }

    public void keyPressed(KeyEvent event) {
        // Enter takes the same path as OK.
        if (event.getKeyCode() == KeyEvent.VK_ENTER)
            updateSampleRate();
    }

    public void keyReleased(KeyEvent event) {
    }

    public void keyTyped(KeyEvent event) {
    }
}
