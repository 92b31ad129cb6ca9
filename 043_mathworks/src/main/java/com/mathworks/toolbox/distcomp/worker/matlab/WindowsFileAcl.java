/*
 * Changes a user's access rights on one file or folder by running the grantUserRights.vbs script
 * under cscript.exe. The script path is built from a toolbox root that is either given directly or
 * read from a system property. A missing script or an unset property therefore fails at
 * construction with IllegalStateException. modify runs the script once per call, waits for it to
 * end, and turns a nonzero exit or an interruption into an IOException.
 */
package com.mathworks.toolbox.distcomp.worker.matlab;

import com.mathworks.toolbox.distcomp.remote.util.StreamRedirector;
import com.mathworks.toolbox.distcomp.util.NullOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;

/**
 * Small class used to modify ownership and permissions of a windows file.
 *
 */
final class WindowsFileAcl {
    private final File fFile;
    private final String fGrantUserScriptPath;
    
    /**
     * Each constant carries the word passed to the script as its last argument, e.g. READWRITE
     * passes ReadWrite.
     */
    enum Permission {
        TRAVERSAL("Traversal"),
        READONLY("ReadOnly"),
        READWRITE("ReadWrite"),
        FULLCONTROL("FullControl");
        
        private final String fArgumentName;
        
        Permission(String argumentName) {
            fArgumentName = argumentName;
        }

        /**
         * Returns the name of this permission used in the command line.
         */
        private String getArgumentName() {
            return fArgumentName;
        }
    }

    WindowsFileAcl(File file, String toolboxRoot) {
        fFile = file;
        
        fGrantUserScriptPath = toolboxRoot + File.separator + "bin" +
                                File.separator + "util" + File.separator +
                                "grantUserRights.vbs";
        if (!(new File(fGrantUserScriptPath)).exists()) {
            throw new IllegalStateException("Can not find required script:" +
                                            " " + fGrantUserScriptPath);
        }
    }
    
    WindowsFileAcl(File file) {
        this(file, getToolboxRootFromSystemProperty());
    }

    /**
     * Returns the toolbox root as given by the system property.
     */
     private static String getToolboxRootFromSystemProperty() {
        String toolboxRoot = System.getProperty("com.mathworks.toolbox.distcomp.toolboxroot");
        if (null == toolboxRoot) {
            throw new IllegalStateException("System property " +
                                            "'com.mathworks.toolbox.distcomp.toolboxroot'" +
                                            " is not set");
        }
        return toolboxRoot;
    }

    /**
     * Modifies the permissions on this file, for the given user.
     */
    void modify(String username, Permission permission) throws IOException {
        // getCanonicalPath can throw IOException before anything runs; after -modify the script
        // receives the path, the user name and the permission word.
        ProcessBuilder builder = new ProcessBuilder(
                "cscript.exe", "//nologo",
                fGrantUserScriptPath, "-modify",
                fFile.getCanonicalPath(), username,
                permission.getArgumentName());
        
        // Combine the error stream and output stream.
        builder.redirectErrorStream(true);
        
        com.mathworks.toolbox.distcomp.worker.PackageInfo.LOGGER.finest("About to call " +
                                  Arrays.deepToString(builder.command().toArray()));
        // Start process.
        Process process = builder.start();
        
        // Redirect output to a buffer in case it goes wrong.
        ByteArrayOutputStream bufferedOutput = new ByteArrayOutputStream();
        // Both redirects are registered on the shared StreamRedirector instance, so they are
        // removed again on both the normal and the interrupted path.
        StreamRedirector streamRedirector = StreamRedirector.getInstance();
        StreamRedirector.RedirectionPair outputRedirector =
            streamRedirector.addRedirect(process.getInputStream(), bufferedOutput);

        // Throw away the stderr
        StreamRedirector.RedirectionPair errorRedirector =
            streamRedirector.addRedirect(process.getErrorStream(), new NullOutputStream());

        try {
            int errCode = process.waitFor();
            // Stop redirecting the process streams.
            streamRedirector.removeRedirect(outputRedirector);
            streamRedirector.removeRedirect(errorRedirector);
            // Buffered output is logged only on failure; the exception message uses the enum name,
            // e.g. READONLY, not the script word.
            if (errCode != 0) {
                // Log what we can before failing.
                com.mathworks.toolbox.distcomp.worker.PackageInfo.LOGGER.warning("grantUserRights.vbs ended with exit status : " + errCode);
                com.mathworks.toolbox.distcomp.worker.PackageInfo.LOGGER.warning("grantUserRights.vbs output: " + bufferedOutput.toString());
                throw new IOException("Failed to give " + username + " " + permission + " permissions" +
                                      " on " + fFile);
            }
        } catch (InterruptedException e) {
            streamRedirector.removeRedirect(outputRedirector);
            streamRedirector.removeRedirect(errorRedirector);
            // An interrupted wait is reported as IOException, so modify declares only that one
            // checked exception.
            throw new IOException("Interrupted while attempting to give " + username + " " +
                                  permission + " permissions" +
                                  " on " + fFile);
        }
    }
}
