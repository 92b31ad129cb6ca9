package com.mathworks.toolbox.distcomp.ui.profile;

import com.jidesoft.grid.BooleanCheckBoxCellEditor;
import com.jidesoft.grid.BooleanCheckBoxCellRenderer;
import com.jidesoft.swing.PartialEtchedBorder;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.services.SystemServices;
import com.mathworks.toolbox.distcomp.ui.model.DefaultValue;
import com.mathworks.toolbox.distcomp.ui.model.Destroyable;
import com.mathworks.toolbox.distcomp.ui.model.Property;
import com.mathworks.toolbox.distcomp.ui.panel.AbstractStyleGuidePanel;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuideEmptyPanel;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuidePanel;
import com.mathworks.toolbox.distcomp.ui.profile.model.Profile;
import com.mathworks.toolbox.distcomp.ui.profile.model.ProfileManager;
import com.mathworks.toolbox.distcomp.ui.profile.model.ValidationEventData;
import com.mathworks.toolbox.distcomp.ui.profile.model.ValidationListener;
import com.mathworks.toolbox.distcomp.ui.profile.model.ValidationManager;
import com.mathworks.toolbox.distcomp.ui.profile.model.ValidationResults;
import com.mathworks.toolbox.distcomp.ui.profile.model.ValidationStage;
import com.mathworks.toolbox.distcomp.ui.profile.model.ValidationStatus;
import com.mathworks.toolbox.distcomp.ui.profile.model.ValidationSuite;
import com.mathworks.toolbox.distcomp.ui.resources.icons.ParallelIcon;
import com.mathworks.toolbox.distcomp.ui.widget.TablePanel;
import com.mathworks.util.ResolutionUtils;

import java.awt.AWTKeyStroke;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.image.ImageObserver;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Panel showing the results of validating a profile, as well as the possible validation stages that can be run.
 */
@SuppressWarnings("serial")
public final class ValidationPanel extends StyleGuideEmptyPanel implements ValidationListener, Destroyable {
    // Underlying profile, namely holder of the validation stages combination and validation results.
    private Profile fProfile;
    // Type of the scheduler for which validation is performed.
    private final String fSchedulerType;

    // Validation stages that can be run against the scheduler. Note: PARCLUSTER can't be disabled, but it can be proposed and run.
    private final List<ValidationStage> fSupportedValidationStages;
    // Whether a validation is currently running.
    private boolean fIsValidating;
    // Suite that is currently being validated, or null when no validation is running.
    private ValidationSuite fCurrentlyValidatingSuite;

    // Mapping of validation stages to their results. A null entry indicates that the stage is pending.
    private final Map<ValidationStage, ValidationResults> fStageResults;
    // Mapping of the validation stages to the timestamps of when they started.
    private final Map<ValidationStage, Date> fStageStartTimes;
    // Mapping of the validation stages to the timestamps of when they finished.
    private final Map<ValidationStage, Date> fStageFinishTimes;

    // Label showing a high-level description of the overall results of the checks.
    private final JLabel fOverallStatusLabel;

    // Model of the table listing the supported stages with their results.
    private ValidationStageResultsTableModel fTableModel;
    // Panel holding the list of stages to validate, and the ability of running and enabling/disabling stages.
    private TablePanel fTablePanel;
    // Navigation popup menu of the table holding the list of validation stages.
    private JPopupMenu fTableMenu;
    // Action enabling the selected stage.
    private Action fEnableAction;
    // Action disabling the selected stage.
    private Action fDisableAction;
    // Action running the selected stage.
    private Action fRunStageAction;

    // Label and spinner for specifying the default value of 'NumWorkers'.
    private JLabel fNumWorkersLabel;
    private JSpinner fNumWorkersSpinner;
    private JLabel fNumWorkersWarningLabel;
    private AbstractStyleGuidePanel fNumWorkersPanel;

    // Panel describing detailed information about the results of a stage (if applicable).
    private ValidationResultsPanel fValidationResultsPanel;

    // Action responsible for starting a validation run.
    private ActionProvider.ValidateAction fValidateAction;

    // Button panel that contains the buttons for starting or stopping a validation and for showing its details.
    private JButton fValidateButton;
    private JButton fStopButton;
    private JButton fDetailsButton;
    private AbstractStyleGuidePanel fButtonPanel;

    // Dialog containing a table of all generated messages.
    private final ValidationDetailsDialog fValidationDetailsDialog;

    // Listener for when the profile manager changes.
    private PropertyChangeListener fProfileChangeListener;

    private static final int NUM_WORKERS_WARNING_LABEL_SPACING = ResolutionUtils.scaleSize(10);
    private static final int MAX_TOOL_TIP_WIDTH = ResolutionUtils.scaleSize(500);

    /**
     * The spinner's real range starts at 1, so -1 can never collide with an actual worker count.
     * It only ever stands for "use default", and the change listener and
     * getNumWorkersWarningMessage both compare against it.
     */
    private static final Integer DEFAULT_NUM_WORKERS_VALUE = -1; // A value that cannot be explicitly set.
    private static final String LOCAL_CLUSTER_TYPE = "Local";

    private static final int NO_MODIFIERS = 0;
    private static final String TOGGLE_STAGE_KEY = "toggleStageKey";

    private static final String NUM_WORKERS_PROPERTY_NAME = "NumWorkers";

    private static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_profile");
    private static final ResourceBundle sCommonRes = ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_ui");


