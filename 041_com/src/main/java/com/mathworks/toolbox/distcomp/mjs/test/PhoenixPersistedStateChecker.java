/*
 * Reads a phoenix reliable log under a checkpoint base and reports services recorded there that
 * came from another release or another host. main creates a checker whose runChecks finds the
 * first directory entry ending in "_phoenix_log" and replays it through a read-only
 * PhoenixHandler. Each replayed update is walked by reflection, and the service versions and
 * hostnames found in its props map go into two concurrent sets. main then compares those sets with
 * the running release string and the HOSTNAME environment variable, and prints wrapped advice only
 * when something differs. All debug output is gated by one static flag shared by every instance
 * and by the nested handler.
 */
package com.mathworks.toolbox.distcomp.mjs.test;

import com.mathworks.toolbox.distcomp.util.NetworkConfigException;
import com.mathworks.toolbox.distcomp.util.SystemArchitecture;
import com.mathworks.toolbox.distcomp.util.Version;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompFileHandler;
import com.sun.jini.reliableLog.LogHandler;
import com.sun.jini.reliableLog.ReliableLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.WordUtils;

/**
 * <p>Class for checking persisted state of phoenix for service versions from other MATLAB releases or other hosts.
 */
public final class PhoenixPersistedStateChecker {

    /**
     * Column at which WordUtils wraps the printed advice and the field values written to debug
     * output.
     */
    private static final int ERROR_WRAP_LENGTH = 80;

    /**
     * Logger under the distcomp package name; every logDebug call goes through it, and main
     * attaches a file handler and sets its level to ALL when a log directory is given.
     */
    private static final Logger LOGGER = Logger.getLogger( "com.mathworks.toolbox.distcomp" );

    /**
     * Checkpoint base whose immediate entries are searched for the phoenix log; subdirectories are
     * not searched.
     */
    private final String fPersistenceDir;
    /**
     * Filled during runChecks; the getters read from it, so they return empty sets before
     * runChecks or when no log was found.
     */
    private final PhoenixHandler fHandler;
    /**
     * Static, so turning it on affects every instance and the handler; it stays false unless
     * enableDebug is called or main receives a log directory.
     */
    private static boolean sDebug = false;

    public PhoenixPersistedStateChecker( String persistenceDir ) {
        fPersistenceDir = persistenceDir;
        fHandler = new PhoenixHandler();
    }

    /**
     * An IOException from listing the directory or from replaying the log is logged only when
     * debug is on and is otherwise swallowed, so callers see only whatever was collected, possibly
     * nothing.
     */
    public void runChecks() {
        try {
            String phoenixDir = findPhoenixDirectory( fPersistenceDir );
            if ( phoenixDir != null ) {
                logDebug( "Found phoenix directory at: " + phoenixDir );
                // Replaying fills fHandler's sets as a side effect; the ReliableLog object itself
                // is not kept.
                new ReliableLog( phoenixDir, fHandler ).recover();
            } else {
                logDebug( "Did not find phoenix directory" );
            }
        } catch ( IOException e ) {
            logDebug( "Failed to load phoenix services from " + fPersistenceDir, e );
        }
    }

    /**
     * Returns a read-only view of the handler's set, so call it after runChecks to see the
     * collected values.
     */
    public Set< String > getVersions() {
        return fHandler.getAllVersions();
    }

    public Set< String > getHostnames() {
        return fHandler.getAllHostnames();
    }

    /**
     * Returns the full path string of the first entry whose name ends in "_phoenix_log", e.g.
     * "/cb/node1_phoenix_log", or null when none matches; "first" follows the unsorted order
     * Files.list yields, and a missing directory makes Files.list throw IOException. The
     * try-with-resources closes the directory stream.
     */
    private static String findPhoenixDirectory( String persistenceDir ) throws IOException {
        try ( Stream< Path > fileList = Files.list( new File( persistenceDir ).toPath() ) ) {
            // peek logs each entry examined up to the match, which shows what the directory held
            // when debug is on.
            return fileList.map( Path::toString )
                           .peek( PhoenixPersistedStateChecker::logDebug )
                           .filter( p -> p.endsWith( "_phoenix_log" ) )
                           .findFirst()
                           .orElse( null );
        }
    }

