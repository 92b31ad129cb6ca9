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
 * Extends the functionality of AbstractRMIClientSocketFactory by adding in hostname support
 */
abstract class AbstractHostnameRMIClientSocketFactory extends AbstractRMIClientSocketFactory {
    
    private static final long serialVersionUID = -6933825867464209852L;
    
    /**
     * Thrown when no hostname is available to connect to. The text comes from the message catalog,
     * and getMessageID joins the catalog and message IDs with a colon.
     */
    static private final class NoHostnameSpecifiedException extends IOException implements I18nMatlabIdentifiedException  {
        
        private final I18nMessageCreator fErrorMessageCreator = new XMLMessageCreator();
        private final BaseMsgID fMessageID = new mjs.NoHostnameSpecified("com.mathworks.toolbox.distcomp.rmi.useServerSpecifiedHostname");

        @Override
        public String getMessage() {
            return fErrorMessageCreator.createMessage(fMessageID);
        }

        @Override
        public String getLocalizedMessage() {
            return fErrorMessageCreator.createLocalizedMessage(fMessageID); 
        }
        
        @Override
        public String getMessageID() {
            return fMessageID.getCatalogId() + ":" + fMessageID.getMessageId();
        }
    }
    private final String fHostname;
    
    /**
     * Create a new AbstractHostnameRMIClientSocketFactory with a specific connect timeout.
     * Note that use of "zero" implies an infinite timeout.
     * 
     * @param connectTimeoutMillis the connect timeout in milliseconds.
     */
    protected AbstractHostnameRMIClientSocketFactory(int connectTimeoutMillis) {
        super(connectTimeoutMillis);
        // The hostname is read once, in the JVM that constructs the factory. The field is
        // serialized with the factory, so a deserialized copy carries the constructing JVM's value
        // rather than reading its own properties.
        fHostname = getHostname();
    }
    
    
    /**
     * Create a new AbstractHostnameRMIClientSocketFactory with no connect timeout.
     */
    protected AbstractHostnameRMIClientSocketFactory() {
        fHostname = getHostname();
    }

    
    /**
     * Gets the server hostname set in the rmi property. If the property is not set returns null
     * @return the server hostname, or null.
     */
    private static String getHostname() {
        // distcomp.rmi.server.hostname takes precedence over java.rmi.server.hostname. If neither
        // is set, the result is null.
        String sHostname = System.getProperty("distcomp.rmi.server.hostname");
        
        // Fall back to the standard java.rmi property, which can also be null.
        if (sHostname == null) { 
            sHostname = System.getProperty("java.rmi.server.hostname");
        }
        return sHostname;
    }
    
    
    @Override
    protected Socket createSocket(SocketFactory socketFactory, String hostname, int port) throws IOException {
        /* If the property is "true", discard the hostname passed in and use the one from the properties instead. */
        String hostnameToUse = "true".equals(System.getProperty("com.mathworks.toolbox.distcomp.rmi.useServerSpecifiedHostname")) ? fHostname : hostname;
        // The flag is read on every call in the connecting JVM, and only the exact string "true"
        // selects fHostname. Null arises when the flag is set but no hostname was captured, or
        // when the caller passes null.
        if (hostnameToUse == null) {
            throw new NoHostnameSpecifiedException(); 
        }
        return super.createSocket(socketFactory, hostnameToUse, port);
    }

    
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AbstractHostnameRMIClientSocketFactory)) {
            return false;
        }
        // super.equals already requires the exact same class, connect timeout and JVM id.
        if (!super.equals(obj)) {
            return false;
        }

        AbstractHostnameRMIClientSocketFactory factory = (AbstractHostnameRMIClientSocketFactory) obj;

        // Null-safe comparison: two null hostnames compare equal.
        if (fHostname != null ? !fHostname.equals(factory.fHostname) : factory.fHostname != null) {
            return false;
        }

        return true;
    }

    
    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Folds in the hostname the same way equals compares it, keeping equal factories' hash
        // codes equal.
        result = 31 * result + (fHostname != null ? fHostname.hashCode() : 0);

        return result;
    }
    
}
