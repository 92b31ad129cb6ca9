/*
 * Reads and writes the packaging settings of a deployment configuration as named parameters:
 * runtime installer options, the output, intermediate, files-only and log folders, extra compiler
 * options and the clean-build flag. It also runs the packaging step. packageProjectAsync creates
 * and starts a package process and attaches a monitor that closes the packaging log when the
 * process ends. It records that monitor per configuration in fMonitorMap, where
 * isPackagingFinished and getBuildMessage later look it up. packageProject wraps the asynchronous
 * call and, off the MATLAB thread, blocks until the monitor reports completion; building alone is
 * not offered.
 */
package com.mathworks.toolbox.compiler.services;

import com.mathworks.deployment.services.BuildAndPackageLocations;
import com.mathworks.deployment.services.BuildProcessMonitor;
import com.mathworks.deployment.services.PackagingActions;
import com.mathworks.deployment.services.PackagingException;
import com.mathworks.jmi.mdt.MatlabEventQueue;
import com.mathworks.project.api.DeploymentProcess;
import com.mathworks.project.api.InvalidProjectException;
import com.mathworks.project.impl.engine.DeploymentEngine;
import com.mathworks.project.impl.logui.BufferedLogSource;
import com.mathworks.project.impl.logui.LogFileDisplay;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.model.PackageType;
import com.mathworks.project.impl.model.Project;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultPackageUtilities implements PackageMCROptions, PackagingActions, BuildAndPackageLocations {

    /**
     * Holds the latest monitor started for each configuration. A new packaging run on the same
     * configuration replaces the earlier entry, so status queries see the most recent run.
     */
    private Map<Configuration, BuildProcessMonitor> fMonitorMap = new HashMap<Configuration, BuildProcessMonitor>();
    /**
     * File name of the HTML packaging log, created inside the folder held in param.logdir.
     */
    private static final String LOG_NAME = "PackagingLog.html";

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.compiler.services.PackageMCROptions#enableWebMCRInstaller(com.mathworks.project.impl.model.Configuration, boolean)
     */
    @Override
    public void enableWebMCRInstaller(Configuration configuration, boolean enable) {
        // The web and packaged runtime installer choices are two separate boolean parameters;
        // setting one leaves the other unchanged.
        configuration.setParamAsBoolean("param.web.mcr", enable);
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.compiler.services.PackageMCROptions#webMCRInstallerEnabled(com.mathworks.project.impl.model.Configuration)
     */
    @Override
    public boolean webMCRInstallerEnabled(Configuration configuration) {
        return configuration.getParamAsBoolean("param.web.mcr");
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.compiler.services.PackageMCROptions#enablePackagedMCRInstaller(com.mathworks.project.impl.model.Configuration, boolean)
     */
    @Override
    public void enablePackagedMCRInstaller(Configuration configuration,
            boolean enable) {
        configuration.setParamAsBoolean("param.package.mcr", enable);
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.compiler.services.PackageMCROptions#packagedMCRInstallerEnabled(com.mathworks.project.impl.model.Configuration)
     */
    @Override
    public boolean packagedMCRInstallerEnabled(Configuration configuration) {
        return configuration.getParamAsBoolean("param.package.mcr");
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.compiler.services.PackageMCROptions#setPackagedMCRInstallerName(com.mathworks.project.impl.model.Configuration, java.lang.String)
     */
    @Override
    public void setPackagedMCRInstallerName(Configuration configuration,
            String name) {
        // Installer names are plain string parameters, stored and returned as given.
        configuration.setParamAsString("param.package.mcr.name", name);
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.compiler.services.PackageMCROptions#getPackagedMCRInstallerName(com.mathworks.project.impl.model.Configuration)
     */
    @Override
    public String getPackagedMCRInstallerName(Configuration configuration) {
        return configuration.getParamAsString("param.package.mcr.name");
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.compiler.services.PackageMCROptions#setWebMCRInstallerName(com.mathworks.project.impl.model.Configuration, java.lang.String)
     */
    @Override
    public void setWebMCRInstallerName(Configuration configuration,
            String name) {
        configuration.setParamAsString("param.web.mcr.name", name);
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.compiler.services.PackageMCROptions#getWebMCRInstallerName(com.mathworks.project.impl.model.Configuration)
     */
    @Override
    public String getWebMCRInstallerName(Configuration configuration) {
        return configuration.getParamAsString("param.web.mcr.name");
    }

    @Override
    public void buildProject(Configuration configuration) {
        // Always throws UnsupportedOperationException; this class offers packaging only.
        throw new UnsupportedOperationException();
    }

    @Override
    public void packageProject(Configuration configuration) throws InvalidProjectException, PackagingException {
        // On the MATLAB thread the call only starts packaging and returns at once, without waiting
        // and without reporting a packaging error; any other thread waits for the result below.
        if (MatlabEventQueue.isMatlabThread()) {
            packageProjectAsync(configuration);
        } else {
            BuildProcessMonitor monitor = packageProjectAsync(configuration);
            // Polls once a second until completion. An interrupt restores the thread's interrupt
            // flag and ends the wait with a PackagingException.
            while (!monitor.isBuildCompleted()) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new PackagingException();
                }
            }
            // Reached only after completion: a run that ended with an error becomes a
            // PackagingException, while a run without error returns normally.
            if (monitor.hadError()) {
                throw new PackagingException();
            }
        }
    }

    @Override
    public BuildProcessMonitor packageProjectAsync(Configuration configuration) throws InvalidProjectException {
        final Project project = configuration.getProject();
        final List<PackageType> packageTypes = configuration.getTarget().getSupportedPackageTypes(project);
        // The target must offer exactly one package type for the project, and only the first
        // element is used; the assert checks this only when assertions are enabled.
        assert(packageTypes.size() == 1);
        // Package output goes to the folder in param.output; the process is created here but does
        // not run until start() below.
        DeploymentProcess process = DeploymentEngine.createPackageProcess(project, packageTypes.get(0), configuration.getParamAsFile("param.output"), null);
        // The buffered log source collects the process's log output so that it can be bound to a
        // file display.
        final BufferedLogSource source = new BufferedLogSource();
        source.setProcess(process);
        DefaultPackagingServiceProcessMonitor monitor = null;
        try {
            // The log file is the log folder plus LOG_NAME; for example, a log folder named logs
            // gives logs/PackagingLog.html.
            LogFileDisplay display = new LogFileDisplay(new File(configuration.getParamAsFile("param.logdir"), LOG_NAME));
            source.bind(display);
            monitor = new DefaultPackagingServiceProcessMonitor(display);
        } catch (IOException e) {
            // Without a log file the monitor has no display to close, so packaging still runs but
            // writes no log.
            monitor = new DefaultPackagingServiceProcessMonitor();
            /*
             * This could happen if for whatever reason we are unable to create a log file. We will allow this, and say
             * we are lacking a bit of diagnostic information.
             */
        }
        // The monitor is attached before start() so it is in place for every event the process
        // reports, including an early finish or failure.
        process.addMonitor(monitor);
        process.start();

        // The monitor is recorded so that later status queries for this configuration find the run
        // just started.
        fMonitorMap.put(configuration, monitor);
        return monitor;
    }

    @Override
    public boolean isPackagingFinished(Configuration configuration) {
        BuildProcessMonitor fMonitor = fMonitorMap.get(configuration);
        // False both while packaging is still running and when no packaging was ever started for
        // this configuration.
        return (fMonitor != null && fMonitor.isBuildCompleted());
    }

    public String getBuildMessage(Configuration configuration) {
        // Returns null until the recorded run has completed, so callers must check
        // isPackagingFinished first or accept null.
        if (isPackagingFinished(configuration)) {
            return fMonitorMap.get(configuration).getBuildMessage();
        }
        return null;
    }

    @Override
    public boolean isBuildOutdated(Configuration configuration) {
        // Delegates to the configuration's own checksum comparison; nothing is tracked here.
        return configuration.isBuildChecksumOutdated();
    }

    @Override
    public void setIntermediateDirectory(Configuration configuration, String directory) {
        // Folder setters store the path as a File parameter, while the matching getters read the
        // same key back as a string.
        configuration.setParamAsFile("param.intermediate", new File(directory));
    }

    @Override
    public String getIntermediateDirectory(Configuration configuration) {
        return configuration.getParamAsString("param.intermediate");
    }

    @Override
    public void setOutputDirectory(Configuration configuration, String directory) {
        configuration.setParamAsFile("param.output", new File(directory));
    }

    @Override
    public String getOutputDirectory(Configuration configuration) {
        return configuration.getParamAsString("param.output");
    }

    @Override
    public void setFilesOnlyDirectory(Configuration configuration,String directory) {
        configuration.setParamAsFile("param.files.only",new File(directory));
    }

    @Override
    public String getFilesOnlyDirectory(Configuration configuration) {
        return configuration.getParamAsString("param.files.only");
    }

    @Override
    public void setAdditionalMCCParameters(Configuration configuration,
            String params) {
        configuration.setParamAsString("param.user.defined.mcr.options", params);
    }

    @Override
    public String getAdditionalMCCParameters(Configuration configuration) {
        return configuration.getParamAsString("param.user.defined.mcr.options");
    }

    @Override
    public void setLogLocation(Configuration configuration, String directory) {
        configuration.setParamAsFile("param.logdir", new File(directory));
    }

    @Override
    public String getLogLocation(Configuration configuration) {
        return configuration.getParamAsString("param.logdir");
    }

    public void setEnableCleanBuild(Configuration configuration,
            boolean enabled) {
        // The clean-build choice is a boolean parameter, set and read through the same key.
        configuration.setParamAsBoolean("param.enable.clean.build", enabled);
    }

    public boolean getEnableCleanBuild(Configuration configuration) {
        return configuration.getParamAsBoolean("param.enable.clean.build");
    }

    /**
     * This function resets all the folder/location based configuration parameters to their
     * default settings.
     *
     * @param configuration configuration to use
     */
    @Override
    public void restoreDefaultSettingsFolders(Configuration configuration){
        // The five keys are the extra compiler options string and four folder parameters.
        String[] folderDefaultSettings = {"param.user.defined.mcr.options",
                "param.logdir",
                "param.files.only",
                "param.output",
                "param.intermediate"};

        for(String p : Arrays.asList(folderDefaultSettings)){
            // Each default is computed by the target's parameter definition for this project, so
            // the restored values depend on the project rather than on constants here.
            configuration.setParamAsObject(p,
                    configuration.getTarget().getParam(p).evaluateDefault(configuration.getProject()));
        }
    }

    /**
     * Monitor for one packaging process that adds one step to the base bookkeeping: it closes the
     * log display when the process finishes, fails or is canceled.
     */
    static class DefaultPackagingServiceProcessMonitor extends BuildProcessMonitor {

        /**
         * Null when the log file could not be opened; each end handler checks for this before
         * closing.
         */
        LogFileDisplay fLogDisplay = null;

        private DefaultPackagingServiceProcessMonitor() {
        }

        private DefaultPackagingServiceProcessMonitor(LogFileDisplay display) {
            fLogDisplay = display;

        }

        @Override
        public void finished() {
            // The base handler runs first, then the log display is closed, since no more output
            // follows a finished run.
            super.finished();
            if (fLogDisplay != null) {
                fLogDisplay.close();
            }
        }

        @Override
        public void failed() {
            // Same closing step when the process fails.
            super.failed();
            if (fLogDisplay != null) {
                fLogDisplay.close();
            }
        }

        @Override
        public void canceled() {
            // Same closing step on cancel, so the log is closed in each of the three end states.
            super.canceled();
            if (fLogDisplay != null) {
                fLogDisplay.close();
            }
        }


    }


}
