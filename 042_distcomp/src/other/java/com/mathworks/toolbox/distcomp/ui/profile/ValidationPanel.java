/*
 * Shows the validation results of one profile: an overall status label, a five-row table with one
 * row per stage, and buttons to start or stop validation and to open the details dialog.
 * Validation events from the manager are filtered by profile name and written into one shared
 * stage-results map. Each handler then queues a refresh of the label, buttons, table and dialog on
 * the event dispatch thread. The table model and the details dialog both read that same map
 * object, so a map update shows in both after the next refresh.
 */
package com.mathworks.toolbox.distcomp.ui.profile;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.toolbox.distcomp.ui.model.Destroyable;
import com.mathworks.toolbox.distcomp.ui.panel.AbstractStyleGuidePanel;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuidePanel;
import com.mathworks.toolbox.distcomp.ui.profile.model.Profile;
import com.mathworks.toolbox.distcomp.ui.profile.model.ValidationEventData;
import com.mathworks.toolbox.distcomp.ui.profile.model.ValidationListener;
import com.mathworks.toolbox.distcomp.ui.profile.model.ValidationManager;
import com.mathworks.toolbox.distcomp.ui.profile.model.ValidationResults;
import com.mathworks.toolbox.distcomp.ui.profile.model.ValidationStage;
import com.mathworks.toolbox.distcomp.ui.profile.model.ValidationStatus;
import com.mathworks.toolbox.distcomp.ui.resources.icons.ParallelIcon;
import com.mathworks.toolbox.distcomp.ui.widget.TablePanel;

import java.awt.Component;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.image.ImageObserver;
import java.util.EnumMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Panel to show the results of a profile validation.
 */
