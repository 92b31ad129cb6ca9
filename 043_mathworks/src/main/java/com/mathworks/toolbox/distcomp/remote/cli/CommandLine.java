/*
 * Entry point of the remote command-line tool. It builds a factory registry and resources with
 * their defaults, parses the arguments into a command and a host list, and prompts the user unless
 * quiet mode is on. It then runs the command and exits with the executor's code.
 */
package com.mathworks.toolbox.distcomp.remote.cli;

import com.mathworks.toolbox.distcomp.remote.Logger;

import java.util.List;

public final class CommandLine {

    public static void main(String[] args) {
        FactoryRegistry registry = new FactoryRegistry();
        registry.registerDefaultCommandFactories();

        ResourceHandler resources = new ResourceHandler();
        resources.addDefaultResourceBundle();

        try {
            System.exit(parseAndExecute(args, registry, resources));
        } catch (InternalStateException e) {
            e.printStackTrace(System.err);
            // An InternalStateException exits with -1, which differs from the executor's codes 0
            // to 3.
            System.exit(-1);
        }
    }

    public static int parseAndExecute(String[] args, FactoryRegistry registry, ResourceHandler resources) {
        // Extract the relevant information from the command line and
        // build the command.
        CommandLineParser parser = new CommandLineParser(args, registry, resources);
        CommandSpecifier command = parser.getCommandSpecifier();
        List<String> hostnames = parser.getHostnames();

        // Quiet mode skips all prompting, so the command keeps whatever protocol the parser set,
        // possibly null, which sends dispatch through RemoteExecutor.
        if (!parser.isQuiet()) {
            UserPrompt userPrompt = new UserPrompt(resources);
            // The protocol is prompted for only if parsing left it unset, and the choice is
            // offered based on the command's class.
            if (command.getProtocol() == null) {
                command.setProtocol(userPrompt.promptForProtocol(command.getCommand().getClass()));
            }

            userPrompt.promptForParameters(command);
        }

        if (command.getProtocol() != null) {
            Logger.LOGGER.fine("CommandExecutor.protocol: " + command.getProtocol().getProtocolName());
        }
        Logger.LOGGER.fine("CommandExecutor.protocolMap:\n" + command.getProtocolParameterMap().toString());

        return new CommandExecutor()
                .execute(command.getCommand(), command.getProtocolParameterMap(), hostnames, command.getProtocol());
    }

}
