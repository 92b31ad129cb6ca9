package com.mathworks.toolbox.distcomp.util;

import com.mathworks.resources.parallel.cluster.mjs;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

public class LocalNetworkInfo {

    /**
     * Private constructor so as not to instantiate.
     */
    private LocalNetworkInfo() {
        // Do nothing
    }

    /**
     * Returns the hostname which java registers for use in active connections
     * (the java.rmi.server.hostname property), checked to form a valid URL.
     * If no hostname can be found or it is malformed, a NetworkConfigException is thrown.
     */
    public static String findHostName() throws NetworkConfigException {
        // The value must be set and non-empty. Building an http URL checks only its form; the host
        // is not resolved.
        String possibleValue = System.getProperty("java.rmi.server.hostname");
        if (possibleValue != null && !possibleValue.isEmpty()) {
            try {
                new URL("http://" + possibleValue);
            } catch (MalformedURLException uhe) {
                throw new NetworkConfigException(new mjs.ComputerHostnameMalformed(possibleValue), uhe);
            }
            return possibleValue;
        } else {
            throw new NetworkConfigException(new mjs.UnobtainableHostname());
        }
    }
    
    /**
     * Returns the host name of the computer (useful as a user-defined extended parameter which identifies the host computer)
     * If no host name can be found, a NetworkConfigException is thrown.
     */
    public static String findComputerHostName() throws NetworkConfigException {
        try {
            InetAddress addr = InetAddress.getLocalHost();
            return addr.getHostName();
        } catch (UnknownHostException e) {
            throw new NetworkConfigException(new mjs.UnobtainableHostname(), e);
        }
    }

    /**
     * Returns the array of all possible IP addresses.
     */
    public static String[] findAllHostAddresses() {
        // If the interfaces cannot be queried the result is a one-element array holding an empty
        // string, not an empty array.
        try {
            // Using a set to eliminate duplicate addresses, and accordingly
            // have only those addresses that are distinct.
            Set<String> addressSet = new HashSet<String>();
            Enumeration<NetworkInterface> interfaces =
                    NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface current = interfaces.nextElement();
                Enumeration<InetAddress> addrs = current.getInetAddresses();
                while (addrs.hasMoreElements()) {
                    InetAddress currentAddr = addrs.nextElement();
                    // Stripping the scope makes a link-local address seen on several interfaces
                    // collapse to one entry in the set.
                    String ip = getHostAddressWithoutInterface(currentAddr);
    
                    addressSet.add(ip);
                }
            }
            // Order follows the HashSet and is unspecified.
            String[] array = new String[addressSet.size()];
            return addressSet.toArray(array);
        } catch (SocketException e) {
            // The interfaces could not be queried, so just return ""
            return new String[] { "" };
        }
    }
    
    /**
     * split with limit 2 keeps everything before the first '%'; an address without '%' comes back
     * unchanged.
     */
    private static String getHostAddressWithoutInterface(InetAddress addr) {
        // The interface/scope-id is appended to a local link address, 
        // for example on Windows IPv6, this looks like:
        // fe80:0:0:0:0:0:0:1%11
        // The scope-id (eg "%11") is removed by this function.
        
        return addr.getHostAddress().split("%", 2)[0];
    }
    
    public static boolean isLocalAddressOnNIC() throws NetworkConfigException {
        String localAddress = null;
        try {
            localAddress = InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
            throw new NetworkConfigException(new mjs.UnobtainableHostname(), e);
        }
        // If the interfaces could not be queried the list holds only "", so the result is false.
        for (String nicAddress : findAllHostAddresses()) {
            if (localAddress.equals(nicAddress)) {
                return true;
            }
        }
        return false;
    }
}
