package com.mathworks.toolbox.distcomp.sysadmin.testing.infra.internal;

import com.mathworks.toolbox.distcomp.control.serviceinfo.MDCSServiceInfo;
import com.mathworks.toolbox.distcomp.control.serviceinfo.ServiceInfo;
import com.mathworks.toolbox.distcomp.control.StatusResults;
import com.mathworks.toolbox.distcomp.jobmanager.JobManagerNodeInfo;
import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.test.CleanableTest;
import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.test.RunIdentifier;
import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.util.CleanupFailureException;
import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.util.LockingException;
import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.util.ParsingException;
import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.TestCategory;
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

/** class that implements the CommandSet interface with custom returns */
public class CustomCommandSet implements CommandSet, Serializable {
    /**
     * Searched in order. The first entry whose set arguments all match a call supplies the
     * scripted result. A call with no match is passed to fSystem unchanged.
     */
    private Vector<CustomCommand> fCommands = new Vector<CustomCommand>();
    private SystemCommandSet fSystem = new SystemCommandSet();
    /**
     * The message of every scripted exception; the script text is not carried into it.
     */
    private final String fErrorMessage = "CustomCommandSet";
    
    public CustomCommandSet(Vector<CustomCommand> commands) {
        fCommands = commands;
    }
    
    
    
    public String getHostName(String host) throws UnknownHostException { 
        CustomCommand cCommand = new CustomCommand("getHostName");
        cCommand.setHostname(host);
        String res = getResult(cCommand);
        // Exception text is checked before the value. A result starting with "throw
        // UnknownHostException" throws instead of being returned, while a "throw" line naming
        // another exception type comes back as an ordinary string.
        if (res == null) {
            // no custom entry, delegate to the fSystem object
            return fSystem.getHostName(host);
        } else {
            // try to get the exception out
            handleUnknownHostException(res);
            // handle the value
            return handleString(res);
        }
    }
    
    public String getCanonicalHostName(String host) throws UnknownHostException {
        CustomCommand cCommand = new CustomCommand("getCanonicalHostName");
        cCommand.setHostname(host);
        String res = getResult(cCommand);
        if (res == null) {
            // no custom entry, delegate to the fSystem object
            return fSystem.getCanonicalHostName(host);
        } else {
            // try to get the exception out
            handleUnknownHostException(res);
            // handle the value
            return handleString(res);
        }
    }
    
    public String getHostAddress(String host) throws UnknownHostException {
        CustomCommand cCommand = new CustomCommand("getHostAddress");
        cCommand.setHostname(host);
        String res = getResult(cCommand);
        if (res == null) {
            // no custom entry, delegate to the fSystem object
            return fSystem.getHostAddress(host);
        } else {
            // try to get the exception out
            handleUnknownHostException(res);
            // handle the value
            return handleString(res);
        }
    }

    public Boolean isReachable(String host, int timeoutInMillisecs) throws IOException {
        CustomCommand cCommand = new CustomCommand("isReachable");
        cCommand.setHostname(host);
        String res = getResult(cCommand);
        // The timeout is not part of the lookup, so one entry answers every timeout. Only "throw
        // IOException" throws here. Any other text goes to Boolean.parseBoolean, so anything but
        // "true" (in any case) yields false.
        if (res == null) {
            // no custom entry, delegate to the fSystem object
            return fSystem.isReachable(host, timeoutInMillisecs);
        } else {
            // try to get the exception out
            handleIOException(res);
            // handle the value
            return handleBoolean(res);
        }
    }
    
    public String getLocalHostName() throws UnknownHostException {
        CustomCommand cCommand = new CustomCommand("getLocalHostName");
        String res = getResult(cCommand);
        if (res == null) {
            // no custom entry, delegate to the fSystem object
            return fSystem.getLocalHostName();
        } else {
            // try to get the exception out
            handleUnknownHostException(res);
            // handle the value
            return handleString(res);
        }
    }
    
    public Set<InetAddress> getAddressList() throws SocketException {
        CustomCommand cCommand = new CustomCommand("getAddressList");
        String res = getResult(cCommand);
        // This form only recognizes "throw SocketException"; the host form only recognizes "throw
        // UnknownHostException".
        if (res == null) {
            // no custom entry, delegate to the fSystem object
            return fSystem.getAddressList();
        } else {
            // try to get the exception out
            handleSocketException(res);
            // handle the value
            return handleSetInetAddress(res);
        }
    }
    
    public Set<InetAddress> getAddressList(String host) throws UnknownHostException {
        CustomCommand cCommand = new CustomCommand("getAddressList");
        cCommand.setHostname(host);
        String res = getResult(cCommand);
        // The lookup key has only the host set, so an entry without HOSTNAME also answers this
        // call.
        if (res == null) {
            // no custom entry, delegate to the fSystem object
            return fSystem.getAddressList(host);
        } else {
            // try to get the exception out
            handleUnknownHostException(res);
            // handle the value
            return handleSetInetAddress(res);
        }
    }
    
