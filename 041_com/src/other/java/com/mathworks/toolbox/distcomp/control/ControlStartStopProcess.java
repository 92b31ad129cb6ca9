/*
 * Base for commands that start or stop a service on a node by handing a config file and a list of
 * config-entry overrides to a ConfigRunner. The constructor fixes the runner, the direction, the
 * config file, and the overrides for service name and clean. run() first calls preRunSetup to
 * apply the subclass's default service name. It then builds the argument array, with the config
 * file first and the overrides after it, and runs the runner. The runner's result picks either the
 * success or the not-needed description from the subclass's info object for the results.
 */
package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.util.RemoteConfigurationFileOverride;
import com.mathworks.toolbox.distcomp.util.SystemPropertyNames;
import com.mathworks.toolbox.distcomp.util.WarningAndNoteInfo;

import java.io.File;
import java.nio.file.Paths;
import java.util.LinkedList;
import java.util.List;

/**
 * Base class for commands that start or stop services on a node.
 */
public abstract class ControlStartStopProcess extends MDCSCommand {

    private static final long serialVersionUID = 1L;
    private RemoteConfigurationFileOverride fServiceName;
    private RemoteConfigurationFileOverride fClean;
    private String fConfigFile;
    private ConfigRunner fConfigRunner;    
    private boolean fIsStarting;

    private String getConfigFile() {
        // Absolute paths are returned unchanged. A relative name is joined to the configbase
        // system property, with a separator added when needed: with "/" as the separator,
        // configbase "/opt/conf" and file "a.config" give "/opt/conf/a.config".
        if( Paths.get( fConfigFile ).isAbsolute() ) {
            return fConfigFile;
        }
        String configBaseProperty = "com.mathworks.toolbox.distcomp.configbase";

        String configbase = System.getProperty( configBaseProperty );
        if( configbase == null ) {
            // Thrown at run time on the executing node, not at construction, because the path is
            // resolved only when run() builds its options.
            throw new IllegalStateException( "System property not defined: " + configBaseProperty );
        }
        if( !configbase.endsWith( File.separator ) ) {
            configbase += File.separator;
        }
        return configbase + fConfigFile;
    }

    protected abstract String getDefaultServiceName();

    /**
     * ControlWorker extends this method and calls super first, so the service-name and clean
     * overrides always precede the worker-specific ones in the runner's arguments.
     */
    protected void addConfigFileOverride( List<String> options ) {
        options.add( fServiceName.getConfigEntryOverride() );
        options.add( fClean.getConfigEntryOverride() );
    }

    protected ControlStartStopProcess() {

    }

    ControlStartStopProcess( ConfigRunner configRunner,
                             boolean isStarting,
                             String configFile,
                             String serviceName )
    {
        fConfigRunner = configRunner;
        fIsStarting = isStarting;
        fServiceName = new RemoteConfigurationFileOverride( SystemPropertyNames.SERVICE_NAME,
                                                            serviceName );
        // The clean override starts without a value; the parser's createStartStopCommand always
        // sets it through setClean.
        fClean = new RemoteConfigurationFileOverride( SystemPropertyNames.CLEAN_CHECKPOINT_INFO );

        fConfigFile = configFile;
    }

    public void setClean( boolean isClean ) {
        fClean.setValue( Boolean.toString( isClean ) );
    }

    public boolean isStarting() {
        return fIsStarting;
    }

    public String getServiceName() {
        return fServiceName.getValue();
    }

    @Override
    public boolean protectedOperation() {
        // By default, all ControlStartStopProcesses should perform protected operations,
        // because ControlStartStopProcess is used for starting and stopping
        // mdce on the remote host.
        return true;
    }

    @Override
    public MDCSCommandResults run() throws Exception {
        WarningAndNoteInfo notes = new WarningAndNoteInfo();
        preRunSetup( notes );
        // A true result means the runner performed the start or stop; false means it was not
        // needed, and that choice selects the message below.
        final boolean ok = fConfigRunner.run( notes, createConfigFileOptions() );
        final String message;
        if( ok ) {
            message = getInfo().getSuccessDescription();
        } else {
            message = getInfo().getNotNeededDescription();
        }
        final DisplayableResultsImpl results = new DisplayableResultsImpl( null, notes, message );
        return results;
    }

    private String[] createConfigFileOptions() {
        List<String> options = new LinkedList<String>();
        addConfigFileOverride( options );
        // We want the config file to be before the options for overriding.
        options.add( 0, getConfigFile() );
        return options.toArray( new String[options.size()] );
    }

    /**
     * Runs inside run() before the options are built, so defaults applied here, or in a subclass
     * override, reach the overrides passed to the runner.
     */
    protected void preRunSetup( WarningAndNoteInfo notes ) {
        fServiceName.setDefaultValue( getDefaultServiceName() );
        getInfo().setServiceName( fServiceName.getValue() );
    }

    public abstract ControlStartStopProcessInfo getInfo();

    @Override
    public String getPreRunDescription() {
        return getInfo().getPreRunDescription();
    }

    @Override
    public int maxTimeForRemoteTries() {
        // Together with the 5000 ms spacing below, this allows remote tries over 60 seconds, about
        // twelve intervals.
        return 60000;
    }

    @Override
    public int timeBetweenTriesInMilliSeconds() {
        return 5000;
    }

    @Override
    public String toString() {
        String controlStartStopProcessStr = "ControlStartStopProcess ";

        if( fIsStarting ) {
            controlStartStopProcessStr += "start for ";
        } else {
            controlStartStopProcessStr += "stop for ";
        }
        controlStartStopProcessStr += fServiceName + " using config file ";
        controlStartStopProcessStr += fConfigFile + " and config runner ";
        controlStartStopProcessStr += fConfigRunner + " ";
        controlStartStopProcessStr += fClean.getValue();

        return controlStartStopProcessStr;
    }
}
