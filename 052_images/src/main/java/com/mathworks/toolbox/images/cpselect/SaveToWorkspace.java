package com.mathworks.toolbox.images.cpselect;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.border.EmptyBorder;

/**
 * Modal dialog that pairs each control-point set with a workspace variable name. On OK it runs a
 * MATLAB save function with the names and data. getReturnValue reports how the dialog ended.
 */
public class SaveToWorkspace implements ActionListener
{

    /**
     * Return value from showSaveToWorkspace(). Indicates user choose the CANCEL
     * option.
     */
    public static final int CANCEL_OPTION = 2;

    /**
     * Return value from showSaveToWorkspace(). Indicates user choose the OK
     * option.
     */
    public static final int OK_OPTION = 0;

    /**
     * Return value from showSaveToWorkspace() if dialog is closed.
     */
    public static final int CLOSED_OPTION = -1;

    private Matlab fMatlab;

    // resource bundle
    private static ResourceBundle fRes = ResourceBundle
            .getBundle("com.mathworks.toolbox.images.resources.RES_StoWS");

    /**
     * Dialog components.
     */
    private MJButton fOKButton = new MJButton(fRes.getString("button.ok"));

    private MJButton fCancelButton = new MJButton(fRes.getString("button.cancel"));

    private MJDialog fDialog;

    private int fChecksCount;

    private String[] fCheckLabels;

    private String[] fDefaultNames;

    private Vector fCheckBoxes; /*
                                     * Vector of fChecksCount MJCheckBoxes
                                     */

    private Vector fTextFields; /*
                                     * Vector of fChecksCount MJTextFields
                                     */

    private boolean fDupsOK;

    /**
     * Stays CLOSED_OPTION unless Cancel or a completed save changes it. Escape and closing the
     * window leave it unchanged.
     */
    private int fReturnArg = CLOSED_OPTION;

    // The listener for all check boxes.
    private ChecksListener fChecksListener = new ChecksListener();

    private String fSaveFunction;

    private String fSwitchyardFunction;

    private Object fData;

    private Frame fParentFrame;

    /**
     * Assumes at least one text field exists, since field 0 gets the focus.
     */
    public void showSave()
    {

        fDialog.toFront();
        fDialog.requestFocus();
        ((MJTextField) fTextFields.elementAt(0)).requestFocus();
    }

    public boolean notVisible()
    {
        boolean retval = false;

        if (fDialog.isVisible() == false)
        {
            retval = true;
        }
        return (retval);
    }

    // convenience for caller
    public static int showSaveToWorkspace(String title, String[] checkLabels,
            boolean[] checked, String[] defaultNames, String saveF,
            String switchF, Object data, JComponent parent, boolean dupsOK)
    {
        // The dialog is modal, so the constructor blocks in show() until it is disposed. The value
        // returned is therefore the final outcome.
        return (new SaveToWorkspace(title, checkLabels, checked, defaultNames,
                saveF, switchF, data, parent, dupsOK)).getReturnValue();
    }

