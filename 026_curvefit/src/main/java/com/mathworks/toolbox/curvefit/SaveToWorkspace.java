package com.mathworks.toolbox.curvefit;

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

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.border.EmptyBorder;

/**
 * Modal dialog for picking which items to save and what to call them. The names are checked in
 * MATLAB before the save function is called.
 */
public class SaveToWorkspace implements ActionListener {

  /** Constant <code>CANCEL_OPTION</code> */
  public static final int CANCEL_OPTION = JOptionPane.CANCEL_OPTION;

  /** Constant <code>OK_OPTION</code> */
  public static final int OK_OPTION = JOptionPane.OK_OPTION;
  
  /** Constant <code>CLOSED_OPTION</code> */
  public static final int CLOSED_OPTION = JOptionPane.CLOSED_OPTION;

  private String fSaveFunction;
  private String fSwitchyardFunction;
  private Object fData;
  private Matlab fMatlab = ControlPanel.MATLAB;
         
  private static ResourceBundle  fRes        = ResourceBundle.getBundle("com.mathworks.toolbox.curvefit.resources.RES_StoWS");
  private String[] fCheckLabels;
  private String[] fDefaultNames;

  private MJButton fOKButton = new MJButton(fRes.getString("button.ok"));
  private MJButton fCancelButton = new MJButton(fRes.getString("button.cancel"));

  private Vector fCheckBoxes = new Vector();
  private Vector fTextFields = new Vector();
        
  private MJDialog fDialog;

  private int fChecksCount; //number of checks
  private boolean fDupsOK;  //whether duplicates are ok
  /**
   * Stays CLOSED_OPTION when the dialog is closed by Escape or the window. Cancel sets
   * CANCEL_OPTION, and a committed save sets OK_OPTION.
   */
  private int fReturnArg = CLOSED_OPTION;
  private ChecksListener fChecksListener = new ChecksListener();
  private CFFrame fParentFrame;
    
  /**
   * Brings the dialog to the front and focuses the first name field.
   */
    public void showSave() {
        // Assumes at least one text field exists, which is true once the constructor has finished.
        fDialog.toFront();
        fDialog.requestFocus();
        ((MJTextField) fTextFields.elementAt(0)).requestFocus();
    }

    public boolean notVisible() {
      return !fDialog.isVisible();
    }

    /**
     * <p>showSaveToWorkspace.</p>
     *
     * @param title a {@link java.lang.String} object.
     * @param checkLabels an array of {@link java.lang.String} objects.
     * @param selected an array of boolean.
     * @param defaultNames an array of {@link java.lang.String} objects.
     * @param saveFunction a {@link java.lang.String} object.
     * @param switchyardFunction a {@link java.lang.String} object.
     * @param data a {@link java.lang.Object} object.
     * @param c a {@link javax.swing.JComponent} object.
     * @param dupsOK a boolean.
     * @return a int.
     */
    public static int showSaveToWorkspace(String title, String[] checkLabels, boolean[] selected,
                                          String[] defaultNames, String saveFunction,
                                          String switchyardFunction, Object data, JComponent c, boolean dupsOK) {
        // The constructor blocks until the modal dialog closes, so getReturnValue reads the final
        // outcome.
        SaveToWorkspace worker = new SaveToWorkspace(title, checkLabels, selected, defaultNames, saveFunction, switchyardFunction, data, c, dupsOK);
        return worker.getReturnValue();
    }

