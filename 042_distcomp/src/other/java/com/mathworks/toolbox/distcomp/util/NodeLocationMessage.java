package com.mathworks.toolbox.distcomp.util;

import com.mathworks.toolbox.distcomp.jobmanager.JobManagerLocal;
import com.mathworks.toolbox.distcomp.worker.WorkerProxy;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Factory for producing human-readable messages about how distributed nodes
 * resolve themselves on the network.
 */

public class NodeLocationMessage {

    /**
     * @return location of the client
     */
    public static String clientLocationMessage() {
        // Stays null when the hostname lookup fails, which leaves the fully qualified hostname
        // part below empty.
        String hostName = null;
        String hostNameMessage;
        try {
            hostName = LocalNetworkInfo.findHostName();
            hostNameMessage =
                "The hostname used by the Parallel Computing Toolbox on this computer is: " +
                hostName + "\n";
        } catch (NetworkConfigException e) {
            hostNameMessage = "The hostname of this computer is unknown\n";
        }

        String fqdnMessage = "";
        if (hostName != null) {
            try {
                // getCanonicalHostName is best effort and may return the textual IP address when
                // no name can be found.
                String fqdn = InetAddress.getByName(hostName).getCanonicalHostName();
                fqdnMessage =
                    "which resolves to the fully qualified hostname: " + fqdn + "\n";
            } catch (UnknownHostException e) {
                fqdnMessage = "The fully qualified hostname of this computer is unknown\n";
            }
        }

        String[] ips = LocalNetworkInfo.findAllHostAddresses();
        String ipMessage;
        // Only the client message reports an empty address list in words; the MJS and worker
        // messages print the list even when it is empty.
        if (ips.length > 0) {
            ipMessage =
                "The IP addresses of this computer are: " + createAddressListString(ips);
        } else {
            ipMessage = "The IP addresses of this computer are unknown";
        }

        // The parts are joined in the order hostname, qualified name, addresses; only the first
        // two end with a newline.
        return hostNameMessage + fqdnMessage + ipMessage;
    }

    /**
     * @param mjs
     *            that the message is for
     * @return location of the provide job manager
     */
    public static String jobManagerLocationMessage(JobManagerLocal mjs) {
        String hostNameMessage =
            "The MJS name is: " + mjs.getName() + "\n";

        hostNameMessage += "The MJS hostname is: " + mjs.getHostName() + "\n";

        String fqdnMessage;
        try {
            String fqdn = InetAddress.getByName(mjs.getHostName()).getCanonicalHostName();
            fqdnMessage = "which resolves to the fully qualified hostname: " + fqdn + "\n";
        } catch (UnknownHostException e) {
            fqdnMessage = "The fully qualified hostname of this MJS is unknown\n";
        }

        String ipMessage = "The IP addresses of this MJS are: " +
            createAddressListString(mjs.getAllHostAddresses());

        return hostNameMessage + fqdnMessage + ipMessage;
    }

    /**
     * @param worker that the message is for
     * @return location of the provide worker
     */
    public static String workerLocationMessage(WorkerProxy worker) {
        final String hostNameMessage =
            "The worker name is: " + worker.getName() + "\n" +
            "The hostname of the worker computer is: " + worker.getHostName() + "\n";

        String fqdnMessage;
        try {
            String fqdn = InetAddress.getByName(worker.getHostName()).getCanonicalHostName();
            fqdnMessage =
                "which resolves to the fully qualified hostname: " + fqdn + "\n";
        } catch (UnknownHostException e) {
            fqdnMessage = 
                "The fully qualified hostname of the worker computer is unknown\n";
        }

        String ipMessage =
            "The IP addresses of the worker computer are: " +
            createAddressListString(worker.getAllHostAddresses());

        return hostNameMessage + fqdnMessage + ipMessage;
    }

    /**
     * Helper method for creating a formatted list of IP address.
     *
     * @param ipAddresses Array of IP address.
     * @return Formatted string containing IP addresses.
     */
    private static String createAddressListString(String[] ipAddresses) {
        String addressList = "";
        
        for (int i = 0; i < ipAddresses.length; i++) {
            addressList = addCommaOrPeriod(addressList + ipAddresses[i], ipAddresses, i);
        }
        
        return addressList;
    }

    /**
     * Helper method appends a comma to the given string when i is not the
     * last index of ipAddresses.
     *
     * @param ret String to be appended to.
     * @param ipAddresses Array of IPAddresses
     * @param i index within addresses
     * @return returns string, with an appended comma unless i is the last index
     */
    private static String addCommaOrPeriod(String ret, String[] ipAddresses, int i) {
        // Nothing is appended after the last address.
        if (i != ipAddresses.length - 1) {
            ret += ", ";
        }
        return ret;
    }
}
