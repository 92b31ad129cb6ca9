/*
 * Builds a transparent form for HDL test bench settings on a JGoodies FormLayout grid. Content
 * sits in the even rows and columns. Column 2 holds a leading widget per row, wrapped by
 * TestSettingsPanelUtils.shrinkable. Columns 4/6, 8/10 and 12/14 hold label/field pairs whose
 * fields are wrapped by narrow. Rows run from the simulation tool and multi-file setting, through
 * file-name postfixes and clock, enable and reset timings, to input-data options and a final row
 * combining data-checking and iteration-limit controls.
 */
package com.mathworks.toolbox.coder.wfa.verification;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.coder.app.CoderApp;
import com.mathworks.toolbox.coder.plugin.CoderResources;

import java.awt.FlowLayout;

import javax.swing.JComponent;
import javax.swing.SwingConstants;

public final class HDLTestBenchSettingsPanel {
  //------------------------------------------------------------------------------------------------------------------

  private final MJPanel fComponent;

  //------------------------------------------------------------------------------------------------------------------
  // Parameter Keys
  //------------------------------------------------------------------------------------------------------------------

  private static final String SIMULATION_TOOL_KEY = "param.hdl.SimulationTool";
  /**
   * Keys passed to CoderApp to create widgets, and for some settings labels; most labels come from
   * CoderResources instead.
   */
  private static final String MULTI_FILE_TEST_BENCH_KEY = "param.hdl.MultifileTestBench";

  // File name postfixes
  private static final String TEST_BENCH_POSTFIX_KEY = "param.hdl.TestBenchPostfix";
  private static final String DATA_FILE_POSTFIX_KEY = "param.hdl.TestBenchDataPostfix";
  private static final String REFERENCE_POSTFIX_KEY = "param.hdl.TestReferencePostfix";

  // Simulation timings
  private static final String FORCE_CLOCK_KEY = "param.hdl.ForceClock";
  private static final String CLOCK_HIGH_TIME_KEY = "param.hdl.ClockHighTime";
  private static final String CLOCK_LOW_TIME_KEY = "param.hdl.ClockLowTime";
  private static final String CLOCK_HOLD_TIME_KEY = "param.hdl.HoldTime";

  private static final String FORCE_CLOCK_ENABLE_KEY = "param.hdl.ForceClockEnable";
  private static final String CLOCK_ENABLE_DELAY_KEY = "param.hdl.TestBenchClockEnableDelay";

  private static final String FORCE_RESET_KEY = "param.hdl.ForceReset";
  private static final String RESET_LENGTH_KEY = "param.hdl.ResetLength";

  // Test bench data
  private static final String HOLD_INPUT_BETWEEN_SAMPLES_KEY = "param.hdl.HoldInputDataBetweenSamples";
  private static final String DATA_INTERVAL_KEY = "param.hdl.InputDataInterval";
  private static final String INITIALIZE_INPUTS_KEY = "param.hdl.InitializeTestBenchInputs";

  private static final String USE_FILE_IO_KEY = "param.hdl.UseFileIOInTestBench";

  private static final String IGNORE_DATA_CHECKING_KEY = "param.hdl.IgnoreDataChecking";
  private static final String ITERATION_LIMIT_KEY = "param.hdl.SimulationIterationLimit";

  //------------------------------------------------------------------------------------------------------------------

