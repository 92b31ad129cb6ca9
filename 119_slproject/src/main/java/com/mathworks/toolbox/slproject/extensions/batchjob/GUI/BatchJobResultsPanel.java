/*
 * Builds the contents of the results window: a summary of the command, the result count and the
 * completion time, then the results table, then a row with Generate Report and Close buttons. The
 * Close button only runs the runnable the owner supplies. Generate Report opens a save dialog,
 * settles a file path, and adds the selected filter's extension when the typed name has none. It
 * then passes that path to GenerateReport and shows configuration management errors through
 * ProjectExceptionHandler. The table and the report generator both come from the same
 * BatchJobResults.
 */
package com.mathworks.toolbox.slproject.extensions.batchjob.GUI;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.filechooser.FileChooser;
import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.mwswing.FilePatternFilter;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.services.SystemServices;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.shared.computils.widgets.DisposableComponent;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.extensions.batchjob.GUI.widgets.BatchJobResultsTable;
import com.mathworks.toolbox.slproject.extensions.batchjob.batchjob.BatchJobResults;
import com.mathworks.toolbox.slproject.extensions.batchjob.report.GenerateReport;
import com.mathworks.toolbox.slproject.extensions.batchjob.report.ReportFileFilters;
import com.mathworks.toolbox.slproject.extensions.batchjob.resources.BatchJobResources;
import com.mathworks.toolbox.slproject.project.GUI.util.LabeledComponentLayoutBuilder;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

import org.apache.commons.io.FilenameUtils;

public class BatchJobResultsPanel implements DisposableComponent {
    private final JPanel fPanel;
    private final GenerateReport fGenerateReport;
    private final BatchJobResultsTable fTable;

    public BatchJobResultsPanel(ProjectManagementSet projectManagementSet, final ViewContext viewContext,
                                final BatchJobResults batchJobResults, Runnable closeRunnable) throws ProjectException {
        // fTable has to exist before createPanel runs, because createPanel puts
        // fTable.getComponent() into the layout.
        fTable = new BatchJobResultsTable(projectManagementSet, viewContext, batchJobResults);
        fGenerateReport = new GenerateReport(projectManagementSet.getProjectManager(), batchJobResults);
        fPanel = createPanel(batchJobResults, closeRunnable);
    }