    /**
     * @param profile
     *            - profile to be validated. The panel will read configuration from it, and store the validation suite into it.
     * @param schedulerType
     *            - type of the scheduler to run the validation against.
     * @param validationManager
     *            - manager used to stop a running validation.
     * @param actionProvider
     *            - provider of the action that starts a validation.
     */
    public ValidationPanel(Profile profile, String schedulerType, ValidationManager validationManager, ActionProvider actionProvider) {

        fProfile = profile;
        fSchedulerType = schedulerType;

        final EnumSet<ValidationStage> validationStages = ValidationStage.getValidationStagesForSchedulerType(schedulerType);
        // The list copy of the EnumSet keeps enum declaration order, and this list fixes the row
        // order of the table.
        fSupportedValidationStages = new ArrayList<ValidationStage>(validationStages);

        // Prepare the profile for the new validation.
        fProfile.setValidationSuite(new ValidationSuite(validationStages));

        fIsValidating = false;
        fCurrentlyValidatingSuite = null;

        fStageResults = new EnumMap<ValidationStage, ValidationResults>(ValidationStage.class);
        fStageStartTimes = new EnumMap<ValidationStage, Date>(ValidationStage.class);
        fStageFinishTimes = new EnumMap<ValidationStage, Date>(ValidationStage.class);
        // Validation results map initially holds no results.
        clearStageResults();

        // Dialog displaying all generated validation messages.
        fValidationDetailsDialog = new ValidationDetailsDialog(fProfile.getName(), fSchedulerType, fStageResults, fStageStartTimes, fStageFinishTimes);

        // Create the contained widgets.
        fOverallStatusLabel = new MJLabel();

        createValidationResultsTableSection();
        createNumWorkersSection();
        createValidationResultsSection();
        createButtonSection(validationManager, actionProvider);

        // This runs after all four sections exist, because it touches every one of them.
        updateValidationPanel();

        // The validation panel needs to be the root of the focus cycle to expected focus traversal behavior.
        setFocusCycleRoot(true);

        // Finally place all the widgets.
        final AbstractStyleGuidePanel contentPanel = new StyleGuidePanel();
        contentPanel.addLine(fTablePanel);
        contentPanel.addLine(fNumWorkersPanel);
        contentPanel.addLine(fValidationResultsPanel, 8);
        addLine(contentPanel, 8);
        addLine(fButtonPanel);
        fDetailsButton.setName("DetailsButton");
        fValidateButton.setName("ValidationButton");
        fStopButton.setName("StopButton");
        fOverallStatusLabel.setName("OverallStatusLabel");
    }