    /**
     * <p>Constructor for SaveToWorkspace.</p>
     *
     * @param title a {@link java.lang.String} object.
     * @param checkLabels an array of {@link java.lang.String} objects.
     * @param selected an array of boolean.
     * @param defaultNames an array of {@link java.lang.String} objects.
     * @param saveFunction a {@link java.lang.String} object.
     * @param switchyardFunction a {@link java.lang.String} object.
     * @param data a {@link java.lang.Object} object.
     * @param c a {@link javax.swing.JComponent} object.
     * @param dupsOK a boolean.
     */
    public SaveToWorkspace(String title, String[] checkLabels, boolean[] selected,
                           String[] defaultNames, String saveFunction,
                           String switchyardFunction, Object data, JComponent c, boolean dupsOK) {

        fParentFrame = (CFFrame) MJOptionPane.getFrameForComponent(c);

        fDialog = new MJDialog(fParentFrame, title, true);
        fDialog.setName("Save To Workspace");
        Container dialogContentPane = fDialog.getContentPane();
        
        //Key listener to dispose dialog on Escape
        EscapeKeyHandler escapeKeyHandler = new EscapeKeyHandler(this);
        fDialog.addKeyListener(escapeKeyHandler);

        fCheckLabels = checkLabels;
        fSaveFunction = saveFunction;
        this.fSwitchyardFunction = switchyardFunction;
        this.fData = data;
        fChecksCount = fCheckLabels.length;
        fDefaultNames = defaultNames;
        this.fDupsOK = dupsOK;

        // A mismatch is only printed. Both loops index selected and fDefaultNames up to
        // fChecksCount, so a shorter array throws.
        if (fChecksCount != fDefaultNames.length || fChecksCount != selected.length) {
            System.out.println("check labels, default names or selected state array counts don't match.");
        }

        // Check buttons and assign name
        MJPanel ssCheckBox = new MJPanel();
        GridBagLayout gridbag = new GridBagLayout();
        
        ssCheckBox.setBorder(new EmptyBorder(new Insets(10,8,8,8)));
        ssCheckBox.setLayout(gridbag);
        GridBagConstraints c2 = new GridBagConstraints();

        double xweightlabel = 75;
        double xweighttext = 25;
        c2.weightx = xweightlabel;
        c2.weightx = xweighttext;
        c2.anchor = GridBagConstraints.WEST;

        // With exactly one item a label replaces the check box, so fCheckBoxes stays empty. Any
        // code that reads check boxes must test fChecksCount != 1 first.
        if (fChecksCount != 1) {
            for (int i = 0; i < fChecksCount; i++) {
                c2.gridy = i;
                MJCheckBox chkbtnCurrent = new MJCheckBox(fCheckLabels[i]);
                if (selected[i]) {
                    chkbtnCurrent.setSelected(true);
                } else {
                    chkbtnCurrent.setSelected(false);
                }
                chkbtnCurrent.addItemListener(fChecksListener);
                MJTextField txtCurrent = new MJTextField(10);
                fCheckBoxes.addElement(chkbtnCurrent);
                fTextFields.addElement(txtCurrent);
                c2.gridx = 0;
                gridbag.setConstraints(chkbtnCurrent, c2);
                ssCheckBox.add(chkbtnCurrent);
                c2.gridx = 1;
                gridbag.setConstraints(txtCurrent, c2);
                ssCheckBox.add(txtCurrent);
                txtCurrent.setText(fDefaultNames[i]);
                // Field names are 1-based; the third row is "Text Field3".
                txtCurrent.setName(new StringBuffer().append("Text Field").append(i+1).toString());
            }
            fChecksListener.itemStateChanged(null);
        }
        else {
            //Special case for a single name: a label instead of a check box
            fOKButton.setEnabled(true);
            c2.gridy = 0;
            MJLabel label = new MJLabel(fCheckLabels[0]);
            MJTextField txtCurrent = new MJTextField(10);
            fTextFields.addElement(txtCurrent);
            c2.gridx = 0;
            gridbag.setConstraints(label, c2);
            ssCheckBox.add(label);
            c2.gridx = 1;
            gridbag.setConstraints(txtCurrent, c2);
            ssCheckBox.add(txtCurrent);
            txtCurrent.setText(fDefaultNames[0]);
            // This name is not "Cancel", so Enter in this field reaches the save branch of
            // actionPerformed.
            txtCurrent.setName("Text Field1");
            ((MJTextField) fTextFields.elementAt(0)).addActionListener(this);
        }

        MJPanel ssButtonsPanel = new MJPanel(new FlowLayout(FlowLayout.CENTER ));
        fOKButton.addActionListener(this);
        // actionPerformed dispatches on these component names; "Cancel" must match the string it
        // tests.
        fOKButton.setName("OK");
        ssButtonsPanel.add(fOKButton);
        fCancelButton.addActionListener(this);
        fCancelButton.setName("Cancel");
        ssButtonsPanel.add(fCancelButton);
        dialogContentPane.add(ssCheckBox, BorderLayout.CENTER);
        dialogContentPane.add(ssButtonsPanel, BorderLayout.SOUTH);
        fDialog.pack();
        fDialog.setLocationRelativeTo(fParentFrame);
        fOKButton.getRootPane().setDefaultButton(fOKButton);
        fDialog.show();

        fDialog.requestFocus();
        ((MJTextField) fTextFields.elementAt(0)).requestFocus();
    }

