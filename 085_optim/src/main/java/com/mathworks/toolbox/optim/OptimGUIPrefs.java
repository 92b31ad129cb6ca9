package com.mathworks.toolbox.optim;

import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.services.Prefs;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;

//
// This class manages the preferences dialog.
//
// There are three state variables involved here:
// 1. The Pref "newSolverDefaultOptions" holding the state after the user clicked OK
// 2. The Pref "checkNewSolverDefaultOptionsDialog" holding the state of the "Prompt before..." checkbox
// 3. The current state of the three controls (keepOptionsRB, resetOptionsRB and Prompt-checkbox)
// 
// During initialization the controls are set from the prefs in initializeDialogFromPrefs
// (this is also triggered each time the prefs dialog is opened).
// The controls in the window will depend the changes the user makes but the prefs will never change.
// The updating of the prefs will only happen when the user clicks OK and this is handle by 
// actionPerformed.
// 

class OptimGUIPrefs extends AbstractAction {

  private OptimGUIPanels    optimGUIPanels;
  private MJRadioButton        resetOptions  = new MJRadioButton(OptimGUI.getString("radioButton.resetOptions"));
  private MJCheckBox           displayNewSolverDefaultOptionsDialog  = new MJCheckBox(OptimGUI.getString("checkBox.PromptBeforeResetting"));
  private MJRadioButton        doNotResetOptions  = new MJRadioButton(OptimGUI.getString("radioButton.KeepCurrentOptions"));
  RadioButtonListener          fRadioButtonListener = new RadioButtonListener();
   
  private MJPanel              messagePanel;

  // Cleanup triggered when optimtool window is closing
  public void cleanup() {
    resetOptions.removeActionListener(fRadioButtonListener);
    fRadioButtonListener = null;
  }
  
  /**
   * Component names are fixed and independent of the localized texts shown.
   */
  private void setNames() {
    resetOptions.setName("resetOptionsRB");
    displayNewSolverDefaultOptionsDialog.setName("PromptCB");
    doNotResetOptions.setName("keepOptionsRB");
  }
  
  // Constructor
  public OptimGUIPrefs(OptimGUIPanels theOptimGUIPanels, String theName) {
    super(theName);
    setNames();
    optimGUIPanels   = theOptimGUIPanels;
    // This runs before the ButtonGroup exists. Both radios start unselected, so selecting one here
    // needs no group.
    initializeDialogFromPrefs();
    
    messagePanel = new MJPanel();
    messagePanel.setLayout(new BoxLayout(messagePanel, BoxLayout.Y_AXIS));
    
    MJPanel labelFlowPanel = new MJPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    labelFlowPanel.add((new MJLabel(OptimGUI.getString("label.WhenChangingSolvers"))));
    messagePanel.add(labelFlowPanel);
    messagePanel.add(Box.createVerticalStrut(10));
    MJPanel resetOptionsFlowPanel = new MJPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    resetOptionsFlowPanel.add(Box.createHorizontalStrut(20));
    resetOptionsFlowPanel.add(resetOptions);
    messagePanel.add(resetOptionsFlowPanel);
    MJPanel displayNewSolverDefaultOptionsDialogFlowPanel = new MJPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    // Radios are indented 20 px and the checkbox 40 px, so the checkbox reads as a sub-choice of
    // resetting.
    displayNewSolverDefaultOptionsDialogFlowPanel.add(Box.createHorizontalStrut(40));
    displayNewSolverDefaultOptionsDialogFlowPanel.add(displayNewSolverDefaultOptionsDialog);
    messagePanel.add(displayNewSolverDefaultOptionsDialogFlowPanel);
    messagePanel.add(Box.createVerticalStrut(10));
    MJPanel doNotResetOptionsFlowPanel = new MJPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    doNotResetOptionsFlowPanel.add(Box.createHorizontalStrut(20));
    doNotResetOptionsFlowPanel.add(doNotResetOptions);
    messagePanel.add(doNotResetOptionsFlowPanel);
    MJPanel doNotResetOptionsExplanationFlowPanel = new MJPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    doNotResetOptionsExplanationFlowPanel.add(Box.createHorizontalStrut(40));
    
    // The group makes the two radios exclusive; the checkbox stays outside it.
    ButtonGroup aBG = new ButtonGroup();
    aBG.add(resetOptions);
    aBG.add(doNotResetOptions);
        
    resetOptions.addActionListener(fRadioButtonListener);
    doNotResetOptions.addActionListener(fRadioButtonListener);
  }

  public void actionPerformed(ActionEvent ev) {
    // Reloading on every open means edits from an earlier cancelled or closed dialog never show.
    initializeDialogFromPrefs();
    int n = MJOptionPane.showOptionDialog(optimGUIPanels,
                                         messagePanel,
                                         OptimGUI.getString("title.Preferences"), 
                                         MJOptionPane.OK_CANCEL_OPTION,  MJOptionPane.QUESTION_MESSAGE, null, null, null);
    // Any other answer, such as Cancel or closing the window, writes no pref.
    if (n == MJOptionPane.YES_OPTION) {
      Prefs.setBooleanPref("OptimTool.newSolverDefaultOptions", resetOptions.isSelected());
      Prefs.setBooleanPref("OptimTool.checkNewSolverDefaultOptionsDialog", displayNewSolverDefaultOptionsDialog.isSelected());
      // True only when reset is chosen and the prompt is ticked. The raw checkbox is stored
      // separately so it comes back when reset is chosen again: keep options with prompt ticked
      // stores false, true, false.
      Prefs.setBooleanPref("OptimTool.displayNewSolverDefaultOptionsDialog", resetOptions.isSelected() && displayNewSolverDefaultOptionsDialog.isSelected());
    } else {
      // Call initializeDialogFromPrefs to reset the dialog to the state
      // it was when the user invoked the dialog
      initializeDialogFromPrefs();
    }
  }

  private class RadioButtonListener implements ActionListener
  {
    public void actionPerformed(ActionEvent theActionEvent)
    {
      enableDisplayDialogCheckBox();
    }
    
  }
  
  // The display dialog checkbox is only enabled when the state for
  // the reset radio button is on
  private void enableDisplayDialogCheckBox() {
    displayNewSolverDefaultOptionsDialog.setEnabled(resetOptions.isSelected());
  }
  
  // Read the two preferences and set the radio button and the checkbox
  private void initializeDialogFromPrefs() {
    // Unset prefs default to true, meaning reset options and prompt.
    if (Prefs.getBooleanPref("OptimTool.newSolverDefaultOptions", true)) {
      resetOptions.setSelected(true);
    } else {
      doNotResetOptions.setSelected(true);
    }

    final boolean displayNewSolverDefaultOptionsDialogPref = Prefs.getBooleanPref("OptimTool.checkNewSolverDefaultOptionsDialog",
                                                                     true);
    displayNewSolverDefaultOptionsDialog.setSelected(displayNewSolverDefaultOptionsDialogPref); 

    // setSelected fires no ActionEvent, so the radio listener would not run; the checkbox enable
    // state is synced here directly.
    enableDisplayDialogCheckBox();
  }
}

//end of class OptimGUIPrefs
