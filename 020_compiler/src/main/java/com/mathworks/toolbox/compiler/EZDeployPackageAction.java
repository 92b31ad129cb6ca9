/*
 * Runs the packaging step for the current project when the package action is triggered. It first
 * checks the toolstrip settings and waits for pending project saves. It then optionally empties
 * the output, files-only and intermediate directories, and records the preferred package location
 * and type. Finally it builds a deployment process and starts it with a monitor attached. The
 * monitor keeps one flag, so file analysis is launched at most once per run and is cancelled only
 * if it was started.
 */
package com.mathworks.toolbox.compiler;

import com.mathworks.deployment.desktop.FileAnalysisServiceClient;
import com.mathworks.project.api.DeploymentProcess;
import com.mathworks.project.api.DeploymentProcessMonitor;
import com.mathworks.project.api.InvalidProjectException;
import com.mathworks.project.api.SubProcessType;
import com.mathworks.project.impl.desktop.PackageAction;
import com.mathworks.project.impl.engine.DeploymentEngine;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.model.PackageType;
import com.mathworks.project.impl.model.Project;
import com.mathworks.project.impl.model.ProjectManager;
import com.mathworks.toolbox.compiler.desktop.DeploytoolToolstripClient;
import com.mathworks.util.ReturnRunnable;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class EZDeployPackageAction extends PackageAction {

    public EZDeployPackageAction(FileAnalysisServiceClient client,
                                 ReturnRunnable<Component> parentProvider) {
        super(client, parentProvider);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The client must be a DeploytoolToolstripClient, or the cast throws ClassCastException;
        // invalid settings end the action before any save wait, cleaning or packaging.
        if(!((DeploytoolToolstripClient) getClient()).getSettingsDialog().ensureSettingsAreValid()) return;
        Project project = getClient().getProject();
        if (project == null) {
            return;
        } 
        // Blocks until any pending save of the project has finished, so the parameters read below
        // come from a completed save.
        ProjectManager.waitForSave(project);

        Configuration configuration = project.getConfiguration();

        final List<PackageType> packageTypes = configuration.getTarget().getSupportedPackageTypes(project);

        // The assert runs only with assertions enabled. Without them, an empty list makes get(0)
        // throw IndexOutOfBoundsException, and any package types after the first are ignored.
        assert packageTypes.size() == 1;

        final PackageType packageType = packageTypes.get(0);
        File output = configuration.getParamAsFile("param.output");
        File files = configuration.getParamAsFile("param.files.only");
        File intermediate = configuration.getParamAsFile("param.intermediate");
        
        // delete output directories before rebuilding if they exist and if clean build param is true
        if(configuration.getParamAsBoolean("param.enable.clean.build")) {
            // cleanDirectory empties each directory but keeps it. An IOException is printed,
            // and packaging does not go ahead with whatever was left.
            try {
                // Each exists() check means a missing directory is skipped instead of being passed
                // to cleanDirectory.
                if(output.exists()){FileUtils.cleanDirectory(output);}
                if(files.exists()){FileUtils.cleanDirectory(files);}
                if(intermediate.exists()){FileUtils.cleanDirectory(intermediate);}
            }
            catch (IOException ex) {
               ex.printStackTrace();
               return;
            }
        }
        
        // Set the preferred package location and type
        configuration.setPreferredPackageLocation(output);
        configuration.setPreferredPackageType(packageType);

        try {
            // If this throws InvalidProjectException, the validation error is shown, and neither
            // the monitor nor start() runs.
            final DeploymentProcess process = DeploymentEngine.createPackageProcess(project, packageType, output, null);

            process.addMonitor(new DeploymentProcessMonitor() {
                
                // Shared by the two helper methods below; it makes starting idempotent and lets
                // cancel act only on analysis that this run started.
                private boolean fFileAnalysisStarted = false;
                
                @Override
                public void subProcessStarted(SubProcessType subProcessType) {
                    // Runs for every sub-process, but the flag check means only the first one
                    // launches file analysis.
                    startFileAnalysis();
                }

                @Override
                public void commandStarted(String s) {
                }

                @Override
                public void commandOutput(String s) {
                }

                @Override
                public void commandError(String s) {
                }

                // A successful finish leaves the file analysis running and the flag unchanged.
                @Override
                public void finished() {
                }

                @Override
                public void failed() {
                    cancelFileAnalysis();
                }

                @Override
                public void canceled() {
                    cancelFileAnalysis();
                }

                private void startFileAnalysis() {
                    if (!fFileAnalysisStarted) {
                        // getClient() is the enclosing action's client, cast to
                        // FileAnalysisServiceClient. The flag is set only after the call returns,
                        // so an exception leaves it false.
                        FileAnalysisServiceClient client = (FileAnalysisServiceClient) getClient();
                        client.getFileAnalysisService().doFileAnalysisService();
                        fFileAnalysisStarted = true;
                    }
                }

                private void cancelFileAnalysis() {
                    if (fFileAnalysisStarted) {
                        FileAnalysisServiceClient client = (FileAnalysisServiceClient) getClient();
                        client.getFileAnalysisService().cancel();
                        // Resetting the flag lets a later subProcessStarted launch analysis again.
                        fFileAnalysisStarted = false;
                    }
                }
            });
            
            // Waits again after the preferred location and type were set, so start() runs only
            // once any save pending at that point has finished.
            ProjectManager.waitForSave(project);
            start(process);
        } catch (InvalidProjectException ex) {
            displayValidationError(ex);
        }

    }
}
