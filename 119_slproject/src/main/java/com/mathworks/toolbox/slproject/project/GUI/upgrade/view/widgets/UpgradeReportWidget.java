/*
 * Builds and drives the Swing results pane shown after an upgrade analysis or upgrade run: a donut
 * progress chart, a pass/attention summary, a filter combo box, a per-file breakdown, a status
 * line and action buttons. Each call to refresh gathers counts and flags from the UpgradeManager
 * on a ProjectExecutor thread, then hands them back to the event dispatch thread to redraw those
 * parts and notify listeners. The cancelling and interrupted flags set by callers and the
 * report-published flag set by the buttons decide the status text and which buttons show. Closing
 * through the Finished button asks to save a report if none was generated.
 */
package com.mathworks.toolbox.slproject.project.GUI.upgrade.view.widgets;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.services.SystemServices;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.shared.computils.dialogs.HTMLMessageDialog;
import com.mathworks.toolbox.shared.computils.widgets.DonutChart;
import com.mathworks.toolbox.slproject.project.GUI.upgrade.view.widgets.report.ReportBreakDownWidget;
import com.mathworks.toolbox.slproject.project.GUI.upgrade.view.widgets.report.ReportGenerator;
import com.mathworks.toolbox.slproject.project.GUI.upgrade.view.widgets.report.SummaryWidget;
import com.mathworks.toolbox.slproject.project.GUI.upgrade.view.widgets.report.UpgradeResultInterpreter;
import com.mathworks.toolbox.slproject.project.GUI.upgrade.view.widgets.report.filters.AbstractReportFilter;
import com.mathworks.toolbox.slproject.project.GUI.upgrade.view.widgets.report.filters.DefaultReportFilter;
import com.mathworks.toolbox.slproject.project.GUI.upgrade.view.widgets.report.filters.NeedAttentionFilter;
import com.mathworks.toolbox.slproject.project.GUI.upgrade.view.widgets.report.filters.PassedFilter;
import com.mathworks.toolbox.slproject.project.GUI.upgrade.view.widgets.report.filters.PassedWithFixesFilter;
import com.mathworks.toolbox.slproject.project.GUI.upgrade.view.widgets.report.filters.ReportFilter;
import com.mathworks.toolbox.slproject.project.GUI.util.DialogManager;
import com.mathworks.toolbox.slproject.project.GUI.util.ProjectRootComponentFinder;
import com.mathworks.toolbox.slproject.project.GUI.widgets.buttons.AbstractProjectButton;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.upgrade.UpgradeManager;
import com.mathworks.toolbox.slproject.project.upgrade.check.UpgradeResult;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.util.Disposable;
import com.mathworks.util.ResolutionUtils;
import com.mathworks.util.collections.CopyOnWriteList;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Paint;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;

/**
 * Displays the results of the analyze and upgrade actions.
 *
 */
@ThreadCheck(access = OnlyEDT.class)
public class UpgradeReportWidget implements UpgradeWidget, Disposable {
    /**
     * Callback fired after every refresh has finished updating the pane on the event dispatch
     * thread, through fireReportIsPopulatedEvent.
     */
    public interface Listener {
        void reportIsPopulated();
    }

    /**
     * Root panel returned by getComponent; it also serves as the parent for the upgrade run and
     * for the root pane handed to the report generator.
     */
    private final JComponent fPane = new MJPanel();

    private final SummaryWidget fSummary;
    private final DonutChart fProgress;
    /**
     * Point size of the status label's font, read at the end of the constructor; refreshProgress
     * scales it for the donut chart's centre text.
     */
    private final float fProgressFontSize;
    private final MJLabel fStatus;
    private final ReportBreakDownWidget fDetails;

    private final JButton fPublishReportButton;

    private final JComponent fFinishedButton;
    private final JComponent fUpgradeButton;
    private final JComponent fManualActionsButton;

    private final UpgradeManager fUpgradeManager;

    private final ReportGenerator fReportGenerator;

    /**
     * Cancel and interruption flags are written by setCancellingStatus and setInterruptedStatus
     * and only read later in refreshStatus, so they must be set before the refresh whose status
     * text they should affect.
     */
    private AtomicBoolean fCancelling = new AtomicBoolean(false);
    private AtomicBoolean fInterrupted = new AtomicBoolean(false);
    /**
     * True when there is nothing left to save: either no work was done, or a report was generated
     * since the last refresh. The Finished button asks to save only while this is false.
     */
    private AtomicBoolean fReportPublished = new AtomicBoolean(false);

