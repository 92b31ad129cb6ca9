package com.mathworks.toolbox.distcomp.remote.spi;

import com.mathworks.toolbox.distcomp.remote.Command;
import com.mathworks.toolbox.distcomp.remote.CredentialDescription;
import com.mathworks.toolbox.distcomp.remote.CredentialParameter;
import com.mathworks.toolbox.distcomp.remote.DispatchException;
import com.mathworks.toolbox.distcomp.remote.Future;
import com.mathworks.toolbox.distcomp.remote.Parameter;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;

import java.util.Set;

/**
 * Interface that is implemented when providing support for a protocol to execute
 * remote commands using the utilities in this package.
 * <p>
 * To add support for a protocol, an implementation of this interface is registered
 * using the <code>registerProtocol</code> method in the {@link ProtocolRegistrar}
 * class.
 */
public interface Protocol {

    /**
     * @return the name to display for this protocol.
     */
    String getProtocolName();

    /**
     * @return the type of the protocol.
     */
    String getProtocolType();

    /**
     * @return the class of the command that this protocol is able to issue.
     */
    Class<? extends Command> getCommandClass();

    /**
     * Indicates whether or not this protocol defines a credential.
     * @return <code>true</code> if and only if this protocol defines a credential.
     */
    boolean hasCredential();

    /**
     * Returns the credential parameter used by this protocol.
     * @return the credential parameter used by this protocol.
     */
    CredentialParameter getCredentialParameter();

    /**
     * Returns the default description used when complete credential information is not
     * provided when prompting for authentication.
     * @return the default description used for authentication.
     */
    CredentialDescription getDefaultCredentialDescription();

    /**
     * Returns a set of parameters supported by the protocol.
     * @return the set of supported parameters.
     */
    Set<Parameter<?>> getParameters();

    /**
     * Begins executing the indicated command on the provided host, using the parameters
     * that are included in the parameter map.
     * 
     * @param command the command to execute.
     * @param host the host to execute the command on.
     * @param protocolParameters the protocol parameters to use with the command.
     * @return the future representing the execution.
     * @throws DispatchException if there is a failure to dispatch the command.
     */
    Future execute(final Command command, final String host, final ParameterMap protocolParameters)
            throws DispatchException;

}
