package com.mathworks.toolbox.distcomp.admincenter.testing.infra.internal;

import com.mathworks.toolbox.distcomp.admincenter.testing.infra.test.CleanableTest;
import com.mathworks.toolbox.distcomp.admincenter.testing.infra.test.RunIdentifier;
import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.util.CleanupFailureException;
import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.util.LockingException;
import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.util.ParsingException;
import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.TestCategory;
import com.mathworks.toolbox.distcomp.control.StatusResults;
import com.mathworks.toolbox.distcomp.control.serviceinfo.MDCSServiceInfo;
import com.mathworks.toolbox.distcomp.control.servicerequest.Host;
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
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/**
 * This class is responsible for returning the compiled result based on the
 * arguments passed into the public methods.
 */
public class CustomCommandSet implements CommandSet, Serializable {
	
    /**
     * Used as the message of every exception thrown because of a result string.
     */
    private static final String ERROR_MESSAGE = "CustomCommandSet";
	
	/** The elements of this vector define the custom command/result mappings.
	 */
	private Vector<CustomCommand> fCommands = new Vector<CustomCommand>();
	
	/** A copy of the generic and non-customized form of this interface, in 
	 * case of null return value.
	 */
	private SystemCommandSet fSystem = new SystemCommandSet();
	
	/**
	 * Creates a CustomCommandSet object which returns results based on the 
	 * commands passed in for each particular method, if there is no custom 
	 * command specified for an argument set
	 * then the default functionality of SystemCommandSet is followed 
	 * @param commands a Vector of CustomCommands that contain the information
	 * for what is returned by each of the methods 
	 */
	public CustomCommandSet(Vector<CustomCommand> commands) {
		fCommands = commands;
	}

	/**
	 * @see CommandSet#getHostName
	 */
	public String getHostName(String hostname) throws UnknownHostException {
		CustomCommand c = new CustomCommand("getHostName");
		c.setHostname(hostname);
		String result = getResult(c);
		if (result == null) {
			return fSystem.getHostName(hostname);
		}
		// Exception directives are checked before the string is returned, so "throw
		// UnknownHostException" is never returned as a host name.
		handleUnknownHostException(result);
		return handleString(result);
	}

	/**
	 * @see CommandSet#getCanonicalHostName
	 */
	public String getCanonicalHostName(String hostname)
			throws UnknownHostException {
		CustomCommand c = new CustomCommand("getCanonicalHostName");
		c.setHostname(hostname);
		String result = getResult(c);
		if (result == null) {
			return fSystem.getCanonicalHostName(hostname);
		}
		handleUnknownHostException(result);
		return handleString(result);
	}

	/**
	 * @see CommandSet#getHostAddress
	 */
	public String getHostAddress(String hostname)
			throws UnknownHostException {
		CustomCommand c = new CustomCommand("getHostAddress");
		c.setHostname(hostname);
		String result = getResult(c);
		if (result == null) {
			return fSystem.getHostAddress(hostname);
		}
		handleUnknownHostException(result);
		return handleString(result);
	}

	/**
	 * @see CommandSet#isReachable
	 */
	public Boolean isReachable(String hostname, int nport) throws IOException {
		CustomCommand c = new CustomCommand("isReachable");
		c.setHostname(hostname);
		// Only the hostname is put on the query, not nport.
		String result = getResult(c);
		if (result == null) {
			return fSystem.isReachable(hostname, nport);
		}
		handleIOException(result);
		// Boolean.parseBoolean returns true only for "true", in any letter case. Any other string,
		// including "null", gives false.
		return handleBoolean(result);
	}

	/**
	 * @see CommandSet#getLocalHostName
	 */
	public String getLocalHostName() throws UnknownHostException {
		CustomCommand c = new CustomCommand("getLocalHostName");
		String result = getResult(c);
		if (result == null) {
			return fSystem.getLocalHostName();
		}
		handleUnknownHostException(result);
		return handleString(result);
	}

	/**
	 * @see CommandSet#getAddressList
	 */
	public Set<InetAddress> getAddressList() throws SocketException {
		CustomCommand c = new CustomCommand("getAddressList");
		String result = getResult(c);
		if (result == null) {
			return fSystem.getAddressList();
		} 
		handleSocketException(result);
		// The result is a space-separated list. Each entry goes through InetAddress.getByName, so
		// a name instead of a literal IP may cause a lookup. An entry that cannot be resolved
		// throws ParsingException.
		return handleSetInetAddress(result);	
	}

	/**
	 * @see CommandSet#getAddressList(String)
	 */
	public Set<InetAddress> getAddressList(String hostname)
		throws UnknownHostException {
		CustomCommand c = new CustomCommand("getAddressList");
		c.setHostname(hostname);
		String result = getResult(c);
		if (result == null) {
			return fSystem.getAddressList(hostname);
		} 
		handleUnknownHostException(result);
		return handleSetInetAddress(result);	
	}
	