    /**
     * Turns on debug output for all later work; nothing here turns it off again.
     */
    public static void enableDebug() {
        sDebug = true;
    }

    /**
     * FINE messages reach a handler only when the logger's level admits FINE, which main arranges
     * with setLevel(Level.ALL).
     */
    private static void logDebug( String msg ) {
        if ( sDebug ) {
            LOGGER.log( Level.FINE, msg );
        }
    }

    /**
     * This overload logs at SEVERE with the exception attached, but still only when debug is on.
     */
    private static void logDebug( String msg, Exception e ) {
        if ( sDebug ) {
            LOGGER.log( Level.SEVERE, msg, e );
        }
    }

    /**
     * The first argument is the checkpoint base and is required. If a second argument (the log
     * directory) is given, an optional third is parsed as an integer log level; without it every
     * level is logged.
     */
    public static void main( String args[] ) throws NetworkConfigException, IOException {

        // Without a checkpoint base, print usage and exit with status 1.
        if ( args.length < 1 ) {
            System.out.println("Usage: java -jar distcomp.jar " +
                                   "com.mathworks.toolbox.distcomp.mjs.test.PhoenixPersistedStateChecker " +
                                   "/path/to/checkpoint_base " +
                                   "[logDirectory] " +
                                   "[logLevel]");
            System.exit(1);
        }

        // Setup persistence dir, use to first argument (Required)
        String persistenceDir = args[0];

        // Setup logging, if given second argument
        if ( args.length > 1 ) {
            // Supplying a log directory also turns on debug output, since every message here goes
            // through logDebug.
            sDebug = true;
            String logDir = args[1];
            // The optional third argument is parsed with Integer.parseInt, so a non-numeric value
            // ends the run with NumberFormatException; 6 is passed when it is absent.
            int logLevel = args.length > 2 ? Integer.parseInt(args[2]) : 6;
            PhoenixPersistedStateChecker.LOGGER.addHandler(new DistcompFileHandler(logDir + "/state_checker.%u.%g.log", true, logLevel));
            // Opening the logger to ALL keeps the logger itself from dropping FINE debug messages.
            PhoenixPersistedStateChecker.LOGGER.setLevel(Level.ALL);
        }

        // Gather state data from persistence dir, and report.
        PhoenixPersistedStateChecker checker = new PhoenixPersistedStateChecker( persistenceDir );
        // runChecks must come before the getters, which read the sets it fills.
        checker.runChecks();

        // Check version data
        Set< String > allVersions = checker.getVersions();
        logDebug( "Found versions: " + allVersions );
        String currentVersion = Version.RELEASE_STRING;
        StringBuilder badVersionSb = new StringBuilder();
        // Comparison is exact string equality with Version.RELEASE_STRING; a MATLABROOT path
        // recorded in place of a version is compared the same way.
        for ( String v : allVersions ) {
            if ( !v.equals( currentVersion ) ) {
                badVersionSb.append( v ).append( System.lineSeparator() );
            }
        }

        // Check host data
        Set< String > allHostnames = checker.getHostnames();
        StringBuilder badHostSb = new StringBuilder();
        for ( String h : allHostnames ) {
            // Matching uses contains, so a recorded name such as "node1.cluster" passes on a host
            // whose HOSTNAME is "node1"; when HOSTNAME is unset no host is ever reported.
            String hostname = System.getenv( "HOSTNAME" );
            logDebug( "Checking found hosts against: " + hostname );
            if ( hostname != null && !h.contains( hostname ) ) {
                badHostSb.append( h ).append( System.lineSeparator() );
            }
        }

        // Formulate error if necessary
        String errorMsg = "";

        // Formulate verbose error to print
        String badLocations = "";
        String advice = "";
        boolean versionError = false;
        boolean hostError = false;
        if ( badVersionSb.length() > 0 ) {
            versionError = true;
            String uninstallCommand;
            String installCommand;
            // On Windows the advice names the mjs uninstall and install commands, on other
            // platforms stop and start.
            if ( SystemArchitecture.forLocalHost().isWindows() ) {
                uninstallCommand = "uninstall";
                installCommand = "install";
            } else {
                uninstallCommand = "stop";
                installCommand = "start";
            }
            advice += WordUtils.wrap(
                String.format( "You must destroy services from older releases before installing a new version of MJS. To do this, run " +
                    "\"mjs %s -clean\" from the old installation or \"mjs %s -clean\" from the new installation.", uninstallCommand, installCommand ),
                ERROR_WRAP_LENGTH);
            // The four-space indent is placed once, before the whole block of collected entries.
            badLocations += "    " + badVersionSb;
        }

        if ( badHostSb.length() > 0 ) {
            hostError = true;
            badLocations += "    " + badHostSb;
            // When both problems are found, the two advice paragraphs are separated by a blank
            // line.
            if ( !advice.isEmpty() ) {
                advice += System.lineSeparator() + System.lineSeparator();
            }
            advice += WordUtils.wrap(
                String.format( "You cannot share CHECKPOINTBASE between machines in the cluster. Use a separate folder for each machine or a local folder." ),
                ERROR_WRAP_LENGTH);
        }
        // Output appears only on a mismatch; main returns normally either way, so the exit status
        // does not signal the result.
        if ( versionError || hostError ) {
            errorMsg = System.lineSeparator() + "ERROR: Found services from " + System.lineSeparator() + badLocations +
                System.lineSeparator() + advice;
            System.out.println( errorMsg );
        }
    }

