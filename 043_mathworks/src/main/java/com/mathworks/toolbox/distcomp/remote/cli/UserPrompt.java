package com.mathworks.toolbox.distcomp.remote.cli;

import com.mathworks.toolbox.distcomp.remote.Command;
import com.mathworks.toolbox.distcomp.remote.Credential;
import com.mathworks.toolbox.distcomp.remote.Logger;
import com.mathworks.toolbox.distcomp.remote.NoMatchingProtocolException;
import com.mathworks.toolbox.distcomp.remote.NoSuchProtocolException;
import com.mathworks.toolbox.distcomp.remote.Parameter;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.Password;
import com.mathworks.toolbox.distcomp.remote.ProtocolProvider;
import com.mathworks.toolbox.distcomp.remote.RemoteExecutor;
import com.mathworks.toolbox.distcomp.remote.spi.Protocol;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Scanner;
import java.util.Set;

/**
 * This class provides support for prompting the user for parameters in order to construct a
 * command line.
 */
final class UserPrompt {

    // A tool for retrieving resources or constructing resource keys.
    private ResourceHandler fHandler;

    private static final Scanner STDIN_SCANNER = new Scanner(System.in);

     // Constructs the prompt.
     //
     // @param handler the tool to use for resource retrieval.
     //
    UserPrompt(final ResourceHandler handler) {
        // Used both to build each prompt's leading text and to parse typed answers into parameter
        // values.
        fHandler = handler;
    }

   
    // Finds the protocol to use for the specified command.
    //
    // @param commandClass the class of the command to be executed over the protocol.
    // @return the selected protocol.
    //
    Protocol promptForProtocol(final Class<? extends Command> commandClass) {
        // The registered protocol types become the only accepted answers, and the first one is the
        // default offered.
        List<String> protocolTypes = null;
        try {
            final ProtocolProvider provider = ProtocolProvider.getInstance();
            protocolTypes = provider.getProtocolTypes(commandClass);
        } catch (NoMatchingProtocolException ex) {
            // Means that there are no protocol types registered on this system that
            // support the requested command type. In this case we rethrow it this as
            // an illegal value so that we can fail in a sensible way.
            throw new IllegalValueException(commandClass.getSimpleName(), ex);
        }

        String protocolType = null;

        try {
            // Repeats until a listed type or an empty line is entered. A closed input ends the
            // loop with a NoSuchElementException instead.
            protocolType = askQuestionRepeatedly(GlobalParameter.PROTOCOL, protocolTypes);
        } catch (NoSuchElementException ex) {
            // The underlying input has been closed, most likely because the process was
            // interrupted. We can't do anything sensible here but make a note and be on
            // our way.
            Logger.LOGGER.fine("Standard input has been closed, the prcoess may have " + "been interrupted.");
        }

        if (protocolType == null) {
            // The user did not provide a protocol type or the input was closed.
            return null;
        }

        // The chosen type came from getProtocolTypes, so this lookup is expected to succeed.
        try {
            final ProtocolProvider provider = ProtocolProvider.getInstance();
            return provider.getProtocolByType(protocolType);
        } catch (NoSuchProtocolException ex) {
            // Means that no protocol exists with this type. This should be impossible since
            // we made protocolType come out of the provider in the first place.
            throw new IllegalValueException(protocolType, ex);
        }
    }

     // Queries the user for all of the parameters needed to complete the
     // provided command line.
     //
     // @param commandLine the command line to prompt the user for, which must
     //                    have a command specified and may also have a
     //                    protocol and/or parameters specified as well.
     //
    void promptForParameters(final CommandSpecifier commandLine) {
        // If the command line does not have a protocol associated with it yet,
        // we will attempt a match with any registered protocol that handles
        // the specified command type.
        if (commandLine.getProtocol() == null) {
            try {
                commandLine
                        .setProtocol(RemoteExecutor.chooseProtocolToUse(commandLine.getCommand().getClass(), null));
            } catch (NoMatchingProtocolException ex) {
                // No protocol registered on this system supports the command type.
                throw new IllegalValueException(commandLine.getCommand().getClass().getSimpleName(), ex);
            }
        }

        // Prompt for a credential if necessary.
        if (commandLine.getProtocol().hasCredential()) {
            // Set the credential parameter to the standard default value if
            // it has not yet been set explicitly on the command line.
            if (commandLine.getCredentialDescription() == null) {
                // These three are set together, and only when no description was given. A
                // description supplied on the command line keeps its own parameter and map.
                commandLine.setCredentialParameter(commandLine.getProtocol().getCredentialParameter());
                commandLine.setCredentialDescription(commandLine.getProtocol().getDefaultCredentialDescription());
                commandLine.setCredentialParameterMap(new ParameterMap());
            }

            try {
                // Credential parameters already in the credential map are not asked for again.
                for (Parameter parameter : commandLine.getCredentialDescription().getParameters()) {
                    promptForParameter(parameter, commandLine.getCredentialParameterMap(), null);
                }
            } catch (NoSuchElementException ex) {
                // The underlying input has been closed, most likely because the process was
                // interrupted. We can't do anything sensible here but make a note and be on
                // our way.
                Logger.LOGGER.fine("Standard input has been closed, the prcoess may have " + "been interrupted.");
            }

            // Correctly create the credential and then add it as a special
            // value in the protocol map.
            Credential credential = commandLine.getCredentialDescription().create(commandLine
                    .getCredentialParameterMap());
            // This also runs after input closed part way, so the credential is built from whatever
            // values the map holds. It is stored before the protocol parameters are prompted, so a
            // protocol parameter equal to the credential parameter is skipped as already set.
            commandLine.getProtocolParameterMap().put(commandLine.getCredentialParameter(), credential);

        }

        final Set<Parameter<?>> parameters = commandLine.getProtocol().getParameters();

        try {
            // If input closes, the remaining parameters are left unset rather than failing.
            for (Parameter<?> param : parameters) {
                promptForParameter(param, commandLine.getProtocolParameterMap(), null);
            }
        } catch (NoSuchElementException ex) {
            // The underlying input has been closed, most likely because the process was
            // interrupted. We can't do anything sensible here but make a note and be on
            // our way.
            Logger.LOGGER.fine("Standard input has been closed, the prcoess may have " + "been interrupted.");
        }
    }
    
