/*
 * Replaces system operations with scripted replies for tests, and falls back to a real
 * SystemCommandSet when no reply applies. Each public method builds a CustomCommand query from its
 * own name and its arguments, then asks getResult for the first rule in fCommands that matches
 * that query; a null answer means the call goes to fSystem. Otherwise the shared helpers read the
 * reply string: a prefix such as "throw IOException" raises that exception, a "null" prefix yields
 * null, and any other text is returned as a string, parsed as a boolean, or split into addresses.
 * Rule order matters, because the earliest match wins.
 */
package com.mathworks.toolbox.distcomp.admincenter.testing.infra.internal;

import com.mathworks.toolbox.distcomp.admincenter.testing.infra.test.CleanableTest;
import com.mathworks.toolbox.distcomp.admincenter.testing.infra.test.RunIdentifier;
import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.util.CleanupFailureException;
import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.util.LockingException;
import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.util.ParsingException;
import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.TestCategory;
import com.mathworks.toolbox.distcomp.control.StatusResults;
import com.mathworks.toolbox.distcomp.jobmanager.JobManagerNodeInfo;
import com.mathworks.toolbox.distcomp.worker.WorkerNodeInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

public class CustomCommandSet implements CommandSet, Serializable
{

    /**
     * Fallback used whenever getResult finds no reply.
     */
    private SystemCommandSet fSystem = new SystemCommandSet();
    /**
     * Ordered rule list; the constructor stores the caller's Vector itself, so later changes the
     * caller makes to it are seen here.
     */
    private Vector<CustomCommand> fCommands = new Vector<CustomCommand>();
    /**
     * Message carried by every exception raised from a throw reply.
     */
    private final String fErrorMessage = "CustomCommandSet";
    
    public CustomCommandSet(Vector<CustomCommand> commands)
    {
        fCommands = commands;
    }

    // Public methods
    
    public String
    getHostName(String ipAddress)
        throws UnknownHostException
    {
        CustomCommand how = new CustomCommand("getHostName");
        how.setHostname(ipAddress);
        String string;
        
        if ((string = getResult(how)) == null)
        {
            return fSystem.getHostName(ipAddress);
        }
        
        // The throw check must come before handleString, or the text "throw UnknownHostException"
        // would be returned as a host name.
        handleUnknownHostException(string);
        return handleString(string);
    }

    public String
    getCanonicalHostName(String ipAddress)
        throws UnknownHostException
    {
        CustomCommand how = new CustomCommand("getCanonicalHostName");
        how.setHostname(ipAddress);
        String string;
        
        if ((string = getResult(how)) == null)
        {
            return fSystem.getCanonicalHostName(ipAddress);
        }
        
        handleUnknownHostException(string);
        return handleString(string);
    }

    public String
    getHostAddress(String host)
        throws UnknownHostException
    {
        CustomCommand how = new CustomCommand("getHostAddress");
        how.setHostname(host);
        String string;
        
        if ((string = getResult(how)) == null)
        {
            return fSystem.getHostAddress(host);
        }
        
        handleUnknownHostException(string);
        return handleString(string);
    }

    public Boolean
    isReachable(String address, int timeout)
        throws IOException
    {
        // The timeout is not part of the query, so a rule gives the same answer for every timeout.
        CustomCommand how = new CustomCommand("isReachable");
        how.setHostname(address);
        String string;
        
        if ((string = getResult(how)) == null)
        {
            return fSystem.isReachable(address, timeout);
        }
        
        handleIOException(string);
        // Only "true", in any letter case, gives TRUE; any other text, such as "yes", gives FALSE.
        return handleBoolean(string);
    }
    
    public String
    getLocalHostName()
        throws UnknownHostException
    {
        CustomCommand how = new CustomCommand("getLocalHostName");
        String string;
        if ((string = getResult(how)) == null)
        {
            return fSystem.getLocalHostName();
        }

        handleUnknownHostException(string);
        return handleString(string);
    }
    
    public Set<InetAddress>
    getAddressList()
        throws SocketException
    {
        // No hostname is set, so a rule with HOSTNAME never matches this overload, while a rule
        // without it matches both getAddressList forms.
        CustomCommand how = new CustomCommand("getAddressList");
        String string;
        if ((string = getResult(how)) == null)
        {
            return fSystem.getAddressList();
        }
        
        handleSocketException(string);
        return handleSetInetAddress(string);
        
    }
    
