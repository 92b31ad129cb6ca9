package com.mathworks.toolbox.rptgenxmlcomp.comparison.client;

import com.mathworks.comparisons.prefs.ComparisonPreferenceManager;
import com.mathworks.comparisons.util.FeatureSwitches;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.server.Server;
import com.mathworks.toolbox.rptgenxmlcomp.gui.LocalConstants;
import com.mathworks.toolbox.rptgenxmlcomp.gui.LocalUtils;
import com.mathworks.toolbox.rptgenxmlcomp.gui.ResourceManager;
import com.mathworks.toolbox.rptgenxmlcomp.preferences.XMLPreferenceJVMInitHeapSize;
import com.mathworks.toolbox.rptgenxmlcomp.preferences.XMLPreferenceJVMMaxHeapSize;
import com.mathworks.util.PlatformInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.rmi.Naming;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Manages the client end of the RMI connection to the server process.
 */
public class XMLCompRMIManager {

	/**
	 * Static utility class; never instantiated.
	 */
	private XMLCompRMIManager() {
	};

	/**
	 * The locale is read once, at class load, so a later change of default locale does not change
	 * this path.
	 */
	private static final String XML_COMP_RESOURCE_JAR = LocalConstants.JAR_LOCATION + Locale.getDefault().toString() + File.separator + "rptgen_mlcomp_res.jar"; //$NON-NLS-1$

	/**
	 * Keeps track of the processes that we have started.
	 */
	private static final Map<String, ProcessWrapper> PROCESSES = new ConcurrentHashMap<String, ProcessWrapper>();

	/**
	 * The RMI registry used by this application.
	 */
	private static Registry sRegistry = null;

	/**
	 * The port that the RMI registry is bound to.
	 */
	private static int sRegistryPort = 0;

	/**
	 * Guards sRegistry and sRegistryPort. The read lock serves the common path where the registry
	 * already exists.
	 */
	private static final ReadWriteLock RMI_REGISTRY_ACCESS = new ReentrantReadWriteLock();
	private static final Lock RMI_REGISTRY_READ_LOCK = RMI_REGISTRY_ACCESS.readLock();
	private static final Lock RMI_REGISTRY_WRITE_LOCK = RMI_REGISTRY_ACCESS.writeLock();

	/**
	 * Serialises server start-up, kill and liveness checks for all clients. It is held for the
	 * whole start-up, including up to five minutes of lookup retries.
	 */
	private static final Lock RMI_SERVER_STARTUP_SHUTDOWN_LOCK = new ReentrantLock();

	/**
	 * A collection of the Client side representations of the server which have been manually killed via the comparison
	 * UI, but which have not yet had a connection attempted to the server.
	 */
	private static final Collection<String> KILLED_CLIENTS = new ArrayList<String>();

	/**
	 * This address is used for the server's RMI hostname, for the registry host argument and for
	 * the lookup URL, so all three agree.
	 */
	public static final InetAddress HOST_ADDRESS = InetAddress.getLoopbackAddress();

	/**
	 * Connect to the server, starting up a server process. Warning: this
	 * method is not idempotent: repeated calls with the same parameters may
	 * return different handles.
	 * 
	 * @param client
	 *            the client for which we want to connect to server
	 * @param serverArguments
	 *            a collection of the server arguments
	 * @param classPathEntries
	 *            additional class path entries for the server process
	 * @return the handle for the server.
	 * @throws XMLCompConnectionException
	 *             if connection is interrupted
	 */
	public static Server connectToServer(final XMLCompClient client, final Collection<String> serverArguments, final Iterable<String> classPathEntries)
			throws XMLCompConnectionException {
		assert client != null : "Need to provide client"; //$NON-NLS-1$
		return connectToServer(client.getID().toString(), serverArguments, classPathEntries);
	}