    /**
     * Never overwrites a value already in the map, and never asks for a parameter whose
     * promptFor() is false.
     */
    private <V> void promptForParameter(final Parameter<V> param, final ParameterMap map, List<V> options) {
        // If the parameter value has not been set and the parameter is eligable
        // to be prompted for by the user, then we allow that.
        if (!map.containsKey(param) && param.promptFor()) {
            promptAndPutAnswersIntoMap(param, map, options);
        }
    }

    private <V> void promptAndPutAnswersIntoMap(final Parameter<V> parameter, final ParameterMap map,
            final List<V> options) {
        final V value = askQuestionRepeatedly(parameter, options);
        // A null answer leaves the key absent. This happens for an empty password, or an empty
        // line when there is no default.
        if (value != null) {
            map.put(parameter, value);
        }
    }

    /**
     * Parse errors and answers outside the options print a message to standard error and ask
     * again. NoSuchElementException from closed input is not caught here and ends the loop.
     */
    private <V> V askQuestionRepeatedly(final Parameter<V> parameter, final List<V> options) {
        for (;;) {
            try {
                return askQuestion(parameter, options);
            } catch (NoValidOptionException ex) {
                System.err.println(ex.getMessage());
            } catch (CommandLineParser.InvalidParameterException ex) {
                System.err.println(ex.getMessage());
            }
        }
    }

    private <V> V askQuestion(final Parameter<V> parameter, final List<V> options)
            throws CommandLineParser.InvalidParameterException, NoValidOptionException {
        // Construct the prompt string.
        final StringBuilder buffer = new StringBuilder();
        buffer.append(fHandler.getResourcePrompt(parameter));

        V realDefault = null;

        // If we are provided with explicit options, then these are the only
        // valid results
        // for this question, in this case we need to show all of the options to
        // the user.
        if (options != null && !options.isEmpty()) {
            // With options a and b the prompt becomes "text: a, b [a]? ".
            buffer.append(": ");
            final Iterator<V> optionsIterator = options.iterator();
            while (optionsIterator.hasNext()) {
                final V option = optionsIterator.next();
                // Only the first option becomes the default.
                if (realDefault == null) {
                    realDefault = option;
                }
                buffer.append(option);
                if (optionsIterator.hasNext()) {
                    buffer.append(", ");
                }
            }
        } else {
            // With no options, the suggested value is the default, e.g. "text [22]? ". A null
            // suggestion adds no bracket.
            realDefault = parameter.getSuggestedValue();
        }

        if (realDefault != null) {
            buffer.append(" [" + realDefault + "]");
        }
        buffer.append("? ");
        final String prompt = buffer.toString();

        // Passwords never fall back to the default. An empty entry yields null, even though a
        // default may appear in the prompt.
        if (Password.class.isAssignableFrom(parameter.getValueClass())) {
            Logger.LOGGER.finest("Parsing a password for " + parameter);
            final char[] answer = readPassword(prompt);
            if (answer == null) {
                // End of input, handled by the callers as closed input.
                throw new NoSuchElementException();
            }
            if (answer.length == 0) {
                return null;
            }
            final String passwordString = new String(answer);
            // getBytes encodes with the platform default charset.
            final Password password = new Password(passwordString.getBytes());
            return parameter.getValueClass().cast(password);
        }

        Logger.LOGGER.finest("Parsing a string for " + parameter);
        final String answer = readLine(prompt);
        // An empty line returns the default as is, without parsing or checking it against the
        // options.
        if (answer.length() == 0) {
            return realDefault;
        }
        final V reply = CommandLineParser.parse(parameter, answer, fHandler);

        // If we are provided with an explicit list of options, then these are
        // the only valid choices.
        if (options != null && !options.isEmpty() && !options.contains(reply)) {
            throw new NoValidOptionException(reply, options);
        }

        return reply;
    }

