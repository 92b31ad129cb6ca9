package com.mathworks.toolbox.distcomp.control.servicerequest;

import com.mathworks.toolbox.distcomp.remote.ShellCommand;
import com.mathworks.toolbox.distcomp.remote.util.PathUtils;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * The mdce command-line process
 */
public final class MdceShellCommand implements ShellCommand
{
    /**
     * Resolved once, when the class loads. Used as a fallback when the executor platform reports
     * no separator or no platform type.
     */
    private static final PathUtils.Platform LOCAL_PLATFORM = PathUtils.Platform.getLocal();
    
    /**
     * The first element is the mdce path. The caller's arguments follow, in their original order.
     */
    private final List<String> fCommand = new LinkedList<String>();

    /**
     * Create a new MdceShellCommand that will:
     * <ol>
     *   <li>Use the 'mdce' binary found under the specified MATLAB
     *       root, if any, or from the local system path if matlabRoot is null.</li>
     *   <li>Be created and executed eventually by an Executor that
     *       runs a process using a path specific to the host platform
     *       on which the process will be executed.</li>
     *   <li>Take the specified arguments.</li>
     * </ol>
     */
    public MdceShellCommand( String matlabRoot,
                             List<String> args,
                             PathUtils.Platform executorPlatform )
    {
        fCommand.add( createRemoteMdcePath( matlabRoot, executorPlatform ) );
        // The arguments are copied into this list, so later changes to the caller's list do not
        // affect the command.
        fCommand.addAll( args );
    }
    
    /**
     * Create a new MdceShellCommand that will:
     * <ol>
     *   <li>Use the 'mdce' binary found under the specified MATLAB
     *       root, if any, or from the local system path if matlabRoot is null.</li>
     *   <li>Be created and executed by an Executor that runs a process
     *       using a path specific to this local platform.</li>
     *   <li>Take the specified arguments.</li>
     * </ol>
     * @param matlabRoot MATLAB root directory to be used for locating "mdce".
     *                   If null, use the local system path.
     * @param args The arguments.
     */
    public MdceShellCommand( String matlabRoot, List<String> args )
    {
        this( matlabRoot, args, LOCAL_PLATFORM );
    }
        
    /**
     * The commands of the start and stop actions: each runs without prompting ("-noprompt"),
     * the service commands on the given mdce_def file.
     */
    public static MdceShellCommand createVersionMdceShellCommand(final String matlabRoot,
                                                                 final PathUtils.Platform remotePlatform) {
        return new MdceShellCommand(matlabRoot, Arrays.asList("-noprompt", "-version"), remotePlatform);
    }

    public static MdceShellCommand createInstallMdceShellCommand(final String matlabRoot, final String mdceDefFile,
                                                                 final PathUtils.Platform remotePlatform) {
        return new MdceShellCommand(matlabRoot, Arrays.asList("-noprompt", "install", "-mdcedef", mdceDefFile),
                                    remotePlatform);
    }

    public static MdceShellCommand createUninstallMdceShellCommand(final String matlabRoot, final String mdceDefFile,
                                                                   final PathUtils.Platform remotePlatform) {
        return new MdceShellCommand(matlabRoot,
                                    Arrays.asList("-noprompt", "uninstall", "-clean", "-mdcedef", mdceDefFile),
                                    remotePlatform);
    }

    public static MdceShellCommand createStartMdceShellCommand(final String matlabRoot, final String mdceDefFile,
                                                               final PathUtils.Platform remotePlatform) {
        return new MdceShellCommand(matlabRoot, Arrays.asList("-noprompt", "start", "-mdcedef", mdceDefFile),
                                    remotePlatform);
    }

    public static MdceShellCommand createStopMdceShellCommand(final String matlabRoot, final String mdceDefFile,
                                                              final PathUtils.Platform remotePlatform) {
        return new MdceShellCommand(matlabRoot, Arrays.asList("-noprompt", "stop", "-mdcedef", mdceDefFile),
                                    remotePlatform);
    }

    /** Stops the service and cleans its data ("-clean"). */
    public static MdceShellCommand createDestroyMdceShellCommand(final String matlabRoot, final String mdceDefFile,
                                                                 final PathUtils.Platform remotePlatform) {
        return new MdceShellCommand(matlabRoot,
                                    Arrays.asList("-noprompt", "stop", "-clean", "-mdcedef", mdceDefFile),
                                    remotePlatform);
    }

    /**
     * Fetch the command.
     */
    public List<String> getCommand()
    {
        // Callers receive the internal list itself.
        return fCommand;
    }
    
    /**
     * Create a path to the 'mdce' binary based on the specified parameters:
     * <ol>
     *   <li>Use the specified MATLAB root, if any.</li>
     *   <li>Use the specified Platform's path separator and platform type,
     *       if any.</li>
     *   <li>Default to sensible values that refer to the local system, in cases
     *       where any/all of the specified parameters are null.</li>
     * </ol>
     */
    private static String createRemoteMdcePath( String matlabRoot,
                                                PathUtils.Platform executorPlatform )
    {
        // A null separator and a null platform type each fall back to this JVM's platform,
        // independently of each other.
        PathUtils.Separator separator = executorPlatform.getSeparator();
        if ( separator == null ) {
            separator = LOCAL_PLATFORM.getSeparator();
        }
        
        PathUtils.PlatformType platformType = executorPlatform.getPlatformType();
        if ( platformType == null ) {
            platformType = LOCAL_PLATFORM.getPlatformType();
        }
        
        // With a root R on a non-Windows platform this gives R, toolbox, distcomp, bin, mdce
        // joined by the separator. With no root it is just the binary name, found through the
        // system path.
        StringBuilder sb = new StringBuilder();
        if ( matlabRoot != null ) {
            sb.append( separator.convertSeparators( matlabRoot ) );
            sb.append( separator ).append( "toolbox" ).append( separator );
            sb.append( "distcomp" ).append( separator );
            sb.append( "bin" ).append( separator );
        }
        // The platform type alone decides the batch-file name; the separator plays no part.
        if ( platformType.isWindows() ) {
            sb.append( "mdce.bat" );
        } else {
            sb.append( "mdce" );
        }
        return sb.toString();
    }
}
