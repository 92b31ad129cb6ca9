/*
 * Registers and unregisters COM controls by running regsvr32 silently, once per file, for either a
 * single named file or every file matching a wildcard such as *.ocx. The four public methods
 * choose register or unregister and the native or WOW64 system directory. They then go through
 * callRegsvr, which builds the base command, and callRegsvrCmd, which validates the name, expands
 * the wildcard and hands one command per file to runRegisterCmd. A run that times out asks the
 * user, on the Swing event thread, whether to retry with a longer timeout. Registration failures
 * are logged as warnings, while unregistration results are discarded.
 */
package com.mathworks.installer;

import com.mathworks.instutil.InstUtilResourceBundle;
import com.mathworks.instutil.ProcessExecutor;
import com.mathworks.instutil.ProcessExecutorImpl;
import com.mathworks.instwiz.InstWizardIntf;

import java.io.File;
import java.io.FileFilter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeoutException;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.commons.lang.mutable.MutableBoolean;

/**
 * ocx registration and unregistration methods. This just consolidates most of the Installer's ocx
 * registration stuff.
 */
public class DllRegistererImpl implements DllRegisterer {

    /**
     * These four flags only name the boolean arguments of callRegsvr: the first pair selects
     * register versus unregister (unregister adds /u), the second selects the WOW64 versus the
     * native system directory.
     */
    private static final boolean REGISTER_FILES = true;

    private static final boolean UNREGISTER_FILES = false;

    private static final boolean USE_WOW64 = true;

    private static final boolean USE_NATIVE = false;

    /**
     * The asterisk is accepted only as the whole base name, as in *.ocx; checkOCXFile rejects it
     * anywhere else.
     */
    private static final String WILDCARD_CHAR = "*";

    private final InstWizardIntf app;

    private final InstUtilResourceBundle resourceBundle;

    /**
     * Executes every regsvr32 command with a timeout; it is set by the constructors.
     */
    private ProcessExecutor fProcessExecutor;

    /**
     * The first attempt gets 60000 ms, and each timeout adds REGISTER_RETRY_INCREMENT, so retried
     * attempts get 65000, 70000 ms and so on.
     */
    static final long REGISTER_TIMEOUT = 1000L * 60L; // one minute
    static final long REGISTER_RETRY_INCREMENT = 1000L * 5L; // additional retry time in milliseconds

    public DllRegistererImpl(final InstWizardIntf app, final InstUtilResourceBundle resourceBundle) {
        this(app, resourceBundle, new ProcessExecutorImpl());
    }

    /**
     * Lets code in the package supply the ProcessExecutor that runRegisterCmd calls; the public
     * constructor passes a new ProcessExecutorImpl.
     */
    DllRegistererImpl(final InstWizardIntf app,
                      final InstUtilResourceBundle resourceBundle,
                      ProcessExecutor executeImpl) {
        this.app = app;
        this.resourceBundle = resourceBundle;
        this.fProcessExecutor = executeImpl;
    }

    /**
     * Uses the native system regsvr32; on failure the ocx.errormsg pattern is formatted with
     * fileOrDir as its only argument and logged as a warning before false is returned.
     */
    public boolean registerOcxs(String fileOrDir) {
        boolean success = callRegsvr(fileOrDir, REGISTER_FILES, USE_NATIVE);
        if (!success) {
            String msg = resourceBundle.getString("ocx.errormsg");
            msg = new MessageFormat(msg).format(new Object[] {fileOrDir});
            app.logWarning(msg);
        }
        return success;
    }

    /**
     * Does nothing and returns false unless util.getArch() equals win64 ignoring case; otherwise
     * it registers through the WOW64 system directory and logs the same warning as registerOcxs on
     * failure.
     */
    public boolean register32bitOcxsOn64(String fileOrDir) {
        boolean success = false;
        if (util.getArch().equalsIgnoreCase("win64")) {
            success = callRegsvr(fileOrDir, REGISTER_FILES, USE_WOW64);
            if (!success) {
                String msg = resourceBundle.getString("ocx.errormsg");
                msg = new MessageFormat(msg).format(new Object[] {fileOrDir});
                app.logWarning(msg);
            }
        }
        return success;
    }

