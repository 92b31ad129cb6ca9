package com.mathworks.toolbox.distcomp.mjs.service;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

import java.io.IOException;
import java.net.Socket;

import javax.net.SocketFactory;

/**
 * Client socket factory that records the hostname given by the System properties
 * distcomp.rmi.server.hostname or java.rmi.server.hostname when it is created. If the
 * com.mathworks.toolbox.distcomp.rmi.useServerSpecifiedHostname system property is
 * "true", sockets are created to that recorded hostname; otherwise the hostname passed
 * to the factory is used.
 */
abstract class AbstractHostnameRMIClientSocketFactory extends AbstractRMIClientSocketFactory
{
    private static final long serialVersionUID = -6933825867464209852L;
    
    private final String fHostname;
    
    /**
     * Creates a client socket factory.
     * 
     * @see RMIClientSocketFactory
     */
    protected AbstractHostnameRMIClientSocketFactory()
    {
        super();
        // Captured once at construction; later changes to the two properties do not affect this
        // factory.
        fHostname = getHostname();
    }
    
    /**
     * Create a client socket factory that will connect to a preferred port.
     * 
     * @param port
     */
    protected AbstractHostnameRMIClientSocketFactory(int port)
    {
        super(port);
        fHostname = getHostname();
    }
    
    /**
     * The distcomp property takes precedence over java.rmi.server.hostname. Returns null when
     * neither is set.
     */
    private static String getHostname()
    {
        String hostname = System.getProperty("distcomp.rmi.server.hostname");
        if (hostname == null)
        {
            hostname = System.getProperty("java.rmi.server.hostname");
        }
        return hostname;
    }

    /**
     * @see com.mathworks.toolbox.distcomp.mjs.service.AbstractRMIClientSocketFactory#createSocket(javax.net.SocketFactory,
     * java.lang.String, int)
     */
    @Override
    protected Socket createSocket(SocketFactory factory, String hostname, int port)
        throws IOException
    {
        // a socket can only be created with a hostname
        hostname =
            "true".equals(
                System.getProperty("com.mathworks.toolbox.distcomp.rmi.useServerSpecifiedHostname"))
                ? fHostname : hostname;
        // The switch property is read on every call, in the JVM that creates the socket. When it
        // is "true" the recorded hostname replaces the caller's, so a null recorded hostname fails
        // even if the caller passed a hostname.
        if (hostname == null)
        {
            throw new NoHostnameSpecifiedException();
        }
        
        return super.createSocket(factory, hostname, port);
    }

    /**
     * Thrown when no hostname is available to create the RMI socket with.
     */
    private static final class NoHostnameSpecifiedException extends IOException
        implements
        I18nMatlabIdentifiedException
    {
        private final I18nMessageCreator fErrorMessageCreator = new XMLMessageCreator();
        private final BaseMsgID fMessageID;
        
        /**
         * Create a new exception
         */
        NoHostnameSpecifiedException()
        {
            super();
            // The message ID carries the property name so the message can point at the setting
            // involved.
            fMessageID = new mjs.NoHostnameSpecified("com.mathworks.toolbox.distcomp.rmi.useServerSpecifiedHostname"); //$NON-NLS-1$
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String getMessage()
        {
            return fErrorMessageCreator.createMessage(fMessageID);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String getLocalizedMessage()
        {
            return fErrorMessageCreator.createLocalizedMessage(fMessageID);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String getMessageID()
        {
            return fErrorMessageCreator.createMessageID(fMessageID);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof AbstractHostnameRMIClientSocketFactory)) {
            return false;
        }

        if (!super.equals(o)) {
            return false;
        }

        AbstractHostnameRMIClientSocketFactory that = (AbstractHostnameRMIClientSocketFactory) o;

        // Factories that recorded different hostnames are never equal; two null hostnames count as
        // equal.
        if (fHostname != null ? !fHostname.equals(that.fHostname) : that.fHostname != null) {
            return false;
        }

        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Must stay in step with equals: the hostname is folded in with the usual 31 multiplier,
        // and a null hostname contributes 0.
        result = 31 * result + (fHostname != null ? fHostname.hashCode() : 0);
        return result;
    }
}
