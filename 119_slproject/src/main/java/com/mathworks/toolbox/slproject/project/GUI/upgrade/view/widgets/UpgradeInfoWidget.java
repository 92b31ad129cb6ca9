/*
 * Shows the upgrade summary before running: the number of selected files, the number of checks,
 * whether diagrams need updating, an auto-upgrade check box, a link that opens the options dialog,
 * and Upgrade and Close buttons. The class is annotated for use on the Swing event thread.
 * Clicking Upgrade hides the panel and hands the work to ProjectExecutor. That background task
 * either reports missing selected files back on the event thread, runs the full upgrade through
 * UpgradeWidgetUtils, or runs analysis only. Confirming the options dialog refreshes the file
 * count and the enabled state, while updateNumberChecks lets callers refresh the check labels. The
 * upgrade controls are enabled only when at least one file is selected and at least one check is
 * enabled.
 */
package com.mathworks.toolbox.slproject.project.GUI.upgrade.view.widgets;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.shared.computils.dialogs.DialogUtils;
import com.mathworks.toolbox.shared.computils.exceptions.ErrorDialog;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.GUI.upgrade.view.UpgradeOptionsDialog;
import com.mathworks.toolbox.slproject.project.GUI.util.DialogManager;
import com.mathworks.toolbox.slproject.project.GUI.widgets.ProjectUnshadedPanel;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.upgrade.UpgradeManager;
import com.mathworks.toolbox.slproject.project.upgrade.util.Utils;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Collection;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

@ThreadCheck(access = OnlyEDT.class)
public class UpgradeInfoWidget implements UpgradeWidget
{
    private final JComponent fInfoPanel;
    private final JComponent fUpgradeButton;
    private final JCheckBox fAutoUpgradeCheckBox;
    private final MJLabel fUpgradeLabelValue;
    private final MJLabel fCheckLabelValue;
    private final MJLabel fUpdateDiagramLabelValue;
    private final UpgradeManager fUpgradeManager;

