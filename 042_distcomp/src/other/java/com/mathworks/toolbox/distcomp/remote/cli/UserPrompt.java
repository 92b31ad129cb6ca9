/*
 * Asks the user on standard input for values the command line did not supply. promptForProtocol
 * lists the protocols able to run a command type and returns the user's choice.
 * promptForParameters settles the protocol and, when the protocol needs a credential, gathers its
 * fields, builds it and stores it in the protocol parameter map; it then asks for the remaining
 * protocol parameters. Every question goes through askQuestionRepeatedly, which repeats
 * askQuestion until an answer parses. Lines are read through one shared Scanner over System.in and
 * passwords through the system console, and a closed input stream ends the questioning early with
 * unanswered parameters left unset.
 */
package com.mathworks.toolbox.distcomp.remote.cli;

import com.mathworks.toolbox.distcomp.remote.Command;
import com.mathworks.toolbox.distcomp.remote.Credential;
import com.mathworks.toolbox.distcomp.remote.Logger;
import com.mathworks.toolbox.distcomp.remote.NoMatchingProtocolException;
import com.mathworks.toolbox.distcomp.remote.NoSuchProtocolException;
import com.mathworks.toolbox.distcomp.remote.Parameter;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.ParameterSet;
import com.mathworks.toolbox.distcomp.remote.Password;
import com.mathworks.toolbox.distcomp.remote.ProtocolProvider;
import com.mathworks.toolbox.distcomp.remote.RemoteExecutionException;
import com.mathworks.toolbox.distcomp.remote.RemoteExecutor;
import com.mathworks.toolbox.distcomp.remote.spi.Protocol;

import java.io.Console;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Scanner;

final class UserPrompt {

    /**
     * Supplies the prompt text shown for each parameter.
     */
    private ResourceHandler               fHandler;

    /**
     * It is static so every UserPrompt reads through the same Scanner. Separate Scanners over
     * System.in could each buffer input meant for the other.
     */
    private static final Scanner          STDIN_SCANNER = new Scanner(System.in);

    UserPrompt(final ResourceHandler res) {
        fHandler = res;
    }

    Protocol promptForProtocol(
            final Class<? extends Command> commandType) {

        List<String> protocolTypes = null;
        // A command type that no protocol supports is rethrown as an unchecked
        // IllegalValueException naming the command class.
        try {
            protocolTypes = ProtocolProvider.getInstance()
                    .getProtocolTypes(commandType);
        } catch (final NoMatchingProtocolException e) {
            throw new IllegalValueException(
                    commandType.getSimpleName(), e);
        }

        String protocolType = null;
        
        try {
            // The protocol types are passed as the options, so the first listed type is the
            // default that an empty answer accepts.
            protocolType = askQuestionRepeatedly(GlobalParameter.PROTOCOL,
                    protocolTypes);
        } catch (NoSuchElementException nsee) {
            Logger.LOGGER.fine("Standard input has been closed, "
                    + "the process may have been interrupted.");
        }

        if (protocolType == null) {
            return null;
        }

        try {
            final Protocol protocol = ProtocolProvider.getInstance()
                    .getProtocolByType(protocolType);
            return protocol;
        } catch (final NoSuchProtocolException e) {
            // A failed lookup of the chosen type becomes an unchecked exception naming that type.
            throw new IllegalValueException(protocolType, e);
        }
    }

