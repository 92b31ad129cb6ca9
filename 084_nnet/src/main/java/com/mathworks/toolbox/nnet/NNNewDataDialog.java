/*
 * Collects a name, a matrix typed as text and one of six data roles, then hands them to the
 * manager. The constructor builds the whole form once. launch shows it again, and Cancel or the
 * close box only hide it, so one instance and its field contents are reused between openings.
 * Create first sends the value text out as a "checkdata" event with an empty Vector. It treats a
 * Vector that is still empty afterwards as valid input, and anything in it as an error message to
 * show in a warning dialog.
 */
package com.mathworks.toolbox.nnet;

import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.MWExclusiveGroup;
import com.mathworks.mwt.MWExclusiveGroupItem;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWTextArea;
import com.mathworks.mwt.MWTextField;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

/**
 * Dialog to create a new set of data
 */
class NNNewDataDialog extends MWFrame
  implements WindowListener, ItemListener, ActionListener {
  /**
   * Used both as the frame width and in the horizontal centering sum below.
   */
  private static final int WINDOW_WIDTH = 400;
  private static final int SPACING = 6;

  private final NNManager manager;

  private final MWButton helpButton,cancelButton,createButton;
  private final MWTextField nameField;
  private final MWTextArea valueField;
  private final MWExclusiveGroup typeControls;
  private final MWCheckbox inputCheckbox,targetCheckbox,inputDelayCheckbox;
  private final MWCheckbox layerDelayCheckbox,outputCheckbox,errorCheckbox;

  public NNNewDataDialog(final NNManager manager) {
    this.manager = manager;

    // GENERATE WINDOW
    setTitle("Create New Data");
    // Centers the frame horizontally, 10 px from the top; on a 1280 px wide screen x is (1280 -
    // 400) / 2 = 440.
    setBounds((Toolkit.getDefaultToolkit().getScreenSize().width - WINDOW_WIDTH) / 2,
      10, WINDOW_WIDTH, 0); // height parameter ignored
    setLayout(new BorderLayout());

    // CENTER
    MWPanel center = new MWPanel(new BorderLayout());
    add(center,"Center");

    MWGroupbox t1 = new MWGroupbox("Name");
    t1.setLayout(new BorderLayout());
    // Layout: the name box sits on top and the value box fills the rest of the center panel. The
    // data type box is on the frame's east side and the buttons are along the south edge.
    center.add(t1,"North");

    MWGroupbox t2 = new MWGroupbox("Value");
    t2.setLayout(new BorderLayout());
    center.add(t2,"Center");

    MWGroupbox t3 = new MWGroupbox("Data Type");
    t3.setLayout(new BorderLayout());
    add(t3,"East");

    // One grid row for each of the six data type boxes, in the order they are added below.
    MWPanel t4 = new MWPanel(new GridLayout(6,1));
    t3.add(t4,"Center");

    // SOUTH
    MWPanel south = new MWPanel(new FlowLayout(FlowLayout.RIGHT,SPACING,SPACING));
    add(south,"South");

    // Name
    nameField = new MWTextField("");
    t1.add(nameField,"Center");

    // Value
    valueField = new MWTextArea("[0 1 -1; 2 3 1]");
    t2.add(valueField,"Center");

    // DATA TYPE CHOICES
    typeControls = new MWExclusiveGroup();

    // All six boxes share typeControls, which create reads with getSelectedItem; Inputs is the
    // only one constructed as selected.
    inputCheckbox = new MWCheckbox("Inputs",typeControls,true);
    t4.add(inputCheckbox);

    targetCheckbox = new MWCheckbox("Targets",typeControls,false);
    t4.add(targetCheckbox);

    inputDelayCheckbox = new MWCheckbox("Input Delay States",typeControls,false);
    t4.add(inputDelayCheckbox);

    layerDelayCheckbox = new MWCheckbox("Layer Delay States",typeControls,false);
    t4.add(layerDelayCheckbox);

    outputCheckbox = new MWCheckbox("Outputs",typeControls,false);
    t4.add(outputCheckbox);

    errorCheckbox = new MWCheckbox("Errors",typeControls,false);
    t4.add(errorCheckbox);


    // HELP
    helpButton = new MWButton("Help");
    // The dialog listens to all three buttons itself and tells them apart by source in
    // actionPerformed.
    south.add(helpButton);
    helpButton.addActionListener(this);

    // CANCEL
    cancelButton = new MWButton("Cancel");
    south.add(cancelButton);
    cancelButton.addActionListener(this);

    // CREATE
    createButton = new MWButton("Create");
    south.add(createButton);
    createButton.addActionListener(this);

    // pack computes the final height from the components' preferred sizes.
    pack();
    addWindowListener(this);
  }

  /**
   * Shows the dialog and brings it forward, whether it is new or was hidden.
   */
  void launch() {
    if (!isVisible()) {
      // A fresh default name is taken only when the dialog is hidden, so relaunching a visible
      // dialog keeps what the user typed.
      nameField.setText(NNTGUI.nnManager.newName("data"));
    }
    setVisible(true);
    toFront();
    requestFocus();
  }

  /**
   * Hides without disposing, so launch can reuse the same frame and fields.
   */
  protected void cancel() {
    setVisible(false);
  }

  /**
   * Hides the dialog and registers the data only when the check reports no message; on failure the
   * dialog stays open for correction.
   */
  private void create() {
    String value = valueField.getText();
    Vector output = new Vector();
    // output acts as an out-parameter; this code reads it right after postEvent returns.
    NNTGUI.postEvent("checkdata",value,output);

    // Success
    if (output.size() == 0) {
      setVisible(false);
      String name = nameField.getText();
      MWExclusiveGroupItem item = typeControls.getSelectedItem();
      // Type codes follow the box order, Inputs 1 through Errors 6; e.g. choosing Layer Delay
      // States sends 4. It stays 0 if the selected item matches none of the boxes.
      int type = 0;
      if (item == inputCheckbox) {
        type = 1;
      } else if (item == targetCheckbox) {
        type = 2;
      } else if (item == inputDelayCheckbox) {
        type = 3;
      } else if (item == layerDelayCheckbox) {
        type = 4;
      } else if (item == outputCheckbox) {
        type = 5;
      } else if (item == errorCheckbox) {
        type = 6;
      }
      // The value is passed as the raw text the user typed, the same string that was checked.
      manager.addNameToDataList(type,name,value);
    }
    
      // Failure
      else {
        // Only the first element is shown, and it must be a String or the cast throws.
        String message = (String) output.elementAt(0);
        new NNWarningDialog(manager,message);
      }
    
  }

  /// WINDOW LISTENER METHODS
  public void windowOpened(WindowEvent e) {}
  /**
   * Closing the window by its frame acts exactly like Cancel.
   */
  public void windowClosing(WindowEvent e) {cancel();}
  public void windowClosed(WindowEvent e) {}
  public void windowDeiconified(WindowEvent e) {}
  public void windowActivated(WindowEvent e) {}
  public void windowDeactivated(WindowEvent e) {}

  // BUTTONS AND CHECKBOXES
  public void actionPerformed(ActionEvent e) {
    // Dispatch compares object identity with the three button fields; events from other sources
    // are ignored.
    Object source = e.getSource();
    if (source == helpButton) {
      manager.launchNewDataHelpWindow();
    } else if (source == cancelButton) {
      cancel();
    } else if (source == createButton) {
      create();
    }
  }
  public void itemStateChanged(ItemEvent e) {
    e.getSource();
  }
}
