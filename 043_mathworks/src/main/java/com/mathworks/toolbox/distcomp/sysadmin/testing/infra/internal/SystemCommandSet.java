/*
 * Performs each CommandSet operation for real. Name lookups, reachability checks and address lists
 * go through InetAddress and NetworkInterface, and sockets are opened directly. Lock-down and
 * cleanup calls are forwarded to the TestCleanupManager singleton, and status queries go to
 * RunCommandSender. It has no fields, so instances are interchangeable: CustomCommandSet keeps one
 * to handle calls with no scripted result, and FileParser hands one to hosts without entries.
 */
package com.mathworks.toolbox.distcomp.sysadmin.testing.infra.internal;

import com.mathworks.toolbox.distcomp.control.RunCommandSender;
import com.mathworks.toolbox.distcomp.control.StatusResults;
import com.mathworks.toolbox.distcomp.admincenter.testing.infra.TestCleanupManager;
import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.test.CleanableTest;
import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.test.RunIdentifier;
import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.util.CleanupFailureException;
import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.util.LockingException;
import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.TestCategory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

public class SystemCommandSet implements CommandSet, Serializable {

    public String getHostName(String host) throws UnknownHostException { 
        // getByName resolves the name, or parses a literal address, and throws
        // UnknownHostException when it cannot; for a literal address, getHostName may then do a
        // reverse lookup.
        return InetAddress.getByName(host).getHostName();
    }
    
    public String getCanonicalHostName(String host) throws UnknownHostException {
        return InetAddress.getByName(host).getCanonicalHostName();
    }

    public String getHostAddress(String host) throws UnknownHostException {
        return InetAddress.getByName(host).getHostAddress();
    }

    public Boolean isReachable(String host, int timeoutInMillisecs) throws IOException {
        // Returns false rather than throwing when no reply arrives within the timeout.
        return InetAddress.getByName(host).isReachable(timeoutInMillisecs);
    }
    
    public String getLocalHostName() throws UnknownHostException {
        return java.net.InetAddress.getLocalHost().getHostName();
    }
    
    public Set<InetAddress> getAddressList() throws SocketException {
        HashSet set = new HashSet<InetAddress>();
        
        // Collects the addresses of every interface the enumeration returns; the set drops any
        // address that is reported more than once.
        Enumeration<NetworkInterface> nets = NetworkInterface.getNetworkInterfaces();
        while(nets.hasMoreElements()) {
            Enumeration<InetAddress> addrs = nets.nextElement().getInetAddresses();
            while(addrs.hasMoreElements()) {
                set.add(addrs.nextElement());
            }
        }
        
        return set;
    }
    
    public Set<InetAddress> getAddressList(String host) throws UnknownHostException {
        // getAllByName returns every address the name resolves to, and the set drops any repeats.
        InetAddress[] matchingInetAddresses = InetAddress.getAllByName(host);
        HashSet set = new HashSet<InetAddress>();
        for (InetAddress address : matchingInetAddresses) {
            set.add(address);
        }
        return set;
    }
    
    public Boolean isLoopbackAddress(String host) throws UnknownHostException {
        return InetAddress.getByName(host).isLoopbackAddress();
    }

    public Socket createSocket(String hostname, int port) throws IOException {
        // The constructor connects at once, so an unreachable host or a closed port surfaces here
        // as an IOException.
        return new Socket(hostname, port);
    }
    
    public ServerSocket createServerSocket(int port) throws IOException {
        // Port 0 binds a free ephemeral port; a port already in use throws an IOException.
        return new ServerSocket(port);
    }

    public String readLine(BufferedReader reader) throws IOException {
        // Returns null at end of stream.
        return reader.readLine();
    }

    public void lockDownForTesting(RunIdentifier runId) throws LockingException {
        // The lock-down, release, registration and cleanup calls all act on the same singleton
        // instance, keyed by the caller's RunIdentifier.
        TestCleanupManager.instance().lockDownForTesting(runId);
    }

    public void releaseLockDownForTesting(RunIdentifier runId) throws LockingException {
        TestCleanupManager.instance().releaseLockDownForTesting(runId);
    }

    public void addTestToCleanupManager(CleanableTest test, RunIdentifier runId) throws LockingException {
        TestCleanupManager.instance().addTestToCleanupManager(test, runId);
    }

    public void cleanupTests(TestCategory testCategory, RunIdentifier runId) throws CleanupFailureException, LockingException {
        TestCleanupManager.instance().cleanupTests(testCategory, runId);
    }

    public StatusResults getStatusResults(String scheduler, int port) {
        return RunCommandSender.getStatusResults(scheduler, port);
    }
    
    public String getServerHostname() {
        // Reads a JVM system property and returns null when it is not set.
        return System.getProperty("com.mathworks.toolbox.distcomp.hostname", null);
    }
    
}
