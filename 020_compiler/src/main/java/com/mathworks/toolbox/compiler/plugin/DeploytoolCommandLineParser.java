/*
 * Interprets the arguments of the deploytool command. It prints usage, or opens the GUI
 * (optionally with a project) when Matlab.isMatlabAvailable() is true, or builds or packages a
 * project resolved from a name and a directory. Build and package load the project, create a
 * deployment process and attach a monitor. The monitor reports progress either to a .log file
 * beside the project, when simple file dialogs are in use, or to standard output and error. When
 * Matlab.isMatlabAvailable() is false, the monitors and exception handlers end the JVM: status 0
 * on success, 1 on failure or cancel.
 */
package com.mathworks.toolbox.compiler.plugin;

import com.mathworks.jmi.Matlab;
import com.mathworks.project.api.DeploymentProcess;
import com.mathworks.project.api.DeploymentProcessMonitor;
import com.mathworks.project.api.ProjectApi;
import com.mathworks.project.api.SubProcessType;
import com.mathworks.project.impl.DeployTool;
import com.mathworks.project.impl.DeployToolTestUtils;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.model.PackageType;
import com.mathworks.project.impl.model.ProjectManager;
import com.mathworks.toolbox.compiler.desktop.DeploytoolLaunchPad;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;

import javax.swing.SwingUtilities;

/**
 * Process argument of deploytool command.
 */


public class DeploytoolCommandLineParser
{

    private static final String PROJECT_FILE_EXTENSION = ".prj"; //$NON-NLS-1$
    private static final String LOG_FILE_EXTENSION     = ".log"; //$NON-NLS-1$
    private static final String PACKAGE_TYPE_EXE       = "package.type.exe"; //$NON-NLS-1$
    private static final String PACKAGE_TYPE_ZIP       = "package.type.zip"; //$NON-NLS-1$

    /**
     * Every console line and log entry text comes from this bundle. A missing key throws
     * MissingResourceException at the call that asks for it.
     */
    private static final ResourceBundle sRes =
        ResourceBundle.getBundle("com.mathworks.toolbox.compiler.plugin.resources.RES_DeployTool"); //$NON-NLS-1$


    /**
     * Process deploytool command argument.
     *
     * @param args                     command arguments
     * @param currentDir               directory used to resolve relative project names
     */