    public Boolean isLoopbackAddress(String host) throws UnknownHostException {
        CustomCommand cCommand = new CustomCommand("isLoopbackAddress");
        cCommand.setHostname(host);
        String res = getResult(cCommand);
        if (res == null) {
            // no custom entry, delegate to the fSystem object
            return fSystem.isLoopbackAddress(host);
        } else {
            // try to get the exception out
            handleUnknownHostException(res);
            // handle the value
            return handleBoolean(res);
        }
    }
    
    public Socket createSocket(String hostname, int port) throws IOException {
        CustomCommand cCommand = new CustomCommand("createSocket");
        cCommand.setHostname(hostname);
        cCommand.setPort(port);
        String res = getResult(cCommand);
        if (res == null) {
            // no custom entry, delegate to the fSystem object
            return fSystem.createSocket(hostname, port);
        } else {
            // try to get the exception out
            handleIOException(res);
            // Sockets cannot be scripted. A scripted result can only throw IOException, and any
            // other text ends in the unchecked ParsingException.
            throw new ParsingException("Invalid result string: " + res);
        }
    }
    
    public ServerSocket createServerSocket(int port) throws IOException {
        CustomCommand cCommand = new CustomCommand("createServerSocket");
        cCommand.setPort(port);
        String res = getResult(cCommand);
        if (res == null) {
            // no custom entry, delegate to the fSystem object
            return fSystem.createServerSocket(port);
        } else {
            handleIOException(res);
            // As in createSocket, only an IOException can be scripted.
            throw new ParsingException("Invalid result string: " + res);
        }
    }
    
    public String readLine(BufferedReader reader) throws IOException {
        CustomCommand cCommand = new CustomCommand("readLine");
        String res = getResult(cCommand);
        if (res == null) {
            // no custom entry, delegate to the fSystem object
            return fSystem.readLine(reader);
        } else {
            // try to get the exception out
            handleIOException(res);
            // handle the value
            return handleString(res);
        }
    }
    
    public void lockDownForTesting(RunIdentifier runId) throws LockingException {
        CustomCommand cCommand = new CustomCommand("lockDownForTesting");
        String res = getResult(cCommand);
        // runId is not part of the lookup, so one entry covers every run. A scripted result must
        // be "throw LockingException"; anything else raises ParsingException.
        if (res == null) {
            fSystem.lockDownForTesting(runId);
        } else {
            // try to get the exception out
            handleLockingException(res);
            throw new ParsingException("Invalid result string: " + res);
        }
    }
    
    public void releaseLockDownForTesting(RunIdentifier runId) throws LockingException {
        CustomCommand cCommand = new CustomCommand("releaseLockDownForTesting");
        String res = getResult(cCommand);
        if (res == null) {
            fSystem.releaseLockDownForTesting(runId);
        } else {
            // try to get the exception out
            handleLockingException(res);
            throw new ParsingException("Invalid result string: " + res);
        }
    }
    
    public void addTestToCleanupManager(CleanableTest test, RunIdentifier runId) throws LockingException {
        CustomCommand cCommand = new CustomCommand("addTestToCleanupManager");
        String res = getResult(cCommand);
        if (res == null) {
            // The test and runId are ignored by the lookup. Any scripted result skips the real
            // call and either throws LockingException or raises ParsingException.
            fSystem.addTestToCleanupManager(test, runId);
        } else {
            // try to get the exception out
            handleLockingException(res);
            throw new ParsingException("Invalid result string: " + res);
        }
    }
    
    public void cleanupTests(TestCategory testCategory, RunIdentifier runId) throws CleanupFailureException, LockingException {
        CustomCommand cCommand = new CustomCommand("cleanupTests");
        cCommand.setTestCategory(testCategory);
        String res = getResult(cCommand);
        if (res == null) {
            fSystem.cleanupTests(testCategory, runId);
        } else {
            // try to get the exception out
            handleCleanupFailureException(res);
            // CleanupFailureException is checked first. Whichever prefix matches is thrown, and
            // any other text raises ParsingException.
            handleLockingException(res);
            throw new ParsingException("Invalid result string: " + res);
        }
    }
    
