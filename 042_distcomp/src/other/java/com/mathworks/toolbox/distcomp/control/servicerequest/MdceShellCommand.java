package com.mathworks.toolbox.distcomp.control.servicerequest;

import com.mathworks.toolbox.distcomp.control.PackageInfo;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.remote.ShellCommand;
import com.mathworks.toolbox.distcomp.remote.util.PathUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Class to represent the mdce shell command.
 */
public final class MdceShellCommand implements ShellCommand {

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

    // command as full path of mdce and array of strings of args.
    private final List<String> fCommand = new LinkedList<String>();
    /**
     * Static, so it applies to every command built afterwards in this JVM; commands already built
     * keep their arguments.
     */
    private static List<String> sQEArguments = null;

    /**
     * Argument order is fixed: executable path, -noprompt, the caller's arguments, then any QE
     * arguments, which therefore always come last.
     */
    private MdceShellCommand(String matlabRoot, List<String> cmdline, PathUtils.Platform remotePlatform) {
        // Add the path to mdce
        fCommand.add(createPathToRemoteMdceExecutable(matlabRoot, remotePlatform));

        // ensure -noprompt is always present
        fCommand.add(NOPROMPT_FLAG);

        // Now add cmdline list
        fCommand.addAll(cmdline);

        // Add QE arguments if not null.
        if (sQEArguments != null) {
            // Elements are copied when the command is built, so later changes to the QE list do
            // not alter this command.
            fCommand.addAll(sQEArguments);
        }
    }

    /**
     * Create a version agnostic instance of the command from the supplied components.
     * 
     * @param matlabRoot The matlab root, or <code>null</code> if matlab root is expected on the
     *        path.
     * @param cmdline A list of strings providing the extra arguments for the mdce command
     * @param remotePlatform The platform on which the mdce command will be run
     * @return The command instance.
     */
    public static MdceShellCommand createMdceShellCommand(final String matlabRoot,
                                                          final List<String> cmdline,
                                                          final PathUtils.Platform remotePlatform) {
        return new MdceShellCommand(matlabRoot, cmdline, remotePlatform);
    }

    /**
     * Creates a command to install the service.
     */
    public static MdceShellCommand createInstallMdceShellCommand(final String matlabRoot,
                                                                 final String mdceDefFileLocation,
                                                                 final PathUtils.Platform remotePlatform) {
        List<String> cmdline = new ArrayList<String>();

        cmdline.add(INSTALL_CMD);
        cmdline.add(MDCEDEFFILE_FLAG);
        cmdline.add(mdceDefFileLocation);

        return createMdceShellCommand(matlabRoot, cmdline, remotePlatform);
    }

    /**
     * Creates a command to uninstall the service.
     */
    public static MdceShellCommand createUninstallMdceShellCommand(final String matlabRoot,
                                                                   final String mdceDefFileLocation,
                                                                   final PathUtils.Platform remotePlatform) {
        List<String> cmdline = new ArrayList<String>();

        cmdline.add(UNINSTALL_CMD);
        // -clean comes right after the subcommand and before -mdcedef.
        cmdline.add(CLEAN_FLAG);
        cmdline.add(MDCEDEFFILE_FLAG);
        cmdline.add(mdceDefFileLocation);

        return createMdceShellCommand(matlabRoot, cmdline, remotePlatform);
    }

    /**
     * Creates a command to start the service.
     */
    public static MdceShellCommand createStartMdceShellCommand(final String matlabRoot,
                                                               final String mdceDefFileLocation,
                                                               final PathUtils.Platform remotePlatform) {
        List<String> cmdline = new ArrayList<String>();

        cmdline.add(START_CMD);
        cmdline.add(MDCEDEFFILE_FLAG);
        cmdline.add(mdceDefFileLocation);

        return createMdceShellCommand(matlabRoot, cmdline, remotePlatform);
    }