    public UpgradeInfoWidget(final UpgradeManager upgradeManager,
                      final ProjectManagementSet projectManagementSet,
                      final Runnable closeAction,
                      final Runnable switchToReportAction)
    {
        fInfoPanel = new ProjectUnshadedPanel();
        // The box starts ticked, so pressing Upgrade runs the full upgrade unless the user unticks
        // it to get analysis only.
        fAutoUpgradeCheckBox = createAnalysisOnlyCheckBox("upgrade.info.autoUpgradeCheckBox");
        fUpgradeManager = upgradeManager;

        final JLabel header = UpgradeWidgetUtils.createLabel("project.upgrade.description");
        header.setName("upgrade.description");

        fUpgradeButton = createUpgradeButton(upgradeManager, projectManagementSet, "upgrade.info.upgradeButton", switchToReportAction);
        final JComponent closeButton = UpgradeWidgetUtils.createCloseButton(closeAction, "upgrade.info.closeButton");
        final JComponent changeOptionsButton = createChangeOptionsButton(upgradeManager, projectManagementSet);

        // --- Styling ---
        final GroupLayout infoLayout = new GroupLayout(fInfoPanel);
        fInfoPanel.setLayout(infoLayout);
        fInfoPanel.setName("upgrade.widget.info");
        infoLayout.setAutoCreateGaps(true);

        // The enabled-check count feeds both the check label and the initial enable decision at
        // the end of the constructor.
        final int totalCheckSize = fUpgradeManager.getEnabledChecks().size();
        final int selectedNumberOfFiles = fUpgradeManager.getSelectedFiles().size();

        final MJLabel fUpgradeLabel = UpgradeWidgetUtils.createLabel("project.upgrade.dialog.upgrade");
        // Only sizes are compared: with 5 upgradable files and 3 selected, the partial wording is
        // used with the value 3; with all 5 selected, the plain wording is used with 5.
        fUpgradeLabelValue = new MJLabel(selectedNumberOfFiles == fUpgradeManager.getUpgradableFiles().size()
                ? UpgradeWidgetUtils.getUpgradeResource("project.upgrade.dialog.upgrade.value", selectedNumberOfFiles)
                : UpgradeWidgetUtils.getUpgradeResource("project.upgrade.dialog.upgrade.value.partial", selectedNumberOfFiles));
        fUpgradeLabelValue.setName("upgrade.numberFiles");

        final MJLabel checkLabel = UpgradeWidgetUtils.createLabel("project.upgrade.dialog.checkFor");
        // The plain wording is used when every check is enabled; otherwise the selection wording
        // is used. Either way the number shown is the enabled count, so with 10 checks and 7
        // enabled the selection text shows 7.
        fCheckLabelValue = new MJLabel(UpgradeWidgetUtils.getUpgradeResource(fUpgradeManager.getChecks().size() == totalCheckSize ?
                "project.upgrade.dialog.checkFor.value" :
                "project.upgrade.dialog.checkFor.value.selection", totalCheckSize));
        fCheckLabelValue.setName("upgrade.numberChecks");

        final MJLabel updateDiagramLabel = UpgradeWidgetUtils.createLabel("project.upgrade.dialog.updateDiagram");
        // When any enabled check needs compilation, the label says diagrams will be updated;
        // otherwise it shows the default text.
        fUpdateDiagramLabelValue = UpgradeWidgetUtils.containsCompileChecks(fUpgradeManager.getEnabledChecks()) ?
                UpgradeWidgetUtils.createLabel("project.upgrade.dialog.updateDiagram.value") :
                UpgradeWidgetUtils.createLabel("project.upgrade.dialog.updateDiagram.defaultValue");
        fUpdateDiagramLabelValue.setName("upgrade.requiresCompile");

        // Labels and values form two side-by-side columns, and the elastic leading gap (0 to
        // Short.MAX_VALUE) pushes the Upgrade and Close buttons to the right edge.
        infoLayout.setHorizontalGroup(infoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(header)
                .addGroup(infoLayout.createSequentialGroup()
                        .addGroup(infoLayout.createParallelGroup()
                                .addComponent(fUpgradeLabel)
                                .addComponent(checkLabel)
                                .addComponent(updateDiagramLabel)
                        )
                        .addGroup(infoLayout.createParallelGroup()
                                .addComponent(fUpgradeLabelValue)
                                .addComponent(fCheckLabelValue)
                                .addComponent(fUpdateDiagramLabelValue)
                        ))
                .addComponent(fAutoUpgradeCheckBox)
                .addComponent(changeOptionsButton, DialogUtils.MINIMUM_BUTTON_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGroup(infoLayout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(fUpgradeButton, DialogUtils.MINIMUM_BUTTON_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(closeButton, DialogUtils.MINIMUM_BUTTON_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)));

        // Each label shares a row with its value, and an unrelated-size gap separates the summary
        // rows from the check box and buttons.
        infoLayout.setVerticalGroup(infoLayout.createSequentialGroup()
                .addComponent(header)
                .addGroup(infoLayout.createParallelGroup()
                        .addComponent(fUpgradeLabel)
                        .addComponent(fUpgradeLabelValue))
                .addGroup(infoLayout.createParallelGroup()
                        .addComponent(checkLabel)
                        .addComponent(fCheckLabelValue))
                .addGroup(infoLayout.createParallelGroup()
                        .addComponent(updateDiagramLabel)
                        .addComponent(fUpdateDiagramLabelValue))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(fAutoUpgradeCheckBox)
                .addComponent(changeOptionsButton)
                .addGroup(infoLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                        .addComponent(fUpgradeButton)
                        .addComponent(closeButton))
        );

        // Same rule as updateNumberOfFiles: at least one selected file and at least one enabled
        // check.
        enableUpgrade(selectedNumberOfFiles != 0 && totalCheckSize != 0);
    }

    @Override
    public JComponent getComponent()
    {
        return fInfoPanel;
    }

    /**
     * The link opens a fresh options dialog on each click; its confirmation listener is attached
     * before the dialog is shown, so any confirmation made while it is open updates the file
     * count.
     */
    private JComponent createChangeOptionsButton(final UpgradeManager upgradeManager, final ProjectManagementSet projectManagementSet)
    {
        final MouseAdapter changeOptionsListener = new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                final UpgradeOptionsDialog upgradeOptionsDialog = new UpgradeOptionsDialog(upgradeManager, projectManagementSet, getComponent());
                upgradeOptionsDialog.addListener(new UpgradeOptionsDialog.Listener()
                {
                    @Override
                    public void selectionConfirmed()
                    {
                        updateNumberOfFiles();
                    }
                });
                upgradeOptionsDialog.requestFocusInWindow();
                upgradeOptionsDialog.setVisible(true);
            }
        };

        // The HTML gives the label a blue, underlined, link-like look; the hand cursor and the
        // mouse listener supply the click behaviour.
        final MJLabel changeOptions = new MJLabel("<html><font color=blue><u>" + UpgradeWidgetUtils.getUpgradeResource("project.upgrade.changeOptions") + "</u></font></html>", SwingConstants.LEFT);
        changeOptions.addMouseListener(changeOptionsListener);
        changeOptions.setCursor(new Cursor(Cursor.HAND_CURSOR));
        changeOptions.setName("upgrade.info.changeOptions");
        return changeOptions;
    }

