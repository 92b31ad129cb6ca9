/*
 * Builds a transparent form of cosimulation settings on a JGoodies FormLayout grid, where content
 * sits in the even rows and columns and the odd ones are gaps. For each parameter key, CoderApp
 * supplies the editing widget, and for the tool and run mode it also supplies the label. The
 * clock, enable-delay and reset widgets are wrapped by TestSettingsPanelUtils.narrow and get their
 * labels from CoderResources. getComponent exposes the finished panel.
 */
package com.mathworks.toolbox.coder.wfa.verification;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.coder.app.CoderApp;
import com.mathworks.toolbox.coder.plugin.CoderResources;

import javax.swing.JComponent;

public final class HDLCosimulationSettingsPanel {
  //------------------------------------------------------------------------------------------------------------------

  private final MJPanel fComponent;

  //------------------------------------------------------------------------------------------------------------------
  // Parameter Keys
  //------------------------------------------------------------------------------------------------------------------

  private static final String SIMULATION_TOOL_KEY = "param.hdl.CosimTool";
  /**
   * These keys are passed to CoderApp to create each setting's label and widget.
   */
  private static final String RUN_MODE_KEY = "param.hdl.CosimRunMode";
  private static final String LOG_IO_KEY = "param.hdl.CosimLogOutputs";

  private static final String CLOCK_HIGH_TIME_KEY = "param.hdl.CosimClockHighTime";
  private static final String CLOCK_LOW_TIME_KEY = "param.hdl.CosimClockLowTime";
  private static final String CLOCK_HOLD_TIME_KEY = "param.hdl.CosimHoldTime";

  private static final String CLOCK_ENABLE_DELAY_KEY = "param.hdl.CosimClockEnableDelay";
  private static final String RESET_LENGTH_KEY = "param.hdl.CosimResetLength";

  //------------------------------------------------------------------------------------------------------------------

  public HDLCosimulationSettingsPanel(CoderApp app) {
    fComponent = new MJPanel();
    fComponent.setOpaque(false);
    // Columns 2, 6 and 10 hold right-aligned labels, and columns 4, 8 and 12 hold fields. The last
    // row and column grow, so spare space gathers at the right and bottom.
    fComponent.setLayout(new FormLayout("3dlu, " +      // padding
                                        "right:d, 3dlu, left:d, 6dlu, " + // simulation tool
                                        "right:d, 3dlu, p, 6dlu, " + // clock low time
                                        "right:d, 3dlu, p, " + // clock hold time
                                        "3dlu:grow", // padding
                                        "3dlu, " + // padding
                                        "d, 3dlu, " + // simulation tool
                                        "d, " + // run mode
                                        "12dlu, d, 18dlu, " + // log outputs
                                        "d, 3dlu, " + // clock settings
                                        "d, 3dlu, " + // clock enable delay
                                        "d, " + // reset duration
                                        "3dlu:grow")); // padding

    CellConstraints constraints = new CellConstraints();

    fComponent.add(app.createLabel(SIMULATION_TOOL_KEY), constraints.xy(2, 2));
    // Spans columns 4 through 8, so the tool widget ends where the clock low-time field ends.
    fComponent.add(app.createWidget(SIMULATION_TOOL_KEY), constraints.xyw(4, 2, 5));

    // -----------------------------------------------------------------------------------------------------------------
    // Run Mode
    // -----------------------------------------------------------------------------------------------------------------

    fComponent.add(app.createLabel(RUN_MODE_KEY), constraints.xy(2, 4));
    // Same span as the tool widget, so the two rows line up.
    fComponent.add(app.createWidget(RUN_MODE_KEY), constraints.xyw(4, 4, 5));

    // -----------------------------------------------------------------------------------------------------------------
    // Log Outputs
    // -----------------------------------------------------------------------------------------------------------------

    fComponent.add(app.createWidget(LOG_IO_KEY), constraints.xyw(4, 6, 7));

    // -----------------------------------------------------------------------------------------------------------------
    // Simulation Times
    // -----------------------------------------------------------------------------------------------------------------

    // Clock high time
    fComponent.add(new MJLabel(CoderResources.getString("wfa.test.hdl.highTime")), constraints.xy(2, 8));
    // Row 8 carries three label/field pairs, at columns 2/4, 6/8 and 10/12.
    fComponent.add(TestSettingsPanelUtils.narrow(app.createWidget(CLOCK_HIGH_TIME_KEY)), constraints.xy(4, 8));

    // Clock low time
    fComponent.add(new MJLabel(CoderResources.getString("wfa.test.hdl.lowTime")), constraints.xy(6, 8));
    fComponent.add(TestSettingsPanelUtils.narrow(app.createWidget(CLOCK_LOW_TIME_KEY)), constraints.xy(8, 8));

    // Clock hold time
    fComponent.add(new MJLabel(CoderResources.getString("wfa.test.hdl.holdTime")), constraints.xy(10, 8));
    fComponent.add(TestSettingsPanelUtils.narrow(app.createWidget(CLOCK_HOLD_TIME_KEY)), constraints.xy(12, 8));

    // Clock enable delay
    fComponent.add(new MJLabel(CoderResources.getString("wfa.test.hdl.clockEnableDelay")), constraints.xy(2, 10));
    // Uses the row-8 label and field columns, so its field aligns under the high-time field.
    fComponent.add(TestSettingsPanelUtils.narrow(app.createWidget(CLOCK_ENABLE_DELAY_KEY)), constraints.xy(4, 10));

    // Reset length
    fComponent.add(new MJLabel(CoderResources.getString("wfa.test.hdl.resetLength")), constraints.xy(2, 12));
    // Its field also sits in column 4, aligned with the fields above.
    fComponent.add(TestSettingsPanelUtils.narrow(app.createWidget(RESET_LENGTH_KEY)), constraints.xy(4, 12));
  }

  public JComponent getComponent() {
    return fComponent;
  }
}