	/**
	 * Connect to the server, starting up a server process. Warning: this
	 * method is not idempotent: repeated calls with the same parameters may
	 * return different handles.
	 * 
	 * @param clientID
	 *            the uuid of the client represented as a string that server rmi process will connect to
	 * @param serverArguments
	 *            a collection of the server arguments
	 * @param classPathEntries
	 *            additional class path entries for the server process
	 * @return the handle for the server, or null if the client has been killed.
	 * @throws XMLCompConnectionException
	 *             if connection is interrupted
	 */
	public static Server connectToServer(final String clientID, final Collection<String> serverArguments, final Iterable<String> classPathEntries)
			throws XMLCompConnectionException {
		// While this lock is held, killProcess cannot run, so a kill waits until start-up finishes
		// or fails.
		RMI_SERVER_STARTUP_SHUTDOWN_LOCK.lock();
		try {
			// Nothing here removes entries from KILLED_CLIENTS, so once an ID is killed every
			// later connect for it returns null.
			if (KILLED_CLIENTS.contains(clientID)) {
				return null;
			}
			final ProcessBuilder serverProcess;
			// This must run before the port is appended, because sRegistryPort is only set when
			// the registry is created.
			setUpRegistry();
			// The caller's collection is mutated and must be modifiable. Reusing it across calls
			// appends these flag/value pairs again.
			serverArguments.add(Server.ServerArgument.ID.toString());
			serverArguments.add(clientID);
			serverArguments.add(Server.ServerArgument.REGISTRYPORT.toString());
			serverArguments.add(Integer.toString(sRegistryPort));
			serverArguments.add(Server.ServerArgument.REGISTRYHOST.toString());
			serverArguments.add(HOST_ADDRESS.getHostAddress());
			serverProcess = buildServerProcess(serverArguments, classPathEntries);
			final Remote remoteServer = startServerAndConnect(serverProcess, clientID);
			return (Server) remoteServer;
		} finally {
			RMI_SERVER_STARTUP_SHUTDOWN_LOCK.unlock();
		}
	}

	public static void killProcess(final XMLCompClient client) {
		killProcess(client.getID().toString());
	}

	/***
	 * Kill the server process of the client identified by the uuid.
	 * @param clientID uuid of the client as a String
	 */
	public static void killProcess(final String clientID) {
		RMI_SERVER_STARTUP_SHUTDOWN_LOCK.lock();
		try {
			// The ID is recorded even if no process exists yet, so a connect that arrives later is
			// refused.
			KILLED_CLIENTS.add(clientID);
			if (PROCESSES.containsKey(clientID)) {
				final ProcessWrapper wrapper = PROCESSES.get(clientID);
				// The entry is removed before destroy, so isProcessAlive reports false at once.
				PROCESSES.remove(clientID);
				wrapper.getProcess().destroy();
			}
		} finally {
			RMI_SERVER_STARTUP_SHUTDOWN_LOCK.unlock();
		}
	}

	public static boolean isProcessAlive(final XMLCompClient client) {
		return isProcessAlive(client.getID().toString());
	}

	/**
	 * Check whether the server process of the client identified by the uuid is alive.
	 * @param clientID uuid of the client as a String
	 */
	public static boolean isProcessAlive(final String clientID) {
		RMI_SERVER_STARTUP_SHUTDOWN_LOCK.lock();
		try {
			return PROCESSES.containsKey(clientID) && PROCESSES.get(clientID).isAlive();
		} finally {
			RMI_SERVER_STARTUP_SHUTDOWN_LOCK.unlock();
		}
	}

	/**
	 * Construct the process command to start the server.
	 * 
	 * @param serverArguments
	 *            a collection of arguments for the server setup (UUID of
	 *            client etc).
	 * @param classPathEntries
	 *            additional class path entries for the server process
	 * @return a ProcessBuilder populated with parameters for the server process
	 */
	private static ProcessBuilder buildServerProcess(final Collection<String> serverArguments, final Iterable<String> classPathEntries) {

		final List<String> command = new ArrayList<String>();
		command.add(LocalUtils.getJavaLocation());

		if (FeatureSwitches.isDebugMode()) {
			// Debug port is in the range 5000 to 54999 and is printed so a debugger can attach.
			// suspend=n means the server does not wait for one.
			final int portNumber = new Random().nextInt(50000) + 5000;
			System.out.println("@ port number: " + portNumber); //$NON-NLS-1$
			command.add("-Xdebug"); //$NON-NLS-1$
			command.add("-Xrunjdwp:transport=dt_socket,server=y,suspend=n,address=" + portNumber); //$NON-NLS-1$
		}

		/* Set the RMI hostname, otherwise unhelpful things show up... then add system commands. */
		command.add("-Djava.rmi.server.hostname=" + HOST_ADDRESS.getHostAddress()); //$NON-NLS-1$
		// Preference values are megabytes; for example, 512 gives -Xmx512m.
		command.add("-Xmx" + ComparisonPreferenceManager.getInstance().getValue(XMLPreferenceJVMMaxHeapSize.getInstance()) + 'm'); //$NON-NLS-1$
		command.add("-Xms" + ComparisonPreferenceManager.getInstance().getValue(XMLPreferenceJVMInitHeapSize.getInstance()) + 'm'); //$NON-NLS-1$
		command.add("-classpath"); //$NON-NLS-1$
		// ';' on Windows, ':' elsewhere
		final int separatorCode = PlatformInfo.isWindows() ? 59 : 58;
		// The JVM uses the first class-path match, so classes under PATCH_LOCATION take precedence
		// over the same classes in the jars that follow.
		command.add(LocalConstants.PATCH_LOCATION+ (char) separatorCode + 
				/*
				 * The resources for displaying in the HTML Comparison
				 * Reports: report stylesheets etc.
				 */
				XML_COMP_RESOURCE_JAR + (char) separatorCode + 
				/*
				 * The classes for serving up the HTML Comparison Report: the
				 * comparers and the local extensions of comparisons.
				 */
				LocalConstants.XMLCOMP_JAR_LOCATION + (char) separatorCode + 
				/*
				 * The framework for connecting comparers, results, differences
				 * and reports
				 */
				LocalConstants.COMPARISONS_JAR_LOCATION+ (char) separatorCode + 
				//Jars for file and directory comparisons.
				LocalConstants.JMI_JAR_LOCATION+ (char) separatorCode + 
				LocalConstants.MVM_JAR_LOCATION+ (char) separatorCode + 
				LocalConstants.UTIL_JAR_LOCATION+ (char) separatorCode +
				//Commons jars required for file and directory comparisons and XMLUnit
				LocalConstants.COMMONS_LANG_JAR_LOCATION + (char) separatorCode +
				LocalConstants.COMMONS_IO_JAR_LOCATION + (char) separatorCode +  
				LocalConstants.COMMONS_GENERIC_COLLECTIONS_JAR_LOCATION+ (char) separatorCode +
				//Additional jar required for file and directory comparisons.
				LocalConstants.COMP_UTILS_JAR_LOCATION + (char) separatorCode +
				//class path entries...
				generateClassPath(classPathEntries, String.valueOf((char) separatorCode)));
		
		// Everything after the main class is passed to the server's main method, not to the JVM.
		command.add("com.mathworks.toolbox.rptgenxmlcomp.comparison.server.XMLCompServer"); //$NON-NLS-1$
		command.addAll(serverArguments);

		// Stderr is merged into stdout so the single reader in startServerAndConnect captures both
		// for the server-died message.
		return new ProcessBuilder(command).redirectErrorStream(true);
	}