    /**
     * Handler for the Phoenix {@link ReliableLog}. Provides access to the collected data after {@code recover()} has been run.
     *
     *
     */
    private static final class PhoenixHandler extends LogHandler {
        /**
         * Concurrent key sets; duplicates collapse, so each version or hostname appears once
         * however many services record it.
         */
        private final Set< String > fAllVersions = ConcurrentHashMap.newKeySet();
        private final Set< String > fAllHostnames = ConcurrentHashMap.newKeySet();

        /**
         * Override to throw UnsupportedOperationException, because this is implementation is read only.
         */
        public @Override void snapshot( OutputStream arg0 ) {
            throw new UnsupportedOperationException( "Read-only LogHandler" );
        }

        /**
         * Override to do nothing, because this is implementation is read only. The updates are applied as pure java objects
         * via {@code applyUpdate()}, and therefore do not need to be read from the input stream.
         */
        public @Override void recover( InputStream logStream ) {
            // No-op
        }

        /**
         * Same as {@code applyUpdates} on supertype, but no no-op because there is no {@code recover} here.
         */
        @Override
        public void applyUpdate( Object update ) throws Exception {

            // After every update the cumulative contents of both sets are logged, so debug output
            // grows with the number of updates.
            logDebug( "==============UPDATE=============" );

            parseServiceVersions( update );

            logDebug( "==========Found all these versions: ============" );
            for ( String v : fAllVersions ) {
                logDebug( v );
            }

            logDebug( "==========Found all these hostnames: ============" );
            for ( String h : fAllHostnames ) {
                logDebug( h );
            }

        }

        /**
         * Read-only view over the live set.
         */
        Set< String > getAllVersions() {
            return Collections.unmodifiableSet( fAllVersions );
        }

        Set< String > getAllHostnames() {
            return Collections.unmodifiableSet( fAllHostnames );
        }