    /**
     * The result is discarded, so a failed unregistration is not logged here, although an invalid
     * name still shows the error panel from callRegsvrCmd.
     */
    public void unRegisterOcxs(String fileOrDir) {
        callRegsvr(fileOrDir, UNREGISTER_FILES, USE_NATIVE);
    }

    /**
     * Only acts when the architecture is win64; on any other architecture the call is skipped
     * without a message.
     */
    public void unRegister32bitOcxsOn64(String fileOrDir) {
        if (util.getArch().equalsIgnoreCase("win64")) {
            callRegsvr(fileOrDir, UNREGISTER_FILES, USE_WOW64);
        }
    }

    /**
     * Register with regsvr32. If a wildcard such as *.ocx is given, registration will be
     * attempted on each file with that extension in the parent directory. If registration fails
     * on any file, this method returns false.
     */
    private boolean callRegsvr(String fileOrDir, boolean register, boolean registerWowOnly) {
        String sys32Dir = "";
        // WOW64 mode takes regsvr32.exe from the directory returned by
        // Win32.GetSystemWow64Directory, native mode from Win32.GetSystemDirectory.
        if (registerWowOnly) {
            sys32Dir = Win32.GetSystemWow64Directory();
        } else {
            sys32Dir = Win32.GetSystemDirectory();
        }

        // The base command is shared by every file, for example regsvr32.exe /s /u when
        // unregistering; callRegsvrCmd appends one quoted path per run.
        List<String> commandLine = new ArrayList<String>();
        commandLine.add(sys32Dir + File.separator + "regsvr32.exe");
        commandLine.add("/s");
        if (!register) {
            commandLine.add("/u");
        }

        // The working directory is util.getDestinationPath() followed directly by bin, a separator
        // and the architecture name.
        return callRegsvrCmd(fileOrDir, register, commandLine, util.getDestinationPath() + "bin" + File.separator + util.getArch());
    }

    /**
     * Returns true only if the name passes checkOCXFile, a file list was obtained, and every
     * command that ran exited with 0. A wildcard matching no files therefore returns true, while a
     * plain name that does not exist returns false without any message.
     */
    boolean callRegsvrCmd(String fileOrDir, boolean register, Collection<String> command, String workingDir) {
        File file = new File(fileOrDir);
        File[] ocxs = null;
        boolean success = false;

        // A malformed name, such as one without a three-character extension, shows an error panel
        // whose text depends on register and stops before anything runs.
        if (!checkOCXFile(file)) {
            String msg = register  ? resourceBundle.getString("ocx.errormsg") : resourceBundle.getString("ocx.unreg.errormsg");
            String title = register ? resourceBundle.getString("ocx.title") : resourceBundle.getString("ocx.unreg.title");
            app.showPanel(msg, title, JOptionPane.ERROR_MESSAGE, -1);
            return false;
        }

        boolean wildcard = false;
        String ext = getExtension(fileOrDir);
        // The wildcard case applies only when the whole name is *.ext, for example C:\dir\*.ocx.
        if (file.getName().equals("*." + ext)) {
            wildcard = true;
        }
        
        try {
            if (wildcard) {
                // listFiles yields null when the parent is not a directory, which leaves ocxs null
                // and the result false; a bare *.ocx has no parent file and throws into the catch
                // below.
                ocxs = file.getParentFile().listFiles(new ExtensionFileFilter(ext));
            }
            else {
                if (file.exists()) {
                    ocxs = new File[] {file};
                }
            }
        } catch (Throwable t) {
            // Any error while listing is reported through the installer and leaves ocxs null, so
            // the method returns false.
            Installer.getInstance().exception(t, false);
            success = false;
        }

        if (ocxs != null) {
            // Starts true and only a failed run clears it, so one failing file makes the whole
            // call false while the remaining files are still processed.
            success = true;

            // Set the user.dir to the working directory while running regsvr32
            String userDir = System.getProperty("user.dir");
            System.setProperty("user.dir", workingDir);

            for (int i = 0; i < ocxs.length; i++) {
                // Re-checks each listed file: the filter already matched ext exactly, but a name
                // such as .ocx has extension ocx and is skipped here because its dot is the first
                // character.
                if (!checkOCXFile(ocxs[i])) {
                    continue;
                }

                // A fresh copy per file keeps each command to its own path; the path is wrapped in
                // double quotes, which quoteArgument later leaves as they are when building the
                // timeout message.
                Collection<String> copiedCommand = new ArrayList<String>(command);
                copiedCommand.add('"' + ocxs[i].getAbsolutePath() + '"');

                if (register) {
                    app.logFiner(util.getSkippedInBatDebugMsg("Registering: " + ocxs[i].getAbsolutePath()));
                } else {
                    app.logFiner(util.getSkippedInBatDebugMsg("Unregistering: " + ocxs[i].getAbsolutePath()));
                }

                // When util.getBat() is true nothing is executed; the file is only logged above
                // and success stays true.
                if (!util.getBat()) {
                    boolean runRegisterCmdSuccess = runRegisterCmd(copiedCommand.toArray(new String[0]));
                    if (!runRegisterCmdSuccess) {
                        success = false;
                    }
                }
            }

            // restore user.dir
            System.setProperty("user.dir", userDir);
        } // fi
        return success;
    }

