package com.mathworks.toolbox.distcomp.service;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

import java.io.IOException;
import java.net.Socket;

import javax.net.SocketFactory;

/**
 *  Provides support for a client socket factory to create sockets that connect to a specified hostname.
 *  There are two ways to set a hostname:
 * 
 *  <ol>
 *     <li> By using system property "distcomp.rmi.server.hostname",
 *          which specifies the hostname of the machine where the objects (exported remote objects)
 *          are located. We fall back to using "java.rmi.server.hostname".
 *    
 *     <li>  By calling createSocket() directly. If you call the version which takes a hostname,
 *           the hostname is used. If a hostname wasn't calculated when the object was constructed,
 *           and the hostname wasn't passed to createSocket(), a {@link IOException} is thrown.
 *           This is because we have no hostname to connect to.
 *  </ol>
 * 
 *  The logic of how the hostname is worked out is confusing (by necessity). Here's how it works:
 *  <ol>
 *      <li> When this object is constructed, we set its hostname to be the current value of
 *              the system property "distcomp.rmi.server.hostname" or, if this is not set
 *              "java.rmi.server.hostname".
 *              This is a leap of faith. It may be wrong!
 *              
 *      <li> If the system property "com.mathworks.toolbox.distcomp.rmi.useServerSpecifiedHostname" is
 *           set to true, then any value passed to createSocket() is ignored, and the hostname used
 *           is the one we're calculated when the object was constructed. The implication is that
 *           we know the hostname we want and that must be the one to use. If we didn't have a
 *           hostname at all, we throw an IOException.
 * 
 *       <li> If the system property "com.mathworks.toolbox.distcomp.rmi.useServerSpecifiedHostname" is
 *            not true (default), then any value passed to createSocket() is used. In this mode, the
 *            hostname calculated when object was constructed is not used at all.
 *  </ol>
 */
abstract class AbstractHostnameRMIClientSocketFactory extends AbstractRMIClientSocketFactory {

    /**
     * Hostname used for all outgoing socket connections. It is NOT used if
     *   com.mathworks.toolbox.distcomp.rmi.useServerSpecifiedHostname is false.
     */
    private final String fHostname;

    protected AbstractHostnameRMIClientSocketFactory() {
        // Captured once at construction. Later property changes do not alter it, and it takes part
        // in equals and hashCode.
        fHostname = getHostname();
    }

    protected AbstractHostnameRMIClientSocketFactory(int clientConnectTimeout) {
        super(clientConnectTimeout);

        fHostname = getHostname();
    }

    /**
     * Gets the hostname. It first tries to get the hostname from
     * the system property "distcomp.rmi.server.hostname" and falls back to the standard
     * "java.rmi.server.hostname".
     *
     * @return  hostname. May be null.
     */
    private static String getHostname() {
        // Only a missing property falls through to the standard one. A set but empty value is
        // kept.
        String hostname = System.getProperty("distcomp.rmi.server.hostname");
        if ( hostname == null ) {
            hostname = System.getProperty("java.rmi.server.hostname");
        }
        return hostname;
    }
    
    /**
     * If we're not using the server-specified hostname (the default) then any change in
     * the hostname (e.g. because we're now connected by VPN, so have a different local IP
     * address) does not impact this object.
     * 
     * @return  A valid socket. If no hostname was found, throws an exception.
     */
    protected Socket createSocket(SocketFactory socketFactory, String hostname, int port) throws IOException {

        // Read on every call, so changing the property affects factories that already exist. Only
        // the exact lowercase value "true" enables this mode.
        boolean useServerSpecifiedHostname = "true".equals(System.getProperty("com.mathworks.toolbox.distcomp.rmi.useServerSpecifiedHostname"));
        
        // In the default mode fHostname is ignored here, yet it still counts in equals and
        // hashCode.
        String hostnameToUse = useServerSpecifiedHostname ? fHostname : hostname;

        // A null from either source ends in this exception, and no connection is attempted.
        if ( hostnameToUse == null ) {
            throw new NoHostnameSpecifiedException();
        }
        
        return super.createSocket(socketFactory, hostnameToUse, port);
    }

    
    
    /**
     * Extends IOException so it fits the createSocket signature while carrying a message ID. The
     * message names the property that selects the hostname mode.
     */
    private static final class NoHostnameSpecifiedException extends IOException implements I18nMatlabIdentifiedException {
        
        private final I18nMessageCreator fErrorMessageCreator = new XMLMessageCreator();

        /** Message ID. */
        private final BaseMsgID fMessageID;

        public NoHostnameSpecifiedException() {
            fMessageID = new mjs.NoHostnameSpecified( "com.mathworks.toolbox.distcomp.rmi.useServerSpecifiedHostname" );
        }

        public String getMessage() {
            String finalMessage = fErrorMessageCreator.createMessage(fMessageID);
            return finalMessage;
        }

        public String getLocalizedMessage() {
            String finalMessage = fErrorMessageCreator.createLocalizedMessage(fMessageID);
            return finalMessage;
        }

        public String getMessageID() {
            // The ID is the catalog ID and the message ID joined by a colon.
            String finalMessageID = fMessageID.getCatalogId() + ":" + fMessageID.getMessageId();
            return finalMessageID;
        }
        
    }


    @Override
    public boolean equals(Object obj) {
        if ( this == obj ) {
            return true;
        }
        else if ( ! (obj instanceof AbstractHostnameRMIClientSocketFactory) ) {
            return false;
        }
        else if ( ! super.equals(obj) ) {
            return false;
        }
        else {
            AbstractHostnameRMIClientSocketFactory fact = (AbstractHostnameRMIClientSocketFactory) obj;
            
            return fHostname != null ? fHostname.equals(fact.fHostname) : fact.fHostname == null;
        }
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Matches equals: two otherwise equal factories with null hostnames hash the same.
        result = 31 * result + (fHostname != null ? fHostname.hashCode() : 0);
        return result;
    }

}