    /**
     * Creates a command to stop the service.
     */
    public static MdceShellCommand createStopMdceShellCommand(final String matlabRoot,
                                                              final String mdceDefFileLocation,
                                                              final PathUtils.Platform remotePlatform) {
        List<String> cmdline = new ArrayList<String>();

        cmdline.add(STOP_CMD);
        cmdline.add(MDCEDEFFILE_FLAG);
        cmdline.add(mdceDefFileLocation);

        return createMdceShellCommand(matlabRoot, cmdline, remotePlatform);
    }

    /**
     * Same as the stop command but with -clean added.
     */
    public static MdceShellCommand createDestroyMdceShellCommand(final String matlabRoot,
                                                                 final String mdceDefFileLocation,
                                                                 final PathUtils.Platform remotePlatform) {
        List<String> cmdline = new ArrayList<String>();

        cmdline.add(STOP_CMD);
        cmdline.add(CLEAN_FLAG);
        cmdline.add(MDCEDEFFILE_FLAG);
        cmdline.add(mdceDefFileLocation);

        return createMdceShellCommand(matlabRoot, cmdline, remotePlatform);
    }

    public static MdceShellCommand createVersionMdceShellCommand(final String matlabRoot,
                                                                 final PathUtils.Platform remotePlatform) {
        List<String> cmdline = new ArrayList<String>();
        cmdline.add(VERSION_FLAG);
        return createMdceShellCommand(matlabRoot, cmdline, remotePlatform);
    }

    public static MdceShellCommand createInfoMdceShellCommand(final String matlabRoot,
                                                              final PathUtils.Platform remotePlatform) {
        List<String> cmdline = new ArrayList<String>();
        cmdline.add(INFO_FLAG);
        return createMdceShellCommand(matlabRoot, cmdline, remotePlatform);
    }

    @Override
    public List<String> getCommand() {
        // Read-only view: callers cannot modify the command list.
        return Collections.unmodifiableList(fCommand);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " " + fCommand;
    }

    /**
     * Utility function used to build the path to the mdce executable from a MATLAB root.
     */
    private static String createPathToRemoteMdceExecutable(final String matlabRoot,
                                                           final PathUtils.Platform remotePlatform) {
        // Falls back to the local platform's separator and type when the remote platform does not
        // supply them.
        PathUtils.Separator pathSeparator = remotePlatform.getSeparator();
        if (pathSeparator == null) {
            pathSeparator = PathUtils.Platform.getLocal().getSeparator();
        }

        PathUtils.PlatformType remotePlatformType = remotePlatform.getPlatformType();
        if (remotePlatformType == null) {
            remotePlatformType = PathUtils.Platform.getLocal().getPlatformType();
        }

        final StringBuilder result = new StringBuilder();

        // matlabRoot can be null if the executable is expected to be on the remote PATH
        if (matlabRoot != null) {
            result.append(pathSeparator.convertSeparators(matlabRoot));

            // add separator
            if (!result.toString().endsWith(pathSeparator.toString())) {
                result.append(pathSeparator);
            }

            // For example, root "/opt/matlab" with a "/" separator on a non-Windows remote gives
            // "/opt/matlab/toolbox/distcomp/bin/mdce".
            result.append("toolbox").append(pathSeparator);

            result.append("distcomp").append(pathSeparator);

            result.append("bin").append(pathSeparator);
        }

        // With a null root only the bare file name is produced, to be found on the remote PATH.
        if (remotePlatformType.isWindows()) {
            result.append("mdce.bat");
        } else {
            result.append("mdce");
        }

        return result.toString();
    }

    public static void setQEArguments(List<String> qeArguments) {
        PackageInfo.LOGGER.log(DistcompLevel.THREE,
                               "QE added arguments to the MDCE Shell Command. Arguments = "
                                       + qeArguments);
        // The list is kept by reference, so later changes to the caller's list reach commands
        // built afterwards.
        sQEArguments = qeArguments;
    }

    public static void resetQEArguments() {
        PackageInfo.LOGGER.log(DistcompLevel.THREE,
                               "Reset the arguments to the MDCE Shell Command as null.");
        // null means no extra arguments are appended.
        sQEArguments = null;
    }

}
