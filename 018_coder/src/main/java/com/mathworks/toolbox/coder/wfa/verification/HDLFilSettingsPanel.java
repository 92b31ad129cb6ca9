/*
 * Builds a transparent two-column form for the FPGA-in-the-loop settings. The output-logging
 * widget comes first, followed by the board name, IP address, MAC address and additional-files
 * settings. CoderApp creates each label and widget from its parameter key.
 */
package com.mathworks.toolbox.coder.wfa.verification;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.coder.app.CoderApp;

import javax.swing.JComponent;

public final class HDLFilSettingsPanel {
  //------------------------------------------------------------------------------------------------------------------

  private final MJPanel fComponent;

  //------------------------------------------------------------------------------------------------------------------
  // Parameter Keys
  //------------------------------------------------------------------------------------------------------------------

  private static final String LOG_IO_KEY = "param.hdl.FILLogOutputs";
  private static final String BOARD_NAME_KEY = "param.hdl.FILBoardName";
  private static final String BOARD_IP_KEY = "param.hdl.FILBoardIPAddress";
  private static final String BOARD_MAC_KEY = "param.hdl.FILBoardMACAddress";
  private static final String ADDITIONAL_FILES_KEY = "param.hdl.FILAdditionalFiles";

  //------------------------------------------------------------------------------------------------------------------

  public HDLFilSettingsPanel(CoderApp app) {
    fComponent = new MJPanel();
    fComponent.setOpaque(false);

    // Column 2 holds labels and column 4 holds widgets, both fill. A 12 dlu gap separates the
    // logging row from the board rows, and the grow column and row take spare space.
    fComponent.setLayout(new FormLayout("3dlu, " + // padding
                                        "fill:d, 3dlu, fill:d, " + // log outputs
                                        "3dlu:grow", // padding
                                        "3dlu, " + // padding
                                        "d, 12dlu, " + // log outputs
                                        "d, 3dlu, " + // board name
                                        "d, 3dlu, " + // board IP
                                        "d, 3dlu, " + // board MAC
                                        "d, " + // additional files
                                        "3dlu:grow")); // padding

    CellConstraints constraints = new CellConstraints();

    // Placed in the widget column with no label, so it lines up with the widgets below.
    fComponent.add(app.createWidget(LOG_IO_KEY), constraints.xy(4, 2));

    // Each following pair uses row 4, 6, 8 or 10, with the label in column 2 and the widget in
    // column 4.
    fComponent.add(app.createLabel(BOARD_NAME_KEY), constraints.xy(2, 4));
    fComponent.add(app.createWidget(BOARD_NAME_KEY), constraints.xy(4, 4));

    fComponent.add(app.createLabel(BOARD_IP_KEY), constraints.xy(2, 6));
    fComponent.add(app.createWidget(BOARD_IP_KEY), constraints.xy(4, 6));

    fComponent.add(app.createLabel(BOARD_MAC_KEY), constraints.xy(2, 8));
    fComponent.add(app.createWidget(BOARD_MAC_KEY), constraints.xy(4, 8));

    fComponent.add(app.createLabel(ADDITIONAL_FILES_KEY), constraints.xy(2, 10));
    fComponent.add(app.createWidget(ADDITIONAL_FILES_KEY), constraints.xy(4, 10));
  }

  public JComponent getComponent() {
    return fComponent;
  }
}
