/*
 * Builds multi-line text that tells where the client, a job manager or a worker is on the network:
 * name, host name, the canonical host name found by resolving it through InetAddress, and a
 * comma-separated list of IP addresses. Each method joins separate fragments, each ending in a
 * newline, so a failed lookup replaces only its own line with an unknown line. The address list
 * always comes last and has no trailing newline.
 */
package com.mathworks.toolbox.distcomp.util;

import com.mathworks.toolbox.distcomp.distcompobjects.DistcompException;
import com.mathworks.toolbox.distcomp.jobmanager.JobManagerProxy;
import com.mathworks.toolbox.distcomp.worker.WorkerProxy;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Builds messages describing the network location of the client, a job
 * manager or a worker.
 */
public class NodeLocationMessage {

    /**
     * For the local machine, both the host name and the addresses come from LocalNetworkInfo. A
     * NetworkConfigException leaves hostName null, which skips DNS resolution entirely.
     */
    public static String clientLocationMessage() {
        String hostName = null;
        String showHostName;
        try {
            hostName = LocalNetworkInfo.findHostName();
            showHostName = "The hostname used by the Parallel Computing "
                           + "Toolbox on this computer is: " + hostName + "\n";
        } catch (NetworkConfigException e) {
            showHostName = "The hostname of this computer is unknown\n";
        }
        String showFullyQualifiedHostName;
        if (hostName != null) {
            try {
                // Resolving the found name yields the canonical form. An UnknownHostException
                // affects only this line.
                InetAddress localInetAddress = InetAddress.getByName(hostName);
                String fullyQualifiedHostName = localInetAddress.getCanonicalHostName();
                showFullyQualifiedHostName = "which resolves to the fully qualified "
                        + "hostname: " + fullyQualifiedHostName + "\n";
            } catch (UnknownHostException e) {
                showFullyQualifiedHostName = "The fully qualified hostname of this computer "
                        + "is unknown\n";
            }
        } else {
            // The unknown host name has already been reported above.
            showFullyQualifiedHostName = "";
        }
        String showHostAddresses;
        // A zero-length address array gives a dedicated unknown line instead of a label followed
        // by nothing.
        String[] hostAddresses = LocalNetworkInfo.findAllHostAddresses();
        if (hostAddresses.length > 0) {
            showHostAddresses = "The IP addresses of this computer are: "
                        + createAddressListString(hostAddresses);
        } else {
            showHostAddresses = "The IP addresses of this computer are unknown";
        }
        return showHostName + showFullyQualifiedHostName + showHostAddresses;
    }

    /**
     * The host name reported by the proxy is resolved on this machine, while the addresses are
     * those the proxy reports. An empty address array is not special-cased here, so it yields the
     * label with nothing after it.
     */
    public static String jobManagerLocationMessage(JobManagerProxy jobManager) {
        String showName = "The job manager name is: " + jobManager.getName() + "\n";
        String showHostName = "The hostname of the job manager computer is: "
                                   + jobManager.getHostName() + "\n";
        String showFullyQualifiedHostName;
        try {
            InetAddress inetAddress =
                InetAddress.getByName(jobManager.getHostName());
            String fullyQualifiedHostName = inetAddress.getCanonicalHostName();
            showFullyQualifiedHostName =
                "which resolves to the fully qualified hostname: "
                + fullyQualifiedHostName + "\n";
        } catch (UnknownHostException e) {
            showFullyQualifiedHostName =
                "The fully qualified hostname of the job manager computer is unknown\n";
        }
        String[] hostAddresses = jobManager.getAllHostAddresses();
        String showHostAddresses = "The IP addresses of the job manager computer are: "
                                   + createAddressListString(hostAddresses);
        return showName + showHostName + showFullyQualifiedHostName + showHostAddresses;
    }

    /**
     * Same layout and failure handling as the job manager message, built from the worker proxy.
     */
    public static String workerLocationMessage(WorkerProxy worker) {
        String showName = "The worker name is: " + worker.getName() + "\n";
        String showHostName = "The hostname of the worker computer is: "
                                   + worker.getHostName() + "\n";
        String showFullyQualifiedHostName;
        try {
            InetAddress inetAddress = InetAddress.getByName(worker.getHostName());
            String fullyQualifiedHostName = inetAddress.getCanonicalHostName();
            showFullyQualifiedHostName =
                    "which resolves to the fully qualified hostname: "
                    + fullyQualifiedHostName + "\n";
        } catch (UnknownHostException e) {
            showFullyQualifiedHostName =
                "The fully qualified hostname of the worker computer is unknown\n";
        }
        String[] hostAddresses = worker.getAllHostAddresses();
        String showHostAddresses = "The IP addresses of the worker computer are: "
                                   + createAddressListString(hostAddresses);
        return showName + showHostName + showFullyQualifiedHostName + showHostAddresses;
    }

    /**
     * Joins the addresses in array order, adding a separator after every entry except the last;
     * for {"a", "b"} the result is "a, b", and an empty array gives an empty string.
     */
    private static String createAddressListString(String[] addressList) {
        String addressListString = "";
        for (int i = 0; i < addressList.length; i++) {
            addressListString += addressList[i];
            addressListString = addCommaOrPeriod(addressListString, addressList, i);
        }
        return addressListString;
    }

    private static String addCommaOrPeriod(String addressListString,
                                           String[] addressList,
                                           int iAddress) {
        // Only the last index, addressList.length - 1, gets no separator.
        if (iAddress != addressList.length - 1) {
            addressListString += ", ";
        }
        return addressListString;
    }
}