    public StatusResults getStatusResults(String scheduler, int port) {
        CustomCommand cCommand = new CustomCommand("getStatusResults");
        cCommand.setHostname(scheduler);
        cCommand.setPort(port);
        String res = getResult(cCommand);
        if (res == null) {
            // no custom entry, delegate to the fSystem object
            return fSystem.getStatusResults(scheduler, port);
        } else {
            // A result starting with "null" yields no StatusResults at all.
            if (resultStringIsNull(res)) {
                return null;
            }
            // handle the value
            // format of res is number of jms, space, number of nw
            // so computed the output
            String[] parts = res.split(" ", 3);
            
            // Example: "2 5" gives 2 job-manager slots and 5 worker slots, and "3" gives 3 and 0.
            // A third field is ignored. An empty result makes parseInt throw
            // NumberFormatException.
            int numJM  = parts.length > 0 ? Integer.parseInt(parts[0]) : 0;
            int numNW  = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
            
            // The arrays hold only null entries; only their lengths carry the scripted numbers.
            // Reachability, version, quorum host and quorum list are fixed values, not taken from
            // the script.
            StatusResults result = (StatusResults)StatusResults.create(new JobManagerNodeInfo[numJM],
                                                        new WorkerNodeInfo[numNW],  
                                                        MDCSServiceInfo.createRunningInfo("localhost", "localhost",
                                                                null, null, null, true),
                                                        new Vector<ServiceInfo>(),
                                                        0);
            
            return result;
        }
    }
    
    public String getServerHostname() {
        CustomCommand cCommand = new CustomCommand("getServerHostname");
        String res = getResult(cCommand);
        // No exception prefix is checked here; only a "null" prefix changes the result.
        if (res == null) {
            // no custom entry, delegate to the fSystem object
            return fSystem.getServerHostname();
        } else {
            // handle the value
            return handleString(res);
        }
    }
    
    
    public String toString() {
        String res = "custom commands:\n";
        for (CustomCommand cc : fCommands) {
            res += "  " + cc.toString() + "\n";
        }
        return res;
    }
    
    
    /** given a parameter, returns a result if it is present in fCommands, returns null if no entry is found */
    private String getResult(CustomCommand parameter) {
        // First match wins, so with overlapping entries the earlier one decides. A script line
        // with an empty result returns "" here, which is not null and so does not fall back to
        // fSystem.
        for (CustomCommand cc : fCommands) {
            if (cc.containsArguments(parameter)) {
                return cc.getResult();
            }
        }
        return null;
    }

    /** Handles different representation of String. */
    private String handleString(String input) {
        // check that returned value is not "null"
        if (resultStringIsNull(input)) {
            // Any value starting with "null", such as "nullhost", becomes a Java null.
            return null;
        }
        
        // return the string
        return input;
    }
    
    /** Handles Boolean. */
    private Boolean handleBoolean(String input) {
        // call the parser of Boolean
        return Boolean.parseBoolean(input);
    }
    
    /** Handles a Set of InetAddresses. To set use " " as separator. */
    private Set<InetAddress> handleSetInetAddress(String resultString) {
        // set to be returned
        HashSet set = new HashSet<InetAddress>();
        
        // split the addresses
        String[] splitAddresses = resultString.split(" ");
        // Items are split on single spaces, so two adjacent spaces give an empty item, and
        // getByName("") returns a loopback address. A name that is not a literal address may
        // trigger a DNS lookup. Repeated addresses collapse into one set entry.
        for (String item : splitAddresses) {
            try {
                InetAddress inetItem = InetAddress.getByName(item);
                // add the InetAddress to the set
                set.add(inetItem);
            } catch (UnknownHostException e) {
                // ParsingException is unchecked, so this escapes even from methods that declare
                // only SocketException or UnknownHostException.
                throw new ParsingException("The IP address " + item + " is not valid.");
            }
        } 
        
        return set;
    }
    
    /** Handles exception of type CleanupFailureException. */
    private void handleCleanupFailureException(String input) throws CleanupFailureException {
        // check whether there is an exception begins at position 0
        if (input.indexOf("throw CleanupFailureException") == 0) {
            // throw the exception
            throw new CleanupFailureException(fErrorMessage);
        }
    }
    
    /** Handles exception of type LockingException. */
    private void handleLockingException(String input) throws LockingException {
        // check whether there is an exception begins at position 0
        if (input.indexOf("throw LockingException") == 0) {
            // throw the exception
            throw new LockingException(fErrorMessage);
        }
    }
    
    /** Handles exception of type IOException. */
    private void handleIOException(String input) throws IOException {
        // check whether there is an exception begins at position 0
        if (input.indexOf("throw IOException") == 0) {
            // throw the exception
            throw new IOException(fErrorMessage);
        }
    }
    
    /** Handles exception of type SocketException. */
    private void handleSocketException(String input) throws SocketException {
        // check whether there is an exception begins at position 0
        if (input.indexOf("throw SocketException") == 0) {
            // throw the exception
            throw new SocketException(fErrorMessage);
        }
    }
    
    /** Handles exception of type UnknownHostException. */
    private void handleUnknownHostException(String input) throws UnknownHostException {
        // check whether there is an exception begins at position 0
        if (input.indexOf("throw UnknownHostException") == 0) {
            // throw the exception
            throw new UnknownHostException(fErrorMessage);
        }
    }
    
    /** Checks whether the string results begins with string "null". */
    private boolean resultStringIsNull(String input) {
        // check whether result input is null
        if (input.indexOf("null") == 0) {
            // it is null
            return true;
        }
        
        // not null
        return false;
    }
    
}