    // Creates the table describing this validation run.
    private void createValidationResultsTableSection() {
        // Set up the model
        fTableModel = new ValidationStageResultsTableModel(fSupportedValidationStages, fProfile.getValidationSuite(), fStageResults, true);

        fTablePanel = new TablePanel(fTableModel, "ValidationTable") {
            @Override
            protected int getLeftInset() {
                return 0;
            }

            @Override
            protected int getRightInset() {
                return 0;
            }

            @Override
            protected int getTopInset() {
                return 0;
            }

            @Override
            protected int getBottomInset() {
                return 0;
            }
        };

        // Set up all the renderers and editors.
        // Renderer and editor for the first Check Box column.
        fTablePanel.setCustomRenderer(ValidationStageResultsTableModel.CHECK_BOX_COLUMN, new BooleanCheckBoxCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                final Component renderer = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                removeTableCellRendererBorder(renderer);
                return renderer;
            }
        });
        fTablePanel.setCustomEditor(ValidationStageResultsTableModel.CHECK_BOX_COLUMN, new BooleanCheckBoxCellEditor());
        // Renderer for the second column showing names of the supported stages.
        fTablePanel.setCustomRenderer(ValidationStageResultsTableModel.STAGE_COLUMN, new StageTableCellRenderer());
        // Renderer for the third column showing the status of the validation stages.
        fTablePanel.setCustomRenderer(ValidationStageResultsTableModel.STATUS_COLUMN, new StatusTableCellRenderer());
        // Renderer for the fourth column showing the description of the stage results.
        fTablePanel.setCustomRenderer(ValidationStageResultsTableModel.DESCRIPTION_COLUMN, new DescriptionTableCellRenderer());
        // Sorting stays off so a view row always equals a model row. Every handler indexes
        // fSupportedValidationStages directly with getSelectedRow(), so sorting would make them
        // act on the wrong stage.
        fTablePanel.setSortingEnabled(false);

        // Add space as a shortcut for toggling row.
        final JTable table = fTablePanel.getTable();
        table.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, NO_MODIFIERS), TOGGLE_STAGE_KEY);
        table.getActionMap().put(TOGGLE_STAGE_KEY, new MJAbstractAction() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                // Space follows the same path as clicking the check box. It does nothing on a row
                // that is not editable, such as PARCLUSTER or any row during a run.
                final int rowIndex = fTablePanel.getSelectedRow();
                if (isValidRowIndex(rowIndex)) {
                    if (fTableModel.isCellEditable(rowIndex, ValidationStageResultsTableModel.CHECK_BOX_COLUMN)) {
                        final boolean isEnabled = (Boolean) fTableModel.getValueAt(rowIndex, ValidationStageResultsTableModel.CHECK_BOX_COLUMN);
                        fTableModel.setValueAt(!isEnabled, rowIndex, ValidationStageResultsTableModel.CHECK_BOX_COLUMN);
                    }
                }
            }
        });

        // Let tab and shift-tab move focus out of the table.
        final Set<AWTKeyStroke> forwardKeys = new HashSet<AWTKeyStroke>(table.getFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS));
        forwardKeys.add(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0));
        table.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, forwardKeys);
        final Set<AWTKeyStroke> backwardKeys = new HashSet<AWTKeyStroke>(table.getFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS));
        backwardKeys.add(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.SHIFT_MASK));
        table.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, backwardKeys);

        // Keep the table from shrinking below its preferred size.
        fTablePanel.setMinimumSize(fTablePanel.getPreferredSize());
        // The first row is selected so the results section shows a stage straight away; an empty
        // table is left without a selection.
        if (fTablePanel.getRowCount() > 0) {
            fTablePanel.setSelectedRow(0);
        }

        table.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
        fTablePanel.packColumn(ValidationStageResultsTableModel.CHECK_BOX_COLUMN, ResolutionUtils.scaleSize(4));
        fTablePanel.packColumn(ValidationStageResultsTableModel.STAGE_COLUMN, ResolutionUtils.scaleSize(4));
        fTablePanel.packColumn(ValidationStageResultsTableModel.STATUS_COLUMN, ResolutionUtils.scaleSize(6));

        fRunStageAction = createRunStageAction();
        final JMenuItem runStageMenuItem = new MJMenuItem(fRunStageAction);
        runStageMenuItem.setName("RunStageMenuItem");
        fEnableAction = createEnableAction();
        final JMenuItem enableMenuItem = new MJMenuItem(fEnableAction);
        enableMenuItem.setName("EnableMenuItem");
        fDisableAction = createDisableAction();
        final JMenuItem disableMenuItem = new MJMenuItem(fDisableAction);
        disableMenuItem.setName("DisableMenuItem");

        fTableMenu = new MJPopupMenu();
        fTableMenu.add(runStageMenuItem);
        fTableMenu.addSeparator();
        fTableMenu.add(enableMenuItem);
        fTableMenu.add(disableMenuItem);
        fTablePanel.setContextMenu(fTableMenu);
    }

    // Creates the spinner specifying number of workers to launch against.
    private void createNumWorkersSection() {
        // Set up the components of the default workers widget.
        fNumWorkersLabel = new MJLabel(sRes.getString("ValidationPanel.NumberOfWorkers.NumLabel"));

        final ValidationSuite suite = fProfile.getValidationSuite();
        // A suite using the default shows the spinner's special value instead of a number.
        final int defaultNumWorkers = suite.isUseDefaultNumWorkers() //
            ? DEFAULT_NUM_WORKERS_VALUE //
                : suite.getNumWorkers();

        // The value 1 is the minimum value as we need at least 1 worker.
        final String useDefaultLabel = sCommonRes.getString("ConfigurableView.Common.UseDefaultLabel");
        // The minimum of 1 keeps explicit counts positive, and -1 is shown with the "use default"
        // label.
        fNumWorkersSpinner = new MSpecialValueSpinner(defaultNumWorkers, 1, Integer.MAX_VALUE, DEFAULT_NUM_WORKERS_VALUE, useDefaultLabel);

        fNumWorkersWarningLabel = new MJLabel(ParallelIcon.WARNING.getIcon());
        fNumWorkersWarningLabel.setBorder(new EmptyBorder(0, NUM_WORKERS_WARNING_LABEL_SPACING, 0, 0));
        fNumWorkersSpinner.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                final int defaultNumWorkers = (Integer) fNumWorkersSpinner.getModel().getValue();
                final ValidationSuite validationSuite = fProfile.getValidationSuite();
                // When the default is chosen, the suite's previous NumWorkers is left unchanged.
                if (defaultNumWorkers != DEFAULT_NUM_WORKERS_VALUE) {
                    // Set a specific value
                    validationSuite.setUseDefaultNumWorkers(false);
                    validationSuite.setNumWorkers(defaultNumWorkers);
                } else {
                    // Use default
                    validationSuite.setUseDefaultNumWorkers(true);
                }
                updateNumWorkersWarningLabel();
            }
        });
        fProfileChangeListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // A profile value update can change the NumWorkers limit, so the warning is
                // recomputed.
                if (evt.getPropertyName().equals("UpdateValues")) {
                    updateNumWorkersWarningLabel();
                }
            }
        };
        // The listener is registered on the shared profile manager. It stays registered until
        // destroy removes it.
        ProfileManager.Provider.INSTANCE.getProfileManager().addPropertyChangeListener(fProfileChangeListener);

        // Hide the NumWorkers label and spinner for big data clusters.
        if (isBigdataCluster()) {
            // Only the label and spinner are hidden; the warning label still follows the spinner
            // value.
            fNumWorkersLabel.setVisible(false);
            fNumWorkersSpinner.setVisible(false);
        }

        updateNumWorkersWarningLabel();

        // Place the widgets in the panel.
        fNumWorkersPanel = new StyleGuideEmptyPanel();
        fNumWorkersPanel.addLine(new JComponent[][] { { fNumWorkersLabel, fNumWorkersSpinner, fNumWorkersWarningLabel, null } }, 0, 3);

        fNumWorkersSpinner.setName("NumWorkersSpinner");
        fNumWorkersWarningLabel.setName("NumWorkersWarningLabel");
    }

    // Updates the message and visibility of the warning label.
    private void updateNumWorkersWarningLabel() {
        // String getNumWorkersWarningMessage() returns "" for the case of use default NumWorkers
        final String warningMessage = getNumWorkersWarningMessage();
        fNumWorkersWarningLabel.setText(warningMessage);
        fNumWorkersWarningLabel.setVisible(!warningMessage.isEmpty());
    }

    // Generates the warning message for the default number of workers.
    private String getNumWorkersWarningMessage() {
        final MSpecialValueSpinner.MSpecialValueSpinnerModel spinnerModel = (MSpecialValueSpinner.MSpecialValueSpinnerModel) fNumWorkersSpinner.getModel();
        // The "use default" choice never produces a warning.
        if (spinnerModel.isSetToSpecialValue()) {
            return "";
        }

        final int numWorkers = (Integer) spinnerModel.getValue();
        final long numWorkersInProfile = getNumWorkersFromProfile();
        // numWorkersInProfile could be Long.MAX_VALUE
        if (numWorkers > numWorkersInProfile) {
            String displayMessage;
            // A limit of exactly 1 uses the singular message, which takes no number argument.
            if (numWorkersInProfile == 1) {
                displayMessage = isLocalCluster() ? //
                    sRes.getString("ValidationPanel.NumberOfWorkers.NumWorkersWarningLocalSingle") : //
                        sRes.getString("ValidationPanel.NumberOfWorkers.NumWorkersWarningSingle");
            } else {
                displayMessage = isLocalCluster() ? //
                    MessageFormat.format(sRes.getString("ValidationPanel.NumberOfWorkers.NumWorkersWarningLocalMultiple"), numWorkersInProfile) : //
                        MessageFormat.format(sRes.getString("ValidationPanel.NumberOfWorkers.NumWorkersWarningMultiple"), numWorkersInProfile);
            }
            return displayMessage;
        } else {
            // The user-specified value is less than or equal to the currently available number of workers
            return "";
        }
    }

    private long getNumWorkersFromProfile() {
        // Long.MAX_VALUE means "no known limit". It is kept when the NumWorkers property is
        // missing or is neither a DefaultValue nor a Double, so no warning can appear in those
        // cases.
        long value = Long.MAX_VALUE;
        final ProfileManager manager = ProfileManager.Provider.INSTANCE.getProfileManager();
        for (final Property property : manager.getSchedulerComponent(fProfile.getSchedulerComponent()).getProperties()) {
            if (property.getPropertyInfo().getName().equals(NUM_WORKERS_PROPERTY_NAME)) {
                final Object propValue = property.getValue();
                if (propValue instanceof DefaultValue) {
                    // With a default NumWorkers, a local cluster is limited by the processor
                    // count. For example, 4 processors and a spinner value of 8 shows the warning
                    // with 4. Other clusters are treated as unlimited.
                    value = isLocalCluster() ? SystemServices.getNumberOfProcessors() : Long.MAX_VALUE;
                    break;
                } else if (propValue instanceof Double) {
                    // The profile stores NumWorkers as a Double. For example, 3.6 rounds to 4. An
                    // infinite value rounds to Long.MAX_VALUE, which never triggers the warning.
                    value = Math.round(((Double) propValue).doubleValue());
                    break;
                }
            }
        }
        return value;
    }

    private boolean isLocalCluster() {
        return fSchedulerType.equalsIgnoreCase(LOCAL_CLUSTER_TYPE);
    }

    // Spark clusters are treated as big data clusters.
    private boolean isBigdataCluster() {
        return fSchedulerType.equalsIgnoreCase("Spark");
    }

    // Creates a panel which will show details of stages being validated.
    private void createValidationResultsSection() {
        fValidationResultsPanel = new ValidationResultsPanel() {
            @Override
            protected int getRightInset() {
                return 0;
            }
        };
        fTablePanel.addListSelectionListener(new ListSelectionListener() {
            // When a row is selected, show the details of that stage.
            @Override
            public void valueChanged(final ListSelectionEvent e) {
                // Intermediate selection events are ignored so the details refresh once per
                // selection.
                if (!e.getValueIsAdjusting()) {
                    updateValidationResultsSection();
                }
            }
        });
    }

    private void createButtonSection(final ValidationManager validationManager, final ActionProvider actionProvider) {
        // Wrap the validate action so that the button is disabled while the validation starts.
        fValidateAction = actionProvider.getValidateAction();
        fValidateButton = new MJButton(new MJAbstractAction(sRes.getString("ProfileManager.ValidateButton")) {
            @Override
            public void actionPerformed(final ActionEvent e) {
                // The button is disabled before the action runs so a second click cannot start
                // another validation. If the run is confirmed, it stays disabled until
                // updateButtonPanel re-enables it after the run.
                fValidateButton.setEnabled(false);
                fValidateAction.actionPerformed(e);
                // If won't really start the validation because user does not confirmed to start local validation
                // we have to enable it again.
                if (!fValidateAction.isConfirmedToStart()) {
                    fValidateButton.setEnabled(true);
                }
            }
        });

        // The stop button stops a running validation and then disables itself.
        fStopButton = new MJButton(new MJAbstractAction(sRes.getString("ProfileManager.StopValidateAction")) {
            @Override
            public void actionPerformed(final ActionEvent e) {
                // The stop button disables itself after one use. prepareUIForValidation enables it
                // again when the next run starts.
                validationManager.stopValidationIfRunning();
                fStopButton.setEnabled(false);
            }
        });

        // The details button shows a non-modal dialog of all the validation messages.
        fDetailsButton = new MJButton(new MJAbstractAction(sRes.getString("ValidationPanel.ShowDetailsButton")) {
            @Override
            public void actionPerformed(final ActionEvent e) {
                final JFrame dialog = fValidationDetailsDialog.getComponent();
                // The dialog is centred only when it is first shown, so a dialog the user has
                // moved stays where it is.
                if (!dialog.isVisible()) {
                    dialog.setLocationRelativeTo(getRootPane());
                }
                dialog.setVisible(true);
            }
        });

        // Set up a panel where the buttons can be laid out, ensure that the button remain aligned to the right.
        fButtonPanel = new StyleGuidePanel();
        final PartialEtchedBorder etchedBorder = new PartialEtchedBorder(1, 1);
        fButtonPanel.setBorder(etchedBorder);
        fButtonPanel.addLine(new JComponent[][] { { null, fValidateButton, fDetailsButton } }, 0, 0);
    }

    // Updates the validation panel based on the current validation state.
    private void updateValidationPanel() {
        updateTable();
        updateNumWorkersSection();
        updateValidationResultsSection();
        updateButtonPanel();
        updateDetailsDialog();
    }

    // Updates the status label and icon
    private static void updateStatusLabelAndIcon(final JLabel statusLabel, final ValidationStatus status, final ImageObserver imageObserver) {
        statusLabel.setText(status.getDisplayString());
        final ParallelIcon parallelIcon = getStatusIcon(status);
        Icon icon = parallelIcon.getIcon();
        if (parallelIcon.isAnimated()) {
            // An animated icon is copied into a fresh ImageIcon before the observer is set. Each
            // table then repaints for the frames of its own copy, and the shared ParallelIcon
            // instance is never given an observer.
            icon = new ImageIcon(((ImageIcon) icon).getImage());
            ((ImageIcon) icon).setImageObserver(imageObserver);
        }
        statusLabel.setIcon(icon);
    }

    // Updates the table model depending if validation is active or not.
    private void updateTable() {
        fTablePanel.setContextMenuEnabled(!fIsValidating);
        fTableModel.setCheckBoxColumnEditable(!fIsValidating);
        fTableMenu.setEnabled(!fIsValidating);
        updateRunStageAction();
        updateEnableAction();
        updateDisableAction();

        fTablePanel.updateTable();
    }

    // Updates the number of workers section depending on if validation is active or not.
    private void updateNumWorkersSection() {
        fNumWorkersSpinner.setEnabled(!fIsValidating);
    }

    // Updates the stage results panel for the selected stage. It looks up the current
    // results and times of that stage.
    private void updateValidationResultsSection() {
        final int selectedIndex = fTablePanel.getSelectedRow();
        if (isValidRowIndex(selectedIndex)) {
            // The row index selects the stage directly, which relies on sorting being off.
            final ValidationStage selectedStage = fSupportedValidationStages.get(selectedIndex);
            final ValidationResults selectedStageResults = fStageResults.get(selectedStage);
            final Date stageStartTime = fStageStartTimes.get(selectedStage);
            final Date stageFinishTime = fStageFinishTimes.get(selectedStage);
            fValidationResultsPanel.updateDetails(selectedStage, selectedStageResults, stageStartTime, stageFinishTime, fIsValidating);
        } else {
            fValidationResultsPanel.updateDetails(null, null, null, null, fIsValidating);
        }
    }

    // Updates the buttons shown in the button panel depending on if validation is active or not.
    private void updateButtonPanel() {
        if (fIsValidating) {
            // During a run the Stop button takes the Validate button's place. The panel is rebuilt
            // because addLine appends.
            fButtonPanel.removeAll();
            fButtonPanel.addLine(new JComponent[][] { { null, fStopButton, fDetailsButton } }, 0, 0);
        } else {
            // This undoes the disabling done when Validate was clicked.
            fValidateButton.setEnabled(true);
            fButtonPanel.removeAll();
            fButtonPanel.addLine(new JComponent[][] { { null, fValidateButton, fDetailsButton } }, 0, 0);
        }
    }

    private void updateDetailsDialog() {
        fValidationDetailsDialog.updateDetails(fProfile.getName(), fSchedulerType, fStageResults, fStageStartTimes, fStageFinishTimes);
    }

    @Override
    public void handleValidationRequested(final ValidationEventData event) {
        // Unlike handleValidationStarted, this runs on the EDT and updates the UI directly. If
        // both events fire for one run, the results are reset twice but the UI is prepared only
        // once, because of the fIsValidating guard.
        assert SwingUtilities.isEventDispatchThread() : "Validation requested event should only be fired from the EDT.";
        if (event.getProfileName().equals(fProfile.getName())) {
            initializeStageResults(event.getSuite());
            prepareUIForValidation(event.getSuite());
        }
    }

    @Override
    public void handleValidationStarted(final ValidationEventData event) {
        // This event may arrive off the EDT. The result maps are reset on the calling thread, and
        // only the widget changes are moved to the EDT.
        if (event.getProfileName().equals(fProfile.getName())) {
            initializeStageResults(event.getSuite());
            MJUtilities.runOnEventDispatchThread(new Runnable() {
                @Override
                public void run() {
                    prepareUIForValidation(event.getSuite());
                }
            });
        }
    }

    private void prepareUIForValidation(final ValidationSuite suite) {
        assert SwingUtilities.isEventDispatchThread() : "UI must be updated on the EDT.";
        // This guard makes a second call during the same run a no-op, so the stop button state and
        // the suite shown are not reset mid-run.
        if (!fIsValidating) {
            fIsValidating = true;

            fStopButton.setEnabled(true);

            fCurrentlyValidatingSuite = suite;

            // While running, the check boxes show the suite being validated rather than the
            // profile's editable suite.
            fTableModel.setValidationSuite(fCurrentlyValidatingSuite);

            updateValidationPanel();
        }
    }

    @Override
    public void handleValidationFinished(ValidationEventData event) {

        // Validation was stopped, mark all running stages as stopped.
        if (event.getProfileName().equals(fProfile.getName()) && event.getResults().getStatus().equals(ValidationStatus.STOPPED)) {
            ensureNoStagesAreLeftRunning();
        }

        if (event.getProfileName().equals(fProfile.getName())) {
            MJUtilities.runOnEventDispatchThread(new Runnable() {
                @Override
                public void run() {
                    fIsValidating = false;
                    fCurrentlyValidatingSuite = null;

                    // After the run, the table goes back to showing and editing whatever suite the
                    // profile holds.
                    fTableModel.setValidationSuite(fProfile.getValidationSuite());

                    updateValidationPanel();
                }
            });
        }
    }

    @Override
    public void handleValidationStageUpdated(final ValidationEventData event) {
        if (event.getProfileName().equals(fProfile.getName())) {
            final ValidationStage stage = event.getStage();
            final ValidationResults results = event.getResults();

            // The maps are written on the calling thread; only the repaint and the detail
            // refreshes are run on the EDT.
            updateStageResults(stage, results);
            // RUNNING records only the start time, and the four terminal statuses record only the
            // finish time. NOT_RUN and SKIPPED leave both times untouched.
            switch (results.getStatus()) {
                case RUNNING:
                    updateStageStartTime(stage, event.getTimestamp());
                    break;
                case PASSED:
                case WARNING:
                case FAILED:
                case STOPPED:
                    updateStageFinishTime(stage, event.getTimestamp());
                    break;
                case NOT_RUN:
                case SKIPPED:
                default:
                    break;
            }

            MJUtilities.runOnEventDispatchThread(new Runnable() {
                @Override
                public void run() {
                    fTablePanel.updateTable();
                    updateValidationResultsSection();
                    updateDetailsDialog();
                }
            });
        }
    }

    // Clears all stage results.
    private void clearStageResults() {
        // Every enum value gets a key, not just the supported stages, so each map holds a null
        // entry for every stage. EnumMap permits null values. The details dialog was handed these
        // same map objects.
        for (ValidationStage stage : EnumSet.allOf(ValidationStage.class)) {
            updateStageResults(stage, null);
            updateStageStartTime(stage, null);
            updateStageFinishTime(stage, null);
        }
    }

    // Clears the stage results and marks every stage not in the specified suite as skipped.
    private void initializeStageResults(final ValidationSuite suite) {
        clearStageResults();

        // Update the skipped stages.
        for (final ValidationStage stage : EnumSet.allOf(ValidationStage.class)) {
            // Stages outside the suite get a SKIPPED result. Stages inside it stay null, which the
            // table shows as NOT_RUN with an empty description.
            if (!suite.contains(stage)) {
                updateStageResults(stage, new ValidationResults(ValidationStatus.SKIPPED, sRes.getString("ValidationPanel.ValidationResults.NotIncludedDescription"), "", "", "", ""));
            }
        }
    }

    // Updates the results of a single stage.
    private void updateStageResults(final ValidationStage stage, final ValidationResults results) {
        fStageResults.put(stage, results);
    }

    private void updateStageStartTime(final ValidationStage stage, final Date timestamp) {
        fStageStartTimes.put(stage, timestamp);
    }

    private void updateStageFinishTime(final ValidationStage stage, final Date timestamp) {
        fStageFinishTimes.put(stage, timestamp);
    }

    private void ensureNoStagesAreLeftRunning() {
        // The loop only replaces values of existing keys and never adds or removes keys. EnumMap
        // iterators do not throw ConcurrentModificationException in any case.
        for (final Map.Entry<ValidationStage, ValidationResults> stageEntry : fStageResults.entrySet()) {
            final ValidationStage stage = stageEntry.getKey();
            final ValidationResults results = stageEntry.getValue();
            // A null value means the stage is still pending, so it is skipped here.
            if ((results != null) && results.getStatus().equals(ValidationStatus.RUNNING)) {
                updateStageResults(stage, new ValidationResults(ValidationStatus.STOPPED, sRes.getString("ValidationPanel.ValidationResults.InterruptedDescription"), "", "", "",
                    ""));
            }
        }
    }

    // Returns the corresponding parallel icon for the validation status.
    private static ParallelIcon getStatusIcon(ValidationStatus status) {
        switch (status) {
            case RUNNING:
                return ParallelIcon.RUNNING;
            case PASSED:
                return ParallelIcon.PASSED;
            case WARNING:
                return ParallelIcon.WARNING;
            case FAILED:
                return ParallelIcon.FAILED;
            case STOPPED:
                return ParallelIcon.STOPPED;
            case NOT_RUN:
                return ParallelIcon.NOT_RUN;
            case SKIPPED:
                return ParallelIcon.SKIPPED;
            default:
                assert false : "Unknown validation status = " + status;
                return null;
        }
    }

    @Override
    public void destroy() {
        ProfileManager.Provider.INSTANCE.getProfileManager().removePropertyChangeListener(fProfileChangeListener);
        // After this, fProfile is null, so no handler that reads the profile may run anymore.
        fProfile = null;
    }

    // Model displaying a list of validation stages with the corresponding results and an enable flag.
    private final static class ValidationStageResultsTableModel extends AbstractTableModel {
        private static final int CHECK_BOX_COLUMN = 0;
        private static final int STAGE_COLUMN = 1;
        private static final int STATUS_COLUMN = 2;
        private static final int DESCRIPTION_COLUMN = 3;

        private boolean fIsCheckBoxColumnEditable;
        private ValidationSuite fValidationSuite;
        private final List<ValidationStage> fSupportedValidationStages;
        private final Map<ValidationStage, ValidationResults> fStageResults;

        private ValidationStageResultsTableModel(final List<ValidationStage> supportedValidationStages, final ValidationSuite validationSuite,
            final Map<ValidationStage, ValidationResults> stageResults, final boolean isCheckBoxColumnEditable) {
            fSupportedValidationStages = supportedValidationStages;
            fValidationSuite = validationSuite;
            fStageResults = stageResults;
            fIsCheckBoxColumnEditable = isCheckBoxColumnEditable;
        }

        @Override
        public int getRowCount() {
            return fSupportedValidationStages.size();
        }

        @Override
        public int getColumnCount() {
            return 4;
        }

        @Override
        public String getColumnName(final int columnIndex) {
            final String columnName;
            if (columnIndex == CHECK_BOX_COLUMN) {
                columnName = sRes.getString("ValidationPanel.CheckBoxTableColumn");
            } else if (columnIndex == STAGE_COLUMN) {
                columnName = sRes.getString("ValidationPanel.StageTableColumn");
            } else if (columnIndex == STATUS_COLUMN) {
                columnName = sRes.getString("ValidationPanel.StatusTableColumn");
            } else if (columnIndex == DESCRIPTION_COLUMN) {
                columnName = sRes.getString("ValidationPanel.DescriptionTableColumn");
            } else {
                assert (false) : "Unknown column index " + columnIndex;
                columnName = super.getColumnName(columnIndex);
            }
            return columnName;
        }

        @Override
        public Object getValueAt(final int rowIndex, final int columnIndex) {
            final ValidationStage validationStage = getValidationStage(rowIndex);
            if (columnIndex == CHECK_BOX_COLUMN) {
                // The check box reflects membership in whichever suite the model currently holds.
                return fValidationSuite.contains(validationStage);
            } else if (columnIndex == STAGE_COLUMN) {
                return validationStage;
            } else {
                final ValidationResults results = fStageResults.get(validationStage);
                if (columnIndex == STATUS_COLUMN) {
                    // A null result means pending, so it shows NOT_RUN with an empty description.
                    return (results != null) ? results.getStatus() : ValidationStatus.NOT_RUN;
                } else if (columnIndex == DESCRIPTION_COLUMN) {
                    return (results != null) ? results.getDescription() : "";
                } else {
                    assert (false) : "Unknown column index " + columnIndex;
                    return "";
                }
            }
        }

        /**
         * Only the check box column is editable, and only while not validating. PARCLUSTER is
         * excluded because it always runs.
         */
        @Override
        public boolean isCellEditable(final int rowIndex, final int columnIndex) {
            // PARCLUSTER can never be toggled.
            return (columnIndex == CHECK_BOX_COLUMN) && fIsCheckBoxColumnEditable && getValidationStage(rowIndex) != ValidationStage.PARCLUSTER;
        }

        @Override
        public void setValueAt(Object aValue, final int rowIndex, final int columnIndex) {
            if (columnIndex == CHECK_BOX_COLUMN) {
                final ValidationStage validationStage = getValidationStage(rowIndex);
                // aValue must be a non-null Boolean; the unboxing cast fails otherwise.
                if ((Boolean) aValue) {
                    fValidationSuite.add(validationStage);
                } else {
                    fValidationSuite.remove(validationStage);
                }
                // The cell event is the one that carries CHECK_BOX_COLUMN, and the Run, Enable and
                // Disable listeners react only to that column. The row event that follows covers
                // all columns and is ignored by them.
                fireTableCellUpdated(rowIndex, columnIndex);
                fireTableRowsUpdated(rowIndex, rowIndex);
            }
        }

        // Sets the validation suite and updates the table.
        private void setValidationSuite(final ValidationSuite validationSuite) {
            fValidationSuite = validationSuite;
            // fireTableDataChanged reports all columns, not CHECK_BOX_COLUMN, so the action
            // listeners do not react. Callers such as updateTable refresh the actions themselves.
            fireTableDataChanged();
        }

        private void setCheckBoxColumnEditable(final boolean editable) {
            fIsCheckBoxColumnEditable = editable;
            // As with setValidationSuite, this event does not refresh the context menu actions;
            // updateTable calls their update methods right after.
            fireTableDataChanged();
        }

        private ValidationStage getValidationStage(final int rowIndex) {
            return fSupportedValidationStages.get(rowIndex);
        }
    }

    // Parent class for the cell renderers, removing the cell border.
    private static class ValidationTableCellRenderer extends DefaultTableCellRenderer {
        @Override
        public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int rowIndex, final int columnIndex) {
            final Component renderer = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, rowIndex, columnIndex);
            removeTableCellRendererBorder(renderer);
            return renderer;
        }
    }

    // Remove border before rendering cells to ensure proper display.
    private static void removeTableCellRendererBorder(final Component component) {
        if (component instanceof JComponent) {
            ((JComponent) component).setBorder(null);
        }
    }

    private static final class StageTableCellRenderer extends ValidationTableCellRenderer {
        private StageTableCellRenderer() {
            super();
        }

        @Override
        public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
            final ValidationStage stage = (ValidationStage) value;
            final String displayName = stage.getDisplayString();

            final Component renderer = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            final JLabel rendererLabel = (JLabel) renderer;
            rendererLabel.setText(displayName);

            return renderer;
        }
    }

    private static final class StatusTableCellRenderer extends ValidationTableCellRenderer {
        private StatusTableCellRenderer() {
            super();
        }

        @Override
        public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
            final ValidationStatus status = (ValidationStatus) value;

            final Component renderer = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            final JLabel rendererLabel = (JLabel) renderer;
            updateStatusLabelAndIcon(rendererLabel, status, table);

            return renderer;
        }
    }

    // The description renderer also shows the description as a tooltip.
    private static final class DescriptionTableCellRenderer extends ValidationTableCellRenderer {
        private DescriptionTableCellRenderer() {
            super();
        }

        @Override
        public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int rowIndex, final int columnIndex) {
            final JLabel renderer = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, rowIndex, columnIndex);

            // Create multi-line wrapped tooltip text with explicit width
            final String description = renderer.getText();
            // An empty description clears the tooltip on the renderer.
            if (!description.isEmpty()) {
                final String tooltipText = getMultilineToolTipText(description, getFontMetrics(renderer.createToolTip().getFont()), MAX_TOOL_TIP_WIDTH);
                renderer.setToolTipText(tooltipText);
            } else {
                renderer.setToolTipText(null);
            }

            return renderer;
        }
    }

    // Returns the multiple-line HTML popup hint for the provided description.
    private static String getMultilineToolTipText(String description, FontMetrics fontMetrics, int maxToolTipWidth) {

        // Check extant new lines or long lines.
        String[] strings = description.split("\\n");
        boolean hasLongLines = false;
        for (String string : strings) {
            if (fontMetrics.stringWidth(string) > maxToolTipWidth) {
                hasLongLines = true;
                break;
            }
        }

        // Early cut-out: if no new line characters and no long lines, return the text without any HTML.
        if (strings.length <= 1 && !hasLongLines) {
            return description;
        }

        // As there are long lines, limit the width of the text.
        if (hasLongLines) {
            // A div with an explicit width makes the tooltip wrap long lines at maxToolTipWidth
            // pixels.
            return "<html><div width=" + maxToolTipWidth + ">" + description.replace("\n", "<br>") + "</div></html>";
        } else {
            // The description is just has a few new lines and none of are longer than the maximum width.
            return "<html>" + description.replace("\n", "<br>") + "</html>";
        }
    }

    // ======
    // Settings of the context menu for the table of validation stages. Stage specific action is followed by
    // stage enabling/disabling changes. The Run Stage action exists by itself and consequently is an action that is run
    // against the current selection.
    // ======
    MJAbstractAction createRunStageAction() {
        final MJAbstractAction action = new MJAbstractAction(sRes.getString("ValidationPanel.ValidationTableMenu.RunStage")) {
            @Override
            public void actionPerformed(final ActionEvent e) {
                // Trigger validation only at row selected in the table.
                final int rowIndex = fTablePanel.getSelectedRow();
                if (isValidRowIndex(rowIndex)) {
                    final ValidationSuite currentSuite = fProfile.getValidationSuite();
                    // The stages are set on a new suite built from the current one, not on the
                    // table's suite object. Replacing the profile's suite is what the validate
                    // action then runs.
                    final ValidationSuite suite = new ValidationSuite(currentSuite);
                    // PARCLUSTER is always included. If PARCLUSTER is itself the selected row, the
                    // set still holds a single entry.
                    final Set<ValidationStage> stages = EnumSet.of(ValidationStage.PARCLUSTER);
                    stages.add(fSupportedValidationStages.get(rowIndex));
                    suite.setStages(stages);
                    fProfile.setValidationSuite(suite);
                    fValidateAction.actionPerformed(e);
                }
            }
        };
        fTablePanel.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                updateRunStageAction();
            }
        });

        fTableModel.addTableModelListener(new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent e) {
                if (e.getColumn() == ValidationStageResultsTableModel.CHECK_BOX_COLUMN) {
                    updateRunStageAction();
                }
            }
        });

        return action;

    }

    // The Run Stage action is enabled when the selected stage is enabled or can be enabled.
    public void updateRunStageAction() {
        final int rowIndex = fTablePanel.getSelectedRow();
        if (isValidRowIndex(rowIndex)) {
            fRunStageAction
                .setEnabled(!fIsValidating && (((Boolean) fTableModel.getValueAt(rowIndex, ValidationStageResultsTableModel.CHECK_BOX_COLUMN)) || isEnableActionAllowed()));
        }
    }

    // The context menu action for enabling stages. This action runs against one stage only.
    MJAbstractAction createEnableAction() {
        final MJAbstractAction action = new MJAbstractAction(sRes.getString("ValidationPanel.ValidationTableMenu.Enable")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                final int rowIndex = fTablePanel.getSelectedRow();
                if (isValidRowIndex(rowIndex)) {
                    fTableModel.setValueAt(Boolean.TRUE, rowIndex, ValidationStageResultsTableModel.CHECK_BOX_COLUMN);
                }
            }
        };
        fTablePanel.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                updateEnableAction();
            }
        });

        fTableModel.addTableModelListener(new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent e) {
                if (e.getColumn() == ValidationStageResultsTableModel.CHECK_BOX_COLUMN) {
                    updateEnableAction();
                }
            }
        });

        return action;
    }

    private boolean isEnableActionAllowed() {
        final int rowIndex = fTablePanel.getSelectedRow();
        if (!isValidRowIndex(rowIndex)) {
            return false;
        }
        // Enable requires a valid, unchecked, editable row outside a validation. For any invalid
        // row it reports false.
        return !fIsValidating && !((Boolean) fTableModel.getValueAt(rowIndex, ValidationStageResultsTableModel.CHECK_BOX_COLUMN)) && isRowEditable(rowIndex);
    }

    // Updates whether the Enable action is enabled.
    public void updateEnableAction() {
        fEnableAction.setEnabled(isEnableActionAllowed());
    }

    // The context menu action for disabling stages. This action runs against one stage only.
    MJAbstractAction createDisableAction() {
        final MJAbstractAction action = new MJAbstractAction(sRes.getString("ValidationPanel.ValidationTableMenu.Disable")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                final int rowIndex = fTablePanel.getSelectedRow();
                if (isValidRowIndex(rowIndex)) {
                    fTableModel.setValueAt(Boolean.FALSE, rowIndex, ValidationStageResultsTableModel.CHECK_BOX_COLUMN);
                }
            }
        };
        fTablePanel.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                updateDisableAction();
            }
        });

        fTableModel.addTableModelListener(new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent e) {
                if (e.getColumn() == ValidationStageResultsTableModel.CHECK_BOX_COLUMN) {
                    updateDisableAction();
                }
            }
        });

        return action;
    }

    public void updateDisableAction() {
        final int rowIndex = fTablePanel.getSelectedRow();
        if (isValidRowIndex(rowIndex)) {
            // Disable mirrors Enable but requires the row to be checked. For an invalid row the
            // previous state is kept.
            fDisableAction.setEnabled(!fIsValidating //
                && isRowEditable(rowIndex) //
                && ((Boolean) fTableModel.getValueAt(rowIndex, ValidationStageResultsTableModel.CHECK_BOX_COLUMN)));
        }

    }

    // Whether the stage of the row can be enabled or disabled.
    private boolean isRowEditable(final int rowIndex) {
        return fTableModel.isCellEditable(rowIndex, ValidationStageResultsTableModel.CHECK_BOX_COLUMN);
    }

    // Ensure that row index is inside the supported range.
    private boolean isValidRowIndex(final int rowIndex) {
        // The value -1, which getSelectedRow returns with no selection, fails this check, and so
        // does any index at or beyond the row count.
        return rowIndex >= 0 && rowIndex < fTableModel.getRowCount();
    }
}