    public Set<InetAddress>
    getAddressList(String host)
        throws UnknownHostException
    {
        CustomCommand how = new CustomCommand("getAddressList");
        how.setHostname(host);
        String string;
        if ((string = getResult(how)) == null)
        {
            return fSystem.getAddressList(host);
        }
        
        handleUnknownHostException(string);
        return handleSetInetAddress(string);
        
    }

    public Boolean
    isLoopbackAddress(String host)
        throws UnknownHostException
    {
        CustomCommand how = new CustomCommand("isLoopbackAddress");
        how.setHostname(host);
        String string;
        if ((string = getResult(how)) == null)
        {
            return fSystem.isLoopbackAddress(host);
        }
        
        handleUnknownHostException(string);
        return handleBoolean(string);
    }
    
    public Socket
    createSocket(String host, int port)
        throws IOException
    {
        CustomCommand how = new CustomCommand("createSocket");
        how.setHostname(host);
        how.setPort(port);
        String string;
        
        if ((string = getResult(how)) == null)
        {
            return fSystem.createSocket(host, port);
        }
        
        // A reply can never supply a socket: "throw IOException" raises that exception, and any
        // other text ends in ParsingException.
        handleIOException(string);
        throw new ParsingException("Invalid result string: " + string);
    }
    
    public ServerSocket
    createServerSocket(int port)
        throws IOException
    {
        CustomCommand how = new CustomCommand("createServerSocket");
        how.setPort(port);
        String string;
        
        if ((string = getResult(how)) == null)
        {
            return fSystem.createServerSocket(port);
        }
        
        handleIOException(string);
        throw new ParsingException("Invalid result string: " + string);
    }

    public String
    readLine(BufferedReader reader)
        throws IOException
    {
        CustomCommand how = new CustomCommand("readLine");
        String string;
        if ((string = getResult(how)) == null)
        {
            return fSystem.readLine(reader);
        }
        
        handleIOException(string);
        return handleString(string);
    }
    
    public void
    lockDownForTesting(RunIdentifier identifier)
        throws LockingException
    {
        // The identifier is not in the query, so one rule covers every run; for a void method, a
        // reply can only make the call throw.
        CustomCommand how = new CustomCommand("lockDownForTesting");
        String string;
        if ((string = getResult(how)) == null)
        {
            fSystem.lockDownForTesting(identifier);
            return;
        }
        
        handleLockingException(string);
        throw new ParsingException("Invalid result string: " + string);
    }
    
    public void
    releaseLockDownForTesting(RunIdentifier identifier)
        throws LockingException
    {
        CustomCommand how = new CustomCommand("releaseLockDownForTesting");
        String string;
        if ((string = getResult(how)) == null)
        {
            fSystem.releaseLockDownForTesting(identifier);
            return;
        }
        
        handleLockingException(string);
        throw new ParsingException("Invalid result string: " + string);
    }
    
    public void
    addTestToCleanupManager(CleanableTest test, RunIdentifier identifier)
        throws LockingException
    {
        CustomCommand how = new CustomCommand("addTestToCleanupManager");
        String string;
        if ((string = getResult(how)) == null)
        {
            fSystem.addTestToCleanupManager(test, identifier);
            return;
        }
        
        handleLockingException(string);
        throw new ParsingException("Invalid result string: " + string);
    }
    
    public void
    cleanupTests(TestCategory category, RunIdentifier identifier)
        throws CleanupFailureException, LockingException
    {
        CustomCommand how = new CustomCommand("cleanupTests");
        how.setTestCategory(category);
        String string;
        
        if ((string = getResult(how)) == null)
        {
            fSystem.cleanupTests(category, identifier);
            return;
        }
        
        // CleanupFailureException is checked first; a reply that matches neither prefix raises
        // ParsingException.
        handleCleanupFailureException(string);
        handleLockingException(string);
        throw new ParsingException("Invalid result string: " + string);

    }
    
