/*
 * Packages an app into a .mlappinstall file from a project configuration. execute checks that a
 * main file is set and gathers the main, dependency and resource files as absolute paths. It warns
 * about paths that differ only in case, and it resolves the icon, icon list and screenshot, using
 * empty values for missing ones. It then builds the output path and GUID and hands everything to
 * appcreate.internal.packageapp inside a MatlabWorker. The worker reports the result to the
 * CommandStatus, calls finished, and wakes threads waiting on sObservationNotifier.
 */
package com.mathworks.toolbox.apps.plugin;

import com.mathworks.deployment.services.DefaultGuidManagement;
import com.mathworks.deployment.util.DeploymentFileUtils;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.project.api.Command;
import com.mathworks.project.api.CommandExecutionException;
import com.mathworks.project.api.CommandStatus;
import com.mathworks.project.api.WritableConfiguration;
import com.mathworks.project.api.XmlReader;
import com.mathworks.toolbox.apps.AppsResourceUtils;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class PackageCommand implements Command {

    /**
     * Read in execute for files, icons and the output path, and read again inside the worker,
     * where the product, platform and descriptive parameters are taken at the time the worker
     * runs.
     */
    private WritableConfiguration fConfig;
    /**
     * Shared monitor: after each packaging run, whether it succeeds or fails, a new thread calls
     * notifyAll on it, so a waiter must synchronize on this object and wait there.
     */
    public static final Object sObservationNotifier = new Object();

    public PackageCommand(final File pBaseDir,
                          final WritableConfiguration pConfig,
                          final XmlReader pReader) {
        fConfig = pConfig;

    }

    public void execute(final CommandStatus pCommandStatus) {
        // Without a main file the command fails at once: nothing is packaged, finished is not
        // called and no notification is sent.
        if (fConfig.getFileSet("fileset.main").getFiles().isEmpty()) {
            pCommandStatus.printErrorLine(
                    AppsResourceUtils.getString("main.file.not.specified"));
            pCommandStatus.failed(new CommandExecutionException(this));
            return;
        }
        // Only the first file in the set's iteration order becomes the main file.
        final File mainFile = (File)fConfig.getFileSet("fileset.main").getFiles().toArray()[0];
        final Set filelist = fConfig.getFileSet("fileset.depfun").getFiles();
        final Set resourceList = fConfig.getFileSet("fileset.resources").getFiles();

        // Because this is a set, a file listed both as main and as a dependency appears once;
        // resources are flattened into it rather than added directly.
        final Set allFiles = new HashSet();
        allFiles.add(mainFile);

        if (filelist != null && !filelist.isEmpty()) {
            allFiles.addAll(filelist);
        }

        if (resourceList != null && !resourceList.isEmpty()) {
            DeploymentFileUtils.recursiveFlattenFilesList(allFiles, resourceList);
        }

        // The order follows the set's iteration order, and this is also the order passed to
        // packageapp.
        final String[] absolutePathsList = new String[allFiles.size()];
        int index = 0;
        for (final Object o : allFiles) {
            absolutePathsList[index++] = ((File)o).getAbsolutePath();
        }

        // Report paths that differ only in letter case
        for (int i = 0; i < absolutePathsList.length - 1; i++) {
            final String absolutePath1 = absolutePathsList[i];
            for (int j = i + 1; j < absolutePathsList.length; j++) {
                final String absolutePath2 = absolutePathsList[j];
                // Locale.ENGLISH keeps lowercasing independent of the default locale; each pair is
                // compared once, and a match such as /a/Foo.m with /a/foo.m only prints a warning.
                if (absolutePath1.toLowerCase(Locale.ENGLISH).equals(
                        absolutePath2.toLowerCase(Locale.ENGLISH))) {
                    pCommandStatus.printErrorLine(MessageFormat.format(
                            AppsResourceUtils.getString("warning.duplicate.file"),
                            absolutePath1, absolutePath2));
                }
            }
        }

        // An unset param.icon gives an empty path; a configured but absent file prints a warning
        // on the output stream and also gives an empty path.
        final String iconPath;
        File f = fConfig.getParamAsFile("param.icon");
        if (f != null) {
            if (f.exists()) {
                iconPath = f.getAbsolutePath();
            } else {
                pCommandStatus.printOutputLine(MessageFormat.format(
                        AppsResourceUtils.getString("warning.icon.missing"),
                        f.getAbsolutePath()));
                iconPath = "";
            }
        } else {
            iconPath = "";
        }

        final List<String> iconList = new ArrayList<String>();
        final List<File> icons = fConfig.getParamAsFileList("param.icons");
        // All or nothing: if any listed icon is absent, a warning names it, the list is emptied
        // and the loop stops, so with three icons and the second one missing, packageapp receives
        // an empty list.
        if (icons != null && !icons.isEmpty()) {
            for (final File icon : icons) {
                if (icon.exists()) {
                    iconList.add(icon.getAbsolutePath());
                } else {
                    pCommandStatus.printOutputLine(MessageFormat.format(
                            AppsResourceUtils.getString("warning.icon.missing"),
                            icon.getAbsolutePath()));
                    iconList.clear();
                    break;
                }
            }
        }

        // Same rules as the icon path: empty when unset or absent, with a warning only when
        // absent.
        final String screenshotPath;
        f = fConfig.getParamAsFile("param.screenshot");
        if (f != null) {
            if (f.exists()) {
                screenshotPath = f.getAbsolutePath();
            } else {
                pCommandStatus.printOutputLine(MessageFormat.format(
                        AppsResourceUtils.getString("warning.screenshot.missing"),
                        f.getAbsolutePath()));
                screenshotPath = "";
            }
        } else {
            screenshotPath = "";
        }

        // With param.output /tmp/out and param.appname MyApp this gives
        // /tmp/out/MyApp.mlappinstall on a platform whose separator is a slash.
        final String outputFile = fConfig.getParamAsString("param.output") + File.separator +
            fConfig.getParamAsString("param.appname") + ".mlappinstall";

        final DefaultGuidManagement defaultGuidManagement = new DefaultGuidManagement();
        final String guid = defaultGuidManagement.generateOrGetGuid(fConfig);

        final MatlabWorker worker = new MatlabWorker<Void>() {
            @Override
            public Void runOnMatlabThread() throws Exception {
                // packageapp takes these values by position, so this order must match its argument
                // list; iconList is passed as a Java List, while the string lists are converted to
                // arrays.
                final Object[] parameters = new Object[]{
                    outputFile,
                    mainFile.getAbsolutePath(),
                    absolutePathsList,
                    fConfig.getParamAsStringList("param.products.name").toArray(),
                    fConfig.getParamAsStringList("param.products.version").toArray(),
                    fConfig.getParamAsStringList("param.products.id").toArray(),
                    fConfig.getParamAsStringList("param.platforms").toArray(),
                    fConfig.getParamAsString("param.version"),
                    fConfig.getParamAsString("param.summary"),
                    fConfig.getParamAsString("param.description"),
                    fConfig.getParamAsString("param.authnamewatermark"),
                    fConfig.getParamAsString("param.email"),
                    fConfig.getParamAsString("param.company"),
                    iconPath,
                    screenshotPath,
                    iconList,
                    guid
                };

                try {
                    feval("appcreate.internal.packageapp", parameters,
                          0, false);
                    pCommandStatus.printOutputLine(MessageFormat.format(
                            AppsResourceUtils.getString(
                                    "package.finished"), outputFile));

                } catch (final Exception e) {
                    // On failure the localized message is printed, then one hyperlinked line per
                    // stack frame, and the command fails with the exception's cause rather than
                    // the exception itself.
                    final StackTraceElement[] stackTrace = e.getStackTrace();
                    pCommandStatus.printErrorLine(e.getLocalizedMessage());
                    for (final StackTraceElement stackTraceElement : stackTrace) {
                        pCommandStatus.printErrorLine(createStackTraceMessage(stackTraceElement));
                    }
                    pCommandStatus.failed(
                            new CommandExecutionException(PackageCommand.this, e.getCause()));
                }
                // Reached after both the success path and the failure path; the waiters are then
                // notified from a separate thread, so the MATLAB thread never takes the monitor
                // lock itself.
                pCommandStatus.finished();

                // Wake up anyone waiting for packaging to complete
                new Thread(new Runnable() {
                    public void run() {
                        synchronized (sObservationNotifier) {
                            sObservationNotifier.notifyAll();
                        }
                    }
                }).start();

                return null;
            }

            public void runOnAWTEventDispatchThread(Void pVoid) {
            }
        };
        worker.start();
    }

    private static String createStackTraceMessage(
            final StackTraceElement pStackTraceElement) {
        return "\nError in <a href=\"matlab: opentoline('" + pStackTraceElement.getFileName() + "'," +
                pStackTraceElement.getLineNumber() +
                ",0)\">" + (pStackTraceElement.getClassName().isEmpty() ? "" : (pStackTraceElement.getClassName() + ">"))
                + pStackTraceElement.getMethodName() + " at " +
                pStackTraceElement.getLineNumber() + "</a>";
    }

    public void cancel() {

    }

    @Override
    public String toString() {
        // Returns the localized apps.package.started text as this command's description.
        return AppsResourceUtils.getString("apps.package.started");
    }
}
