package com.mathworks.toolbox.distcomp.control.servicerequest;

import com.mathworks.toolbox.distcomp.control.PackageInfo;
import com.mathworks.toolbox.distcomp.remote.ShellCommand;
import com.mathworks.toolbox.distcomp.remote.util.PathUtils;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * <p>An MDCE command to be executed as a shell command. The command consists of the path to
 * the MJS executable for the target platform followed by the arguments of the command.</p>
 */
public final class MdceShellCommand implements ShellCommand
{    
    /**
     * Represents the exit status value returned when an MDCE command executed
     * successfully.  
     */
    public static final int EXIT_STATUS_SUCCESSFUL = 0;
    
    private static final String CLEAN_FLAG = "-clean";
    private static final String NOPROMPT_FLAG = "-noprompt";
    private static final String MDCEDEFFILE_FLAG = "-mjsdef";
    private static final String VERSION_FLAG = "-version";
    private static final String INFO_FLAG = "-info";

    private static final String START_CMD = "start";
    private static final String STOP_CMD = "stop";
    private static final String INSTALL_CMD = "install";
    private static final String UNINSTALL_CMD = "uninstall";
    
    private static final long serialVersionUID = 5369325327222125057L;
    
    /**
     * This list is filled only by the constructor and is never changed afterwards. It is exposed
     * only as a read-only view.
     */
    private final List<String> fCommand = new LinkedList<String>();

    private MdceShellCommand( String matlabRoot, List < String > arguments, PathUtils.Platform platform ) {
        // Add the path to the MDCE executable ahead of the supplied arguments
        fCommand.add( createPathToRemoteMdceExecutable( matlabRoot, platform ) );
        // "-noprompt" always sits right after the executable path and before every caller
        // argument, so the final order is executable, -noprompt, the given arguments, then any QE
        // arguments.
        fCommand.add( NOPROMPT_FLAG );
        fCommand.addAll( arguments );

        // The static QE list is read only here, when each command is built, and its elements are
        // copied in. Setting or resetting it later never changes a command already built, but it
        // does affect every command built afterwards by any factory method.
        if( sQEArguments != null ) {
            fCommand.addAll( sQEArguments );
        }
    }

    /**
     * Creates a shell command to execute the MDCE command defined by the <b>arguments</b>.
     *
     * @param arguments the arguments to pass to the MJS executable at the remote host.
     * 
     * @return the shell command to execute.
     */
    public static MdceShellCommand createMdceShellCommand( String matlabRoot, List<String> arguments, PathUtils.Platform platform ) {
        // The elements of arguments are copied into the command, so changing the caller's list
        // afterwards does not alter this command.
        return new MdceShellCommand( matlabRoot, arguments, platform );
    }

    /**
     * <p>Creates a shell command to install an MJS at the remote host as defined by the MJS
     * definition file <b>mjsDefFile</b>.</p>
     * 
     * <p>The installation of an MJS effectively creates the MDCE database and related
     * files and directories.</p>
     *  
     * @param mjsDefFile ID of the MJS definition file to use.
     * 
     * @return the shell command to execute.
     */
    public static MdceShellCommand createInstallMdceShellCommand( String matlabRoot, String mjsDefFile, PathUtils.Platform platform ) {
        List < String > args = new ArrayList<String>();
        args.add( INSTALL_CMD );
        args.add( MDCEDEFFILE_FLAG );
        args.add( mjsDefFile );
        
        return new MdceShellCommand( matlabRoot, args, platform );
    }

    /**
     * <p>Creates a shell command to uninstall a previously installed MJS at the remote
     * host as defined by the MJS definition file.</p>
     * 
     * <p>The uninstallation of an MJS effectively destroys the MDCE database and related
     * files and directories.</p>
     * 
     * @param mjsDefFile ID of the MJS definition file to use.
     *  
     * @return the shell command to execute.
     */
    public static MdceShellCommand createUninstallMdceShellCommand( String matlabRoot, String mjsDefFile, PathUtils.Platform platform ) {
        List < String > args = new ArrayList<String>();
        args.add( UNINSTALL_CMD );
        // Uninstall differs from install by the "-clean" flag, which comes before "-mjsdef".
        args.add( CLEAN_FLAG );
        args.add( MDCEDEFFILE_FLAG );
        args.add( mjsDefFile );
        
        return new MdceShellCommand( matlabRoot, args, platform );
    }

    /**
     * <p>Creates a shell command to start the MJS at the remote host as defined by the
     * MJS definition file <b>mjsDefFile</b>.</p>
     * 
     * <p>Starting an MJS allows clients to connect to it and submit work to
     * be executed by registered workers.</p>
     *  
     * @param mjsDefFile ID of the MJS definition file to use.
     * 
     * @return the shell command to execute.
     */
    public static MdceShellCommand createStartMdceShellCommand( String matlabRoot, String mjsDefFile, PathUtils.Platform platform ) {
        List < String > args = new ArrayList<String>();
        args.add( START_CMD );
        args.add( MDCEDEFFILE_FLAG );
        args.add( mjsDefFile );

        return new MdceShellCommand( matlabRoot, args, platform );
    }

