/*
 * Packages a project configuration through the deployment engine while a package dialog is shown,
 * and supports only the asynchronous call. packageProjectAsync takes the target's package type and
 * the folder in "param.output", builds a DeploymentProcess, attaches a BuildProcessMonitor and
 * hands the dialog display and the process start to MJUtilities.runOnEventDispatchThread. The
 * caller gets the monitor to follow the build; the blocking build and package methods throw
 * UnsupportedOperationException.
 */
package com.mathworks.toolbox.compiler.services;

import com.mathworks.deployment.services.BuildProcessMonitor;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.api.DeploymentProcess;
import com.mathworks.project.api.InvalidProjectException;
import com.mathworks.project.impl.engine.DeploymentEngine;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.model.PackageType;
import com.mathworks.project.impl.model.Project;
import com.mathworks.toolbox.compiler.desktop.PackageDialog;

import java.io.File;
import java.util.List;

/**
 * Swing-based implementation of PackageUtilities
 */
public class SwingBasedPackageUtilities extends DefaultPackageUtilities {
    public SwingBasedPackageUtilities() {

    }

    @Override
    public void buildProject(Configuration configuration) {
        // Only packageProjectAsync is supported by this class.
        throw new UnsupportedOperationException();
    }

    @Override
    public BuildProcessMonitor packageProjectAsync(final Configuration configuration) throws InvalidProjectException {
        final Project project = configuration.getProject();
        BuildProcessMonitor monitor = new BuildProcessMonitor();

        List<PackageType> supportedPackageTypes = configuration.getTarget().getSupportedPackageTypes(project);
        assert(supportedPackageTypes.size() == 1); // Deployment compiler only supports a single type of packaging per target

        // Assertions are off by default in the JVM, so a target with several types passes and the
        // first one is used; an empty list makes get(0) throw IndexOutOfBoundsException.
        PackageType packageType = supportedPackageTypes.get(0);

        File outputDir = configuration.getParamAsFile("param.output");

        try {
            final DeploymentProcess process = DeploymentEngine.createPackageProcess(project, packageType, outputDir, null);
            // The monitor is attached here, before the Runnable that starts the process is handed
            // off.
            process.addMonitor(monitor);
            MJUtilities.runOnEventDispatchThread(new Runnable() {
                @Override
                public void run() {
                    PackageDialog dialog = new PackageDialog(process);
                    dialog.setAlwaysOnTop(true); // Make sure the dialog is not hidden by the options dialog
                    dialog.show();

                    // The process starts only after the dialog has been shown.
                    process.start();
                }
            });
        } catch (InvalidProjectException e) {
            // On InvalidProjectException no process is created, so the failure is passed on to
            // the caller.
            throw e;
        }
        // The monitor is returned without waiting for packaging, and the caller tracks progress
        // through it.
        return monitor;
    }

    @Override
    public void packageProject(Configuration configuration) {
        throw new UnsupportedOperationException();
    }
}