	/**
	 * @see CommandSet#isLoopbackAddress
	 */
	public Boolean isLoopbackAddress(String hostname)
			throws UnknownHostException {
		CustomCommand c = new CustomCommand("isLoopbackAddress");
		c.setHostname(hostname);
		String result = getResult(c);
		if (result == null) {
			return fSystem.isLoopbackAddress(hostname);
		}
		handleUnknownHostException(result);
		return handleBoolean(result);		
	}

    /**
     * @see CommandSet#createSocket
     */
    public Socket createSocket(String hostname, int nport) throws IOException {
        CustomCommand c = new CustomCommand("createSocket");
        c.setHostname(hostname);
        c.setPort(nport);
        String result = getResult(c);
        if (result == null) { 
            return fSystem.createSocket(hostname, nport);
        }
        handleIOException(result);
        // A socket cannot be described by a string, so a matching entry must be an IOException
        // directive. Any other result is rejected.
        throw new ParsingException("Invalid result string: " + result);
    }
    
    /**
     * @see CommandSet#createServerSocket
     */
    public ServerSocket createServerSocket(int nport) throws IOException {
        CustomCommand c = new CustomCommand("createServerSocket");
        c.setPort(nport);
        String result = getResult(c);
        if (result == null) { 
            return fSystem.createServerSocket(nport);
        }
        handleIOException(result);
        throw new ParsingException("Invalid result string: " + result);
    }
    
    /**
     * @see CommandSet#readLine
     */
    public String readLine(BufferedReader reader) throws IOException {
        CustomCommand c = new CustomCommand("readLine");
        String result = getResult(c);
        if (result == null) { 
            return fSystem.readLine(reader);
        }
        handleIOException(result);
        return handleString(result);
    }

    /**
     * @see CommandSet#lockDownForTesting
     */
    public void lockDownForTesting(RunIdentifier id) throws LockingException {
        CustomCommand c = new CustomCommand("lockDownForTesting");
        String result = getResult(c);
        if (result == null) { 
            // A void method returns right after falling back. Without the return, execution would
            // reach the ParsingException below.
            fSystem.lockDownForTesting(id); return;
        }
        handleLockingException(result);
        throw new ParsingException("Invalid result string: " + result);
    }
    
    /**
     * @see CommandSet#releaseLockDownForTesting
     */
    public void releaseLockDownForTesting(RunIdentifier id) 
        throws LockingException {
        CustomCommand c = new CustomCommand("releaseLockDownForTesting");
        String result = getResult(c);
        if (result == null) { 
            fSystem.releaseLockDownForTesting(id); return;
        }
        handleLockingException(result);
        throw new ParsingException("Invalid result string: " + result);
    }

    /** 
     * @see CommandSet#addTestToCleanupManager
     */
    public void addTestToCleanupManager(CleanableTest test, RunIdentifier id) 
        throws LockingException {
        CustomCommand c = new CustomCommand("addTestToCleanupManager");
        String result = getResult(c);
        if (result == null) { 
            fSystem.addTestToCleanupManager(test,id); return;
        }
        handleLockingException(result);
        throw new ParsingException("Invalid result string: " + result);
    }

    /** 
     * @see CommandSet#cleanupTests
     */
    public void cleanupTests(TestCategory category, RunIdentifier id) 
        throws CleanupFailureException, LockingException {
        CustomCommand c = new CustomCommand("cleanupTests");
        c.setTestCategory(category);
        String result = getResult(c);
        if (result == null) { 
            fSystem.cleanupTests(category,id); return;
        }
        // Cleanup failure is checked before locking, so a result is tested against both prefixes
        // in that order.
        handleCleanupFailureException(result);
        handleLockingException(result);
        throw new ParsingException("Invalid result string: " + result);
    }

    /**
     * @see CommandSet#getStatusResults
     */
    public StatusResults getStatusResults(String hostname, int port) {
        CustomCommand c = new CustomCommand("getStatusResults");
        c.setHostname(hostname);
        c.setPort(port);
        
        String result = getResult(c);
        if (result == null) {
            return fSystem.getStatusResults(hostname,port);
        }
        
        if (resultStringIsNull(result))  {
            return null;
        } else {
            StatusResults sr = null;
            
            // The format is "<jobManagerCount> <workerCount> [ignored]". For example, "2 5" gives
            // arrays of 2 and 5 elements, all null, with a stopped service on localhost. A token
            // that is not numeric throws NumberFormatException.
            String[] nums = result.split(" ",3);
            
            int nJobManagerNodes = 0, nWorkerNodes = 0;
            
            if (nums.length > 0) {
                nJobManagerNodes = Integer.parseInt(nums[0]);
            }
            
            if (nums.length > 1) { 
                nWorkerNodes = Integer.parseInt(nums[1]);
            }
            
            sr = (StatusResults) StatusResults.create(
                    new JobManagerNodeInfo[nJobManagerNodes],
                    new WorkerNodeInfo[nWorkerNodes],
                    MDCSServiceInfo.
                    	createStoppedInfo(new Host("localhost", "localhost")),
                    new Vector<>(),
                    0);
            return sr;
        }
    }
    