    public StatusResults
    getStatusResults(String hostname, int port)
    {
        CustomCommand how = new CustomCommand("getStatusResults");
        how.setHostname(hostname);
        how.setPort(port);
        String string;
        
        if ((string = getResult(how)) == null)
        {
            return fSystem.getStatusResults(hostname, port);
        }
        
        // A "null" reply skips parsing and returns no results.
        if (resultStringIsNull(string))
        {
            return null;
        }
        
        // The first two space-separated fields give the numbers of
        // job manager nodes and worker nodes
        String[] args = string.split(" ", 3);
        // Example: "2 3 rest" splits into 2, 3 and an ignored remainder, which gives arrays of two
        // and three null entries; a single field such as "4" gives four job manager slots and no
        // workers.
        int numJobManagerNodes = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        int numWorkerNodes     = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        JobManagerNodeInfo[] jobManagerNodes = new JobManagerNodeInfo[numJobManagerNodes];
        WorkerNodeInfo[] workerNodes = new WorkerNodeInfo[numWorkerNodes];
        return (StatusResults) StatusResults.create(jobManagerNodes, workerNodes, true, 0, "localhost",
                new Vector<>());
    }
    
    public String
    getServerHostname()
    {
        CustomCommand how = new CustomCommand("getServerHostname");
        String string;
        if ((string = getResult(how)) == null)
        {
            return fSystem.getServerHostname();
        }

        // No throw prefixes are checked here; only a "null" prefix changes the reply.
        return handleString(string);
    }
    
    public String
    toString()
    {
        // Lists the rules one per line, in match order.
        String string = "custom commands:\n";
        for (CustomCommand command : fCommands)
        {
            string += "  " + command.toString() + "\n";
        }
        return string;
    }
    
    // Private methods
    
    private String
    getResult(CustomCommand target)
    {
        // The first match wins; a matching rule whose result is null ends the search, and the call
        // then still goes to fSystem.
        for (CustomCommand command : fCommands)
        {
            if (command.containsArguments(target))
            {
                return command.getResult();
            }
        }
        return null;
    }

    private String
    handleString(String string)
    {
        // This is a prefix test, so any reply that starts with null maps to null.
        return resultStringIsNull(string) ? null : string;
    }
    
    private Boolean
    handleBoolean(String string)
    {
        return Boolean.parseBoolean(string);
    }
    
    private Set<InetAddress>
    handleSetInetAddress(String string)
    {
        // A HashSet is used, so repeated addresses collapse into one entry.
        HashSet<InetAddress> setInetAddress = new HashSet<InetAddress>();

        String[] list = string.split(" ");
        for (String ipAddress : list)
        {
            try
            {
                // getByName parses literal addresses directly and may look up other names through
                // the resolver; a failure becomes a ParsingException that names the bad token.
                InetAddress address = InetAddress.getByName(ipAddress);
                setInetAddress.add(address);
            }
            catch (UnknownHostException e)
            {
                throw new ParsingException("The IP address " + ipAddress +
                                           " is not valid.");
            }
        }

        return setInetAddress;
    }
    
    private void
    handleCleanupFailureException(String string)
        throws CleanupFailureException
    {
        // indexOf == 0 is a prefix test, so a reply with text after the marker, e.g. "throw
        // CleanupFailureException now", still triggers it.
        if (string.indexOf("throw CleanupFailureException") == 0)
        {
            throw new CleanupFailureException(fErrorMessage);
        }
    }
    
    private void
    handleLockingException(String string)
        throws LockingException
    {
        if (string.indexOf("throw LockingException") == 0)
        {
            throw new LockingException(fErrorMessage);
        }
    }

    private void
    handleIOException(String string)
        throws IOException
    {
        if (string.indexOf("throw IOException") == 0)
        {
            throw new IOException(fErrorMessage);
        }
    }
    
    private void
    handleSocketException(String string)
        throws SocketException
    {
        if (string.indexOf("throw SocketException") == 0)
        {
            throw new SocketException(fErrorMessage);
        }
    }
    
    private void
    handleUnknownHostException(String string)
        throws UnknownHostException
    {
        if (string.indexOf("throw UnknownHostException") == 0)
        {
            throw new UnknownHostException(fErrorMessage);
        }
    }
    
    private boolean
    resultStringIsNull(String string)
    {
        return string.indexOf("null") == 0;
    }
}