    private final Collection<Listener> fListener = new CopyOnWriteList<Listener>();
    /**
     * Filter order matters: index 0 (DefaultReportFilter) is the fallback picked by
     * switchToDefaultFilter, and index 3 (NeedAttentionFilter) is the initial selection in
     * createFilterResultBox.
     */
    private final Collection<? extends ReportFilter> fFilters = getReportFilters();
    /**
     * Holds the combo box created in createFilterResultBox so that switchToDefaultFilter can reach
     * it later.
     */
    private final AtomicReference<JComboBox> fFilterChooser = new AtomicReference<JComboBox>();

    private static Collection<? extends ReportFilter> getReportFilters() {
        return Arrays.asList(new AbstractReportFilter[]{new DefaultReportFilter(),
                             new PassedFilter(),
                             new PassedWithFixesFilter(),
                             new NeedAttentionFilter()});

    }

    /**
     * Constructor
     *
     * @param manager UpgradeManager instance for this widget to query
     */
    public UpgradeReportWidget(final UpgradeManager manager, final ProjectManagementSet projectOperations, final DialogManager dialogManager) {
        // The same manager is queried by the upgrade button, by refresh and by the report
        // generator built on the next line.
        fUpgradeManager = manager;
        fReportGenerator = new ReportGenerator(manager, projectOperations);

        /* Initialize the GUI */
        fProgress = new DonutChart(UpgradeWidgetUtils.CIRCULAR_PROGRESSBAR_THICKNESS,
                                   UpgradeWidgetUtils.CIRCULAR_PROGRESSBAR_DIMENSION);
        // The donut chart is drawn with a white border.
        fProgress.setBorderColor(Color.WHITE);

        fSummary = new SummaryWidget("upgrade.results",
                                     ResolutionUtils.scaleSize(22),
                                     "project.upgrade.results.files");
        fStatus = UpgradeWidgetUtils.createLabel("project.upgrade.initializing");
        fStatus.setName("upgrade.result.status");

        // Built before fDetails exists. Its action listener reads fDetails only when the user
        // picks a filter, and the initial selection is made before the listener is attached, so no
        // event reaches the still-null field.
        final JComponent filterResultBox = createFilterResultBox();
        fDetails = new ReportBreakDownWidget(manager, projectOperations);

        // The close action shuts the dialog, but the Finished button runs it only after the
        // unpublished-report check passes.
        fFinishedButton = createFinishButton(new Runnable() {
            public void run() {
                dialogManager.close();
            }
        }, "upgrade.result.closeButton");
        fPublishReportButton = createPublishReportButton("upgrade.report.showReport");

        // Both custom actions come from the dialog manager: one runs after an upgrade to switch to
        // the report, the other opens the manual actions view.
        fUpgradeButton = createUpgradeButton(projectOperations,dialogManager.getCustomAction("upgrade.switchToReport"), "upgrade.result.upgradeButton");

        fManualActionsButton = createManualActionButton(dialogManager.getCustomAction("upgrade.showManualActionWidget"), "upgrade.result.showManualAction");

        GroupLayout layout = new GroupLayout(fPane);
        fPane.setLayout(layout);
        fPane.setName("upgrade.widget.result");
        layout.setAutoCreateGaps(true);
        // Horizontally there are four rows: progress and summary centred between two flexible
        // gaps, the filter box on the left with the manual actions button pushed right, the
        // full-width breakdown, and the status label on the left with the upgrade, save and finish
        // buttons pushed right.
        layout.setHorizontalGroup(layout
                .createParallelGroup()
                .addGroup(
                        layout.createSequentialGroup().addGap(0, 0, Short.MAX_VALUE).addComponent(
                                fProgress.getComponent(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
                                GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(
                                fSummary.getComponent(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
                                GroupLayout.PREFERRED_SIZE).addGap(0, 0, Short.MAX_VALUE))
                .addGroup(layout.createSequentialGroup().addComponent(filterResultBox, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
                                                                      GroupLayout.PREFERRED_SIZE).addGap(0, 0, Short.MAX_VALUE).addComponent(
                        fManualActionsButton, UpgradeWidgetUtils.MINIMUM_BUTTON_SIZE, GroupLayout.PREFERRED_SIZE,
                        GroupLayout.PREFERRED_SIZE))
                .addComponent(fDetails.getComponent()).addGroup(
                        layout.createSequentialGroup().addComponent(fStatus).addGap(0, 0, Short.MAX_VALUE).addComponent(
                                fUpgradeButton, UpgradeWidgetUtils.MINIMUM_BUTTON_SIZE,
                                GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(fPublishReportButton,
                                                                                                     UpgradeWidgetUtils.MINIMUM_BUTTON_SIZE,
                                                                                                     GroupLayout.PREFERRED_SIZE,
                                                                                                     GroupLayout.PREFERRED_SIZE).addComponent(
                                fFinishedButton, UpgradeWidgetUtils.MINIMUM_BUTTON_SIZE,
                                GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)));

        // Vertically only the breakdown is elastic. It can shrink to zero and grow without bound,
        // so it takes any spare height while the other rows keep their preferred sizes.
        layout.setVerticalGroup(layout
                .createSequentialGroup()
                .addGroup(
                        layout.createParallelGroup(GroupLayout.Alignment.CENTER).addComponent(fProgress.getComponent(),
                                                                                              GroupLayout.PREFERRED_SIZE,
                                                                                              GroupLayout.PREFERRED_SIZE,
                                                                                              GroupLayout.PREFERRED_SIZE).addComponent(
                                fSummary.getComponent()))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addGroup(
                        layout.createParallelGroup(GroupLayout.Alignment.CENTER).addComponent(filterResultBox,
                                                                                              GroupLayout.PREFERRED_SIZE,
                                                                                              GroupLayout.PREFERRED_SIZE,
                                                                                              GroupLayout.PREFERRED_SIZE).addComponent(
                                fManualActionsButton)).addComponent(fDetails.getComponent(), 0,
                                                                    GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE).addGroup(
                        layout.createParallelGroup(GroupLayout.Alignment.CENTER).addComponent(fStatus).addComponent(
                                fUpgradeButton)
                                .addComponent(fPublishReportButton).addComponent(fFinishedButton)));

        // Matches the combo box's initial selection at index 3 so that the list and the chooser
        // agree before the first refresh.
        fDetails.initializeTo(new NeedAttentionFilter());
        // Read after the label is created so the chart text follows the status label's font. For
        // example, a 12 pt label gives chart text of about 14 pt.
        fProgressFontSize = fStatus.getFont().getSize();
    }

    private JComponent createUpgradeButton(final ProjectManagementSet projectOperations,
                                           final Runnable switchToReportAction,
                                           final String name) {
        return new AbstractProjectButton() {
            @Override
            protected void clickAction() {
                // The upgrade runs on the files already present in the current results, not on the
                // manager's selected files.
                final Collection<File> files = fUpgradeManager.getResults().getFiles();
                UpgradeWidgetUtils.runUpgrade(fUpgradeManager,
                                              projectOperations,
                                              files,
                                              fPane,
                                              switchToReportAction);
            }

            @Override
            protected JButton createButton() {
                final JButton upgradeButton = new MJButton(
                        UpgradeWidgetUtils.getUpgradeResource("project.upgrade.name"));
                upgradeButton.setName(name);
                return upgradeButton;
            }

            // No tooltip is provided for this button.
            public String getToolTip() {
                return null;
            }
        }.getComponent();
    }

    private JButton createPublishReportButton(final String name) {
        final JButton button = new MJButton();
        button.setName(name);
        button.setAction(new MJAbstractAction() {
            public void actionPerformed(ActionEvent e) {
                // Disabled first so the button cannot be clicked again while the report is
                // generated synchronously on this thread.
                button.setEnabled(false);
                final boolean reportWasGenerated = fReportGenerator.generateReport(fPane.getRootPane());
                final boolean reportHasBeenPublished = fReportPublished.get();
                // The published flag is sticky: a failed or cancelled generation does not clear an
                // earlier success. For example, if a first save succeeds and a second is
                // cancelled, the flag stays true.
                fReportPublished.set(reportWasGenerated || reportHasBeenPublished);

                // Re-enabling goes through ProjectExecutor and then back to the event dispatch
                // thread, so the button comes back only after that executor has run this task.
                ProjectExecutor.getInstance().execute(new Runnable() {
                    public void run() {
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                button.setEnabled(true);
                            }

                        });
                    }
                });
            }
        });
        // The text is set after setAction, which otherwise gives the button the action's own text.
        button.setText(UpgradeWidgetUtils.getUpgradeResource("project.upgrade.saveReport"));
        return button;
    }

    private JComponent createFinishButton(final Runnable closeAction, final String buttonName) {
        final JButton button = new MJButton(
                UpgradeWidgetUtils.getUpgradeResource("project.upgrade.finished"));
        button.setName(buttonName);
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                boolean canCloseTab = true;

                // Prompts only when nothing has been saved since work was done. Choosing the save
                // option generates a report, and the dialog closes only if generation reports
                // success; choosing the finish option closes without saving.
                if (!fReportPublished.get() && saveBeforeClosing()) {
                    canCloseTab = fReportGenerator.generateReport(fPane.getRootPane());
                }

                if (canCloseTab) {
                    closeAction.run();
                }
            }
        });
        return button;
    }

    private JComponent createManualActionButton(final Runnable showManualActions, final String buttonName) {
        final JButton button = new MJButton(
                UpgradeWidgetUtils.getUpgradeResource("project.upgrade.manualActions"));
        button.setName(buttonName);
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showManualActions.run();
            }
        });
        return button;
    }

    private boolean saveBeforeClosing() {
        // LinkedHashMap keeps the save option before the finish option in the dialog. Each label
        // maps to the value returned as the result.
        final Map<String, Boolean> options = new LinkedHashMap<String, Boolean>();
        final String saveString = UpgradeWidgetUtils.getUpgradeResource("project.upgrade.saveReport");
        final String discardString = UpgradeWidgetUtils.getUpgradeResource("project.upgrade.finished");
        options.put(saveString, true);
        options.put(discardString, false);
        final HTMLMessageDialog dialog = new HTMLMessageDialog(
                UpgradeWidgetUtils.getUpgradeResource("project.upgrade.title"),
                UpgradeWidgetUtils.getUpgradeResource("project.upgrade.report.warnNotPublished"),
                HTMLMessageDialog.Type.WARNING, options, true, false, ProjectRootComponentFinder.locateParent(fPane));
        // Document-modal, so setVisible blocks until the user picks an option, and getResult then
        // holds the Boolean mapped to that choice.
        dialog.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
        dialog.setName("upgrade.confirmRequestDialog");
        dialog.setVisible(true);
        dialog.requestFocusInWindow();
        return (Boolean) dialog.getResult();
    }

    /**
     * Sets the cancelling status of the widget
     *
     * @param cancelling true if an active cancel request has been received
     */
    public void setCancellingStatus(boolean cancelling) {
        fCancelling.set(cancelling);
    }

    /**
     * Sets the interruption status of the widget
     *
     * @param interrupted true if the current upgrade was canceled by an external factor
     */
    public void setInterruptedStatus(boolean interrupted) {
        fInterrupted.set(interrupted);
    }

    /**
     * Updates content of all of the internal sub-widgets to reflect the new
     * state represented by the UpgradeResult object.
     * @param analysisOnly True if the results correspond to only an analysis
     */
    public void refresh(final boolean analysisOnly) {
        // Gather the results off the EDT, then update the GUI back on the EDT.
        ProjectExecutor.getInstance().execute(new Runnable() {
            public void run() {
                final UpgradeResult results = fUpgradeManager.getResults();
                // The selected-file count is needed so that files not yet run are counted as
                // TO_RUN.
                final Map<UpgradeResultInterpreter.UpgradeStatus, Integer> filesProcessed = getFilesProcessedSummary(results, fUpgradeManager.getSelectedFiles().size());
                final boolean workWasDone = results.getFiles().size() > 0;
                final boolean thereAreFixableFailures = UpgradeResultInterpreter.isThereAnyFixableFailure(results);
                // Manual actions are never offered after an analysis-only run.
                final boolean thereAreManualActions = !analysisOnly && UpgradeResultInterpreter.hasFinalActions(results);
                // Uses whichever filter the breakdown currently holds, so the list shown matches
                // the combo box selection.
                final List<File> filesToDisplay = fDetails.getFilter().prepareForDisplay(fUpgradeManager);

                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {

                        // The progress chart, status line and summary are redrawn first; the
                        // breakdown follows, then the listeners are told the report is populated.
                        refreshProgress(workWasDone, filesProcessed);
                        refreshStatus(workWasDone, analysisOnly, thereAreFixableFailures, thereAreManualActions);
                        refreshSummary(filesProcessed);

                        // If results exist but the chosen filter hides them all, both the
                        // breakdown and the combo box fall back to the default filter and the full
                        // results are shown, so the list is not left empty.
                        if (workWasDone && filesToDisplay.isEmpty()) {
                            switchToDefaultFilter();
                            fDetails.refresh(results);
                        } else {
                            fDetails.refresh(filesToDisplay, results);
                        }

                        fireReportIsPopulatedEvent();
                    }
                });
            }
        });
    }

    private void switchToDefaultFilter() {
        // The breakdown filter is set before the combo selection changes. Selecting index 0 also
        // fires the combo's listener, which shows that same filter.
        fDetails.setFilter((ReportFilter) fFilterChooser.get().getItemAt(0));
        fFilterChooser.get().setSelectedIndex(0);
    }

    /**
     * Returns a count per status for PASS, ACTION_REQUIRED, FIXED and TO_RUN. For example, 10
     * selected files with results of 4 passed, 1 fixed and 2 undefined give PASS 4, FIXED 1,
     * ACTION_REQUIRED 2 and TO_RUN 3.
     */
    private static Map<UpgradeResultInterpreter.UpgradeStatus, Integer> getFilesProcessedSummary(final UpgradeResult upgradeResult,
                                                                                                 final int filesSelected) {
        final Map<UpgradeResultInterpreter.UpgradeStatus, Integer> filesProcessed = new HashMap<UpgradeResultInterpreter.UpgradeStatus, Integer>();
        
        // Every key is seeded with zero so that the later get and unbox calls always find a value.
        filesProcessed.put(UpgradeResultInterpreter.UpgradeStatus.PASS, 0);
        filesProcessed.put(UpgradeResultInterpreter.UpgradeStatus.ACTION_REQUIRED, 0);
        filesProcessed.put(UpgradeResultInterpreter.UpgradeStatus.FIXED, 0);
        filesProcessed.put(UpgradeResultInterpreter.UpgradeStatus.TO_RUN, 0);
        
        Collection<UpgradeResultInterpreter.UpgradeStatus> status = ListTransformer.transform(upgradeResult.getFiles(), new SafeTransformer<File, UpgradeResultInterpreter.UpgradeStatus>() {
            public UpgradeResultInterpreter.UpgradeStatus transform(File file) {
                // Statuses are classified per result file, and UNDEFINED is folded into
                // ACTION_REQUIRED so that it is counted and drawn as needing attention.
                return classifyUndefinedAsActionRequired(UpgradeResultInterpreter.getStatus(file, upgradeResult));
            }
        });
        
        for (UpgradeResultInterpreter.UpgradeStatus fileStatus : status) {
            // Assumes every classified status is one of the seeded keys; any other status would
            // find no entry to unbox.
            int count = filesProcessed.get(fileStatus);
            filesProcessed.put(fileStatus, ++count);
        }
        
        // The TO_RUN count is always recomputed from the selection and overwrites anything counted
        // for it above.
        updateFilesLeftToRun(filesProcessed, filesSelected);
        return filesProcessed;
    }

    private static UpgradeResultInterpreter.UpgradeStatus classifyUndefinedAsActionRequired(UpgradeResultInterpreter.UpgradeStatus aStatus) {
        if(aStatus.equals(UpgradeResultInterpreter.UpgradeStatus.UNDEFINED)) {
            return UpgradeResultInterpreter.UpgradeStatus.ACTION_REQUIRED;
        } else {
            return aStatus;
        }
    }

    private static void updateFilesLeftToRun(Map<UpgradeResultInterpreter.UpgradeStatus, Integer> filesProcessed, int filesSelected) {
        final int filesRun =
                filesProcessed.get(UpgradeResultInterpreter.UpgradeStatus.PASS) +
                filesProcessed.get(UpgradeResultInterpreter.UpgradeStatus.ACTION_REQUIRED) +
                filesProcessed.get(UpgradeResultInterpreter.UpgradeStatus.FIXED);
        // Clamped at zero, because results can cover more files than are currently selected. For
        // example, 3 selected files with 5 run leave 0, not -2.
        final int filesLeft = Math.max(0, filesSelected - filesRun);
        filesProcessed.put(UpgradeResultInterpreter.UpgradeStatus.TO_RUN, filesLeft);
    }

    private static Map<Paint, Double> getProgressGroups(final Map<UpgradeResultInterpreter.UpgradeStatus, Integer> filesProcessed) {
        // Insertion order fixes the chart segments: passed plus fixed, then needing attention,
        // then not yet run, each using the paint of its status.
        final Map<Paint, Double> fileProgressGroups = new LinkedHashMap<Paint, Double>();

        fileProgressGroups.put(UpgradeResultInterpreter.UpgradeStatus.PASS.getPaint(),
                               filesProcessed.get(UpgradeResultInterpreter.UpgradeStatus.PASS).doubleValue() +
                                       filesProcessed.get(UpgradeResultInterpreter.UpgradeStatus.FIXED).doubleValue());
        fileProgressGroups.put(UpgradeResultInterpreter.UpgradeStatus.ACTION_REQUIRED.getPaint(),
                               filesProcessed.get(UpgradeResultInterpreter.UpgradeStatus.ACTION_REQUIRED).doubleValue());
        fileProgressGroups.put(UpgradeResultInterpreter.UpgradeStatus.TO_RUN.getPaint(),
                               filesProcessed.get(UpgradeResultInterpreter.UpgradeStatus.TO_RUN).doubleValue());

        return fileProgressGroups;
    }

    /**
     * The summary receives passed plus fixed as its success count and ACTION_REQUIRED as its
     * attention count; not-yet-run files are passed separately.
     */
    private void refreshSummary(final Map<UpgradeResultInterpreter.UpgradeStatus, Integer> filesProcessed) {
        fSummary.refresh(
                filesProcessed.get(UpgradeResultInterpreter.UpgradeStatus.PASS) +
                        filesProcessed.get(UpgradeResultInterpreter.UpgradeStatus.FIXED),
                filesProcessed.get(UpgradeResultInterpreter.UpgradeStatus.ACTION_REQUIRED));
        fSummary.refreshNotRun(filesProcessed.get(UpgradeResultInterpreter.UpgradeStatus.TO_RUN));
    }

    private void refreshStatus(final boolean workWasDone,
                               final boolean analysisOnly,
                               final boolean thereAreFixableFailures,
                               final boolean thereAreManualActions) {
        // Interruption takes precedence and blanks the status; a user cancel shows a cancelled
        // message matching the run type. In both cases the upgrade button is hidden and the
        // Finished button shown.
        if(fCancelling.get() || fInterrupted.get()) {
            if(fInterrupted.get()) {
                fStatus.setText("");
            } else { 
                final String message = analysisOnly
                        ? "project.upgrade.analysisCancelled"
                        : "project.upgrade.upgradeCancelled";
                fStatus.setText(UpgradeWidgetUtils.getUpgradeResource(message));
            }
            setPublishUpgradeCloseButtonVisibility(workWasDone, false, true, thereAreManualActions);
        } else {
            // A run that completed shows the current time. The upgrade button is offered only
            // after an analysis that found fixable failures.
            final String runTimestamp = SystemServices.formatDateTime(new Date());
            fStatus.setText(UpgradeWidgetUtils.getUpgradeResource("project.upgrade.timestamp", runTimestamp));
            setPublishUpgradeCloseButtonVisibility(workWasDone, analysisOnly && thereAreFixableFailures, true, thereAreManualActions);
        } 
    }

    /**
     * Segment values are always updated, but the percentage text is set only when results contain
     * files; otherwise any earlier text is kept.
     */
    private void refreshProgress(final boolean workWasDone, final Map<UpgradeResultInterpreter.UpgradeStatus, Integer> filesProcessed) {
        final Map<Paint, Double> fileProgressGroups = getProgressGroups(filesProcessed);
        fProgress.setValues(fileProgressGroups);
        if(workWasDone) {
            fProgress.setDescription(getProgress(filesProcessed), fProgressFontSize * 1.1666666f);
        }
    }

    /**
     * Returns two lines for the chart centre: the pass percentage and a localized passed label.
     * The total includes TO_RUN, so 4 passed and 1 fixed out of 10 selected give 50%.
     */
    private static List<String> getProgress(final Map<UpgradeResultInterpreter.UpgradeStatus, Integer> filesProcessed) {
        final List<String> progressText = new ArrayList<String>();

        int passPoints = 0;
        int totalPoints = 0;
        for(Map.Entry<UpgradeResultInterpreter.UpgradeStatus, Integer> statusToCount : filesProcessed.entrySet()) {
            if (statusToCount.getKey().equals(UpgradeResultInterpreter.UpgradeStatus.PASS) || statusToCount.getKey().equals(UpgradeResultInterpreter.UpgradeStatus.FIXED)) {
                passPoints += statusToCount.getValue();
            }

            totalPoints += statusToCount.getValue();
        }

        // With no counts at all this shows 100%, which also avoids dividing by zero. Since every
        // count is non-negative, a zero total implies zero passes.
        if (0 == passPoints && 0 == totalPoints) {
            progressText.add(String.format("%d", 100) + "%");
        } else {
            // Integer division truncates, so 2 passes out of 3 show 66%.
            final int passProgress = 100 * passPoints / totalPoints;
            progressText.add(String.format("%d", passProgress) + "%");
        }
        progressText.add(UpgradeWidgetUtils.getUpgradeResource("project.upgrade.results.passed"));
        return progressText;
    }

    /**
     * The second parameter receives the combined show-upgrade condition from refreshStatus, not
     * the raw analysis flag.
     */
    private void setPublishUpgradeCloseButtonVisibility(final boolean workWasDone, final boolean analysisOnly,
                                                        boolean showCloseButton, boolean upgradeManualActions) {
        fUpgradeButton.setVisible(analysisOnly && workWasDone);
        fFinishedButton.setVisible(showCloseButton);
        fPublishReportButton.setVisible(workWasDone);
        // Every refresh resets the published flag. When no work was done there is nothing to save,
        // so it is marked as published and the Finished button closes without prompting.
        fReportPublished.set(!workWasDone);
        fManualActionsButton.setVisible(upgradeManualActions);
    }

    public JComponent getComponent() {
        return fPane;
    }

    /**
     * Clearing the listeners means a refresh still queued on the event dispatch thread notifies no
     * one after disposal.
     */
    public void dispose() {
        fDetails.dispose();
        fListener.clear();
    }

    public void fireReportIsPopulatedEvent() {
        for (Listener listener : fListener) {
            listener.reportIsPopulated();
        }
    }

    public void addListener(final Listener aListener) {
        fListener.add(aListener);
    }

    /**
     * The results view replaces the dialog's settings with a modeless, resizable window using the
     * results title and the default close action.
     */
    public void customizeDialog(final DialogManager dialogManager) {
        dialogManager.restoreDefaultCloseAction();
        dialogManager.setModalityType(Dialog.ModalityType.MODELESS);
        dialogManager.setTitle(UpgradeWidgetUtils.getUpgradeResource("project.upgrade.results.title"));
        dialogManager.makeResizable(true);
    }

    private JComponent createFilterResultBox() {
        final JPanel pane = new MJPanel();
        final GroupLayout layout = new GroupLayout(pane);
        pane.setLayout(layout);

        // The combo items are the filter objects themselves, so the listener can cast the selected
        // item straight back to ReportFilter.
        final JComboBox filterChooser = new JComboBox(new Vector(fFilters));
        // Selected before the listener is attached, so this initial choice fires no event into
        // fDetails, which does not exist yet.
        filterChooser.setSelectedIndex(3);
        filterChooser.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JComboBox cb = (JComboBox)e.getSource();
                // Reads the item at the selected index; with a non-empty list and a selection
                // present this is the chosen filter.
                final ReportFilter filter = (ReportFilter)cb.getItemAt(cb.getSelectedIndex());
                fDetails.show(filter);
            }
        });
        filterChooser.setName("upgrade.result.filter");
        // Published through the field so that refresh can later move the selection back to the
        // default filter.
        fFilterChooser.set(filterChooser);

        final MJLabel displayLabel = UpgradeWidgetUtils.createLabel("project.upgrade.report.filter.showFiles");

        layout.setAutoCreateGaps(true);
        layout.setHorizontalGroup(layout.createSequentialGroup()
                .addComponent(displayLabel)
                .addComponent(filterChooser)
        );
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                .addComponent(displayLabel)
                .addComponent(filterChooser)
        );

        return pane;
    }
}
