/*
 * Supplies the error codes raised while parsing a command line. Each constant maps to a MATLAB
 * error identifier and a resource bundle key by adding a fixed prefix to its constant name.
 * MessageGenerator builds the message text from the bundle named below.
 */
package com.mathworks.toolbox.distcomp.remote.cli;

import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedMessageCreator;
import com.mathworks.toolbox.distcomp.util.i18n.MessageGenerator;

/**
 * An enumeration of error codes for com.mathworks.toolbox.distcomp.remote.cli.CommandLineParser.
 * 
 */
public enum CommandLineParserErrorCode implements I18nMatlabIdentifiedMessageCreator {
    MalformedCommand,
    UnsetField,
    UnsetCommand,
    InvalidCommandType,
    InvalidParameterProtocolType,
    InvalidParameterNumberFormat,
    InvalidParameterIO,
    InvalidParameterValueClass,
    UnparseableType,
    AttemptToParseCredential,
    MissingParameter,
    IllegalValueInCommandLine;

    private static final String RESOURCE_BASE_NAME = "com.mathworks.toolbox.distcomp.remote.cli.resources.RES_remote_cli";

    private static final String RESOURCE_BUNDLE_KEY_PREFIX = "parallel.remote.CommandLineParser.";

    private static final String MATLAB_ERROR_ID_PREFIX = "parallel:remote:CommandLineParser:";

    @Override
    public String getMessageID() {
        // For example, UnsetField yields parallel:remote:CommandLineParser:UnsetField, and
        // getBundleKey yields parallel.remote.CommandLineParser.UnsetField. Renaming a constant
        // therefore changes both strings, so the resource bundle entries must change with it.
        return MATLAB_ERROR_ID_PREFIX + toString();
    }

    @Override
    public String getResourceBundleName() {
        return RESOURCE_BASE_NAME;
    }

    @Override
    public String getBundleKey() {
        return RESOURCE_BUNDLE_KEY_PREFIX + toString();
    }

    @Override
    public String createMessage(Object... arguments) {
        return MessageGenerator.createMessage(this, false, arguments);
    }

    @Override
    public String createLocalizedMessage(Object... arguments) {
        return MessageGenerator.createLocalizedMessage(this, false, arguments);
    }
}
