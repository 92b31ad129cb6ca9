/*
 * Asks MATLAB to generate and show a batch job report. generate builds an feval request for a
 * MATLAB function and submits it to the MATLAB executor. The request passes the project name, the
 * absolute project root, the repository location, the results, a format taken from the file
 * extension and the report path.
 */
package com.mathworks.toolbox.slproject.extensions.batchjob.report;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;
import com.mathworks.mvm.context.MvmContext;
import com.mathworks.mvm.exec.MatlabFevalRequest;
import com.mathworks.mvm.exec.MatlabRequest;
import com.mathworks.toolbox.shared.computils.file.FileUtil;
import com.mathworks.toolbox.slproject.extensions.batchjob.batchjob.BatchJobResults;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.controlset.store.LoadedProject;
import com.mathworks.toolbox.slproject.project.controlset.store.implementations.SingletonProjectStore;

import java.io.File;

public class GenerateReport {

    private static final String GENERATE_BATCH_JOB_REPORT = "Simulink.ModelManagement.Project.BatchJob.Report.BatchJobReport.generateReportAndShow";
    private final ProjectManager fProjectManager;
    private final BatchJobResults fBatchJobResults;

    public GenerateReport(final ProjectManager manager, final BatchJobResults results) {
        fProjectManager = manager;
        fBatchJobResults = results;
    }

    public void generate(final String reportPath) throws ConfigurationManagementException {
        // An empty path returns before any request is built.
        if(reportPath.isEmpty()) {
            return;
        }
        final File reportFile = new File(reportPath);
        final String extension = FileUtil.getFileExtension(reportFile);
        // The leading character of the extension is dropped to give the format, so .docx from
        // report.docx becomes docx. A file without an extension gives an empty format.
        final String extensionNoDot = extension == null ? "" : extension.substring(1);
        final MatlabFevalRequest request = new MatlabFevalRequest(
            GENERATE_BATCH_JOB_REPORT,0,new Object[] {fProjectManager.getName(),
                                                      fProjectManager.getProjectRoot().getAbsolutePath(),
                                                      getRepositoryLocation(),
                                                      fBatchJobResults,
                                                      extensionNoDot,
                                                      reportPath});
        // The future from submit is not kept, so generate returns without waiting for the report
        // or seeing MATLAB errors.
        MvmContext.get().getExecutor().submit((MatlabRequest) request);
    }

    private String getRepositoryLocation() throws ConfigurationManagementException {
        // Finds the loaded top-level project with the same root and asks its source control
        // adapter for the repository specifier. With no matching project or no adapter, the
        // location is an empty string.
        for (LoadedProject project : SingletonProjectStore.getInstance().getTopLevelProjects()) {
            if (fProjectManager.getProjectRoot().equals(project.getProjectRoot())) {
                final InternalCMAdapter cmAdapter = project.getProjectControlSet().getProjectCMStatusCache().getAdapter();
                if (cmAdapter == null) {
                    return "";
                }
                return cmAdapter.getRepositorySpecifier(fProjectManager.getProjectRoot());
            }
        }
        return "";
    }
}
