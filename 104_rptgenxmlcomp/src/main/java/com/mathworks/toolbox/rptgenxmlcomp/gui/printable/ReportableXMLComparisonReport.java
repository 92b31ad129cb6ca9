/*
 * Decorates an XML comparison report with an HTML export action. The action is added to the
 * comparison toolstrip and is enabled and disabled together with the report's other controls.
 * Triggering it clears the cancel flag, asks for a save location, appends .html when the chosen
 * name has no extension, starts an indefinite progress task and submits the save to the comparison
 * executor. The background task writes the latest comparison passed to setXMLComparison through
 * the report generator. Unless cancelled, it then displays the file through WebDisplayService if
 * the file counts as HTML.
 */
package com.mathworks.toolbox.rptgenxmlcomp.gui.printable;

import com.mathworks.comparisons.exception.ComparisonException;
import com.mathworks.comparisons.exception.SwingExceptionHandler;
import com.mathworks.comparisons.main.ComparisonServiceSet;
import com.mathworks.comparisons.report.toolstrip.ToolstripConfiguration;
import com.mathworks.comparisons.report.toolstrip.ToolstripConfigurationContributor;
import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.XMLComparison;
import com.mathworks.toolbox.rptgenxmlcomp.exception.XMLComparisonException;
import com.mathworks.toolbox.rptgenxmlcomp.gui.treereport.DefaultXMLComparisonReportDecorator;
import com.mathworks.toolbox.rptgenxmlcomp.gui.treereport.XMLComparisonReportDecoration;
import com.mathworks.toolbox.rptgenxmlcomp.util.LocalResources;
import com.mathworks.toolbox.shared.computils.progress.Cancellable;
import com.mathworks.toolbox.shared.computils.progress.DefinitionBuilder;
import com.mathworks.toolbox.shared.computils.progress.MutableProgressTask;
import com.mathworks.toolbox.shared.computils.progress.ProgressTaskDefinition;
import com.mathworks.util.FileUtils;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.Action;

import org.apache.commons.io.FilenameUtils;

/**
 * Wraps around a XMLComparisonReport decorator and adds functionality
 * to generate a reportable HTML version of the UI which can be saved and viewed in a web browser.
 */
public class ReportableXMLComparisonReport extends DefaultXMLComparisonReportDecorator {
    /**
     * The same action instance is handed to the toolstrip contributor, so enabling or disabling it
     * here also affects the toolstrip tool.
     */
    private final Action fReportableAction;
    private final ReportGenerator fContentGenerator;
    private final ComparisonServiceSet fComparisonServiceSet;
    /**
     * Set by the progress task's Cancellable and read by the background save; each new run of the
     * action resets it.
     */
    private final AtomicBoolean fCancelled = new AtomicBoolean(false);
    private final ToolstripConfigurationContributor fToolstripConfigurationContributor;

    /**
     * volatile because it is written on the caller's thread and read by the executor task.
     */
    private volatile XMLComparison fComparison;

    public ReportableXMLComparisonReport(XMLComparisonReportDecoration report, ReportGenerator contentGenerator, ComparisonServiceSet comparisonServiceSet) {
        super(report);
        // Created before the other fields are assigned; the action reads fields only when it is
        // performed later.
        fReportableAction = createAction();
        fContentGenerator = contentGenerator;
        fComparisonServiceSet = comparisonServiceSet;
        // Needs fReportableAction, so it must be built after the action.
        fToolstripConfigurationContributor = new ReportableXmlComparisonToolstripContributor(fReportableAction);
    }

    @Override
    public ToolstripConfiguration getToolstripConfiguration(ToolstripConfiguration currentConfig) {
        // The superclass builds the configuration first, and the HTML tool is then added to that
        // result.
        ToolstripConfiguration toolstripConfiguration = super.getToolstripConfiguration(currentConfig);
        fToolstripConfigurationContributor.contributeToConfiguration(toolstripConfiguration);
        return toolstripConfiguration;
    }