public final class ValidationPanel extends StyleGuidePanel implements ValidationListener,
                                                                      Destroyable {

    /**
     * One map object is shared with the table model and with the details dialog. Once the
     * constructor has run it holds all five stages as keys; a null value means the stage has no
     * results yet and is shown as Not Run.
     */
    private final Map<ValidationStage, ValidationResults> fStageResults;
    /**
     * Not final because destroy clears it. Each listener callback compares the event's profile
     * name with this profile's name.
     */
    private Profile fProfile;
    private final String fSchedulerType;

    // Labels
    private final JLabel fOverallStatusLabel;

    // Validation Results Table
    private TablePanel fTablePanel;

    // Buttons
    private JButton fValidateButton;
    /**
     * Only one of the validate and stop buttons is in the button panel at a time;
     * updateButtonPanel swaps them.
     */
    private JButton fStopButton;
    private JButton fDetailsButton;

    /**
     * Emptied and rebuilt by updateButtonPanel whenever validation starts or finishes.
     */
    private AbstractStyleGuidePanel fButtonPanel;

    private static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_profile");

    /**
     * Built once, with all stages empty, and filled again by updateDetails after each event, so
     * opening it always shows the current map.
     */
    private ValidationDetailsDialog fValidationDetailsDialog;

    /**
     * Steps must run in order. The map is filled before the table is built, because the row count
     * comes from the map's size. The table and button panel must exist before the layout code
     * below adds them.
     */
    public ValidationPanel(Profile profile, final String schedulerType, final ValidationManager validationManager) {
        fProfile = profile;
        fSchedulerType = schedulerType;

        // An EnumMap iterates keys in enum declaration order, whatever order they were put in.
        fStageResults = new EnumMap<ValidationStage, ValidationResults>(ValidationStage.class);
        // Puts all five stages with null values, so the table shows five Not Run rows (size 5)
        // before any validation.
        initializeStageResults();

        // Dialog used to show the details of the validation results.
        fValidationDetailsDialog = new ValidationDetailsDialog(fProfile.getName(), fSchedulerType, fStageResults);

        // Labels
        fOverallStatusLabel = new MJLabel();
        // Sets both the text and the icon for the Not Run state.
        updateOverallStatusLabel(ValidationStatus.NOT_RUN);

        // Table
        createValidationResultsTableSection();

        // Buttons
        createButtonSection(validationManager);

        setFocusCycleRoot(true);
        // The status row, table and buttons go into an inner panel inside a borderless scroll
        // pane, so a small window scrolls instead of clipping.
        AbstractStyleGuidePanel centralPanel = new StyleGuidePanel();
        JScrollPane scroll = new JScrollPane(centralPanel);
        scroll.setBorder(null);
        // The minimum size comes from the table's preferred size, so the layout does not shrink
        // the scroll area below the full table.
        scroll.setMinimumSize(fTablePanel.getPreferredSize());

        centralPanel.addLine(new JComponent[][] {
            { new MJLabel(sRes.getString("ValidationPanel.OverallStatusLabel")), fOverallStatusLabel }
        });
        centralPanel.addLine(fTablePanel);
        centralPanel.addLine(fButtonPanel);
        centralPanel.addLine(new JPanel(), 8);

        addLine(scroll, 8);

        fDetailsButton.setName("DetailsButton");
        fValidateButton.setName("ValidationButton");
        fStopButton.setName("StopButton");
        fOverallStatusLabel.setName("OverallStatusLabel");

    }
    private void createValidationResultsTableSection() {
        // An anonymous subclass removes the table panel's left and right insets.
        fTablePanel = new TablePanel(new ValidationStageResultsTableModel(fStageResults), "ValidationTable") {
            @Override
            protected int getLeftInset() {
                return 0;
            }

            @Override
            protected int getRightInset() {
                return 0;
            }
        };
        // The first two columns hold enum values, and these renderers turn them into display
        // strings. The description column holds plain strings and keeps the default renderer.
        fTablePanel.setCustomRenderer(0, new StageTableCellRenderer());
        fTablePanel.setCustomRenderer(1, new StatusTableCellRenderer());
        fTablePanel.setMinimumSize((fTablePanel.getPreferredSize()));

        final JTable table = fTablePanel.getTable();
        // When the table is resized, only the columns after the one being dragged change width.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);

        fTablePanel.packColumn(0, 2);
        fTablePanel.packColumn(1, 6);
    }

    private void createButtonSection(final ValidationManager validationManager) {
        fValidateButton = new MJButton(
                new MJAbstractAction(sRes.getString("ProfileManager.ValidateAction")) {
                    public void actionPerformed(ActionEvent e) {

                        // The button is disabled at once so a second click cannot start another
                        // run before the started event swaps it for the stop button. It is enabled
                        // again in updateButtonPanel(false).
                        fValidateButton.setEnabled(false);
                        // Results come back through the listener callbacks below, not as a return
                        // value.
                        validationManager.validate(fProfile);
                    }
                });

        fStopButton = new MJButton(new MJAbstractAction(sRes.getString("ProfileManager.StopValidateAction")) {
            public void actionPerformed(ActionEvent e) {
                // When the finished event reports STOPPED status, handleValidationFinished marks
                // every stage still RUNNING as STOPPED.
                validationManager.stopValidate();
            }
        });

        fButtonPanel = new StyleGuidePanel() {
            @Override
            protected int getRightInset() {
                return 0;
            }
        };

        // The details button stays in the panel in both states, so results can be viewed while
        // validation runs.
        fDetailsButton = new MJButton(
                new MJAbstractAction(sRes.getString("ValidationPanel.ShowDetailsButton")) {
                    public void actionPerformed(ActionEvent e) {
                        fValidationDetailsDialog.getComponent().setVisible(true);
                    }
                });


        // The starting layout is the same one updateButtonPanel builds when no validation is in
        // progress.
        fButtonPanel.addLine(new JComponent[][] {
                { null, fValidateButton, fDetailsButton }
        }, 0, 0);

    }

    /**
     * The panel is emptied before the new row is added, so the swapped-out button does not stay in
     * the layout.
     */
    private void updateButtonPanel(boolean validationInProgress) {

        // Enable, add and remove the necessary buttons as the state of the
        // validation changes.
        if (validationInProgress) {
            fButtonPanel.removeAll();
            fButtonPanel.addLine(new JComponent[][] {
                { null, fStopButton, fDetailsButton }
            }, 0, 0);

        } else {
            fValidateButton.setEnabled(true);
            fButtonPanel.removeAll();
            fButtonPanel.addLine(new JComponent[][] {
                { null, fValidateButton, fDetailsButton }
            }, 0, 0);
        }
    }

    /**
     * The label shows the same display string and icon as the status column of the table.
     */
    private void updateOverallStatusLabel(ValidationStatus validationStatus) {
        final String status = validationStatus.getDisplayString();
        fOverallStatusLabel.setText(status);

        final Icon icon = getStatusIcon(validationStatus);
        fOverallStatusLabel.setIcon(icon);
    }

    // ValidationListener
    public void handleValidationStarted(final ValidationEventData eventData) {

        // Only update if it is for the visible client.
        if (eventData.getProfileName().equals(fProfile.getName())) {
            // Runs on the calling thread before the refresh is queued. It clears the previous
            // run's results, so every row returns to Not Run.
            initializeStageResults();

            // All Swing work for this event happens inside this runnable on the event dispatch
            // thread.
            MJUtilities.runOnEventDispatchThread(new Runnable() {
                public void run() {
                    // The overall status comes from the event, not from the per-stage map.
                    updateOverallStatusLabel(eventData.getResults().getStatus());
                    updateButtonPanel(true);
                    fTablePanel.updateTable();

                    fValidationDetailsDialog.updateDetails(fProfile.getName(), fSchedulerType, fStageResults);
                }
            });
        }
    }

    // ValidationListener
    public void handleValidationFinished(final ValidationEventData eventData) {

        // If the validation is being stopped and there are still some results
        // that are in RUNNING state set it to STOPPED.
        if (eventData.getProfileName().equals(fProfile.getName())
                && eventData.getResults().getStatus().equals(ValidationStatus.STOPPED)) {
            // Runs before the refresh is queued, so the table and dialog show STOPPED instead of
            // RUNNING. For example, if the independent job stage was RUNNING when stopped, it
            // becomes STOPPED with the stopped description. PASSED stages and null entries are
            // left as they are.
            updateStageResultsToStopped();
        }

        // Only update if it is for the visible client.
        if (eventData.getProfileName().equals(fProfile.getName())) {
            // Restores the validate button and redraws the table and dialog from the final map.
            MJUtilities.runOnEventDispatchThread(new Runnable() {
                public void run() {
                    updateOverallStatusLabel(eventData.getResults().getStatus());
                    updateButtonPanel(false);
                    fTablePanel.updateTable();

                    fValidationDetailsDialog.updateDetails(fProfile.getName(), fSchedulerType, fStageResults);
                }
            });
        }
    }

    // ValidationListener
    public void handleValidationStageUpdated(final ValidationEventData eventData) {

        // Only update if it is for the visible profile.
        if (eventData.getProfileName().equals(fProfile.getName())) {
            // Only this stage's entry is replaced; the other stages keep their last results.
            updateStageResults(eventData.getStage(), eventData.getResults());

            MJUtilities.runOnEventDispatchThread(new Runnable() {
                public void run() {
                    // The table model reads the map directly, so redrawing the table is enough to
                    // show the new entry.
                    fTablePanel.updateTable();

                    fValidationDetailsDialog.updateDetails(fProfile.getName(), fSchedulerType, fStageResults);
                }
            });
        }
    }

    /**
     * All five keys are put, even though order does not matter in an EnumMap, so that size() and
     * the row count stay 5.
     */
    private void initializeStageResults() {
        fStageResults.put(ValidationStage.PARCLUSTER, null);
        fStageResults.put(ValidationStage.INDEPENDENT_JOB, null);
        fStageResults.put(ValidationStage.COMMUNICATING_POOL_JOB, null);
        fStageResults.put(ValidationStage.COMMUNICATING_SPMD_JOB, null);
        fStageResults.put(ValidationStage.MATLABPOOL, null);
    }

    private void updateStageResults(ValidationStage stage, ValidationResults results) {
        fStageResults.put(stage, results);
    }

    /**
     * Only entries that are non-null and RUNNING are replaced. put on an existing EnumMap key
     * changes no keys, so the key set being iterated stays the same.
     */
    private void updateStageResultsToStopped() {

        for (ValidationStage stage : fStageResults.keySet()) {
            ValidationResults results = fStageResults.get(stage);

             if (results != null && results.getStatus().equals(ValidationStatus.RUNNING)) {
                 // The new results carry STOPPED status, the stopped description from the
                 // resources, and three empty strings. The details dialog shows empty strings as
                 // None.
                 updateStageResults(stage, new ValidationResults(ValidationStatus.STOPPED,
                         sRes.getString("ValidationPanel.ValidationResults.Stopped.Description"), "", "", ""));
             }
        }
    }

    /**
     * Retrieves the icon indicative of the given validation status.
     *
     * @param validationStatus The status to retrieve the icon for
     * @return Icon corresponding to the validation status.
     */
    private static Icon getStatusIcon(ValidationStatus validationStatus) {

        // If assertions are disabled, an unmatched status leaves this null and the label or cell
        // has no icon.
        Icon icon = null;
        switch (validationStatus) {
            case NOT_RUN:
                icon = ParallelIcon.NOT_RUN.getIcon();
                break;
            case RUNNING:
                icon = ParallelIcon.RUNNING.getIcon();
                break;
            case PASSED:
                icon = ParallelIcon.PASSED.getIcon();
                break;
            case FAILED:
                icon = ParallelIcon.FAILED.getIcon();
                break;
            case SKIPPED:
                icon = ParallelIcon.SKIPPED.getIcon();
                break;
            case STOPPED:
                icon = ParallelIcon.STOPPED.getIcon();
                break;
            default:
                assert false : "Unknown validation status = " + validationStatus;
        }

        return icon;
    }

    // Implements Destroyable
    public void destroy() {
        // Only the profile reference is released here.
        fProfile = null;
    }

    /**
     * Rows are mapped to stages by fixed index constants, not by map order. The row order matches
     * the stage order the details dialog writes out.
     */
    private static final class ValidationStageResultsTableModel extends AbstractTableModel {

        private static final int STAGE_COLUMN                 = 0;
        private static final int STATUS_COLUMN                = 1;
        private static final int DESCRIPTION_COLUMN           = 2;

        private static final int PARCLUSTER_ROW               = 0;
        private static final int INDEPENDENT_JOB_ROW          = 1;
        private static final int COMMUNICATING_SPMD_JOB_ROW   = 2;
        private static final int COMMUNICATING_POOL_JOB_ROW   = 3;
        private static final int MATLABPOOL_ROW               = 4;

        private Map<ValidationStage, ValidationResults> fStageResults;

        private ValidationStageResultsTableModel(Map<ValidationStage, ValidationResults> stageResults) {
            fStageResults = stageResults;
        }

        // TableModel
        public int getRowCount() {
            // This is 5 once initializeStageResults has run, because the map keeps null-valued
            // keys.
            return fStageResults.size();
        }

        // TableModel
        public int getColumnCount() {
            return 3;
        }

        @Override
        public String getColumnName(int column) {

            final String columnName;
            if (column == STAGE_COLUMN) {
                columnName = sRes.getString("ValidationPanel.StageTableColumn");
            } else if (column == STATUS_COLUMN) {
                columnName = sRes.getString("ValidationPanel.StatusTableColumn");
            } else if (column == DESCRIPTION_COLUMN) {
                columnName = sRes.getString("ValidationPanel.DescriptionTableColumn");
            } else {
                // If assertions are disabled, AbstractTableModel's default name is used, which is
                // a spreadsheet-style letter.
                assert false : "Unknown column index " + column;
                columnName = super.getColumnName(column);
            }

            return columnName;
        }

        // TableModel
        public Object getValueAt(int row, int column) {

            // Get the validation stage for the given row.
            final ValidationStage stage;
            // Any row outside 0 to 4 leaves the stage null. EnumMap.get(null) returns null, so
            // that row's status reads as NOT_RUN.
            if (row == PARCLUSTER_ROW) {
                stage = ValidationStage.PARCLUSTER;
            } else if (row == INDEPENDENT_JOB_ROW) {
                stage = ValidationStage.INDEPENDENT_JOB;
            } else if (row == COMMUNICATING_SPMD_JOB_ROW) {
                stage = ValidationStage.COMMUNICATING_SPMD_JOB;
            } else if (row == COMMUNICATING_POOL_JOB_ROW) {
                stage = ValidationStage.COMMUNICATING_POOL_JOB;
            } else if (row == MATLABPOOL_ROW) {
                stage = ValidationStage.MATLABPOOL;
            } else {
                stage = null;
            }

            // Get the value for the given column of the row.
            final Object value;
            // The cell value is the enum itself; StageTableCellRenderer turns it into display
            // text.
            if (column == STAGE_COLUMN) {
                // Same value as the stage derived from the row.
                value = stage;
            } else {
                final ValidationResults results = fStageResults.get(stage);

                if (column == STATUS_COLUMN) {
                    // With no results the status is NOT_RUN, so a freshly reset map shows Not Run
                    // in every row.
                    value = (results != null) ? results.getStatus() : ValidationStatus.NOT_RUN;
                } else if (column == DESCRIPTION_COLUMN) {

                    // Don't show a description when the stage is not yet run, passed
                    // or in the process of running.
                    if (results == null ||
                        results.getStatus().equals(ValidationStatus.RUNNING) ||
                        results.getStatus().equals(ValidationStatus.PASSED)) {

                        // Blank for missing, RUNNING or PASSED results. A FAILED, SKIPPED or
                        // STOPPED stage shows its description; after a stop, for example, the row
                        // shows the stopped description.
                        value = "";
                    } else {
                        value = results.getDescription();
                    }
                } else {
                    assert false : "Unknown column index " + column;
                    value = "";
                }
            }

            return value;
        }
    }

    /**
     * Sets the stage display string as the cell text, in place of the text the default renderer
     * takes from the value's toString.
     */
    private static final class StageTableCellRenderer extends DefaultTableCellRenderer {

        // TableCellRenderer
        public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean hasFocus, int row, int column) {

            final ValidationStage stage = (ValidationStage)value;
            final String displayString = stage.getDisplayString();
            // DefaultTableCellRenderer is a JLabel and returns itself, so the cast below holds.
            // Calling super first keeps the selection and focus colors.
            final Component component = super.getTableCellRendererComponent(table, value, selected, hasFocus, row, column);
            ((JLabel)component).setText(displayString);

            return component;
        }
    }

    private static final class StatusTableCellRenderer extends DefaultTableCellRenderer {

        /**
         * Cached per renderer instance. It gets an image observer so the animated running image
         * keeps repainting the table.
         */
        private Icon fStatusRunningIcon;

        // TableCellRenderer
        public Component getTableCellRendererComponent(final JTable table, Object value, boolean selected, boolean hasFocus, int row, int column) {
            final ValidationStatus validationStatus = (ValidationStatus)value;
            final String displayString = validationStatus.getDisplayString();
            final Icon icon = getStatusIcon(validationStatus);

            // The first render call sets up the icon, whatever status that call has. Later calls
            // reuse it.
            if (fStatusRunningIcon == null) {
                // Special case for the animated gif used to show the RUNNING status icon.
                // The gif will only be animated when the ImageIcon gets an image observer.
                // The image observer used will repaint the table on each update, on the
                // Swing event dispatch thread. The observer is only set once.
                fStatusRunningIcon = ParallelIcon.RUNNING.getIcon();
                ((ImageIcon) fStatusRunningIcon).setImageObserver(new ImageObserver() {
                    public boolean imageUpdate(Image img, int infoflags,
                                               int x, int y, int width, int height) {

                        // Each frame update repaints the whole table, not only the running cells.
                        MJUtilities.runOnEventDispatchThread(new Runnable() {
                            public void run() {
                                table.repaint();
                            }
                        });
                        // Keep listening to updates
                        return true;
                    }
                });
            }

            // RUNNING cells use the cached icon that has the observer; every other status uses the
            // plain icon from getStatusIcon.
            final Icon finalIcon = validationStatus.equals(ValidationStatus.RUNNING) ? fStatusRunningIcon : icon;

            // The text and icon are set after super, which otherwise takes the text from the
            // value's toString.
            final Component component = super.getTableCellRendererComponent(table, value, selected, hasFocus, row, column);
            ((JLabel)component).setText(displayString);
            ((JLabel)component).setIcon(finalIcon);

            return component;
        }

    }

}
