package com.mathworks.toolbox.distcomp.control.servicerequest;

import com.mathworks.toolbox.distcomp.remote.ShellCommand;
import com.mathworks.toolbox.distcomp.remote.util.PathUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Generates the shell commands to manage services.
 */
public final class MdceShellCommand implements ShellCommand {

    /**
     * Exit status of an mdce command that completed successfully.
     */
    public static final int EXIT_STATUS_SUCCESSFUL = 0;

    private static final String CLEAN_FLAG = "-clean";
    private static final String NOPROMPT_FLAG = "-noprompt";
    private static final String MDCEDEFFILE_FLAG = "-mdcedef";
    private static final String VERSION_FLAG = "-version";
    private static final String INFO_FLAG = "-info";

    private static final String START_CMD = "start";
    private static final String STOP_CMD = "stop";
    private static final String INSTALL_CMD = "install";
    private static final String UNINSTALL_CMD = "uninstall";

    /**
     * Order is fixed: executable path, then -noprompt, then the action arguments. For example:
     * ".../bin/mdce -noprompt start -mdcedef file".
     */
    private final List<String> fCommand = new LinkedList<String>();

    /* Private constructor - see static factories */
    private MdceShellCommand(final String matlabRoot, final List<String> commandArguments, final PathUtils.Platform remotePlatform) {
        fCommand.add(createPathToRemoteMdceExecutable(matlabRoot, remotePlatform));
        fCommand.add(NOPROMPT_FLAG);
        // The elements are copied into fCommand, so later changes to the caller's list do not
        // affect this command.
        fCommand.addAll(commandArguments);
    }

    public static MdceShellCommand createMdceShellCommand(final String matlabRoot, final List<String> commandArguments, final PathUtils.Platform remotePlatform) {
        return new MdceShellCommand(matlabRoot, commandArguments, remotePlatform);
    }

    public static MdceShellCommand createInstallMdceShellCommand(final String matlabRoot, final String mdceDefFileName, final PathUtils.Platform remotePlatform) {
        final List<String> commandArguments = new ArrayList<String>();
        commandArguments.add(INSTALL_CMD);
        commandArguments.add(MDCEDEFFILE_FLAG);
        commandArguments.add(mdceDefFileName);

        return new MdceShellCommand(matlabRoot, commandArguments, remotePlatform);
    }

    /**
     * Command used to uninstall mdce service.
     * @param mdceDefFileName The cluster/service config tag to uninstall.
     */
    public static MdceShellCommand createUninstallMdceShellCommand(final String matlabRoot, final String mdceDefFileName, final PathUtils.Platform remotePlatform) {
        final List<String> commandArguments = new ArrayList<String>();
        commandArguments.add(UNINSTALL_CMD);
        commandArguments.add(CLEAN_FLAG);
        commandArguments.add(MDCEDEFFILE_FLAG);
        commandArguments.add(mdceDefFileName);

        return new MdceShellCommand(matlabRoot, commandArguments, remotePlatform);
    }

    /** Command used to start mdce service. */
    public static MdceShellCommand createStartMdceShellCommand(final String matlabRoot, final String mdceDefFileName, final PathUtils.Platform remotePlatform) {
        final List<String> commandArguments = new ArrayList<String>();
        commandArguments.add(START_CMD);
        commandArguments.add(MDCEDEFFILE_FLAG);
        commandArguments.add(mdceDefFileName);

        return new MdceShellCommand(matlabRoot, commandArguments, remotePlatform);
    }

    /**
     * Command used to stop mdce service.
     * @param mdceDefFileName The cluster/service config tag to use.
     */
    public static MdceShellCommand createStopMdceShellCommand(final String matlabRoot, final String mdceDefFileName, final PathUtils.Platform remotePlatform) {
        final List<String> commandArguments = new ArrayList<String>();
        commandArguments.add(STOP_CMD);
        commandArguments.add(MDCEDEFFILE_FLAG);
        commandArguments.add(mdceDefFileName);

        return new MdceShellCommand(matlabRoot, commandArguments, remotePlatform);
    }