    public SaveToWorkspace(String title, String[] checkLabels, boolean[] checked,
            String[] defaultNames, String saveF, String switchF, Object data,
            JComponent parent, boolean dupsOK)
    {
        MJPanel upperPanel, lowerPanel;
        GridBagLayout gridbag;
        GridBagConstraints c;
        AbstractButton check;
        MJTextField text;

        fMatlab = new Matlab();
        fCheckBoxes = new Vector();
        fTextFields = new Vector();

        fParentFrame = JOptionPane.getFrameForComponent(parent);
        fDialog = new MJDialog(fParentFrame, title, true);
        Container contentPane = fDialog.getContentPane();

        // listener to catch ESCape key strokes to dismiss dialog
        EscapeKeyHandler aKeyHandler = new EscapeKeyHandler(this);
        fDialog.addKeyListener(aKeyHandler);

        fCheckLabels = checkLabels;
        fSaveFunction = saveF;
        fSwitchyardFunction = switchF;
        fData = data;
        fChecksCount = checkLabels.length;
        fDefaultNames = defaultNames;
        fDupsOK = dupsOK;

        // checkLabels, defaultNames and checked must have the same length. A mismatch is only
        // printed, and a shorter defaultNames or checked array then fails when indexed below.
        if ((fChecksCount != defaultNames.length)
                || (fChecksCount != checked.length))
        {
            System.out
                    .println("check labels, default names or selected state array counts don't match.");
        }

        //
        // setup upper panel for checked name:text field pairs
        //
        upperPanel = new MJPanel();
        gridbag = new GridBagLayout();
        upperPanel.setBorder(new EmptyBorder(new Insets(10, 8, 8, 8)));
        upperPanel.setLayout(gridbag);
        c = new GridBagConstraints();
        c.weightx = 75.0;
        c.weightx = 25.0;
        c.anchor = GridBagConstraints.WEST;

        // generate a checkbox and a text field for each desired control point
        // set (unmatched, matched and predicted)
        if (fChecksCount == 1)
        {
            // case where there's only 1 type of control point that needs to be
            // saved (unmatched/matched) in one call
            fOKButton.setEnabled(true);
            // In single-set mode there are no checkboxes, so fCheckBoxes stays empty and OK stays
            // enabled. Any code that reads fCheckBoxes must branch on fChecksCount.
            c.gridy = 0;
            MJLabel label = new MJLabel(fCheckLabels[0]);

            text = new MJTextField(10);
            fTextFields.addElement(text);
            c.gridx = 0;
            gridbag.setConstraints(label, c);
            upperPanel.add(label);
            c.gridx = 1;
            gridbag.setConstraints(text, c);
            upperPanel.add(text);
            text.setText(fDefaultNames[0]);
            // Pressing Enter in this field fires actionPerformed. Its name is not "Cancel", so it
            // starts a save just like OK.
            text.setName("Text Field" + 1);
            ((MJTextField) fTextFields.elementAt(0)).addActionListener(this);

        }
        else
        {
            // case where there is one calls with checkboxes for each type
            // of control point to be saved
            for (int i = 0; i < fChecksCount; i++)
            {
                c.gridy = i;
                check = new MJCheckBox(fCheckLabels[i]);

                if (checked[i]) check.setSelected(true);
                else
                    check.setSelected(false);

                // The listener is added after the initial selection, so that selection fires no
                // event. OK's initial state is set once all boxes exist.
                check.addItemListener(fChecksListener);

                text = new MJTextField(10);
                fCheckBoxes.addElement(check);
                fTextFields.addElement(text);
                c.gridx = 0;
                gridbag.setConstraints(check, c);
                upperPanel.add(check);
                c.gridx = 1;
                gridbag.setConstraints(text, c);
                upperPanel.add(text);
                text.setText(fDefaultNames[i]);
                text.setName("Text Field" + (i + 1));
            }
            fChecksListener.itemStateChanged(null);
        } // if checks Count == 1

        //
        // setup lower panel for nav buttons
        //
        lowerPanel = new MJPanel(new FlowLayout(FlowLayout.CENTER));
        fOKButton.addActionListener(this);
        // actionPerformed tells the buttons apart by name, so these strings must match the ones
        // tested there.
        fOKButton.setName("OK");
        lowerPanel.add(fOKButton);
        fCancelButton.addActionListener(this);
        fCancelButton.setName("Cancel");
        lowerPanel.add(fCancelButton);

        // Assemble everything...
        contentPane.add(upperPanel, BorderLayout.CENTER);
        contentPane.add(lowerPanel, BorderLayout.SOUTH);

        fDialog.pack();
        fDialog.setLocationRelativeTo(fParentFrame);

        // The root pane exists only once the button is inside the dialog. Enter then triggers OK.
        fOKButton.getRootPane().setDefaultButton(fOKButton);

        fDialog.show();
        fDialog.requestFocus();
        ((MJTextField) fTextFields.elementAt(0)).requestFocus();
    }