	/**
	 * The delimiter goes only between entries. For example, ["a","b"] with ":" gives "a:b", and an
	 * empty iterable gives "".
	 */
	private static String generateClassPath(final Iterable<String> classPathEntries, final String delimiter) {
		final StringBuilder builder = new StringBuilder(0);
		String delim = "";
		for (final String entry : classPathEntries) {
            builder.append(delim);
            delim = delimiter;
            builder.append(entry);
        }
		return builder.toString();
	}

	private static BufferedReader getServerOutput(final ProcessWrapper p) {
		final InputStream inputStream = p.getProcess().getInputStream();
		final InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
		return new BufferedReader(inputStreamReader);
	}

	/**
	 * Reads until end of stream, so it blocks while the process is still running. Lines are joined
	 * without separators. An IOException returns whatever was read so far.
	 */
	private static String processOutputToString(final BufferedReader out) {
		final StringBuilder string = new StringBuilder(0);
		try {
			String line = null;
			while ((line = out.readLine()) != null) {
				string.append(line);
			}
		} catch (IOException e) {
			// Output will be unavailable.
		}
		return string.toString();
	}

	/**
	 * Start the server in another JVM.
	 * 
	 * @param serverProcess
	 *            {@link ProcessBuilder} which knows about server-specific
	 *            process information
	 */
	private static ProcessWrapper startServer(final ProcessBuilder serverProcess) throws XMLCompConnectionException {
		Process process = null;
		try {
			process = serverProcess.start();
			// exitValue throws IllegalThreadStateException while the process runs. Reaching the
			// throw below means the server had already exited.
			final int exitValue = process.exitValue();
			throw new XMLCompConnectionException(ResourceManager.format("exception.connectionexception.serverdidnotstart", //$NON-NLS-1$
					exitValue));
		} catch (IOException ioe) {
			throw new XMLCompConnectionException(ioe.getMessage());
		} catch (IllegalThreadStateException e) {
			// A running process counts as started even if it exits just after this check; the
			// lookup loop detects that.
			return new ProcessWrapper(process);
		}
	}

