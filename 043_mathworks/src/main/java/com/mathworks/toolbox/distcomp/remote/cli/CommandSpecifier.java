/*
 * Mutable holder for everything the command-line parser resolves: the command, the protocol and
 * its parameter map, and the chosen credential description, its parameter map and the credential
 * parameter. CommandLineParser fills it through the setters as parsing proceeds, while the
 * six-argument constructor sets every field at once.
 */
package com.mathworks.toolbox.distcomp.remote.cli;

import com.mathworks.toolbox.distcomp.remote.Command;
import com.mathworks.toolbox.distcomp.remote.CredentialDescription;
import com.mathworks.toolbox.distcomp.remote.CredentialParameter;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.spi.Protocol;

class CommandSpecifier {
    private Command fCommand;
    /**
     * Null when neither the first argument nor the protocol flag named a protocol; the parser then
     * reads protocol parameters from the command class.
     */
    private Protocol fProtocol;
    private ParameterMap fProtocolParameterMap;
    /**
     * The three credential fields stay null when there is no protocol or it takes no credential,
     * since the parser sets them only after those checks.
     */
    private CredentialDescription fCredentialDescription;
    private ParameterMap fCredentialParameterMap;
    private CredentialParameter fCredentialParameter;

    CommandSpecifier() {
    }

    /**
     * Stores the references as given, with no checks; any of them may be null.
     */
    CommandSpecifier(final Command command,
                     final Protocol protocol,
                     final ParameterMap protocolParameterMap,
                     final CredentialDescription credentialDescription,
                     final ParameterMap credentialParameterMap,
                     final CredentialParameter credentialParameter) {
        fCommand = command;
        fProtocol = protocol;
        fProtocolParameterMap = protocolParameterMap;
        fCredentialDescription = credentialDescription;
        fCredentialParameterMap = credentialParameterMap;
        fCredentialParameter = credentialParameter;
    }

    Command getCommand() {
        return fCommand;
    }

    Protocol getProtocol() {
        return fProtocol;
    }

    ParameterMap getProtocolParameterMap() {
        return fProtocolParameterMap;
    }

    CredentialDescription getCredentialDescription() {
        return fCredentialDescription;
    }

    ParameterMap getCredentialParameterMap() {
        return fCredentialParameterMap;
    }

    CredentialParameter getCredentialParameter() {
        return fCredentialParameter;
    }

    void setCommand(final Command command) {
        fCommand = command;
    }

    void setProtocol(final Protocol protocol) {
        fProtocol = protocol;
    }

    void setProtocolParameterMap(final ParameterMap protocolParameters) {
        fProtocolParameterMap = protocolParameters;
    }

    void setCredentialDescription(final CredentialDescription credentialDescription) {
        fCredentialDescription = credentialDescription;
    }

    void setCredentialParameterMap(final ParameterMap credentialParameters) {
        fCredentialParameterMap = credentialParameters;
    }

    void setCredentialParameter(final CredentialParameter credentialParameter) {
        fCredentialParameter = credentialParameter;
    }
}
