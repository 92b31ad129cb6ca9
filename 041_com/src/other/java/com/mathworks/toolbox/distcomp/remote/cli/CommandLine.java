/*
 * Sets up logging, registers the default command factories and resource bundle, parses the
 * arguments, and then runs the chosen command on every listed host through CommandExecutor,
 * exiting with its status. Unless quiet mode is on, the user is first asked for a protocol if none
 * was given, warned about deprecated rcp copiers, and asked for parameters.
 */
package com.mathworks.toolbox.distcomp.remote.cli;

import com.mathworks.toolbox.distcomp.remote.Logger;
import com.mathworks.toolbox.distcomp.remote.spi.Protocol;
import com.mathworks.toolbox.distcomp.remote.spi.plugin.RcpCopier;
import com.mathworks.toolbox.distcomp.remote.spi.plugin.WindowsRcpCopier;

import java.util.List;

/**
 * Main entrypoint for the command line interface.
 */
public final class CommandLine {

    public static void main(String[] args) {
        setupLogging();
        
        FactoryRegistry factoryRegistry = new FactoryRegistry();
        factoryRegistry.registerDefaultCommandFactories();
        
        ResourceHandler resourceHandler = new ResourceHandler();
        resourceHandler.addDefaultResourceBundle();
        
        try {
            // The exit status is the executor's: 0 all hosts succeeded, 1 nothing dispatched, 2
            // dispatched but none succeeded, 3 partial success; a cancel or i18n failure exits
            // with -1 instead.
            System.exit(parseAndExecute(args, factoryRegistry, resourceHandler));
        } catch (CommandLineCanceledException e) {
            // We aren't going to print anything because the user canceled.
            System.exit(-1);
        } catch (I18nInternalStateException e) {
            e.printStackTrace(System.err);
            System.exit(-1);
        }
    }
    
    public static int parseAndExecute(String[] args, FactoryRegistry factoryRegistry, ResourceHandler resourceHandler) {
        CommandLineParser clParser = new CommandLineParser(args, factoryRegistry, resourceHandler);
        
        CommandSpecifier commandSpecifier = clParser.getCommandSpecifier();
        List<String> hostnames = clParser.getHostnames();
        if (!clParser.isQuiet()) {
            UserPrompt userPrompt = new UserPrompt(resourceHandler);
            
            // The protocol is only asked for when the command line gave none, and after prompting
            // it is stored back on the specifier.
            if (commandSpecifier.getProtocol() == null) {
                Protocol protocol = userPrompt.promptForProtocol(
                        commandSpecifier.getCommand().getClass());
                commandSpecifier.setProtocol(protocol);
            }
            
            // The warning names the deprecated protocol type and suggests "scp" in its place.
            if (commandSpecifier.getProtocol() instanceof RcpCopier || 
                commandSpecifier.getProtocol() instanceof WindowsRcpCopier) {
                // if using a copier, give a deprecation warning
                System.out.println(String.format(
                        resourceHandler.getResourceValue("DeprecatedProtocol.WARNING"),
                        commandSpecifier.getProtocol().getProtocolType(),
                        "scp"));
            }
            
            userPrompt.promptForParameters(commandSpecifier);
        }
        
        // In quiet mode the protocol can still be null here; the executor then falls back to the
        // recommended protocol for each host.
        if (commandSpecifier.getProtocol() != null) {
            Logger.LOGGER.fine("CommandExecutor.protocol: " + commandSpecifier.getProtocol().getProtocolName());
        }
        Logger.LOGGER.fine("CommandExecutor.protocolMap:\n" + commandSpecifier.getProtocolParameterMap().toString());

        return new CommandExecutor().execute(commandSpecifier.getCommand(),
                commandSpecifier.getProtocolParameterMap(),
                hostnames, commandSpecifier.getProtocol());
    }

    public static void setupLogging() {
        // Log records are not passed on to the parent logger's handlers.
        Logger.LOGGER.setUseParentHandlers(false);
    }
    
}