    /**
     * Closes the dialog.
     */
    public void closeSaveToWorkspace() {
        fDialog.dispose();
    }

    public int getReturnValue()  {
      return fReturnArg;
    }

   // Escape key listener on the dialog that closes it.
   private static class EscapeKeyHandler extends KeyAdapter {
      private final SaveToWorkspace owner;

      private EscapeKeyHandler(SaveToWorkspace owner) {
          this.owner = owner;
      }

      public void keyPressed(KeyEvent evt) {
          if ((evt.getKeyCode() == KeyEvent.VK_ESCAPE)) {
              owner.fDialog.dispose();
          }
      }
   }

    /**
     * <p>actionPerformed.</p>
     *
     * @param e a {@link java.awt.event.ActionEvent} object.
     */
    public void actionPerformed(ActionEvent e) {
      // Sources are told apart by name, not identity. Any named source other than "Cancel" starts
      // a save.
      String buttonName = ((Component) e.getSource()).getName();

      if (buttonName == null) {
          System.out.println(fRes.getString("error.noNameSpecified"));
          return;
      }

      if (buttonName.equals("Cancel")) {
          fReturnArg = CANCEL_OPTION;
          fDialog.dispose();
      }
      else {
          //Only save when MATLAB is available
          if (Matlab.isMatlabAvailable()) {
              // The save runs later, once MATLAB is ready. The dialog stays open until that save
              // commits.
              Matlab.whenMatlabReady(new savefunction());
          }
          else {
              System.out.println(fRes.getString("error.MATLABNotAvailable"));
          }
      }
    }    


  private class savefunction implements Runnable {
      