    @Override
    public void disableControls() {
        super.disableControls();
        fReportableAction.setEnabled(false);
    }

    @Override
    public void enableControls() {
        super.enableControls();
        fReportableAction.setEnabled(true);
    }

    @Override
    public void setXMLComparison(XMLComparison comparison) {
        // Stored before delegating, so any export task started afterwards saves this comparison.
        fComparison = comparison;
        super.setXMLComparison(comparison);
    }

    /**
     * Function to generate, and save tree report as HTML
     */
    private void generateHTMLReport() {
        List<String> allowedExtensions = new ArrayList<String>(2);
        allowedExtensions.add("html");
        allowedExtensions.add("htm");
        FileExtensionFilter htmlFileFilter =
                new FileExtensionFilter(com.mathworks.mlwidgets.html.HTMLUtils.sRes.getString("filetype.html"), allowedExtensions, true);

        MJFileChooserPerPlatform chooser = new MJFileChooserPerPlatform();

        chooser.addChoosableFileFilter(htmlFileFilter);
        chooser.setMultiSelectionEnabled(false);
        chooser.setSelectedFile(new File("comparisonReport.html"));

        chooser.showSaveDialog(getCentralComponent());

        // State 0 means the user approved the selection
        if (chooser.getState() == 0) {
            File report = chooser.getSelectedFile();
            // Only a name without an extension gets .html appended, so "report" becomes
            // "report.html". A name with some other extension is kept as typed.
            if (!htmlFileFilter.accept(report)) {
                String ext = FilenameUtils.getExtension(report.getName());
                if (ext == null || ext.isEmpty()) {
                    report = addFileExtension(report);
                }
            }
            finishReportGeneration(report);
        }
    }

    private static File addFileExtension(File report) {
        // Built from the absolute path, so a relative selection resolves against the working
        // directory.
        return new File(report.getAbsolutePath() + ".html");
    }

    private void finishReportGeneration(final File report) {
        // The task is foreground, indefinite and reported. Its cancel callback only raises the
        // flag, so a save already in progress is not interrupted.
        final MutableProgressTask task = fComparisonServiceSet.getProgressController().startTask(createProgressTaskDefinition(), new Cancellable() {
            public void cancel() {
                fCancelled.set(true);
            }
        });

        fComparisonServiceSet.getExecutorService().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // The flag is checked before saving and again before showing, so cancelling
                    // during the save still skips the display.
                    if (!fCancelled.get()) {
                        fContentGenerator.saveReport(fComparison, report);
                    }
                    if (!fCancelled.get() && canShowHtmlReport(report)) {
                        showHTMLReport(report);
                    }
                } catch (IOException e) {
                    SwingExceptionHandler.handle(LocalResources.getMessageCatalogString("XMLComparison:engine", "UnableWriteError", report.getAbsolutePath()));
                } catch (Exception e) {
                    SwingExceptionHandler.handle(new XMLComparisonException(e));
                } finally {
                    // Closes the progress task on every outcome, including cancellation and
                    // errors.
                    task.close();
                }
            }
        });
    }

    private static ProgressTaskDefinition createProgressTaskDefinition() {
        return new DefinitionBuilder(LocalResources.getMessageCatalogString("XMLComparison:report", "PrintableReport")).setBackground(false).setIndefinite(true).setReported(true).create();
    }

    private static boolean canShowHtmlReport(File selectedFile) {
        String selectedFilename = selectedFile.getAbsolutePath();
        // Decided from the file name alone, through FileUtils.isHtmlFile.
        return FileUtils.isHtmlFile(selectedFilename);
    }

    private Action createAction() {
        Action action = new MJAbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Cleared so that a cancel from an earlier run does not stop this one.
                fCancelled.set(false);
                generateHTMLReport();
            }
        };
        action.setEnabled(true);
        return action;
    }

    private static void showHTMLReport(File file) throws ComparisonException {
        // Uses whatever display factory WebDisplayService currently holds.
        new WebDisplayService(file).display();
    }
}
