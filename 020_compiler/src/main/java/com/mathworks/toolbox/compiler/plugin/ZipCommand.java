/*
 * Packs a list of files into a zip archive by running the zip executable found under the MATLAB
 * root's bin/<arch> folder. The constructor records the target and the absolute paths of the files
 * that exist at that moment, and drops the rest. execute deletes any existing target, then starts
 * zip with -q and -j, the archive path and the recorded files, working in the target's parent
 * directory. cancel stops that process, and does nothing if execute has not run.
 */
package com.mathworks.toolbox.compiler.plugin;

import com.mathworks.project.api.Command;
import com.mathworks.project.api.CommandStatus;
import com.mathworks.project.api.ProcessWrapper;
import com.mathworks.project.impl.engine.ProcessWrapperImpl;
import com.mathworks.project.impl.util.Matlab;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;

import org.apache.commons.io.FileUtils;

public class ZipCommand implements Command
{
    /**
     * Supplies the error message passed to the process wrapper when zip fails.
     */
    private static ResourceBundle sRes = ResourceBundle.getBundle( "com.mathworks.toolbox.compiler.plugin.resources.RES_DeployTool" );

    private static final String ARCH = Matlab.arch();

    /**
     * Computed once when the class loads, from the MATLAB root and architecture.
     */
    public static final String ZIP_COMMAND = Matlab.matlabRoot().getAbsolutePath() + File.separator + "bin" + File.separator + ARCH + File.separator + "zip";

    private ProcessWrapper fZipProcess;
    private File fTarget;
    /**
     * Filled only by the constructor, and execute passes it in that order.
     */
    private List<String> fFileNames = new LinkedList<String>();

    /**
     * Compress a list of files into a zip using %MATLAB%\bin\%ARCH%\zip
     * @param target file to zip the files to
     * @param toJar list of files to zip
     */
    public ZipCommand( File target, List<File> toJar )
    {
        fTarget = target;
        for ( File f : toJar )
        {
            // Existence is checked only here, so a file that is created after construction is
            // never included.
            if ( f.exists() )
            {
                fFileNames.add( f.getAbsolutePath() );
            }
        }
    }

    /* (non-Javadoc)
     * @see com.mathworks.project.api.Command#execute(com.mathworks.project.api.CommandStatus)
     */
    @Override
    public void execute(CommandStatus status)
    {
        // The parent directory becomes zip's working directory, and because of -j the archive
        // entries carry only the base file names.
        File jarDir = fTarget.getParentFile();
        String zipName = fTarget.getAbsolutePath();
        File existingJarFile = fTarget;
        if (existingJarFile.exists())
        {
            status.printOutputLine( "deleting " + fTarget.getAbsolutePath() );
            // Deleting first makes zip build a new archive. Otherwise zip would update the old one
            // and keep entries that are no longer in the list.
            FileUtils.deleteQuietly( fTarget );
        }
        // Argument order is the executable, the options, the archive path and then the input
        // files, which is the order zip expects.
        List<String> execArgs = new LinkedList<String>();
        execArgs.add( ZIP_COMMAND );
        execArgs.addAll( getZipArgs() );
        execArgs.add( zipName );
        execArgs.addAll( fFileNames );
        String errorMessage = sRes.getString("failed.to.create.zip");
        fZipProcess = new ProcessWrapperImpl( this, execArgs.toArray(new String[execArgs.size()]), status, errorMessage, null, jarDir, false );
        fZipProcess.execute();
    }

    
    /* (non-Javadoc)
     * @see com.mathworks.project.api.Command#cancel()
     */
    @Override
    public void cancel()
    {
        // fZipProcess is set only inside execute, so calling cancel before execute does nothing.
        if ( fZipProcess != null )
        {
            fZipProcess.cancel();
        }
    }
    
    private static List<String> getZipArgs() {
        LinkedList<String> args = new LinkedList<String>();
        // -q suppresses zip's normal output, and -j stores files without their directory paths.
        Collections.addAll( args,
                            "-q",  // quiet
                            "-j"); // junk directory paths
        return args;
    }


}