    private JComponent createUpgradeButton(final UpgradeManager upgradeManager, final ProjectManagementSet projectSet, final String buttonName, final Runnable switchToReportAction)
    {
        final JButton button = new MJButton(UpgradeWidgetUtils.getUpgradeResource("project.upgrade.name"));
        button.setName(buttonName);
        button.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(final ActionEvent e)
            {
                // The panel is hidden as soon as the user clicks; the missing-files path makes it
                // visible again before showing its error.
                fInfoPanel.setVisible(false);
                // The file existence check and the upgrade or analysis run on the project executor
                // rather than the event thread.
                ProjectExecutor.getInstance().execute(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        final List<File> selectedFiles = fUpgradeManager.getSelectedFiles();
                        // Any file in the selection that Utils reports as missing stops the run
                        // before the upgrade or analysis starts.
                        final Collection<File> missingFiles = Utils.filterForMissingFiles(selectedFiles);
                        if (!missingFiles.isEmpty()) {
                            // The error dialog is a Swing component, so it is posted back to the
                            // event thread from the executor thread.
                            SwingUtilities.invokeLater(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    showErrorDialogForMissingFiles(missingFiles);
                                }
                            });
                        } else if (fAutoUpgradeCheckBox.isSelected()) {
                            UpgradeWidgetUtils.runUpgrade(upgradeManager, projectSet, selectedFiles, fInfoPanel, switchToReportAction);
                        } else {
                            runAnalysis(selectedFiles, switchToReportAction);
                        }
                    }
                });
            }
        });
        return button;
    }

    /**
     * Runs on the executor thread. If analysis throws, the view is switched to the report on the
     * event thread and the exception is passed to the project handler with no parent component.
     */
    private void runAnalysis(final Collection<File> files, final Runnable switchToReportAction)
    {
        try {
            fUpgradeManager.analyze(files);
        } catch (Exception e) {
            SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    switchToReportAction.run();
                }
            });
            ProjectExceptionHandler.handle(e, null);
        }
    }

    private static JCheckBox createAnalysisOnlyCheckBox(final String resourceName)
    {
        final JCheckBox box = new JCheckBox(UpgradeWidgetUtils.getUpgradeResource("project.upgrade.autoUpgrade"), true);
        box.setName(resourceName);
        return box;
    }

    /**
     * The caller supplies the enabled-check count. Because it is an Integer compared with an int,
     * it is unboxed, and a null argument would throw NullPointerException. The label rules are the
     * same as in the constructor, applied to the existing labels.
     */
    public void updateNumberChecks(final Integer totalCheckSize)
    {
        fCheckLabelValue.setText(UpgradeWidgetUtils.getUpgradeResource(fUpgradeManager.getChecks().size() == totalCheckSize ?
                "project.upgrade.dialog.checkFor.value" :
                "project.upgrade.dialog.checkFor.value.selection", totalCheckSize));
        fUpdateDiagramLabelValue.setText(UpgradeWidgetUtils.containsCompileChecks(fUpgradeManager.getEnabledChecks()) ?
                UpgradeWidgetUtils.getUpgradeResource("project.upgrade.dialog.updateDiagram.value") :
                UpgradeWidgetUtils.getUpgradeResource("project.upgrade.dialog.updateDiagram.defaultValue"));

        fInfoPanel.repaint();
    }

    /**
     * Re-reads both counts from the upgrade manager after the options dialog is confirmed, so the
     * label and the button state follow the new selection.
     */
    private void updateNumberOfFiles()
    {
        final int selectedNumberOfFiles = fUpgradeManager.getSelectedFiles().size();
        fUpgradeLabelValue.setText(selectedNumberOfFiles == fUpgradeManager.getUpgradableFiles().size()
                ? UpgradeWidgetUtils.getUpgradeResource("project.upgrade.dialog.upgrade.value", selectedNumberOfFiles)
                : UpgradeWidgetUtils.getUpgradeResource("project.upgrade.dialog.upgrade.value.partial", selectedNumberOfFiles));
        enableUpgrade(selectedNumberOfFiles != 0 && !fUpgradeManager.getEnabledChecks().isEmpty());
        fInfoPanel.repaint();
    }

    /**
     * The check box is enabled and disabled together with the button, because it only affects what
     * the button does.
     */
    public void enableUpgrade(final boolean enableUpgrade)
    {
        fUpgradeButton.setEnabled(enableUpgrade);
        fAutoUpgradeCheckBox.setEnabled(enableUpgrade);
    }

    /**
     * The singular resource is used for exactly one missing file and the plural one otherwise. The
     * hidden panel is shown again first so the dialog has a visible parent.
     */
    private void showErrorDialogForMissingFiles(final Collection<File> missingFiles)
    {
        final String fileNames = concatenateNamesInString(missingFiles);
        final ErrorDialog errorDialog = new ErrorDialog(UpgradeWidgetUtils.getUpgradeResource(missingFiles.size() == 1 ?
                "project.upgrade.error.fileMissing" :
                "project.upgrade.error.filesMissing", fileNames),
                getComponent());
        errorDialog.requestFocusInWindow();
        getComponent().setVisible(true);
        errorDialog.setVisible(true);
    }

    /**
     * Each path is preceded by a newline, so two files give "\n/a/x.slx\n/b/y.slx" and an empty
     * collection gives "".
     */
    private static String concatenateNamesInString(final Collection<File> missingFiles)
    {
        final StringBuilder stringBuilder = new StringBuilder();
        for (final File missingFile : missingFiles) {
            stringBuilder.append("\n").append(missingFile.getPath());
        }
        return stringBuilder.toString();
    }

    /**
     * This widget leaves the hosting dialog's settings unchanged.
     */
    @Override
    public void customizeDialog(DialogManager dialogManager)
    {

    }
}
