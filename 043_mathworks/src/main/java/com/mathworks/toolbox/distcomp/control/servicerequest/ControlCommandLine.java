/*
 * Command-line entry point. It registers the default command factories and the mdce shell command
 * factory, loads the default and control resource bundles for localised messages, and passes the
 * arguments to CommandLine.parseAndExecute. The JVM then exits with the status that call returns.
 * An InternalStateException is printed to standard error instead, and the process exits with -1.
 */
package com.mathworks.toolbox.distcomp.control.servicerequest;

import com.mathworks.toolbox.distcomp.remote.cli.CommandLine;
import com.mathworks.toolbox.distcomp.remote.cli.FactoryRegistry;
import com.mathworks.toolbox.distcomp.remote.cli.InternalStateException;
import com.mathworks.toolbox.distcomp.remote.cli.ResourceHandler;

public final class ControlCommandLine
{
    private static final String RESOURCE_BASENAME =
        "com.mathworks.toolbox.distcomp.control.resources.RES_control";

    public static void main( String[] args )
    {
        FactoryRegistry registry = new FactoryRegistry();
        registry.registerDefaultCommandFactories();
        // Registering this factory makes the "mdce" command type available to parseAndExecute.
        registry.registerCommandFactory( new MdceShellCommandFactory() );
        
        // Localise exception messages: default resources first, then the control resources.
        ResourceHandler resourceHandler = new ResourceHandler();
        resourceHandler.addDefaultResourceBundle();
        resourceHandler.addResourceBundle( RESOURCE_BASENAME );
        
        try {
            System.exit( CommandLine.parseAndExecute( args, registry, resourceHandler ) );
        } catch ( InternalStateException exception ) {
            exception.printStackTrace( System.err );
            System.exit( -1 );
        }
    }
}