    void promptForParameters(final CommandSpecifier spec) {

        // Without an explicit protocol, the executor's recommended protocol for the command's
        // class is set before anything below reads it.
        if (spec.getProtocol() == null) {
            try {
                spec.setProtocol(RemoteExecutor.getRecommendedProtocol(spec
                        .getCommand().getClass()));
            } catch (final NoMatchingProtocolException e) {
                throw new IllegalValueException(spec.getCommand().getClass()
                        .getSimpleName(), e);
            }
        }
        if (spec.getProtocol().getParameterSet().hasCredentialParameter()) {

            // The credential parameter, its default description and a fresh credential map are set
            // only when no description exists yet. A description and map already filled from the
            // command line are kept, and only their gaps are asked for.
            if (spec.getCredentialDescription() == null) {

                spec.setCredentialParameter(spec.getProtocol()
                        .getParameterSet().getCredentialParameter());
                spec.setCredentialDescription(spec
                        .getProtocol().getParameterSet()
                        .getCredentialParameter()
                        .getDefaultCredentialDescription());

                spec.setCredentialParameterMap(new ParameterMap());
            }

            // Obtain user input for credential.
            try {
                // Each credential field is prompted into the credential's own map. Passing null
                // for the options means free-form answers, with the suggested value as the
                // default.
                for (final Parameter<?> parameter : spec
                        .getCredentialDescription().getParameterSet()
                        .getParameters()) {
                    promptForParameter(parameter,
                            spec.getCredentialParameterMap(), null);
                }
            } catch (NoSuchElementException nsee) {
                Logger.LOGGER.fine("Standard input has been closed, "
                        + "the process may have been interrupted.");
            }
            
            // The credential is built even when input closed partway, from whatever its map holds
            // at that point.
            final Credential credential = spec.getCredentialDescription().create(spec
                    .getCredentialParameterMap());

            // Now put the credential into the protocol parameter map as usual
            spec.getProtocolParameterMap().put(
                    spec.getCredentialParameter(), credential);
        }

        final ParameterSet parameterSet = spec.getProtocol()
                .getParameterSet();
        try {
            // promptForParameter skips any parameter already in the protocol map, such as one
            // given on the command line or the credential stored above, and any not marked
            // promptFor.
            for (final Parameter<?> parameter : parameterSet
                    .getParameters()) {
                promptForParameter(parameter, spec.getProtocolParameterMap(), null);
            }
        } catch (NoSuchElementException nsee) {
            Logger.LOGGER.fine("Standard input has been closed, "
                    + "the process may have been interrupted.");
        }
    }

    private <V> void promptForParameter(final Parameter<V> parameter,
            final ParameterMap parameterMap,
            final List<V> validValues) {
        // A value already present is never asked for again. Parameters whose promptFor is false
        // are never asked at all.
        if (!parameterMap.containsKey(parameter) && parameter.promptFor()) {
            promptAndPutAnswersIntoMap(parameter, parameterMap, validValues);
        }
    }

    private <V> void promptAndPutAnswersIntoMap(
            final Parameter<V> parameter, final ParameterMap parameterMap,
            final List<V> validValues) {

        final V value = askQuestionRepeatedly(parameter, validValues);
        // A null answer comes from an empty password, or from an empty reply when there is no
        // default. It leaves the parameter absent instead of mapping it to null.
        if (value != null) {
            parameterMap.put(parameter, value);
        }
    }

    /**
     * Ask a question of a User until a valid answer is given, printing the
     * error message of each invalid answer.
     * 
     * @param parameter
     * @param validValues
     *            If non-null and non-empty, this is a list of valid options.
     *            They will be enumerated, and the user will be asked to
     *            select one.
     * @return the answer, see {@link #askQuestion(Parameter, List)}
     */
    @SuppressWarnings("unchecked")
    private <V> V askQuestionRepeatedly( final Parameter<V> parameter,
            final List<V> validValues) {

        // Parse, command-line-value and option errors print their message to standard error and
        // the question is asked again. Any other exception, including NoSuchElementException when
        // standard input closes, escapes to the caller.
        while (true) {
            try {
                return askQuestion(parameter, validValues);
            } catch (final NoValidOptionException e) {
                System.err.println(e.getMessage());
            } catch (final CommandLineParser.InvalidParameterException e) {
                System.err.println(e.getMessage());
            } catch (final CommandLineParser.IllegalValueInCommandLineException e) {
                System.err.println(e.getMessage());
            }
        }
    }

