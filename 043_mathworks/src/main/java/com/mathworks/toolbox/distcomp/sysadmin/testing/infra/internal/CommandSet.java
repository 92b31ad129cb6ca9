/*
 * Abstracts the host lookups, socket creation, line reads, test lock-down and cleanup, and
 * scheduler status queries that the testing infrastructure performs, so each can be answered
 * either for real or from a scripted table. SystemCommandSet carries out each call directly
 * through java.net, TestCleanupManager and RunCommandSender. CustomCommandSet looks up a
 * configured result by method name and arguments and falls back to SystemCommandSet when none
 * matches. FileParser chooses which of the two a host gets.
 */
package com.mathworks.toolbox.distcomp.sysadmin.testing.infra.internal;

import com.mathworks.toolbox.distcomp.control.StatusResults;
import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.test.CleanableTest;
import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.test.RunIdentifier;
import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.util.CleanupFailureException;
import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.util.LockingException;
import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.TestCategory;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Set;

public interface CommandSet {
    String getHostName(String host) throws UnknownHostException;
    String getCanonicalHostName(String host) throws UnknownHostException;
    String getHostAddress(String host) throws UnknownHostException;
    Boolean isReachable(String host, int timeoutInMillisecs) throws IOException;
    String getLocalHostName() throws UnknownHostException;
    Set<InetAddress> getAddressList() throws SocketException;
    Set<InetAddress> getAddressList(String host) throws UnknownHostException;
    Boolean isLoopbackAddress(String host) throws UnknownHostException;
    Socket createSocket(String hostname, int port) throws IOException;
    ServerSocket createServerSocket(int port) throws IOException;
    String readLine(BufferedReader reader) throws IOException;
    void lockDownForTesting(RunIdentifier runId) throws LockingException;
    void releaseLockDownForTesting(RunIdentifier runId) throws LockingException;
    void addTestToCleanupManager(CleanableTest test, RunIdentifier runId) throws LockingException;
    void cleanupTests(TestCategory testCategory, RunIdentifier runId)
    throws CleanupFailureException, LockingException;
    /**
     * Declares no checked exception; in CustomCommandSet a scripted result beginning with "null"
     * makes this return null.
     */
    StatusResults getStatusResults(String scheduler, int port);
    String getServerHostname();
}