    public void closeSaveToWorkspace()
    {
        fDialog.dispose();
    }

    public int getReturnValue()
    {
        return (fReturnArg);
    }

    /*
     * This class is notified by all check boxes when a state change occurs to
     * any of them.
     */
    /**
     * Class to listen for check boxes for specifying which control point set the
     * save function should take.
     */
    private class ChecksListener implements ItemListener
    {
        /**
         * OK is enabled only while at least one checkbox is selected.
         */
        public void itemStateChanged(ItemEvent e)
        {
            boolean sendState = false;
            MJCheckBox check;

            for (int i = 0; i < fChecksCount; i++)
            {
                check = (MJCheckBox) fCheckBoxes.elementAt(i);
                if (check.isSelected())
                {
                    sendState = true;
                    break;
                }
            } // for #checks
            fOKButton.setEnabled(sendState);
        }
    } // ChecksListener

    /******************************************************************************
     * Convenience class for catching keystrokes and handling them in the
     * dialog.
     * 
     * 
     */
    private static class EscapeKeyHandler extends KeyAdapter
    {
        private final SaveToWorkspace saveToWorkspace;
        
        private EscapeKeyHandler(SaveToWorkspace parent)
        {
            this.saveToWorkspace=parent;
        }
        
        public void keyPressed(KeyEvent e)
        {
            int key_code = e.getKeyCode();

            if (key_code == KeyEvent.VK_ESCAPE)
            {
                saveToWorkspace.fDialog.dispose();
            }
        }
    }

    /******************************************************************************
     * The <code> ActionListener </code> for the buttons and text field in the
     * dialog.
     * 
     * 
     */

    public void actionPerformed(ActionEvent e)
    {
        // Dispatch is by component name. Every named source other than "Cancel" (the OK button or
        // the single text field) starts a save.
        String buttonName = ((Component) e.getSource()).getName();
        if (buttonName == null)
        {
            System.out.println(fRes.getString("error.noNameSpecified"));
            return;
        }
        if (buttonName.equals("Cancel"))
        {
            // handle the special case of Cancel
            fReturnArg = CANCEL_OPTION;
            fDialog.dispose();
        }
        else
            // handle the case of all other buttons
        if (Matlab.isMatlabAvailable())
        {
            // The save runs later, once MATLAB is ready, and not inside this event. The dialog
            // stays open until that save succeeds.
            Matlab.whenMatlabReady(new savefunction());
        }
        else
        {
            System.out.println(fRes.getString("error.MATLABNotAvailable"));
        }
    }

    /******************************************************************************
     * Performs the save once MATLAB is ready.
     */