    /**
     * Ask a question of a User.
     * 
     * @param parameter
     * @param validValues
     *            If non-null and non-empty, this is a list of valid options.
     *            They will be enumerated, and the user must enter one of
     *            them; the first one is the default. Otherwise the user will
     *            be prompted for a value, with the parameter's suggested
     *            value as the default.
     * @return if parameter is of a type matching {@link Password}, a
     *         {@link Password}, or null if nothing was entered; otherwise
     *         the value entered on STDIN, or the default if nothing was
     *         entered
     * @throws CommandLineParser.InvalidParameterException
     *             if the value the User provides is invalid.
     * @throws NoValidOptionException
     *             if the value the User provides is not in the list of valid
     *             options, if these have been provided.
     */
    @SuppressWarnings("unchecked")
    private <V> V askQuestion( final Parameter<V> parameter,
            final List<V> validValues)
            throws CommandLineParser.InvalidParameterException, NoValidOptionException,
            CommandLineParser.IllegalValueInCommandLineException {

        final StringBuilder prompt = new StringBuilder();
        prompt.append(fHandler.getResourcePrompt(parameter));

        V defaultValue = null;

        // With options, the first option becomes the default; without them, the parameter's
        // suggested value does. Example: prompt text P with options A and B produces "P: A, B [A]?
        // ".
        if (validValues != null && !validValues.isEmpty()) {
            prompt.append(": ");
            final Iterator<V> iter = validValues.iterator();
            while (iter.hasNext()) {
                final V value = iter.next();
                if (defaultValue == null) {
                    defaultValue = value;
                }
                prompt.append(value);
                if (iter.hasNext()) {
                    prompt.append(", ");
                }
            }
        } else {
            defaultValue = parameter.getSuggestedValue();
        }

        if (defaultValue != null) {
            prompt.append(" [");
            prompt.append(defaultValue);
            prompt.append("]");
        }

        prompt.append("? ");

        // Password parameters bypass the default and the option check. The answer is read without
        // echo, and an empty answer returns null even when a default was shown in brackets.
        if (Password.class.isAssignableFrom(parameter.getValueClass())) {
            Logger.LOGGER.finest("Parsing a password for " + parameter);
            final char[] passwordChars = readPassword(prompt.toString());

            if (passwordChars.length == 0) { //User accepts default
                return null;
            } else { //Password specified by User
                // The characters become a String and then bytes in the platform default charset
                // before being wrapped in a Password.
                return (V) parameter.getValueClass().cast(
                        new Password(new String(passwordChars).getBytes()));
            }
        }

        Logger.LOGGER.finest("Parsing a string for " + parameter);
        final String value = readLine(prompt.toString());
        // An empty line accepts the bracketed default, or null when none exists. That default is
        // returned without parsing or checking it against the options.
        if (value.length() == 0) {
            return defaultValue;
        }
        // parseValue converts the text to the parameter's value class, and its exceptions
        // propagate to askQuestionRepeatedly for a retry. The option check compares the parsed
        // value, not the raw text.
        final V typedValue = CommandLineParser.parseValue(parameter,
                value, fHandler);
        if (validValues != null && !validValues.isEmpty()
                && !validValues.contains(typedValue)) {
            throw new NoValidOptionException(typedValue, validValues);
        }

        return typedValue;

    }

    private static String readLine(final String prompt) {
        System.out.print(prompt);
        return STDIN_SCANNER.nextLine();
    }

    private static char[] readPassword(final String prompt) {
        final Console cons = System.console();
        // System.console() returns null when no interactive console is attached, for example when
        // input is piped. A password cannot be read in that case.
        if (cons == null) {
            throw new PasswordReadException(
                    "System console not available.");
        }
        
        final char[] chars = cons.readPassword(prompt);
        // Console.readPassword returns null at end of stream. That case is raised as a
        // cancellation rather than treated as an empty password.
        if (chars == null) {
            throw new CommandLineCanceledException("password char[] is null. Suspect Control-C on Windows.");
        }
        return chars;
    }

    public static final class IllegalValueException extends
            InternalStateException {
        /**
         * Unchecked wrapper for failed protocol lookups. The message embeds the offending value,
         * and the lookup exception is kept as the cause.
         */
        private IllegalValueException(final String parsedValue, final Throwable cause) {
            super("The value " + parsedValue + " is not allowed here and caused an exception.", cause);
        }
    }

    private static final class NoValidOptionException extends
            RemoteExecutionException {

        private final Object fAnswer;
        private final List<?> fOptions;

        private NoValidOptionException(final Object answer, final List<?> options) {
            super(CommandCreationErrorCode.UserPromptNoValidOption);
            fAnswer = answer;
            fOptions = options;
        }

        @Override
        protected Object[] getMessageArguments() {
            // The rejected answer comes before the list of options in the message arguments.
            return new Object[] { fAnswer, fOptions };
        }
    }

    public static final class PasswordReadException extends
            InternalStateException {
        private PasswordReadException(final String text) {
            super(text);
        }
    }
}