    /**
     * Accepts a name only if it has a dot that is neither its first nor its last character, a
     * three-character extension without an asterisk, and no asterisk elsewhere unless the name is
     * exactly *.ext. For example, a.ocx and *.ocx pass, while .ocx, a., a.ocxx and a*.ocx fail;
     * null or a directory throws IllegalArgumentException.
     */
    boolean checkOCXFile(File f) {
        if (f == null) {
            throw new IllegalArgumentException("Argument file cannot be null");
        } else if (f.isDirectory()) {
            throw new IllegalArgumentException("Argument file cannot be a directory");
        }

        String filename = f.getName();

        if (filename.indexOf('.') <= 0 || filename.lastIndexOf('.') == filename.length() - 1) {
            return false;
        }

        String ext = getExtension(f.getAbsolutePath());
        if (ext.length() != 3) {
            return false;
        }

        // no wildcards allowed within the extension
        if (ext.contains(WILDCARD_CHAR)) {
            return false;
        }

        if (filename.contains(WILDCARD_CHAR) && !filename.equals("*." + ext)) {
            return false;
        }

        return true;
    }

    /**
     * Returns the text after the last dot of the final path element, or an empty string when there
     * is no dot or it is the last character. For example, C:\x\a.b.ocx gives ocx and readme gives
     * an empty string; null or an existing directory throws IllegalArgumentException.
     */
    static String getExtension(String filePath) {
        if (filePath == null) {
            throw new IllegalArgumentException("Argument filePath cannot be null");
        } else if (new File(filePath).isDirectory()) {
            throw new IllegalArgumentException("Argument filePath cannot be a directory");
        }

        // Only the name is searched, so a dot in a directory such as C:\v1.2\readme yields no
        // extension.
        filePath = new File(filePath).getName();

        int idx = filePath.lastIndexOf('.');
        if (idx < 0 || idx == (filePath.length() - 1)) {
            // no extension
            return "";
        }

        return filePath.substring(idx + 1, filePath.length());
    }

