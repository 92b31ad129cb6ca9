/*
 * Stand-in for the student activator's native library (the host's licence and host-id functions,
 * in no part and served by no registry). It loads nothing. GetExpireDays always answers -1 (no
 * licence found): a licence check stays in force and this stand-in passes none. The host id is
 * read from this machine's network cards; file attributes are changed through java.io.File.
 */
package com.mathworks.activation;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

final class nativefcns {

    private nativefcns() {
    }

    static void load() {
    }

    static int GetExpireDays(String licenseFile) {
        return -1;
    }

    static boolean isMatlabRunning() {
        return false;
    }

    static void changeFileAttribute(String path, String mode) {
        if (mode.indexOf('w') != -1) {
            new File(path).setWritable(true);
        }
    }

    static void GetHostId(StringBuffer preferred, StringBuffer nic1, StringBuffer nic2, StringBuffer local) {
        StringBuffer[] nics = { nic1, nic2 };
        int n = 0;
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = ni.getHardwareAddress();
                if (mac == null || mac.length == 0 || ni.isLoopback() || n == nics.length) {
                    continue;
                }
                for (byte b : mac) {
                    nics[n].append(String.format("%02x", b & 0xff));
                }
                n++;
            }
        } catch (Exception e) {
            // no card could be read: the local id is used
        }
        preferred.append(nic1);
        try {
            local.append(String.format("%012x", InetAddress.getLocalHost().getHostName().hashCode() & 0xffffffffL));
        } catch (Exception e) {
            local.append("000000000000");
        }
    }
}
