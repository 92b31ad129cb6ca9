package com.mathworks.toolbox.distcomp.remote.util;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * Answers whether a host name names this machine.
 */
public final class NetworkInfo {

    private NetworkInfo() {
    }

    /**
     * @return true when one of the addresses of the host is a loopback address or belongs to a
     *         network device of this machine
     * @throws UnknownHostException when the host name cannot be resolved
     */
    public static boolean isHostnameLocal(final String hostname)
        throws UnknownHostException, SocketException {
        for (final InetAddress address : InetAddress.getAllByName(hostname)) {
            if (address.isLoopbackAddress() || NetworkInterface.getByInetAddress(address) != null) {
                return true;
            }
        }
        return false;
    }
}