    /**
     * Checks the chosen names in MATLAB and, if accepted, calls the save function.
     */
    public void run() {
      try {
        boolean commitSave = false;
        Object[] nargoutmatleval = null;
        Object[] switchyardargs   = null;
        String   msg              = new String();
        String   msg2             = new String();
        String   whatifcall       = new String();
        // One slot per item, so the save function gets names aligned with the items. Unselected
        // items get "", e.g. three items with the second unchecked give {"a", "", "c"}.
        String[] selectedobjnames = new String[fChecksCount];
        int[]    selectedstate  = new int[fChecksCount];

        //count selected items and construct array of names for them
        int NumberSelections = 0;

        if (fChecksCount != 1) {
          for (int i = 0; i < fChecksCount; i++) {
            if (((MJCheckBox) fCheckBoxes.elementAt(i)).isSelected()) {
              MJTextField txtBox = ((MJTextField) fTextFields.elementAt(i));
              selectedobjnames[i] = new String(txtBox.getText().trim());
              NumberSelections++;
            }
            else {
              // Make sure we pass the function a vector of strings with some strings even if they are empty
              selectedobjnames[i] = new String("");
            }
          }
        }
        else {
          //special case for one text field
           MJTextField txtBox = ((MJTextField) fTextFields.elementAt(0));
           selectedobjnames[0] = new String(txtBox.getText().trim());
           NumberSelections++;
        }

        //Perform another step for those objects that are selected.
        String[] validselobjnames = new String[NumberSelections];
        int kntr = 0;

        if (fChecksCount != 1) {
            for (int i = 0; i < fChecksCount; i++) {
            if (((MJCheckBox) fCheckBoxes.elementAt(i)).isSelected()) {
              validselobjnames[kntr] = selectedobjnames[i];
              kntr++;
            }
            }
        }
        else
        {
            //special case for one name field.
            validselobjnames[kntr] = selectedobjnames[0];
            kntr++;
        }

        // Make sure that the name is valid.

       //Call cfswitchyard in matlab to check the name
        switchyardargs = new Object[3];
        switchyardargs[0] = "cftoolchecknames";
        switchyardargs[1] = validselobjnames;
        // Passes 1 when duplicate names are allowed and 0 otherwise.
        if (fDupsOK) {
            switchyardargs[2] = new Integer(1);
        } else{
            switchyardargs[2] = new Integer(0);
        }

        // Asks for two outputs. The first is a rejection message, the second a question about
        // overwriting existing names; both are cast to String.
        nargoutmatleval = (Object[]) fMatlab.mtFevalConsoleOutput("cfswitchyard",
                                                                  switchyardargs, 2);

        msg = (String)nargoutmatleval[0];
        msg2 = (String)nargoutmatleval[1];

        // A non-empty rejection wins over the overwrite question. The dialog stays open so the
        // user can edit the names.
        if(msg.length() > 0) {
            // Names are not acceptable; only tell the user.
            MJOptionPane.showMessageDialog(fParentFrame,
                    msg, fRes.getString("frame.title"), JOptionPane.INFORMATION_MESSAGE);
        } else if(msg2.length() > 0) {
            // Ask the user whether it is ok to overwrite the existing names.
            int checkmsg = MJOptionPane.showConfirmDialog(fParentFrame, msg2, fRes.getString("frame.title"),
                                                 JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            // Answering No or closing the confirm box leaves the dialog open without saving.
            if(checkmsg == JOptionPane.YES_OPTION) {
               commitSave = true;
            }
        } else {
            // Names are valid, perform save.
            commitSave = true;
        }

        if (commitSave) {
          // With a switchyard function, the save function name is passed to it as the first
          // argument. Otherwise the save function is called directly with the names and data.
          if (fSwitchyardFunction != null) {
            switchyardargs = new Object[3];
            switchyardargs[0] = fSaveFunction;
            switchyardargs[1] = selectedobjnames;
            switchyardargs[2] = fData;
            fMatlab.mtFevalConsoleOutput(fSwitchyardFunction, switchyardargs, 0);
          }
          else {
              switchyardargs = new Object[2];
              switchyardargs[0] = selectedobjnames;
              switchyardargs[1] = fData;
              fMatlab.mtFevalConsoleOutput(fSaveFunction, switchyardargs, 0);
          }
          // OK_OPTION is set only after the save call has returned.
          fReturnArg = OK_OPTION;
          fDialog.dispose();
        }
      }
      catch (Exception ex1) {
        // Any failure here, including a bad cast of the MATLAB outputs, is only printed. The
        // dialog stays open and the return value is unchanged.
        System.out.println("call to Save Function failed");
      }
    }
  }

  // Listener for the ChecksCheckBoxes
  private class ChecksListener implements ItemListener {
    /**
     * OK is enabled exactly when at least one box is checked; the loop stops at the first one
     * found.
     */
    public void itemStateChanged(ItemEvent e) {
      int checkedcount = 0;
      for (int i = 0; i < fChecksCount; i++ ) {
        if (((MJCheckBox) fCheckBoxes.elementAt(i)).isSelected()) {
          checkedcount++;
          break;
        }
      }
      if (checkedcount > 0) {
        fOKButton.setEnabled(true);
      }
      else {
        fOKButton.setEnabled(false);
      }
    }
  }
}