    /**
     * Reads a line from standard input.
     * 
     * @param prompt the prompt to use.
     * @return the user response.
     */
    private static String readLine(final String prompt) {
        System.out.print(prompt);
        // Scanner.nextLine throws NoSuchElementException once standard input is exhausted; the
        // callers catch this as closed input.
        return STDIN_SCANNER.nextLine();
    }

    /**
     * Readers are tried in order: console, then terminal echo off, then overwriting the screen. A
     * PasswordReadException moves on to the next one.
     */
    private static char[] readPassword(final String prompt) {
        try {
            return new ConsolePasswordReader().readPassword(prompt);
        } catch (PasswordReadException ex1) {
            // Fall through.
        }

        try {
            return new EchoOffPasswordReader().readPassword(prompt);
        } catch (PasswordReadException ex1) {
            // Fall through.
        }

        // This may not work on all systems, so should be the last option.
        return new BackspacePasswordReader().readPassword(prompt);
    }

    interface PasswordReader {
        char[] readPassword(String prompt) throws PasswordReadException;
    }

    private static class ConsolePasswordReader implements PasswordReader {
        public char[] readPassword(final String prompt) throws PasswordReadException {
            try {
                // The console is obtained and used through reflection.
                final Object console = System.class.getMethod("console").invoke(null);
                if (console == null) {
                    throw new PasswordReadException(new NullPointerException());
                }
                final Method method = console.getClass().getDeclaredMethod("readPassword", String.class,
                        Object[].class);

                return (char[]) method.invoke(console, prompt, null);
            } catch (NoSuchMethodException e) {
                throw new PasswordReadException(e);
            } catch (IllegalAccessException e) {
                throw new PasswordReadException(e);
            } catch (InvocationTargetException e) {
                throw new PasswordReadException(e);
            }
        }
    }

    private static class EchoOffPasswordReader implements PasswordReader {
        public char[] readPassword(final String prompt) throws PasswordReadException {
            final BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            final String password;
            try {
                // Echo is disabled before the prompt is printed, so nothing typed after it is
                // shown.
                echo(false);
                System.out.print(prompt);
                password = in.readLine();
            } catch (IOException e) {
                throw new PasswordReadException(e);
            } finally {
                try {
                    // Echo is restored even when the read fails. The newline replaces the one the
                    // user's Enter did not echo.
                    echo(true);
                } catch (IOException e) {
                    // disregard...
                }
                System.out.println();
            }
            return (password == null) ? null : password.toCharArray();
        }

        private void echo(final boolean on) throws IOException {
            final String flag = on ? "echo" : "-echo";
            // Needs /bin/sh and /bin/stty. If the process cannot start, the IOException falls
            // through to the next reader.
            final String commandLine = "/bin/stty " + flag + " < /dev/tty";
            final String[] command = {"/bin/sh", "-c", commandLine};
            final Process p = new ProcessBuilder(command).start();
            try {
                // Waits so the terminal mode has changed before reading begins.
                p.waitFor();
            } catch (InterruptedException e) {
            }
        }
    }

    private static class BackspacePasswordReader implements PasswordReader {
        public char[] readPassword(final String prompt) throws PasswordReadException {
            final BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            final ConsoleEraser eraser = new ConsoleEraser();
            System.out.print(prompt);
            // The eraser runs on its own thread while this thread blocks in readLine.
            new Thread(eraser).start();
            final String password;
            try {
                password = in.readLine();
            } catch (IOException e) {
                throw new PasswordReadException(e);
            }
            // Stopped only after the line has been read.
            eraser.stopRunning();
            return (password == null) ? null : password.toCharArray();
        }

        private static class ConsoleEraser implements Runnable {
            private boolean fRunning = true;

            public void run() {
                while (isRunning()) {
                    // Backspace then space, about every millisecond, overwrites each character as
                    // it is echoed.
                    System.out.print("\b ");
                    try {
                        Thread.currentThread().sleep(1);
                    } catch (InterruptedException ex) {
                        // End the run.
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
            }
            
            /**
             * Synchronized so that a stop from the reading thread is seen by the eraser thread.
             */
            private synchronized boolean isRunning() {
                return fRunning;
            }

            public synchronized void stopRunning() {
                fRunning = false;
            }
        }
    }

    /**
     * The private constructor means only UserPrompt creates these.
     */
    public static final class PasswordReadException extends InternalStateException {
        private PasswordReadException(final Throwable cause) {
            super(cause);
        }
    }

    /**
     * Exception indicating that the provided input value was illegal.
     */
    public static final class IllegalValueException extends InternalStateException {

        private IllegalValueException(final String value, final Throwable cause) {
            // For value x: "The value x is not allowed here and caused an exception."
            super("The value " + value + " is not allowed here and caused an exception.", cause);
        }
    }

    /**
     * Exception indicating that the provided value is not a valid option
     */
    private static final class NoValidOptionException extends Exception {

        private NoValidOptionException(final Object value, final List<?> options) {
            // For example: "'7' is not a valid option: [a, b]".
            super("'" + value + "' is not a valid option: " + options);
        }
    }
}
