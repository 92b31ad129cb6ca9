package com.mathworks.toolbox.distcomp.util;

import com.mathworks.toolbox.distcomp.distcompobjects.DistcompException;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.HashSet;

/**
 * Static helpers for the local host's names and addresses. Failures are wrapped as
 * DistcompException around NetworkConfigException.
 */
public class LocalNetworkInfo {

    /**
     * findHostName
     * 
     * Get the host name for the localhost from java.rmi.server.hostname.
     * 
     * @return the value of java.rmi.server.hostname.
     * @throws DistcompException if the property is unset, empty or malformed
     */
    public static String findHostName() throws DistcompException {
        String hostname = System.getProperty("java.rmi.server.hostname");
        if ((hostname == null) || hostname.equals("")) {
            throw (new DistcompException(new NetworkConfigException("Unable to obtain the hostname of this computer")));
        }

        // check that it doesn't throw a malformed url exception
        try {
            // A syntax check only. Building a URL does no lookup or connection, and the object is
            // discarded.
            new URL("http://" + hostname);
        } catch (MalformedURLException e) {
            throw (new DistcompException(new NetworkConfigException(
                "The hostname of this computer is malformed: " +
                hostname)));
        }

        return hostname;
    }

    /**
     * Find the hostname associated with this computer
     * 
     * @return the hostname
     * @throws DistcompException
     */
    public static String findComputerHostName() throws DistcompException {
        String hostname;
        try {
            // Uses the resolver's name for the local host, independent of
            // java.rmi.server.hostname.
            hostname = InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            throw (new DistcompException(new NetworkConfigException(
                "Unable to obtain the hostname of the computer", e)));
        }

        return hostname;
    }

    /**
     * Find every IP address associated with local NICs.
     * 
     * @return An array of IP addresses (string representation).
     */
    public static String[] findAllHostAddresses() {
        String[] localAddresses;
        try {
            // A set, so an address shared by several interfaces appears once. The result has no
            // defined order.
            HashSet<String> addresses = new HashSet<String>();
            Enumeration<NetworkInterface> nicEnum = NetworkInterface.getNetworkInterfaces();
            while (nicEnum.hasMoreElements()) {
                Enumeration<InetAddress> addressEnum = nicEnum.nextElement().getInetAddresses();
                while (addressEnum.hasMoreElements()) {
                    // Textual form; IPv6 addresses can include a scope suffix.
                    addresses.add(addressEnum.nextElement().getHostAddress());
                }
            }
            localAddresses = addresses.toArray(new String[addresses.size()]);
        } catch (SocketException e) {
            // On failure the result is a one-element array holding an empty string, not an empty
            // array.
            localAddresses = new String[] { "" };
        }
        return localAddresses;
    }
    
    /**
     * Check if the IP Address returned by InetAddress.getLocalhost() is listed against
     * one of the host's NICs.
     * @return 
     *   true if the local host is listed on a NIC, false otherwise
     * @throws DistcompException
     */
    public static boolean isLocalAddressOnNIC() throws DistcompException {
        String myAddress;
        try {
            // Compared below as text, so it matches only when both sides render the address
            // identically.
            myAddress = InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
            throw (new DistcompException(new NetworkConfigException(
                    "Unable to obtain the hostname of the computer", e)));
        }
        
        String[] NICsAddresses = LocalNetworkInfo.findAllHostAddresses();
        for (int i=0; i<NICsAddresses.length; i++) {
            // Exact string equality; the same address written another way does not match.
            if (myAddress.equals(NICsAddresses[i]))
                return true;
        }
        return false;
    }
}
