/*
 * Prompts for a new display label in a modal dialog, checks it and, unless told not to, asks the
 * Scope to create the display. The OK button, the Cancel button and the Enter key are handled by
 * actionPerformed and keyPressed. These run addDisplay, close the dialog only when it succeeds,
 * and record the outcome in displayAdded. showAsDialog must run before any handler fires, because
 * the handlers dispose the dialog it creates. Because the dialog is modal, the caller reads
 * wasDisplayAdded and getDisplayName after showAsDialog returns.
 */
package com.mathworks.toolbox.softinstruments.daq.scope;

import com.mathworks.mwswing.MJDialog;
import com.mathworks.toolbox.testmeas.util.TMStringUtil;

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

/**
 * This class implements the dialog box that prompts the
 * user for a display name.  It is used when creating
 * new displays.
 *
 */
public class CreateNewDisplayDialog extends JPanel
    implements ActionListener, KeyListener {


    /**
     * Client-property key under which each button stores its action code, read back in
     * actionPerformed.
     */
    private static final String ACTION = "ACTION";
    private static final int CANCEL = 0;
    private static final int OK = 1;

    private static final Integer ICANCEL = new Integer(CANCEL);
    private static final Integer IOK = new Integer(OK);

    private MJDialog dialog;
    private JTextField displayTextField;

    private Scope scope;
    private String labelText;

    /**
     * Result read by wasDisplayAdded; true only after a successful OK or Enter, false after Cancel
     * or a failed check.
     */
    private boolean displayAdded = false;
    /**
     * When false, addDisplay only checks the label and does not create the display; the caller can
     * then read the label through getDisplayName.
     */
    private boolean okToCreate = true;

    public CreateNewDisplayDialog(Scope scope) {
        this(scope, true);
    } // CreateNewDisplayDialog

    public CreateNewDisplayDialog(Scope scope, boolean okToCreate) {
        this.okToCreate = okToCreate;
        this.scope = scope;
        setLayout(new BorderLayout(0,0));
        setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

        JPanel p1 = new JPanel(new GridLayout(2,1,0,0));
        add(p1, BorderLayout.NORTH);

        JLabel label = new JLabel("Enter the new display label:",JLabel.LEFT);
        p1.add(label);

        displayTextField = new JTextField();
        p1.add(displayTextField);

        JPanel buttonP1 = createButtonPanel();
        add(buttonP1, BorderLayout.SOUTH);

        displayTextField.addKeyListener(this);
        displayTextField.requestFocus();
    } // CreateNewDisplayDialog


    private JPanel createButtonPanel() {

        JPanel butPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 5));
        JPanel buttonPanel = new JPanel(new GridLayout(1, 2, 5, 0));

        JButton okButton = new JButton("OK");
        okButton.addActionListener(this);
        okButton.putClientProperty(ACTION, IOK);
        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(this);
        cancelButton.putClientProperty(ACTION, ICANCEL);

        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        butPanel.add(buttonPanel);

        return butPanel;
    } // createButtonPanel


    public void actionPerformed(ActionEvent e) {
        // Maps the clicked button back to its action code through the client property set in
        // createButtonPanel.
        int action = ((Integer) ((JComponent) e.getSource()).
                      getClientProperty(ACTION)).intValue();
        switch (action) {

        case OK:
            // A failed check leaves the dialog open after its error message, so the user can
            // correct the label.
            if (addDisplay()) {
                displayAdded = true;
                dialog.dispose();
            } // if
            else displayAdded = false;
            break;

        case CANCEL:
            displayAdded = false;
            dialog.dispose();
            break;

        default:
            break;
        } // switch
    } // actionPerformed


    protected boolean wasDisplayAdded() {
        return displayAdded;
    } // wasDisplayAdded


    /**
     * Checks run in this order: empty, whitespace only, the reserved labels "<not displayed>" and
     * "New...", then uniqueness through the Scope. Each failure shows one error and returns false.
     * labelText is kept even when a check fails, so getDisplayName returns the last text entered.
     */
    public boolean addDisplay() {

        // Get the label
        labelText = displayTextField.getText();

        if (labelText.equals("")) {
            TMStringUtil.error("Error Defining New Display",
                               "The Label must be specified.");
            return false;
        } // if

        else if (isOnlyWhiteSpace(labelText)) {
            TMStringUtil.error("Error Defining New Display",
                               "The Label cannot contain only whitespace.");
            return false;
        } // else if

        // Check for reserved keywords
        else if (labelText.equals("<not displayed>") ||
                 labelText.equals("New..."))   {

            TMStringUtil.error("Error Defining New Display", "Invalid Label.");
            return false;
        } // else if

        // Check for duplicates
        else if (!scope.isValidDisplayName(labelText)) {

            TMStringUtil.error("Error Defining New Display", "The Label must be unique.");
            return false;
        } // else if

        else {
            // In check-only mode, success is reported without creating anything.
            if (!okToCreate) return true;

            // Create the display
            if (!scope.createDisplay(labelText)) {
                TMStringUtil.error("Error Defining Display", "An error occurred while creating the display.");
                return false;
            } // if
        } // else

        return true;
    } // addDisplay


    /**
     * Creates the modal dialog, owned by the scope frame, at the given screen point; show returns
     * only after the dialog is disposed.
     */
    public void showAsDialog(Point p) {
        dialog = new MJDialog(scope.getScopeFrame(),
                              "New Display",
                              true);
        dialog.getContentPane().add(this);
        dialog.setSize(285,115);
        dialog.setLocation(p.x,p.y);
        dialog.show();
    } // showAsDialog


    public String getDisplayName() { return labelText; }


    /**
     * Returns false at the first non-whitespace character and true otherwise. Three spaces give
     * true, " a" stops at index 1 with false, and an empty string gives true.
     */
    protected boolean isOnlyWhiteSpace(String s) {
        boolean flag = true;

        for (int i = 0; i < s.length(); i++)
        if (!Character.isWhitespace(s.charAt(i))) {
            flag = false;
            break;
        } // for
        return flag;
    } // isOnlyWhiteSpace


    /**
     * Enter in the text field works like OK: it runs the same checks and closes the dialog only on
     * success.
     */
    public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            if (addDisplay()) {
                displayAdded = true;
                dialog.dispose();
            } // if
            else displayAdded = false;
        } // if
    } // keyPressed
    public void keyReleased(KeyEvent e) {}
    public void keyTyped(KeyEvent e) {}

} // CreateNewDisplayDialog