        /**
         * Recursively parse an object for accessible dynamic fields, printing the
         * names and values of each member found along the way. This is useful for reflecting
         * an object when a serializable String representation is not available.
         */
        private void parseServiceVersions( final Object object ) throws IllegalAccessException, InterruptedException, IOException {
            // getDeclaredFields covers only the runtime class's own fields, not inherited ones,
            // and setAccessible opens private ones; recursion happens only into a field named
            // "desc", and only a field named "props" is read as data.
            Field[] fields = object.getClass().getDeclaredFields();

            for ( Field field : fields ) {

                field.setAccessible( true );
                Object obj = field.get( object );
                String fieldName = field.getName();

                if ( obj != null ) {

                    logDebug( field.getName() + ": " + WordUtils.wrap( obj.toString(), ERROR_WRAP_LENGTH ) );

                    if ( fieldName.equals( "desc" ) ) {
                        // Recurses into the desc value with the same rules, so a props map held
                        // inside desc is found.
                        parseServiceVersions( obj );
                    }

                    if ( fieldName.equals( "props" ) ) {
                        // The three keys are looked up independently; a missing key yields null
                        // and that value is skipped.
                        Map< String, String > propsET = (Map< String, String >) obj;

                        /* Collect svInfo */
                        String serviceVersion = propsET.get( "com.mathworks.toolbox.distcomp.serviceVersion" );
                        String matlabRoot = propsET.get( "com.mathworks.toolbox.distcomp.matlabroot" );
                        String hostname = propsET.get( "com.mathworks.toolbox.distcomp.hostname" );

                        // The hostname is recorded whether or not a version is found.
                        if ( hostname != null ) {
                            logDebug( "Hostname found --> " + hostname );
                            fAllHostnames.add( hostname );
                        }

                        // An explicit service version takes precedence; MATLABROOT is consulted
                        // only when it is absent, and an entry with neither adds no version.
                        if ( serviceVersion != null ) {
                            logDebug( "Service Version found --> " + serviceVersion );
                            fAllVersions.add( serviceVersion );
                        } else if ( matlabRoot != null ) {
                            logDebug( "MATLABROOT found --> " + matlabRoot );
                            try {
                                // Example: matlabroot "/opt/mr" with a working release command
                                // adds that command's trimmed output; if the command exits
                                // non-zero, getVersion returns null and "/opt/mr" itself is added.
                                // IOException and InterruptedException from getVersion propagate
                                // out of applyUpdate.
                                String version = getVersion( matlabRoot );
                                fAllVersions.add( version != null ? version : matlabRoot );
                            } catch ( VersionPathDoesNotExistException e ) {
                                // nothing more we can do other than to get this on the record...
                                logDebug( "Failed to determine version, because path does not exist for " +
                                              matlabRoot + ". Original error: " + e.getMessage() );
                                // Same fallback when the release command is missing: the
                                // MATLABROOT path stands in the version set.
                                fAllVersions.add( matlabRoot );
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds matlabRoot/bin/<arch>/pctGetMATLABRelease, runs it with no arguments and returns its
     * trimmed standard output when it exits 0, or null otherwise; a missing executable throws
     * VersionPathDoesNotExistException before any process starts.
     */
    private static String getVersion( String matlabRoot ) throws IOException, InterruptedException, VersionPathDoesNotExistException {
        logDebug( "Determining MATLAB version" );

        SystemArchitecture sysArch = SystemArchitecture.forLocalHost();
        String versionPathStr = "bin/" + sysArch.toString() + "/pctGetMATLABRelease";
        // The .exe suffix is added only for WIN64.
        if ( sysArch.equals( SystemArchitecture.WIN64 ) ) {
            versionPathStr += ".exe";
        }
        File matlabRootDir = new File( matlabRoot );
        File versionPath = new File( matlabRootDir, versionPathStr );

        if ( !versionPath.exists() ) {
            throw new VersionPathDoesNotExistException( versionPath );
        }

        logDebug( "About to create command: " + versionPath );
        ProcessBuilder commandBuilder = new ProcessBuilder( versionPath.toString() );
        Process pctGetMATLABRelease = commandBuilder.start();
        try {
            // Blocks until the process exits.
            int exitStatus = pctGetMATLABRelease.waitFor();
            if ( exitStatus != 0 ) {
                logDebug( "Failed to get version from: " + matlabRoot );
                return null;
            }

            // Standard output is read only after a zero exit status and decoded as UTF-8.
            String version = IOUtils.toString( pctGetMATLABRelease.getInputStream(), StandardCharsets.UTF_8 ).trim();
            return version;
        } finally {
            // All three process streams are closed on every path, including the early null return.
            IOUtils.closeQuietly( pctGetMATLABRelease.getInputStream() );
            IOUtils.closeQuietly( pctGetMATLABRelease.getErrorStream() );
            IOUtils.closeQuietly( pctGetMATLABRelease.getOutputStream() );
        }
    }

    /**
     * Thrown from {@code getVersion} when the expected path doesn't exist
     * in the given MATLABROOT.
     *
     *
     */
    private static final class VersionPathDoesNotExistException extends Exception {
        private static final long serialVersionUID = 3598868350111054182L;

        private VersionPathDoesNotExistException( File versionPath ) {
            // The message carries the full path that was checked.
            super( "Cannot find version command at path: " + versionPath.toString() );
        }
    }
}