    /** 
     * @see CommandSet#getServerHostname
     */
    public String getServerHostname() {
        CustomCommand c = new CustomCommand("getServerHostname");
        
        String result = getResult(c);
        if (result == null) {
            return fSystem.getServerHostname();
        }
        
        // No exception directive is checked here, so a "throw ..." result is returned as a literal
        // string.
        return handleString(result); 
    }

	/**
	 * Provides a dump of the data underlying the object
	 * @return String representing the state of the object
	 */
    public String toString() {
    	StringBuilder stringBuilder = new StringBuilder("custom commands:\n");
    	Iterator<CustomCommand> itr = fCommands.iterator();
    	while(itr.hasNext()) {
    		stringBuilder.append("  " + itr.next().toString() + "\n");
    	}
    	return stringBuilder.toString();
    }
    
    /**
     * Retrieve a result based on the arguments passed into the particular 
     * method.
     * @param c a CustomCommand containing the arguments that were 
     * 		  passed into the particular method call
     * @return a String representing the result as specified by the CustomComand
     * 		if no match is found null is returned
     */
    private String getResult(CustomCommand c) {
    	Iterator<CustomCommand> itr = fCommands.iterator();
    	while (itr.hasNext()) {
    		CustomCommand cmd = itr.next();
    		// Entries are checked in vector order and the first match wins, so the order of
    		// entries matters when several could match.
    		if (cmd.containsArguments(c)) {
    			return cmd.getResult();
    		}
    	}
    	return null;
    }
    
    /**
     * Handle the case of a null string for a result
     * @param result the string containing the result for the particular 
     * 		methods arguments
     * @return null if the result is null else the result
     */
    private String handleString(String result) {
    	// This tests for a prefix, so any result starting with "null", such as "nullhost", also
    	// maps to null.
    	if (resultStringIsNull(result)) {
			return null;
		} else {
			return result;
		}
    }
    
    /**
     * Handle the parsing of the result string into a Boolean object.
     * @param result the string containing the result for the particular 
     * 		methods arguments
     * @return a Boolean object resulting from the result string
     */
    private Boolean handleBoolean(String result) {
    	return Boolean.parseBoolean(result);
    }
    
    /**
     * Handle the parsing of the result string into a Set of 
     * InetAddress objects.
     * @param result the string containing the result for the particular 
     * 		methods arguments
     * @return a Set of InetAddress objects resulting from the result string
     */
	private Set<InetAddress> handleSetInetAddress(String result) {
		Set<InetAddress> set = new HashSet<InetAddress>();
		String[] ips = result.split(" ");
		Iterator<String> itr = Arrays.asList(ips).iterator();
		while (itr.hasNext()) {
			String ipString = itr.next();
			InetAddress addr;
			try {
				addr = InetAddress.getByName(ipString);
				set.add(addr);
			} catch (UnknownHostException e) {
				throw new ParsingException("The IP address " 
							+ ipString + " is not valid.");
			}
		}
		return set;
	}
	
	private void handleCleanupFailureException(String result) 
		throws CleanupFailureException {
		// indexOf(...) == 0 is a prefix test, so text after the directive is allowed, e.g. "throw
		// CleanupFailureException later".
		if (result.indexOf("throw CleanupFailureException") == 0) {
			throw new CleanupFailureException(ERROR_MESSAGE);
		}
	}
	
	private void handleLockingException(String result) 
		throws LockingException {
		if (result.indexOf("throw LockingException") == 0) {
			throw new LockingException(ERROR_MESSAGE);
		}	
	}
	
	private void handleIOException(String result) throws IOException {
		if (result.indexOf("throw IOException") == 0) {
			throw new IOException(ERROR_MESSAGE);
		}		
	}
	
	private void handleSocketException(String result) 
		throws SocketException {
		if (result.indexOf("throw SocketException") == 0) {
			throw new SocketException(ERROR_MESSAGE);
		}	
	}

	private void handleUnknownHostException(String result) 
		throws UnknownHostException {
		if (result.indexOf("throw UnknownHostException") == 0) {
			throw new UnknownHostException(ERROR_MESSAGE);
		}
	}
	
	private boolean resultStringIsNull(String result) {
		return (result.indexOf("null") == 0);		
	}

}