	/**
	 * @param serverProcess
	 *            {@link ProcessBuilder} which knows about server process information
	 * @param clientID id of the client the server process corresponds to
	 * @return the skeleton for the server.
	 * @throws XMLCompConnectionException
	 *             if something goes disasterously wrong
	 */
	private static Remote startServerAndConnect(final ProcessBuilder serverProcess, final String clientID) throws XMLCompConnectionException {
		/**
		 * Start the server.
		 */
		final ProcessWrapper process = startServer(serverProcess);
		// Registered before the lookup so isProcessAlive and killProcess can find it later, and
		// the dead-server branch can remove it.
		PROCESSES.put(clientID, process);

		/*
		 * We want to read the output too, to print it to the administrator
		 * when the process dies, for debugging purposes.
		 */
		final BufferedReader out = getServerOutput(process);
		// Read for as long as the server runs, so that it never blocks on a full output pipe. The
		// reader reaches end of stream once the process has died.
		final StringBuffer output = new StringBuffer(0);
		final Thread outputReader = new Thread(() -> output.append(processOutputToString(out)), "XMLComp server output"); //$NON-NLS-1$
		outputReader.setDaemon(true);
		outputReader.start();

		/*
		 * This is where we are going to look for the skeleton of the server.
		 */
		final String serverName = new StringBuilder() //
				.append("rmi://") //$NON-NLS-1$
				.append(HOST_ADDRESS.getHostAddress()) //
				.append(':') //
				.append(sRegistryPort) //
				.append('/') //
				.append("XMLCompRMIServer") //$NON-NLS-1$
				.append(clientID) //
				.toString(); //
		/**
		 * Actual spinning lookup, to see if we can connect to the server which
		 * we have just started. We only try for a limited time before
		 * announcing failure. Set to 5 minutes.
		 */
		Remote remoteServer = null;
		Exception exception = null;
		// 300000 ms is 5 minutes.
		final long turnaroundTimeoutMillis = 300000;
		final long start = System.currentTimeMillis();
		// Retries the lookup immediately after each failure. It stops on success, on server exit,
		// or on timeout.
		while (null == remoteServer //
				&& process.isAlive() // Server is still over there, and...
				&& System.currentTimeMillis() - start < turnaroundTimeoutMillis // We're still within acceptable range
		) {
			try {
				remoteServer = Naming.lookup(serverName);
			} catch (Exception e) {
				exception = e;
			}
		}
		// If the process has died and is no longer in PROCESSES, neither branch throws and null is
		// returned.
		if (null == remoteServer) {
			if (process.isAlive()) {
				final StringWriter stringWriter = new StringWriter();
				exception.printStackTrace(new PrintWriter(stringWriter));
				throw new XMLCompConnectionException(ResourceManager.format("exception.connectionexception.timeout", //$NON-NLS-1$
						serverName, // server connection attempts string
						turnaroundTimeoutMillis, // server timeout limitations
						stringWriter.toString()) // The stack trace for the exception
				);
			} else if (PROCESSES.containsValue(process)) {
				// Removing the entry makes isProcessAlive report false for this client.
				PROCESSES.remove(clientID);
				try {
					outputReader.join();
				} catch (InterruptedException e) {
					// The output read so far is reported.
				}
				throw new XMLCompConnectionException(ResourceManager.format("exception.connectionexception.serverdied",//$NON-NLS-1$
						serverName, // server connection attempts string
						process.getExitValue(), // What the exit value was
						output.toString()) // The stack trace for the exception, if there was any
				);
			}
		}

		return remoteServer;
	}

	/**
	 * Set up a registry to bind the server skeleton to.
	 * @throws XMLCompConnectionException 
	 */
	private static void setUpRegistry() throws XMLCompConnectionException {
		boolean takenOutReadLock = false;
		RMI_REGISTRY_READ_LOCK.lock();
		try {
			takenOutReadLock = true;
			if (null != sRegistry) {
				//Not null means we can just set up the comparison, and don't need to take out any write locks. 
				//Return here to ensure that we release the read lock.
				return;
			}
		}
		finally {
			if (takenOutReadLock) {
				RMI_REGISTRY_READ_LOCK.unlock();
			}
		}
		//We only get here if sRegistry was null. If another thread has created it meanwhile, just return.
		RMI_REGISTRY_WRITE_LOCK.lock();
		try {
			if (null != sRegistry) {
				return;
			}
			// Start at the standard registry port; createRegistry moves upward if that port is
			// taken.
			final int defaultPort = Registry.REGISTRY_PORT; //1099
			createRegistry(defaultPort);
		}
		finally {
			RMI_REGISTRY_WRITE_LOCK.unlock();
		}
	}

	/**
	 * Create the registry on the given port, trying the following ports if it is taken.
	 */
	private static void createRegistry(final int portNumber) throws XMLCompConnectionException {
		try {
			sRegistry = LocateRegistry.createRegistry(portNumber);
			// The port is recorded only after the registry is created on it.
			XMLCompRMIManager.sRegistryPort = portNumber;
		} catch (RemoteException e) {
			//The range we will try for another port in.
			final int range = 20; 
			final int defaultRegistryPortNumber = Registry.REGISTRY_PORT; //1099
			// Tries ports 1099 to 1119 (21 in all). For example, a failure on 1119 gives 1119 -
			// 1099 = 20, which is not below 20, so it throws.
			if (portNumber - defaultRegistryPortNumber < range) {
				createRegistry(portNumber + 1);
			}
			else {
				throw new XMLCompConnectionException(e.getMessage());
			}
		}
	}
}
