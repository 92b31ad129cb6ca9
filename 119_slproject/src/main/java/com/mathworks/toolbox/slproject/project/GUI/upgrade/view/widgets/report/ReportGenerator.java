/*
 * Generates an HTML upgrade report by asking the user for a save location and then calling a
 * MATLAB function through the MVM executor. generateReport shows the save dialog, turns an
 * approved selection into a path ending in ".html", and passes it to generate, which builds an
 * feval request from the project name, root, repository location, upgrade results, format and
 * destination. The request is submitted asynchronously, and a ProjectExecutor task waits for it,
 * routing any ProjectException to the handler with the source component as parent. generateReport
 * returns true once the request is submitted, not when the report has been written.
 */
package com.mathworks.toolbox.slproject.project.GUI.upgrade.view.widgets.report;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;
import com.mathworks.mvm.context.MvmContext;
import com.mathworks.mvm.exec.FutureFevalResult;
import com.mathworks.mvm.exec.MatlabFevalRequest;
import com.mathworks.mvm.exec.MatlabRequest;
import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.toolbox.shared.computils.file.FileUtil;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.GUI.upgrade.view.widgets.UpgradeWidgetUtils;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.matlab.MatlabUtils;
import com.mathworks.toolbox.slproject.project.upgrade.UpgradeManager;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.cfbutils.FileUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.concurrent.Future;

import javax.swing.JComponent;

import org.apache.commons.io.FilenameUtils;

/**
 * The report generator generates an upgrade report when {@link #generateReport(JComponent)} is called.
 * <p/>
 * It shows a save dialog, in which a location for the html report can be specified, and writes it to
 * the specified {@code .html} location. The report details the Checks that were run and their results.
 */
public class ReportGenerator  {

    private static final String HTML  = "html";
    /**
     * Suffix used both for the proposed file name and when appending an extension to the user's
     * choice.
     */
    private static final String dHTML = "." + HTML;

    private final UpgradeManager fUpgradeManager;
    private final ProjectManagementSet fProjectSet;

    public ReportGenerator(UpgradeManager upgradeManager, ProjectManagementSet projectSet) {
        fUpgradeManager = upgradeManager;
        fProjectSet = projectSet;
    }

    /**
     * Show save dialog, and write the html report.
     *
     * @return true if report was generated, false otherwise
     */
    public boolean generateReport(JComponent source) {
        final MJFileChooserPerPlatform chooser = showSaveDialog(source);
        final String location = getReportLocation(chooser);

        // A null location means the dialog was not approved, so nothing is submitted.
        if (location != null) {
            generate(location, source);
            return true;
        }

        return false;
    }

    private MJFileChooserPerPlatform showSaveDialog(JComponent source) {

        MJFileChooserPerPlatform chooser = new MJFileChooserPerPlatform();

        chooser.setAcceptAllFileFilterUsed(false);
        chooser.addChoosableFileFilter(new FileExtensionFilter(UpgradeWidgetUtils.getUpgradeResource("project.upgrade.report.type.html"), HTML, true));
        chooser.setIncludeFilterExtension(true);
        // Proposes a name built from the project name and ".html" in the chooser's current
        // directory.
        chooser.setSelectedFile(FileUtils.getNextNamedFile(chooser.getCurrentDirectory(), fProjectSet.getProjectManager().getName(), dHTML, false, "", new FileFilter[]{}));

        // The chooser's resulting state and selection are read afterwards by getReportLocation.
        chooser.showSaveDialog(source);

        return chooser;
    }

    private static String getReportLocation(MJFileChooserPerPlatform chooser) {

        // state 0: the selection was approved
        if (chooser.getState() != 0) {
            return null;
        }

        final File selection = chooser.getSelectedFile();
        final String extension = FilenameUtils.getExtension(selection.getName());
        // Only an exact lowercase "html" extension is kept: "report" becomes "report.html",
        // "report.txt" becomes "report.txt.html", and "report.HTML" becomes "report.HTML.html".
        final File destination = !extension.equals(HTML)
                ? new File(selection.getAbsolutePath() + dHTML)
                : selection;

        return destination.getAbsolutePath();
    }

    private void generate(final String destination, final JComponent source) {
        final String reportMethod = "Simulink.ModelManagement.Project.Upgrade.Report.UpgradeReport.generateReportAndShow";

        final File destinationFile = new File(destination);
        // The first character of the extension string is dropped before it is passed as the report
        // format.
        final String format = FileUtil.getFileExtension(destinationFile).substring(1);

        final ProjectManager pm = fProjectSet.getProjectManager();

        // Zero outputs are requested and both MATLAB output streams are discarded; the argument
        // order must match the MATLAB function's parameters.
        final MatlabFevalRequest request = new MatlabFevalRequest(reportMethod, 0,
                MatlabRequest.NULL_WRITER,
                MatlabRequest.NULL_WRITER,
                pm.getName(),
                pm.getProjectRoot().getAbsolutePath(),
                getRepositoryLocation(fProjectSet),
                fUpgradeManager.getResults(),
                format,
                destinationFile.getAbsolutePath()
        );

       // submit returns at once; waiting on the result is moved onto the ProjectExecutor so the
       // caller is not blocked.
       final FutureFevalResult task = MvmContext.get().getExecutor().submit(request);
        ProjectExecutor.getInstance().execute(
                new Runnable() {
                    @Override
                    public void run() {

                        try {
                            // Waits for the MATLAB call; a ProjectException raised here is
                            // reported against the source component.
                            MatlabUtils.getUserMVMResult((Future) task);
                        } catch (ProjectException exception) {
                            ProjectExceptionHandler.handle(exception, source);
                        }
                    }
                }
        );
    }

    /**
     * Gets the repository location of the project root. If there is no CM adapter, an empty string
     * is returned.
     */
    private static String getRepositoryLocation(final ProjectManagementSet projectSet) {

        // retrieve the CM adapter for the project
        final InternalCMAdapter adapter = projectSet.getProjectCMStatusCache().getAdapter();


        // Without an adapter the empty string is passed; a lookup failure is logged and a
        // localized "not found" message is passed instead, so report generation still goes ahead.
        if (adapter == null) {
            return "";
        } else {
            try {
                return adapter.getRepositorySpecifier(projectSet.getProjectManager().getProjectRoot());
            } catch (ConfigurationManagementException e) {
                ProjectExceptionHandler.logException(e);
                return UpgradeWidgetUtils.getUpgradeResource("project.upgrade.repositoryNotFound");
            }
        }
    }
}