    private JPanel createPanel(BatchJobResults batchJobResults, final Runnable closeRunnable) {
        final JPanel topPanel = createSummaryPanel(batchJobResults);
        final JPanel buttonsPanel = createButtonPanel(closeRunnable);

        final JPanel panel = new MJPanel();
        final GroupLayout layout = new GroupLayout(panel);
        panel.setLayout(layout);

        JComponent tableComponent = fTable.getComponent();
        // A 1-pixel grey line on all four sides sets the table apart from the summary and button
        // rows.
        tableComponent.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.GRAY));

        // The parallel horizontal group puts all three rows in one column. The sequential vertical
        // group stacks them top to bottom: summary, table, buttons.
        layout.setHorizontalGroup(layout.createParallelGroup()
                .addComponent(topPanel)
                .addComponent(tableComponent)
                .addComponent(buttonsPanel)
        );
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addComponent(topPanel)
                .addComponent(fTable.getComponent())
                .addComponent(buttonsPanel)
        );

        return panel;
    }

    private JPanel createButtonPanel(final Runnable closeRunnable) {
        final JButton createReportButton = createPublishButton();
        final JButton closeButton = createCloseButton(closeRunnable);
        final JPanel panel = new MJPanel();
        final GroupLayout layout = new GroupLayout(panel);

        panel.setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        // A leading gap that can stretch to Integer.MAX_VALUE takes up the spare width, which
        // pushes both buttons against the right edge.
        layout.setHorizontalGroup(layout.createSequentialGroup()
            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED, GroupLayout.DEFAULT_SIZE, Integer.MAX_VALUE)
            .addComponent(createReportButton)
            .addComponent(closeButton));
        layout.setVerticalGroup(layout.createParallelGroup()
            .addComponent(createReportButton)
            .addComponent(closeButton));

        return panel;
    }

    private JButton createCloseButton(final Runnable closeRunnable) {
        JButton button = new MJButton();

        button.setAction(new MJAbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Closing is left to the owner's runnable; for the results frame that hides and
                // disposes the window.
                closeRunnable.run();
            }
        });
        button.setText(SlProjectResources.getString("ui.button.close"));
        button.setName("ui.button.close");

        return button;
    }

    private JPanel createSummaryPanel(BatchJobResults batchJobResults) {
        final MJPanel panel = new MJPanel();

        final MJLabel taskLabel = new MJLabel(BatchJobResources.getString("results.summary.task"));
        final MJLabel command = new MJLabel(batchJobResults.getDefinition().getCommand());
        final MJLabel filesLabel = new MJLabel(BatchJobResources.getString("results.summary.files"));
        // The count is computed once, when the panel is built.
        final MJLabel numberOfResults = new MJLabel(String.valueOf(getNumberOfResults(batchJobResults)));
        final MJLabel completedTimeLabel = new MJLabel(BatchJobResources.getString("results.summary.completedTime"));
        final MJLabel completionTime = new MJLabel(SystemServices.formatDateTime(batchJobResults.getCompletionTime()));
        final LabeledComponentLayoutBuilder builder = new LabeledComponentLayoutBuilder();

        builder.add(taskLabel, command);
        builder.add(filesLabel, numberOfResults);
        builder.add(completedTimeLabel, completionTime);

        builder.setPanelLayout(panel);

        return panel;
    }

    /**
     * Maps each file in the job definition through batchJobResults.getResult using ListTransformer
     * and returns the size of the mapped collection.
     */
    private int getNumberOfResults(final BatchJobResults batchJobResults) {
        java.util.Collection<BatchJobResults.Result> results = ListTransformer.transform(batchJobResults.getDefinition().getFiles(), new SafeTransformer<File, BatchJobResults.Result>() {
            @Override
            public BatchJobResults.Result transform(File file) {
                return batchJobResults.getResult(file);
            }
        });

        return results.size();
    }

    private JButton createPublishButton() {
        JButton button =  new MJButton();
        button.setAction(new MJAbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                generateReport();
            }
        });
        button.setText(BatchJobResources.getString("interface.generateReport"));
        button.setName("batchJob.publishReport");

        return button;
    }

    /**
     * A null location means the dialog was not approved, and then no report is generated. Errors
     * from generate are shown relative to fPanel.
     */
    private void generateReport() {
        final FileChooser fileChooser = showSaveDialog();
        final String location = getReportLocation(fileChooser);
        if (location != null) {
            try {
                fGenerateReport.generate(location);
            } catch (ConfigurationManagementException e) {
                ProjectExceptionHandler.handle(e, fPanel);
            }
        }
    }

    private FileChooser showSaveDialog() {
        final FileChooser fileChooser = new FileChooser();

        // With the all-files filter turned off and only report filters added, the selected filter
        // is one of the report filters, and addExtension takes its extension from that filter.
        fileChooser.setAcceptAllFileFilterUsed(false);
        for (FileExtensionFilter filter : ReportFileFilters.getPlatformSpecificFilters()) {
            fileChooser.addChoosableFileFilter(filter);
        }

        // The return value is not used; getReportLocation reads the outcome from the chooser's
        // state afterwards.
        fileChooser.showSaveDialog(fPanel);

        return fileChooser;
    }

    private static String getReportLocation(FileChooser fileChooser) {
        // Any outcome other than APPROVE_OPTION, such as cancelling, gives null.
        if (fileChooser.getState() != JFileChooser.APPROVE_OPTION) {
            return null;
        } else {
            File selectedFile = fileChooser.getSelectedFile();
            String extension = FilenameUtils.getExtension(selectedFile.getName());
            // Example: a typed name "report" or "report." has an empty extension from
            // FilenameUtils.getExtension, so an extension is added. A name such as "report.txt" is
            // kept as typed, even if it does not match the selected filter.
            if (extension.isEmpty()) {
                selectedFile = addExtension(selectedFile, fileChooser.getFileFilter());
            }
            return selectedFile.getAbsolutePath();
        }
    }

    private static File addExtension(File file, FilePatternFilter filter) {
        if (filter instanceof FileExtensionFilter) {
            final FileExtensionFilter fileExtensionFilter = (FileExtensionFilter) filter;
            // removeExtension strips the trailing dot of a name like "report.", so "report." and
            // "report" both become "report" followed by the filter's simple extension.
            return new File(FilenameUtils.removeExtension(file.getAbsolutePath()) + fileExtensionFilter.getSimpleFilterExtension());
        } else {
            // Any other filter type leaves the typed file unchanged.
            return file;
        }
    }

    /**
     * BatchJobResultsFrame.dispose calls this as part of closing the window.
     */
    @Override
    public void dispose() {
        // no disposal required
    }

    @Override
    public JComponent getComponent() {
        return fPanel;
    }

    /**
     * The frame calls this after it is shown, so keyboard focus starts in the results table.
     */
    public void tableRequestFocus() {
        fTable.requestFocus();
    }
}