    /**
     * Runs one command and retries only after timeouts the user agrees to; returns true only when
     * a run exits with 0. Other exceptions are reported through app.exception, interruption with
     * true as the flag, and end the loop because retry stays false.
     */
    boolean runRegisterCmd(String[] command) {
        boolean registerSuccess = false;
        boolean registerAgain;
        // MutableBoolean lets the anonymous Runnable pass the user's answer back out, since a
        // captured local must be effectively final.
        final MutableBoolean retry = new MutableBoolean();
        long timeout = REGISTER_TIMEOUT;

        do {
            registerAgain = false;
            // Cleared on each pass so an outcome other than a timeout never reuses the previous
            // answer.
            retry.setValue(false);
            try {
                int exitValue = fProcessExecutor.runtimeExecWithTimeout(command, timeout, app.getExecutor());
                
                //regsvr32 returns normally 0 if the registration succeeds, 
                //and a number greater than 0 otherwise.
                if (exitValue == 0) {
                    registerSuccess = true;
                }
            } catch (TimeoutException e) {
                // handleTimeout shows a panel, so it runs on the Swing event thread: directly if
                // already there, otherwise through invokeAndWait, which blocks until the user
                // answers.
                if (SwingUtilities.isEventDispatchThread()) {
                    retry.setValue(handleTimeout(command));
                } else {
                    try {
                        SwingUtilities.invokeAndWait(new Runnable() {
                            @Override
                            public void run() {
                                retry.setValue(handleTimeout(command));
                            }
                        });
                    } catch (InterruptedException ie) {
                        // If the wait is interrupted or fails, retry stays false and the loop
                        // ends.
                        app.exception(ie, true);
                    } catch (Exception ex) {
                        app.exception(ex, false);
                    }
                }

                // Incrementally increase timeout.
                timeout += REGISTER_RETRY_INCREMENT;
            } catch (InterruptedException e) {
                app.exception(e, true);
            } catch (Exception e) {
                app.exception(e, false);
            }
            
            registerAgain = retry.booleanValue();

        } while (registerAgain);

        return registerSuccess;
    }
    
    /**
     * Handles timeout.
     * 
     * @param command regsvr command in an array of Strings
     * @return true if retry; otherwise false
     */
    boolean handleTimeout(String[] command) {
        String msgPattern = resourceBundle.getString("registration.timeout.msg");
        MessageFormat format = new MessageFormat(msgPattern);
        // Compose regsvr command display in a string
        String cmdTxt = "";
        // Joins the command parts with single spaces, each passed through quoteArgument, for
        // example C:\Windows\System32\regsvr32.exe /s "C:\Program Files\a.ocx".
        if (command != null) {
            for (String cmdPart : command) {
                if (cmdTxt.length() > 0) {
                    cmdTxt = cmdTxt.concat(" ");
                }
                cmdTxt = cmdTxt.concat(quoteArgument(cmdPart));
            }
        }
        String msg = format.format(new Object[] {cmdTxt});
        String title = resourceBundle.getString("registration.timeout.title");

        final int retry = app.showPanel(msg,
                                        title,
                                        JOptionPane.WARNING_MESSAGE,
                                        87,
                                        92);
        // Returns true only when showPanel returns 92, the last value passed to it; any other
        // result ends the retry loop.
        return (retry == 92);
    }

    /**
     * Trims the argument and, only if it then contains a space, adds a double quote at each end
     * that lacks one: a b becomes "a b", while "a b" and /s are returned unchanged.
     */
    static String quoteArgument(String argument) {
        String quoteArgument = argument.trim();
        if (quoteArgument.contains(" ")) {
            if (!quoteArgument.startsWith("\"")) {
                quoteArgument = "\"".concat(quoteArgument);
            }
            if (!quoteArgument.endsWith("\"")) { 
                quoteArgument = quoteArgument.concat("\"");
            }
        }
        return quoteArgument;
    }

    /**
     * Simple FileFilter implementation that filters files based on file extension.
     */
    static final class ExtensionFileFilter implements FileFilter {
        private final String fExt;

        /**
         * Constructor.
         * 
         * @param extension the file extension, for example, <code>txt</code>, <code>doc</code>,
         *        etc.
         */
        ExtensionFileFilter(String extension) {
            if (extension == null) {
                throw new IllegalArgumentException("Argument extension cannot be null");
            } else if (extension.length() == 0) {
                throw new IllegalArgumentException("Argument extension cannot be an empty string");
            }

            fExt = extension;
        }

        /**
         * Implements FileFilter.accept().
         */
        @Override
        public boolean accept(File file) {
            // The comparison is case-sensitive, so a filter for ocx skips A.OCX; directories are
            // never accepted.
            return (file != null && !file.isDirectory() && getExtension(file.getName()).equals(fExt));
        }
    }

}
