package com.mathworks.mde.workspace;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.workspace.WorkspacePrefs;
import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJSpinner;

import java.awt.SystemColor;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;

/**
 * Here, we layout a statistical calculation limit & nan radio panel.
 */
public class WorkspaceBrowserPrefsPanel extends MJPanel
{
  /**
   * The most recently created panel. commitPrefsChanges saves only this one.
   */
  private static WorkspaceBrowserPrefsPanel sPrefsPanel = null;

  private SpinnerNumberModel fMaxElementsSpinnerModel;
  private MJRadioButton fUseNaNsButton;

  /**
   * The spinner allows 10,000 to 20,000,000 elements in steps of 10,000.
   */
  private static final int STAT_NUMEL_MIN = 10000;
  private static final int STAT_NUMEL_MAX = 20000000;
  private static final int STAT_NUMEL_STEP = 10000;

  private WorkspaceBrowserPrefsPanel()
  {
    // Use this amount white space for sizing labels and borders
    final int vMargin = 5;
    final int hMargin = 6;
    // Set our Grid Layout Manager
    final MGridLayout gl = new MGridLayout(0, 1, hMargin, vMargin, 131072);
    setLayout(gl);

    // statistics group sub panel
    MJPanel panel = createStatisticsPanel();
    // Max Elements spinner.
    final Integer currentElements =
      new Integer(WorkspacePrefs.getStatCalculationsNumelLimit());
    final Integer min = new Integer(STAT_NUMEL_MIN);
    final Integer max = new Integer(STAT_NUMEL_MAX);
    final Integer step = new Integer(STAT_NUMEL_STEP);
    // The stored limit must lie within min and max, or this constructor throws
    // IllegalArgumentException.
    fMaxElementsSpinnerModel = new SpinnerNumberModel(currentElements, min, max, step);
    MJSpinner spinner = createMaxElementsSpinner(fMaxElementsSpinnerModel);

    final MJLabel spinnerLabel = new MJLabel(WorkspaceBrowserResources.getResource("prefs.upperLimitSpinner"));
    MJPanel spinnerPanel = new MJPanel();
    spinnerPanel.add(spinner);
    spinnerPanel.add(spinnerLabel);

    MJLabel NaNLabel = createNaNLabel(vMargin, hMargin);

    // Add NaN radio buttons
    final ButtonGroup useNaNGroup = new ButtonGroup();
    // Both buttons share one group, so exactly one is selected. The NaN pref makes one start
    // selected and the other not.
    final MJRadioButton useNaNButton = createUseNaNsButton(vMargin, hMargin, useNaNGroup);
    final MJRadioButton dontUseNaNButton = createIgnoreNaNsButton(vMargin, hMargin, useNaNGroup);

    // add components to panel
    panel.add(spinnerPanel);
    panel.add(NaNLabel);
    panel.add(useNaNButton);
    panel.add(dontUseNaNButton);

    add(panel);
    // Only this button is kept, because the group keeps the pair exclusive and saving reads only
    // this one.
    fUseNaNsButton = useNaNButton;
  }

  /**
   * The text field is made non-editable, so the value changes only through the arrows and stays
   * within the model's bounds.
   */
  private static MJSpinner createMaxElementsSpinner(SpinnerModel spinnerNumberModel)
  {
    MJSpinner spinner = new MJSpinner(spinnerNumberModel);
    spinner.setName("SessionSizeSpinner");
    final JSpinner.NumberEditor editor = new JSpinner.NumberEditor(spinner);
    // Color the editor field and remove its border.
    final JFormattedTextField field = editor.getTextField();
    field.setBackground(SystemColor.window);
    field.setForeground(SystemColor.windowText);
    field.setBorder(null);
    spinner.setEditor(editor);

    // Make the text field uneditable.
    editor.getTextField().setEditable(false);

    return spinner;
  }

  private static MJRadioButton createIgnoreNaNsButton(final int vMargin, final int hMargin, ButtonGroup useNaNGroup)
  {
    MJRadioButton dontUseNaNButton =
      new MJRadioButton(WorkspaceBrowserResources.getResource("prefs.ignoreNaNsRadio"),
                        !WorkspacePrefs.getUseNaNsForStatCalculations());
    dontUseNaNButton.setName("DontUseNaNsButton");
    // The left inset is 6 * 4 = 24, which indents the buttons under the label's 6.
    dontUseNaNButton.setBorder(BorderFactory.createEmptyBorder(vMargin, hMargin * 4, vMargin, hMargin));
    useNaNGroup.add(dontUseNaNButton);
    return dontUseNaNButton;
  }

  private static MJRadioButton createUseNaNsButton(final int vMargin, final int hMargin, ButtonGroup useNaNGroup)
  {
    MJRadioButton useNaNButton =
      new MJRadioButton(WorkspaceBrowserResources.getResource("prefs.useNaNsForCalcRadio"),
                        WorkspacePrefs.getUseNaNsForStatCalculations());
    useNaNButton.setName("UseNaNsButton");
    useNaNButton.setBorder(BorderFactory.createEmptyBorder(vMargin, hMargin * 4, vMargin, hMargin));
    useNaNGroup.add(useNaNButton);
    return useNaNButton;
  }

  private static MJLabel createNaNLabel(final int vMargin, final int hMargin)
  {
    MJLabel NaNLabel = new MJLabel(WorkspaceBrowserResources.getResource("prefs.NaNLabel"));
    NaNLabel.setBorder(BorderFactory.createEmptyBorder(vMargin, hMargin, vMargin, hMargin));
    return NaNLabel;
  }

  private static MJPanel createStatisticsPanel()
  {
    // Create a vertical group sub-panel
    // single column, horizontal gap of 3, no vertical gap
    final MGridLayout innerGl = new MGridLayout(0, 1, 3, 0, 196608, new Float(0.0), null);
    final MJPanel panel = new MJPanel(innerGl);
    final TitledBorder tb = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                                                       WorkspaceBrowserResources.getResource("prefs.StatLabel"));
    panel.setBorder(tb);
    panel.setName("WorkspaceStatisticalCalculations");
    return panel;
  }

  /**
   * Call the save method on our panel if requested
   */
  public static void commitPrefsChanges(boolean saveState)
  {
    // Does nothing unless saving was asked for and a panel has been created.
    if(saveState && sPrefsPanel != null) {
      sPrefsPanel.saveOptions();
    }
  }

  /**
   * Save out our user changes we made to the use NaNs and statistical calculations max elements
   */
  private void saveOptions()
  {
    // Set our prefs from our ui state
    WorkspacePrefs.setUseNaNsForStatCalculations(fUseNaNsButton.isSelected());
    // The spinner value is always within the model's min and max.
    WorkspacePrefs.setStatCalculationsNumelLimit(
      fMaxElementsSpinnerModel.getNumber().intValue());
  }

  /**
   * Create a preferences panel for use in Preferences Dialog
   */
  public static MJPanel createPrefsPanel()
  {
    // Delete previous reference if needed
    if(sPrefsPanel != null) {
      // The old panel is dropped. Each call builds a fresh panel that reads the current prefs.
      sPrefsPanel = null;
    }

    sPrefsPanel = new WorkspaceBrowserPrefsPanel();
    sPrefsPanel.setName(WorkspaceBrowserResources.getResource("prefs.panelTitle"));
    return sPrefsPanel;
  }

  /**
   * Return help associated with the panel
   */
  public static String[] getHelpInfo()
  {
    // A pair of help map file name and topic id.
    return new String[] { MLHelpServices.getMapfileName("matlab", "matlab_env"),
                          "matlab_env_workspace_prefs"
                        };
  }
}