    private class savefunction implements Runnable
    {
        public void run()
        {
            // is called when the save pushbutton is pressed
            try
            {

                int doSave = 0; // T/F flag, 1 = yes save, 0 = no, don't save
                MJCheckBox check;
                MJTextField textField;

                String string = new String();
                String message = new String();
                String reply = new String();
                // names keeps one entry per set, with "" for unchecked ones, so the save function
                // gets an array aligned with the labels.
                String[] names = new String[fChecksCount];
                int[] nameLengths = new int[fChecksCount];

                int selectedCheckCount = 0; // # of checked checkboxes

                if (fChecksCount != 1)
                {
                    // setup points for getting indexed mode
                    for (int i = 0; i < fChecksCount; i++)
                    {
                        check = (MJCheckBox) fCheckBoxes.elementAt(i);

                        if (check.isSelected())
                        {
                            textField = (MJTextField) fTextFields.elementAt(i);
                            names[i] = new String(textField.getText());
                            selectedCheckCount++;
                        }
                        else
                        {
                            // the following check needs to be done because
                            // checkbox clicks
                            // get tracked async and only the OK button's
                            // buttonpress handler
                            // calls this routine, not itemPressed(), and also
                            // because there
                            // may be greater than 1 checkbox clicked, that was
                            // either cleared or
                            // set. You can't depend on only the listener having
                            // set fields[]. So
                            // you must always clear it if appropriate
                            names[i] = new String("");
                        }
                    } // for all checkboxes

                }
                else
                {
                    // single control point set mode
                    textField = (MJTextField) fTextFields.elementAt(0);
                    names[0] = new String(textField.getText());
                    selectedCheckCount++;
                }

                // Holds only the checked names, in label order. Only this array goes to the name
                // check.
                String[] selected_names_array = new String[selectedCheckCount];

                // put checked variable names into a destination array.
                int selected_index = 0;

                if (fChecksCount != 1)
                {
                    for (int i = 0; i < fChecksCount; i++)
                    {
                        check = (MJCheckBox) fCheckBoxes.elementAt(i);

                        if (check.isSelected())
                        {
                            selected_names_array[selected_index] = names[i];
                            selected_index++;
                        }
                    }
                }
                else
                {
                    selected_names_array[selected_index] = names[0];
                    selected_index++;
                }

                // call the gateway to check if the newly named variable exists
                // in the
                // base workspace and possibly ask for overwrite permission
                Object rhs_checks[] = new Object[3];
                rhs_checks[0] = "cftoolchecknames";
                rhs_checks[1] = selected_names_array;

                if (fDupsOK)
                {
                    // A flag of 1 allows duplicate names and 0 rejects them.
                    rhs_checks[2] = new Integer(1);
                }
                else
                {
                    rhs_checks[2] = new Integer(0);
                }

                Object lhs_checks[] = (Object[]) Matlab.mtFevalConsoleOutput(
                        "iptgate", rhs_checks, 2); // 2 return values: 1 is an
                // error string, the
                // second is a question
                // string.
                message = (String) lhs_checks[0];
                reply = (String) lhs_checks[1];

                // A non-empty error message is shown and nothing is saved. The dialog stays open
                // for another try.
                if (message.length() > 0)
                {
                    // an error was detected, so cancel the save.

                    MJOptionPane.showMessageDialog(fParentFrame, message, fRes
                            .getString("frame.title"),
                            javax.swing.JOptionPane.INFORMATION_MESSAGE);
                }
                else
                    if (reply.length() > 0)
                    {
                        // time to ask return value for overwrite question
                        if (MJOptionPane.showConfirmDialog(fParentFrame, reply,
                                fRes.getString("frame.title"),
                                JOptionPane.YES_NO_OPTION,
                                JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) doSave = 1;
                    }
                    else doSave = 1;

                if (doSave != 0)
                {

                    // With a switchyard function, the save function's name is passed as its first
                    // argument. In both branches names is the full array, including the ""
                    // entries.
                    if (fSwitchyardFunction != null)
                    {

                        Object rhs[] = new Object[3];
                        rhs[0] = fSaveFunction;
                        rhs[1] = names;
                        rhs[2] = fData;

                        Matlab.mtFevalConsoleOutput(fSwitchyardFunction, rhs, 0);
                    }
                    else
                    {
                        
                        Object rhs[] = new Object[2];
                        rhs[0] = names;
                        rhs[1] = fData;

                        Matlab.mtFevalConsoleOutput(fSaveFunction, rhs, 0);
                    }

                    // This is the only path that sets OK_OPTION, and it is reached only after the
                    // save call returns.
                    fReturnArg = OK_OPTION;
                    fDialog.dispose();
                }

            }
            catch (Exception e)
            {
                // Any failure, from the MATLAB calls or the casts, is only printed. The dialog
                // stays open and the return value is unchanged.
                System.out.println("call to Save Function failed");
            }
        } // public void run
    } // class savefunction
} // main class SaveToWorkspace