  public HDLTestBenchSettingsPanel(CoderApp app) {
    fComponent = new MJPanel();
    fComponent.setOpaque(false);

    // The column groups are 4/6, 8/10 and 12/14, with 6 dlu between groups. No column has a grow
    // spec, so only the last row absorbs spare height. Rows are separated by 3, 12, 16 or 18 dlu
    // gaps.
    fComponent.setLayout(new FormLayout("3dlu, " +      // padding
                                        "fill:d, 6dlu, right:d, 3dlu, fill:d, 6dlu, " + // simulation tool, test bench postfix
                                        "right:d, 3dlu, fill:d, 6dlu, " + // data file postfix
                                        "right:d, 3dlu, fill:d, " + // reference postfix, hold time
                                        "3dlu", // padding
                                        "3dlu, " + // padding
                                        "d, 12dlu, " + // simulation tool
                                        "d, 3dlu, " + // multi-file test bench
                                        "d, 18dlu, " + // file name postfixes
                                        "d, 3dlu, " + // clock settings
                                        "d, 3dlu, " + // clock enable settings
                                        "d, 3dlu, " + // reset settings
                                        "d, 16dlu, " + // input data interval
                                        "d, 3dlu, " + // initialize inputs
                                        "d, 16dlu, " + // file I/O
                                        "d, " + // data checking, iteration limit
                                        "3dlu:grow")); // padding

    CellConstraints constraints = new CellConstraints();

    // The tool label and widget use columns 4 and 6, the first label/field pair, rather than
    // column 2.
    fComponent.add(app.createLabel(SIMULATION_TOOL_KEY), constraints.xy(4, 2));
    fComponent.add(app.createWidget(SIMULATION_TOOL_KEY), constraints.xy(6, 2));

    // -----------------------------------------------------------------------------------------------------------------
    // Test Bench Files
    // -----------------------------------------------------------------------------------------------------------------

    // Multi-File test bench
    fComponent.add(TestSettingsPanelUtils.shrinkable(app.createWidget(MULTI_FILE_TEST_BENCH_KEY)), constraints.xy(2, 4));

    // File name postfixes
    fComponent.add(new MJLabel(CoderResources.getString("wfa.test.hdl.fileNamePostfix")), constraints.xy(2, 6));

    fComponent.add(new MJLabel(CoderResources.getString("wfa.test.hdl.testBenchPostfix")), constraints.xy(4, 6));
    // The three postfix fields occupy columns 6, 10 and 14, so they align with the clock fields on
    // row 8.
    fComponent.add(TestSettingsPanelUtils.narrow(app.createWidget(TEST_BENCH_POSTFIX_KEY)), constraints.xy(6, 6));

    fComponent.add(new MJLabel(CoderResources.getString("wfa.test.hdl.dataFilePostfix")), constraints.xy(8, 6));
    fComponent.add(TestSettingsPanelUtils.narrow(app.createWidget(DATA_FILE_POSTFIX_KEY)), constraints.xy(10, 6));

    fComponent.add(new MJLabel(CoderResources.getString("wfa.test.hdl.referencePostfix")), constraints.xy(12, 6));
    fComponent.add(TestSettingsPanelUtils.narrow(app.createWidget(REFERENCE_POSTFIX_KEY)), constraints.xy(14, 6));

    // -----------------------------------------------------------------------------------------------------------------
    // Simulation Times
    // -----------------------------------------------------------------------------------------------------------------

    // Clock
    fComponent.add(TestSettingsPanelUtils.shrinkable(app.createWidget(FORCE_CLOCK_KEY)), constraints.xy(2, 8));

    fComponent.add(new MJLabel(CoderResources.getString("wfa.test.hdl.highTime")), constraints.xy(4, 8));
    fComponent.add(TestSettingsPanelUtils.narrow(app.createWidget(CLOCK_HIGH_TIME_KEY)), constraints.xy(6, 8));

    fComponent.add(new MJLabel(CoderResources.getString("wfa.test.hdl.lowTime")), constraints.xy(8, 8));
    fComponent.add(TestSettingsPanelUtils.narrow(app.createWidget(CLOCK_LOW_TIME_KEY)), constraints.xy(10, 8));

    fComponent.add(new MJLabel(CoderResources.getString("wfa.test.hdl.holdTime")), constraints.xy(12, 8));
    fComponent.add(TestSettingsPanelUtils.narrow(app.createWidget(CLOCK_HOLD_TIME_KEY)), constraints.xy(14, 8));

    // Clock enable
    fComponent.add(TestSettingsPanelUtils.shrinkable(app.createWidget(FORCE_CLOCK_ENABLE_KEY)), constraints.xy(2, 10));

    fComponent.add(new MJLabel(CoderResources.getString("wfa.test.hdl.clockEnableDelay")), constraints.xy(4, 10));
    fComponent.add(TestSettingsPanelUtils.narrow(app.createWidget(CLOCK_ENABLE_DELAY_KEY)), constraints.xy(6, 10));

    // Reset
    fComponent.add(TestSettingsPanelUtils.shrinkable(app.createWidget(FORCE_RESET_KEY)), constraints.xy(2, 12));

    fComponent.add(new MJLabel(CoderResources.getString("wfa.test.hdl.resetLength")), constraints.xy(4, 12));
    fComponent.add(TestSettingsPanelUtils.narrow(app.createWidget(RESET_LENGTH_KEY)), constraints.xy(6, 12));

    // -----------------------------------------------------------------------------------------------------------------
    // Test bench data
    // -----------------------------------------------------------------------------------------------------------------

    fComponent.add(TestSettingsPanelUtils.shrinkable(app.createWidget(HOLD_INPUT_BETWEEN_SAMPLES_KEY)), constraints.xy(2, 14));

    fComponent.add(new MJLabel(CoderResources.getString("wfa.test.hdl.dataInterval")), constraints.xy(4, 14));
    fComponent.add(TestSettingsPanelUtils.narrow(app.createWidget(DATA_INTERVAL_KEY)), constraints.xy(6, 14));

    // Rows 16 and 18 each hold only a column-2 widget.
    fComponent.add(TestSettingsPanelUtils.shrinkable(app.createWidget(INITIALIZE_INPUTS_KEY)), constraints.xy(2, 16));

    fComponent.add(TestSettingsPanelUtils.shrinkable(app.createWidget(USE_FILE_IO_KEY)), constraints.xy(2, 18));

    // A left-aligned flow with 6 px gaps and no vertical gap keeps the label, field and trailing
    // samples label on one line.
    MJPanel limitSimulationPanel = new MJPanel(new FlowLayout(FlowLayout.LEFT, 6, 0));
    limitSimulationPanel.setOpaque(false);
    limitSimulationPanel.add(new MJLabel(CoderResources.getString("wfa.test.hdl.ignoreDataChecking")));
    limitSimulationPanel.add(TestSettingsPanelUtils.narrow(app.createWidget(IGNORE_DATA_CHECKING_KEY)));
    limitSimulationPanel.add(new MJLabel(CoderResources.getString("wfa.test.hdl.samples")));
    // Spans columns 2 through 5, covering the leading widget column and the first label column.
    fComponent.add(limitSimulationPanel, constraints.xyw(2, 20, 4));

    MJLabel iterationLimitLabel = app.createLabel(ITERATION_LIMIT_KEY);
    // Right alignment across columns 10 to 12 pushes the label against the field in column 14.
    iterationLimitLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    fComponent.add(iterationLimitLabel, constraints.xyw(10, 20, 3));
    fComponent.add(TestSettingsPanelUtils.narrow(app.createWidget(ITERATION_LIMIT_KEY)), constraints.xy(14, 20));
  }

  public JComponent getComponent() {
    return fComponent;
  }
}