    /**
     * <p>Creates a shell command to stop the running MJS at the remote host as defined
     * by the MJS definition file <b>mjsDefFile</b>.</p>
     * 
     * <p>Stopping an MJS prevents any clients from connecting to it and submit any
     * further jobs but does not prevent access to jobs that have been previously
     * submitted.</p>
     *  
     * @param matlabRoot path to the MATLAB installation.
     * @param mjsDefFile ID of the MJS definition file to use.
     * @param platform specification of the system platform on which the MJS is being stopped.
     * 
     * @return the shell command to execute.
     */
    public static MdceShellCommand createStopMdceShellCommand( String matlabRoot, String mjsDefFile, PathUtils.Platform platform ) {
        List < String > args = new ArrayList<String>();
        args.add( STOP_CMD );
        args.add( MDCEDEFFILE_FLAG );
        args.add( mjsDefFile );

        return new MdceShellCommand( matlabRoot, args, platform );
    }

    /**
     * <p>Creates a shell command to destroy the running MJS at the remote host as
     * defined by the MJS definition file <b>mjsDefFile</b>.</p>
     * 
     * <p>Destroying an MJS prevents any clients from connecting to it and submitting
     * any further jobs whatsoever. It also causes all the data held by the MJS to be
     * deleted. </p>
     * 
     * @param mjsDefFile ID of the MJS definition file to use.
     * 
     * @return the shell command to execute.
     */
    public static MdceShellCommand createDestroyMdceShellCommand( String matlabRoot, String mjsDefFile, PathUtils.Platform platform ) {
        // Destroy is not a separate MJS command. It is "stop" plus "-clean", so it differs from
        // the stop request only by that flag.
        List < String > args = new ArrayList<String>();
        args.add( STOP_CMD );
        args.add( CLEAN_FLAG );
        args.add( MDCEDEFFILE_FLAG );
        args.add( mjsDefFile );
        
        return new MdceShellCommand( matlabRoot, args, platform );
    }

    /**
     * <p>Creates a shell command to query the version of the MJS installation.</p>
     * 
     * @return the shell command to execute.
     */
    public static MdceShellCommand createVersionMdceShellCommand( String matlabRoot, PathUtils.Platform platform ) {
        // Version and info queries take no "-mjsdef" and no definition file. They only need the
        // executable path.
        List<String> args = new ArrayList<String>();
        args.add( VERSION_FLAG );
        
        return new MdceShellCommand( matlabRoot, args, platform );
    }

    /**
     * <p>Creates a shell command to query the information of an MJS at the local or
     * remote host.</p>
     * 
     * @return the shell command to execute.
     */
    public static MdceShellCommand createInfoMdceShellCommand( String matlabRoot, PathUtils.Platform platform ) {
        List<String> args = new ArrayList<String>();
        args.add( INFO_FLAG );
        
        return new MdceShellCommand( matlabRoot, args, platform );
    }
    
    /**
     * Gets the list of arguments representing the MDCE command in the order that they
     * are to be specified to the executable.
     * 
     * @return a list of arguments representing the MDCE command.
     */
    public List<String> getCommand() {
        // This is a read-only view rather than a copy. That is enough because fCommand never
        // changes after construction.
        return Collections.unmodifiableList( fCommand );
    }
    
    @Override
    public String toString() {
        return getClass().getSimpleName() + " " + fCommand;
    }
    
    /**
     * Creates the platform-specific path to the remote executable for MDCE command.
     * 
     * @return the path to the remote MDCE executable.
     */
    private static String createPathToRemoteMdceExecutable( String matlabRoot, PathUtils.Platform platform ) {
        
        // platform must not be null, because it is dereferenced here. A null separator or platform
        // type from it falls back to the local machine's value.
        PathUtils.Separator separator = platform.getSeparator();
        if ( separator == null ) {
            separator = PathUtils.Platform.getLocal().getSeparator();
        }
        PathUtils.PlatformType platformType = platform.getPlatformType();
        if ( platformType == null ) {
            platformType = PathUtils.Platform.getLocal().getPlatformType();
        }

        // Add MATLAB_ROOT if it's set
        StringBuilder exePath = new StringBuilder();
        // A null matlabRoot gives just the bare executable name, with no directory. Otherwise,
        // with a separator that prints as "/", "/opt/matlab" becomes
        // "/opt/matlab/toolbox/parallel/bin/mjs".
        if ( matlabRoot != null ) {
            exePath.append( separator.convertSeparators( matlabRoot ) );
            // The trailing-separator check avoids doubling the separator when matlabRoot already
            // ends with one. The check is made on the converted root.
            if ( !exePath.toString().endsWith( separator.toString() ) ) {
                exePath.append( separator ); 
            }
            exePath.append( "toolbox" ).append( separator );
            exePath.append( "parallel" ).append( separator );
            exePath.append( "bin" ).append( separator );            
        }
        
        // Add the name of the executable for MDCE commands
        if ( platformType.isWindows() ) {
            exePath.append( "mjs.bat" );
        } else {
            exePath.append( "mjs" );
        }
        
        return exePath.toString();
    }
    
    /** Contains a list of strings for QE to add to the MDCE Shell Command. */
    private static List<String> sQEArguments;
    
    /**
     * Sets the arguments to add to the MDCE Shell Command.
     * 
     * @param args A list of arguments for QE to add to the MDCE Shell Command if not null.
     */
    public static void setQEArguments( List<String> args ) {
        PackageInfo.LOGGER.log( DistcompLevel.THREE, "QE added arguments to the MDCE Shell Command. Arguments = " + args );
        // Passing null has the same effect as resetQEArguments(). No copy is taken here, so
        // changes to the caller's list are seen by commands built later.
        sQEArguments = args;
    }
    
    /**
     * Reinserts the arguments back to null for QE to no longer be able to add to the MDCE Shell Command.
     */
    public static void resetQEArguments() {
        PackageInfo.LOGGER.log( DistcompLevel.THREE, "Reset the arguments to the MDCE Shell Command as null." );
        sQEArguments = null;
    }
}