    public static void parse(String[] args, String currentDir)
    {
        boolean insideMatlab = Matlab.isMatlabAvailable();

        // Outside MATLAB, start the AWT event thread before processing.

        if (!insideMatlab) {
            try {
                // Exceptions from the empty task are swallowed, so argument handling goes on even
                // if the wait fails.
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        // Do nothing.
                    }
                });
            } catch (Exception e) { }
        }

        // Dispatch is by argument count: null, one or two. Any other count, including an empty
        // array, is treated as an error.
        if (args == null) {
            if (insideMatlab) {
                startDeploytoolGUI();
            }
            else {
                showUsage(insideMatlab);
            }
        }
        else if (args.length == 1) {
            // The help flags are compared case-sensitively, unlike the /build and /package
            // switches below.
            if (("-?".compareTo(args[0]) == 0) || ("/?".compareTo(args[0]) == 0)) {
                showUsage(insideMatlab);
            }
            else if ("-n".compareTo(args[0]) == 0) {
                if (insideMatlab) {
                    startDeploytoolGUI();
                }
                else {
                    showError(insideMatlab, args);
                }
            }
            else {
                // Any other single argument is taken as a project name. For example, myproj
                // resolves to myproj.prj in currentDir. This works only when
                // Matlab.isMatlabAvailable() is true.
                if (insideMatlab) {
                    startDeploytoolGUIWithProject(args[0], currentDir);
                }
                else {
                    showError(insideMatlab, args);
                }
            }
        }
        else if (args.length == 2)
        {
            // With two arguments, the first is a case-insensitive build or package switch, with
            // either a / or - prefix, and the second is the project name.
            if (("/build".compareToIgnoreCase(args[0]) == 0) || ("-build".compareToIgnoreCase(args[0]) == 0)) {
                buildProject(args[1], currentDir);
            }
            else if (("/package".compareToIgnoreCase(args[0]) == 0) || ("-package".compareToIgnoreCase(args[0]) == 0)) {
                packageProject(args[1], currentDir);
            }
            else {
                showError(insideMatlab, args);
            }
        }
        else {
            showError(insideMatlab, args);
        }
    }

    static void startDeploytoolGUI() {
        DeploytoolLaunchPad.launch();
    }

    static void startDeploytoolGUIWithProject(String projectFile, String currentDir) {
        // getProjectFile prints its own error and returns null, so nothing is opened for a bad
        // name.
        File project = getProjectFile(projectFile, currentDir);
        if (project != null) {
            DeployTool.invoke(project.getAbsolutePath());
        }
    }

    /**
     * Initialises the project manager only when ProjectApi reports no instance yet.
     */
    static void initializeProjectManager() {
        if (!ProjectApi.hasInstance()) {
            ProjectManager.init();
        }
    }

    /**
     * Build a project.
     *
     * @param projectFile   project file name
     * @param inputDir      directory used to resolve a relative project name
     */

    static void buildProject(String projectFile, String inputDir)
    {
        File file = getProjectFile(projectFile, inputDir);
        if (file != null) {
            try {
            	// Initialisation comes before getInstance() below. If getInstance() still returns
            	// null, the build is skipped without a message.
            	initializeProjectManager();
                ProjectApi projectApi = ProjectApi.getInstance();

                if (projectApi != null) {
                    // Projects in a non-standard format still build; only a warning is printed.
                    if (projectApi.isNonStandardProjectFormat(file)) {
                        System.out.println(sRes.getString("warning.legacy.project")); //$NON-NLS-1$
                    }
                    Configuration        buildConfig = ProjectManager.load(file, false, false).getConfiguration();

                    DeploymentProcess buildProcess = projectApi.createBuildProcess(buildConfig, file);
                    // With simple file dialogs, progress goes to a log file next to the project;
                    // otherwise it goes to standard output and error.
                    if (DeployToolTestUtils.isUsingSimpleFileDialogs()) {
                        File logFile = getLogFile(file);

                        // These overrides replace the generic outcome text with build-specific
                        // text and close the log. When Matlab.isMatlabAvailable() is false they
                        // exit: 0 for finished, 1 for failed or canceled.
                        buildProcess.addMonitor(new DeploymentProcessLoggingMonitor(logFile) {
                            public void finished() {
                                writeToLog(sRes.getString("build.finished")); //$NON-NLS-1$
                                closeLog();
                                if (!Matlab.isMatlabAvailable()) {
                                    System.exit(0);
                                }
                            }

                            public void failed() {
                                writeToLog(sRes.getString("build.failed")); //$NON-NLS-1$
                                closeLog();
                                if (!Matlab.isMatlabAvailable()) {
                                    System.exit(1);
                                }
                            }
                            public void canceled() {
                                writeToLog(sRes.getString("build.canceled")); //$NON-NLS-1$
                                closeLog();
                                if (!Matlab.isMatlabAvailable()) {
                                    System.exit(1);
                                }
                            }
                        });
                    }
                    else {
                        // Same outcome handling without a log file. The failure line goes to
                        // standard error; finished and canceled go to standard output.
                        buildProcess.addMonitor(new DefaultDeploymentProcessMonitor() {
                            public void finished() {
                                System.out.println(sRes.getString("build.finished")); //$NON-NLS-1$
                                if (!Matlab.isMatlabAvailable()) {
                                    System.exit(0);
                                }
                            }

                            public void failed() {
                                System.err.println(sRes.getString("build.failed")); //$NON-NLS-1$
                                if (!Matlab.isMatlabAvailable()) {
                                    System.exit(1);
                                }
                            }
                            public void canceled() {
                                System.out.println(sRes.getString("build.canceled")); //$NON-NLS-1$
                                if (!Matlab.isMatlabAvailable()) {
                                    System.exit(1);
                                }
                            }
                        });
                    }
                    // Any exception thrown up to and including start() is handled by the catch
                    // below.
                    buildProcess.start();
                }
            }
            catch (Exception e)
            {
                // Prints the project path, then the exception class name and its message, each on
                // its own line. Then it exits with status 1 when Matlab.isMatlabAvailable() is
                // false.
                System.err.println(sRes.getString("error.exception.in.building") + " " + file.getAbsolutePath()); //$NON-NLS-1$ $NON-NLS-2$
                System.err.println(e.getClass().getName());
                System.err.println(e.getMessage());

                if (!Matlab.isMatlabAvailable()) {
                    System.exit(1);
                }
            }
        }
    }

    static void packageProject(String projectFile, String inputDir)
    {
        File file = getProjectFile(projectFile, inputDir);

        if (file != null) {
            try {
                initializeProjectManager();
                ProjectApi projectApi = ProjectApi.getInstance();

                if (projectApi != null) {
                    if (projectApi.isNonStandardProjectFormat(file)) {
                        System.out.println(sRes.getString("warning.legacy.project")); //$NON-NLS-1$
                    }

                    Configuration        buildConfig = ProjectManager.load(file, false, false).getConfiguration();

                    // Only the first supported package type is used. The assert expecting exactly
                    // one is checked only when assertions are enabled.
                    List<PackageType> packageTypes = buildConfig.getTarget().getSupportedPackageTypes(buildConfig.getProject());
                    assert packageTypes.size() == 1;

                    // The output location comes from the configuration parameter param.output. The
                    // callable passed last answers true every time.
                    DeploymentProcess packageProcess = projectApi.createPackageProcess(
                        buildConfig,
                        file,
                        packageTypes.get(0).getKey(),
                        buildConfig.getParamAsFile("param.output"),
                        new Callable<Boolean>() {
                            public Boolean call() {
                                return true;
                            }
                        });

                    if (DeployToolTestUtils.isUsingSimpleFileDialogs()) {
                        File logFile = getLogFile(file);
                        packageProcess.addMonitor(new DeploymentProcessLoggingMonitor(logFile) {

                            public void finished() {
                                writeToLog(sRes.getString("package.finished")); //$NON-NLS-1$
                                closeLog();
                                if (!Matlab.isMatlabAvailable()) {
                                    System.exit(0);
                                }
                            }

                            public void failed() {
                                writeToLog(sRes.getString("package.failed")); //$NON-NLS-1$
                                closeLog();
                                if (!Matlab.isMatlabAvailable()) {
                                    System.exit(1);
                                }
                            }

                            public void canceled() {
                                writeToLog(sRes.getString("package.canceled")); //$NON-NLS-1$
                                closeLog();
                                if (!Matlab.isMatlabAvailable()) {
                                    System.exit(1);
                                }
                            }
                        });
                    }
                    else {
                        // Console variant of the package outcomes. Unlike the build path, the
                        // canceled message here goes to standard error.
                        packageProcess.addMonitor(new DefaultDeploymentProcessMonitor() {

                            public void finished() {
                                System.out.println(sRes.getString("package.finished")); //$NON-NLS-1$
                                if (!Matlab.isMatlabAvailable()) {
                                    System.exit(0);
                                }
                            }

                            public void failed() {
                                System.err.println(sRes.getString("package.failed")); //$NON-NLS-1$
                                if (!Matlab.isMatlabAvailable()) {
                                    System.exit(1);
                                }
                            }

                            public void canceled() {
                                System.err.println(sRes.getString("package.canceled")); //$NON-NLS-1$
                                if (!Matlab.isMatlabAvailable()) {
                                    System.exit(1);
                                }
                            }
                        });
                    }
                    packageProcess.start();
                }
            }
            catch (Exception e)
            {
                System.err.println(sRes.getString("error.exception.in.packaging") + " " + file.getAbsolutePath()); //$NON-NLS-1$ $NON-NLS-2$
                System.err.println(e.getClass().getName());
                System.err.println(e.getMessage());
                if (!Matlab.isMatlabAvailable()) {
                    System.exit(1);
                }
            }
        }
    }

    /**
     * Show error message and help.
     */
    static void showError(boolean insideMatlab, String[] args)
    {
        // Prints the rejected command, rebuilt by argsToString, then the usage text for the
        // current environment.
        System.err.println(sRes.getString("error.deploytool.command") + argsToString(args)); //$NON-NLS-1$
        showUsage(insideMatlab);
    }

    /**
     * Show help.
     */
    static void showUsage(boolean insideMatlab)
    {
        if (insideMatlab) {
            System.out.println(sRes.getString("deploytool.help.inside.matlab")); //$NON-NLS-1$
        } else {
            System.out.println(sRes.getString("deploytool.help.outside.matlab")); //$NON-NLS-1$
        }
    }

    /**
     * Resolves a project name to an existing file. For example, proj with inputDir /work becomes
     * /work/proj.prj. Proj.PRJ is kept as it is, because the extension check ignores case. Returns
     * null after printing an error when the name is null or blank, or when the file does not
     * exist.
     */
    static File getProjectFile(String projectFile, String inputDir)
    {
        File file = null;

        if ((projectFile == null) || (projectFile.trim().length() == 0)) {
            System.err.println(sRes.getString("error.project.file.not.specified")); //$NON-NLS-1$
            return null;
        }

        String projectFileName = projectFile;

        if (!projectFile.toLowerCase(Locale.ENGLISH).endsWith(PROJECT_FILE_EXTENSION)) {
            projectFileName += PROJECT_FILE_EXTENSION;
        }

        file = new File(projectFileName);

        // A relative name is resolved against inputDir, not against the process working directory.
        if (!file.isAbsolute()) {
            file = new File (inputDir, projectFileName);
        }

        if (!file.exists()) {
            System.err.println(sRes.getString("error.project.file.not.exist") + file.getAbsolutePath()); //$NON-NLS-1$
            return null;
        }

        return file;
    }

    static File getLogFile(File projectFile)
    {
        File logFile;
        String projectFileName = projectFile.getAbsolutePath();
        // Finds the last .prj ignoring case. For example, /work/Proj.PRJ gives /work/Proj.log.
        // When .prj is not found (index -1) or sits at index 0, .log is appended to the whole path
        // instead.
        int lastDot = projectFileName.toLowerCase(Locale.ENGLISH).lastIndexOf(PROJECT_FILE_EXTENSION);
        if (lastDot > 0) {
            logFile = new File(projectFileName.substring(0, lastDot).concat(LOG_FILE_EXTENSION));
        }
        else {
            logFile = new File(projectFileName.concat(LOG_FILE_EXTENSION));
        }
        return logFile;
    }

    /**
     * Convert cmd argument to a string
     */
    static String argsToString(String[] args)
    {
        // For example, the arguments -build and my proj yield deploytool -build 'my proj'. Null
        // arguments yield just deploytool.
        StringBuffer cmd = new StringBuffer("deploytool"); //$NON-NLS-1$
        if (args != null) {
            for (String arg : args)
            {
                cmd.append(" "); //$NON-NLS-1$
                cmd.append(addQuotes(arg));
            }
        }
        return cmd.toString();
    }

    static String addQuotes(String s)
    {
        // Whether to quote is decided on the trimmed text, but the untrimmed original is the one
        // wrapped in single quotes.
        return s.trim().contains(" ") ? "'" + s + "'" : s; //$NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$
    }

    /**
     * Default process monitor that prints messages.
     */

    static class DefaultDeploymentProcessMonitor implements DeploymentProcessMonitor {

        public void subProcessStarted(SubProcessType subProcess) {
            // Only the user-requested build and package sub-processes print a line; every other
            // type is ignored.
            switch (subProcess) {
                case USER_REQUESTED_BUILD:
                    System.out.println(sRes.getString("user.requested.build")); //$NON-NLS-1$
                    break;
                case USER_REQUESTED_PACKAGE:
                    System.out.println(sRes.getString("user.requested.package")); //$NON-NLS-1$
                    break;
                default:
                    // do nothing;
            }
        }

        public void commandStarted(String cmdInfo) {
            System.out.println(cmdInfo);
        }

        public void commandOutput(String out) {
            System.out.println(out);
        }

        public void commandError(String err) {
            System.err.println(err);
        }

        public void finished() {
            System.out.println(sRes.getString("process.finished")); //$NON-NLS-1$
        }

        public void failed() {
            System.err.println(sRes.getString("process.failed")); //$NON-NLS-1$
        }

        public void canceled() {
            System.out.println(sRes.getString("process.canceled")); //$NON-NLS-1$
        }
    }

    /**
     * Sends the same events to a log file instead of the console. Subclasses reuse writeToLog and
     * closeLog in their own outcome overrides.
     */
    static class DeploymentProcessLoggingMonitor implements DeploymentProcessMonitor {

        protected Writer fOutput;
        protected boolean fLoggingFailed = false;

        /**
         * If opening fails, fOutput stays null, which makes writeToLog print to standard output
         * instead. FileWriter replaces any existing log content.
         */
        DeploymentProcessLoggingMonitor(File logFile) {
            try {
                fOutput = new BufferedWriter(new FileWriter(logFile));
                System.out.println(sRes.getString("create.log.file") + logFile.getAbsolutePath()); //$NON-NLS-1$
            }
            catch (IOException e) {
                System.out.println(sRes.getString("error.create.log.file.failed")); //$NON-NLS-1$
            }
        }

        public void subProcessStarted(SubProcessType subProcess) {
            String message = null;
            // message stays null for other sub-process types, so nothing is written for them.
            switch (subProcess) {
                case USER_REQUESTED_BUILD:
                    message = sRes.getString("user.requested.build"); //$NON-NLS-1$
                    break;
                case USER_REQUESTED_PACKAGE:
                    message = sRes.getString("user.requested.package"); //$NON-NLS-1$
                    break;
                default:
                    // do nothing;
            }
            if (message != null) {
                writeToLog(message);
            }
        }

        public void commandStarted(String cmdInfo) {
            writeToLog(cmdInfo);
        }

        public void commandOutput(String out) {
            writeToLog(out);
        }

        public void commandError(String err) {
            writeToLog(err);
        }

        public void finished() {
            writeToLog(sRes.getString("process.finished")); //$NON-NLS-1$
            closeLog();
        }

        public void failed() {
            writeToLog(sRes.getString("process.failed")); //$NON-NLS-1$
            closeLog();
        }

        public void canceled() {
            writeToLog(sRes.getString("process.canceled")); //$NON-NLS-1$
            closeLog();
        }

        /**
         * Closes the writer if no outcome callback did. After a successful close, further calls do
         * nothing because fOutput is cleared.
         */
        @Override
        protected void finalize() {
            closeLog();
        }

        protected void writeToLog(String msg) {
            if (fOutput != null) {
                try {
                    // Each message becomes one line. Output is buffered, so it reaches the file on
                    // flush or on closeLog.
                    fOutput.write(msg + "\n");
                }
                catch (IOException e) {
                    // The write error is reported only once per monitor, but every message that
                    // fails to write is still echoed to standard output.
                    if (!fLoggingFailed) {
                        fLoggingFailed = true;
                        System.err.println(sRes.getString("error.write.to.log.failed")); //$NON-NLS-1$
                        System.err.println(e.getMessage());
                    }
                    System.out.println(msg);
                }
            }
            else {
                System.out.println(msg);
            }
        }

        protected void closeLog() {
            if (fOutput != null) {
                try {
                    fOutput.close();
                    // fOutput is cleared only after a successful close. If close throws, fOutput
                    // is kept and a later closeLog call tries again.
                    fOutput = null;
                }
                catch (IOException e) {
                    System.out.println(sRes.getString("error.close.log.file.failed")); //$NON-NLS-1$
                    System.err.println(e.getMessage());
                }
            }
        }
    }
}
