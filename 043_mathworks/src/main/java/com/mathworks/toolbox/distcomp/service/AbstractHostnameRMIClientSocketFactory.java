package com.mathworks.toolbox.distcomp.service;

import java.io.IOException;
import java.net.Socket;
import java.rmi.server.RMIClientSocketFactory;

/**
 * An abstract class for creating socket factories. A particular hostname can
 * be set to have the factories create sockets to that host. Otherwise it will
 * use whatever hostname is passed in to the create socket call.
 * 
 */
abstract class AbstractHostnameRMIClientSocketFactory extends AbstractRMIClientSocketFactory {

    private String fHostname;

    /**
     * Creates an instance of the socket factory. It uses the
     * distcomp.rmi.server.hostname system property for the hostname that it will
     * connect to. If the system property is not set it uses the 
     * java.rmi.server.hostname property.
     * 
     */
    protected AbstractHostnameRMIClientSocketFactory() {
        // The distcomp property takes precedence over the standard RMI one. Both are read only
        // here, so later property changes do not affect this instance; fHostname may still be
        // null.
        String hostname = System.getProperty("distcomp.rmi.server.hostname");
        if (hostname == null) {
            hostname = System.getProperty("java.rmi.server.hostname");
        }
        fHostname = hostname;
    }

    /**
     * Creates a socket bound to a given hostname on a given port. If
     * "com.mathworks.toolbox.distcomp.rmi.useServerSpecifiedHostname" system
     * property is set to true, then it will always use the server's hostname
     * specified by distcomp.rmi.server.hostname or java.rmi.server.hostname.
     * 
     * @param factory A client socket factory
     * @param host The name of the remote host
     * @param port The port to connect to on the remote machine
     * @return A socket for dealing with an RMI call
     */
    protected Socket createSocket(RMIClientSocketFactory factory, String host, int port)
        throws IOException {
        String toUse = host;
        // This property is read on every call. Only the exact lowercase string "true" makes the
        // stored hostname replace the caller's host.
        if ("true".equals(System.getProperty("com.mathworks.toolbox.distcomp.rmi.useServerSpecifiedHostname"))) {
            toUse = fHostname;
        }
        // A null hostname, from either source, fails here before any connection is attempted.
        if (toUse == null) {
            throw new IOException("No hostname specified in system properties " +
                "distcomp.rmi.server.hostname and java.rmi.server.hostname but is required " +
                "since property com.mathworks.toolbox.distcomp.rmi.useServerSpecifiedHostname" +
                "is set to true.");
        }
        return factory.createSocket(toUse, port);
    }

    /**
     * Determines if the object that has been passed in is equal to <code>this
     * </code>. If the objects are of the same class, then we check to make sure
     * that the hostnames for the factories are equal.
     * 
     * @param obj The object to be compared to <code>this</code>
     * @return <code>true</code> if the objects are of the same class and have
     *   the same hostnames, <code>false</code> otherwise
     */
    public boolean equals(Object obj) {
        // Comparing exact classes keeps two different subclasses with the same hostname unequal.
        // RMI relies on factory equality when deciding whether connections can be shared.
        if (obj == null || !getClass().equals(obj.getClass())) {
            return false;
        }

        AbstractHostnameRMIClientSocketFactory asf =
            (AbstractHostnameRMIClientSocketFactory) obj;

        return (fHostname == null) ? asf.fHostname == null : 
            fHostname.equals(asf.fHostname);
    }

    /**
     * Gets the hashcode for this object. The hashcode is based on the hostname
     * for the factories, or the class if the hostname is null.
     * 
     * @return An int hash code for this object
     */
    public int hashCode() {
        // This matches equals: equal factories share a hostname, or both have a null hostname and
        // the same class.
        return (fHostname == null) ? getClass().hashCode() : fHostname.hashCode();
    }
}