    /**
     * Command used to destroy mdce service.
     * @param mdceDefFileName The cluster/service config tag to stop and remove.
     */
    public static MdceShellCommand createDestroyMdceShellCommand(final String matlabRoot, final String mdceDefFileName, final PathUtils.Platform remotePlatform) {
        final List<String> commandArguments = new ArrayList<String>();
        commandArguments.add(STOP_CMD);
        commandArguments.add(CLEAN_FLAG);
        commandArguments.add(MDCEDEFFILE_FLAG);
        commandArguments.add(mdceDefFileName);

        return new MdceShellCommand(matlabRoot, commandArguments, remotePlatform);
    }

    /**
     * Command used to check mdce versions.
     */
    public static MdceShellCommand createVersionMdceShellCommand(final String matlabRoot, final PathUtils.Platform remotePlatform) {
        final List<String> commandArguments = new ArrayList<String>();
        commandArguments.add(VERSION_FLAG);

        return new MdceShellCommand(matlabRoot, commandArguments, remotePlatform);
    }

    /**
     * Command used to ask for a list of mdce services and their state
     */
    public static MdceShellCommand createInfoMdceShellCommand(final String matlabRoot, final PathUtils.Platform remotePlatform) {
        final List<String> commandArguments = new ArrayList<String>();
        commandArguments.add(INFO_FLAG);

        return new MdceShellCommand(matlabRoot, commandArguments, remotePlatform);
    }

    @Override
    public List<String> getCommand() {
        // A read-only view. Callers can read the command but cannot add to or reorder it.
        return Collections.unmodifiableList(fCommand);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " " + fCommand;
    }

    /**
     * Generates the platform-compatible path to the mdce executable within a
     * specific MATLAB root (usually appended to that path) on the remote
     * machine.
     *
     * @param matlabRoot MATLAB root path, or {@code null} for the bare executable name
     * @param remotePlatform the platform on which the mdce command will run
     * @return a String representing a platform-compatible path to the mdce
     *         executable
     */
    private static String createPathToRemoteMdceExecutable(final String matlabRoot, final PathUtils.Platform remotePlatform) {
        //Use the remote platform for all path separators when appending to matlabRoot
        PathUtils.Separator filesep = remotePlatform.getSeparator();
        // The remote platform's separator wins. The local one is used only when the remote
        // platform gives none.
        if (filesep == null) {
            //Fall back to the local-platform separator only if the user didn't specify it
            filesep = PathUtils.Platform.getLocal().getSeparator();
        }
        PathUtils.PlatformType platformType = remotePlatform.getPlatformType();
        if (platformType == null) {
            //Fall back to the local-platform type only if the user didn't specify it
            platformType = PathUtils.Platform.getLocal().getPlatformType();
        }

        final StringBuilder pathToMdce = new StringBuilder();
        // A null root yields only the executable name, "mdce" or "mdce.bat", to be found on the
        // remote path.
        if (matlabRoot != null) {
            pathToMdce.append(filesep.convertSeparators(matlabRoot));
            // Stops a doubled separator. With "/", the root "/opt/ml" becomes
            // "/opt/ml/toolbox/distcomp/bin/mdce", and "/opt/ml/" gives the same result.
            if (!pathToMdce.toString().endsWith(filesep.toString())) {
                pathToMdce.append(filesep);
            }
            pathToMdce.append("toolbox").append(filesep);
            pathToMdce.append("distcomp").append(filesep);
            pathToMdce.append("bin").append(filesep);

        }
        // The file name follows the remote platform type, or the local one if the remote type is
        // null, not the machine building the command.
        if (platformType.isWindows()) {
            pathToMdce.append("mdce.bat");
        } else {
            pathToMdce.append("mdce");
        }
        return pathToMdce.toString();
    }
}
