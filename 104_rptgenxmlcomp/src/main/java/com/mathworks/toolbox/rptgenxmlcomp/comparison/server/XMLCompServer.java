package com.mathworks.toolbox.rptgenxmlcomp.comparison.server;

import com.mathworks.comparisons.filter.FilterDefinition;
import com.mathworks.comparisons.util.ExceptionUtils;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.arguments.ComparisonArgument;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.arguments.ComparisonArgumentType;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.arguments.ComparisonArguments;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.arguments.PatternDataComparisonArgument;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.client.ComparisonAlgorithm;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.filter.XMLComparisonFilterState;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.match.NodeMatcher;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightGenericNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.remote.RemoteCallableExecutor;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.remote.RemoteComparisonCustomizer;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.remote.RemoteComparisonEventListener;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.util.CallableExecutor;
import com.mathworks.toolbox.rptgenxmlcomp.exception.XMLComparisonException;
import com.mathworks.toolbox.rptgenxmlcomp.util.LogFileMessageHandler;
import com.mathworks.toolbox.rptgenxmlcomp.util.MessageHandler;

import java.io.File;
import java.io.Serializable;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Arrays;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * RMI server run in its own JVM. It is bound in the registry as "XMLCompRMIServer" plus the id
 * argument, so each server process needs a distinct id.
 */
public class XMLCompServer implements Server {

	private final static AtomicInteger CHECKS_SINCE_PARENT_NOTIFICATION = new AtomicInteger(0);
	private static Remote sServerStub = null;
	private static XMLCompServer sInstance = null;
	private final ServerMessageHandler fServerMessageHandler;
	private ComparisonAlgorithm fComparison;
	private RemoteComparisonEventListener fListener;

	public XMLCompServer(final ServerMessageHandler serverMessageHandler) {
		fServerMessageHandler = serverMessageHandler;
	}

    /**
     * Main method to start the RMI server for the XML comparison.
     *
     * @param args the server arguments
     */
	public static void main(final String[] args) {
		final Map<Server.ServerArgument, String> argumentsMap = extractArguments(args);
		// Exit code 2 is used here because the log file lives in TEMPDIR, so nothing can be logged
		// without it.
		if (argumentsMap.get(Server.ServerArgument.ID) == null || argumentsMap.get(Server.ServerArgument.TEMPDIR) == null) {
			// serverMessageHandler not available yet
			System.exit(2);
		}

		final String id = argumentsMap.get(Server.ServerArgument.ID);
		final String tempdir = argumentsMap.get(Server.ServerArgument.TEMPDIR);
		// REGISTRYPORT is not checked above. A missing or non-numeric value throws
		// NumberFormatException here, outside the try, so nothing is logged.
		final int registryPort = Integer.parseInt(argumentsMap.get(Server.ServerArgument.REGISTRYPORT));
		final String registryHost = argumentsMap.get(Server.ServerArgument.REGISTRYHOST);
		final ServerMessageHandler messageHandler = new ServerMessageHandler(tempdir);
		try {
			messageHandler.handle("Starting the Server");
			messageHandler.handle("ServerID: " + id);
			messageHandler.handle("Registry host: " + registryHost);
			messageHandler.handle("Registry port: " + registryPort);
			// This only builds a registry reference; the registry is first contacted by bind
			// below.
			final Registry registry = LocateRegistry.getRegistry(registryHost, registryPort);
			messageHandler.handle("RMI registry ready");
			sInstance = new XMLCompServer(messageHandler);
			messageHandler.handle("Server instance created");
			// Export the server object for remote access
			sServerStub = UnicastRemoteObject.exportObject(sInstance, 0);
			messageHandler.handle("Server object exported: " + sServerStub);
			// Register in the remote registry
			registry.bind("XMLCompRMIServer" + id, sServerStub);
			messageHandler.handle("Server bound to registry");

            //We start monitoring to parent's life just before turning into
            //ready
            sInstance.monitorParentLife();
			messageHandler.handle("Server ready: " + new Date());
            // Just before the JVM exits unbind the server from the registry.
			Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
				public void run() {
					messageHandler.handle("Unbinding server " + id);
					try {
						registry.unbind("XMLCompRMIServer" + id);
					} catch (Exception e) {
						messageHandler.handle("Exception unbinding server " + e);
					}
					messageHandler.handle("Shutting down server: " + new java.util.Date());
				}
			}));
		} catch (Exception e) {
			messageHandler.handle("Server exception: " + ExceptionUtils.exceptionToString(e));
			// Exit code 3 marks any failure while starting or binding the server.
			System.exit(3);
		}
		finally {
			if (sInstance != null) {
				sInstance.dispose();
			}
		}
	}

	/**
	 * Errors are logged, not thrown. If creation fails, fComparison stays unset and later calls
	 * that use it fail.
	 */
	public void initialize(final RemoteComparisonCustomizer customizer, final RemoteComparisonEventListener aListener) {
		try {
			fComparison = customizer.getComparisonFactory().createRemoteComparison();
			fListener = aListener;
			fServerMessageHandler.setRemoteComparisonEventListener(fListener);
		} catch(final Exception ex) {
			fServerMessageHandler.handle("Error creating remote comparison: " + ExceptionUtils.exceptionToString(ex));
		}
	}

	public Map<UUID, LightweightGenericNode<UUID>> getLeftNodeMap() {
		return fComparison.getLeftNodeMap();
	}

	public Map<UUID, LightweightGenericNode<UUID>> getRightNodeMap() {
		return fComparison.getRightNodeMap();
	}
    @Override
    public String getNodeValue(final UUID nodeUUID) {
        return fComparison.getNodeValue(nodeUUID);
    }

	/**
	 * RemoteException is rethrown unchanged, and other exceptions are wrapped. The listener is
	 * told only when the comparison succeeds.
	 */
	public void performComparison(final ComparisonArguments comparisonArguments) throws RemoteException, XMLComparisonException {
		fServerMessageHandler.handle("Running comparison");
		try {
			// Executors must be wrapped before the comparison runs so it only sees local
			// CallableExecutor instances.
			remoteAdjustArguments(comparisonArguments);

			fComparison.performComparison(comparisonArguments);
			fServerMessageHandler.handle("Finished Comparison");
			fListener.comparisonFinished();
        } catch (final RemoteException re) {
            fServerMessageHandler.handle("Comparison threw exception: " + ExceptionUtils.exceptionToString(re));
            throw re;
        } catch (final Exception e) {
            fServerMessageHandler.handle("Comparison threw exception: " + ExceptionUtils.exceptionToString(e));
            throw new XMLComparisonException(e);
        }
	}

    @Override
    public void performFiltering(XMLComparisonFilterState filterState) throws RemoteException, XMLComparisonException {
        fServerMessageHandler.handle("Filtering");
		try {
			fComparison.performFiltering(filterState);
			fListener.filteringFinished();
        } catch (final RemoteException re) {
            fServerMessageHandler.handle("Comparison threw exception: " + ExceptionUtils.exceptionToString(re));
            throw re;
        } catch (final Exception e) {
            fServerMessageHandler.handle("Comparison threw exception: " + ExceptionUtils.exceptionToString(e));
            throw new XMLComparisonException(e);
        }
    }

    @Override
    public void applyMatchesAndRunComparison(final List<NodeMatcher> nodeMatcher) throws RemoteException, XMLComparisonException {
        fServerMessageHandler.handle("Custom Matches");
		try {
			fComparison.applyMatchesAndRunComparison(nodeMatcher);
			fListener.comparisonFinished();
        } catch (final RemoteException re) {
            fServerMessageHandler.handle("Comparison threw exception: " + ExceptionUtils.exceptionToString(re));
            throw re;
        } catch (final Exception e) {
            fServerMessageHandler.handle("Comparison threw exception: " + ExceptionUtils.exceptionToString(e));
            throw new XMLComparisonException(e);
        }
    }

	/*---------------------------------------*/

	public void notifyThatParentIsAlive() throws RemoteException {
		// The counter is static and shared with the monitor thread, so an atomic set is used.
		CHECKS_SINCE_PARENT_NOTIFICATION.set(0);
	}

	/*---------------------------------------*/

    private static Map<Server.ServerArgument, String> extractArguments(final String[] args) {
        // A flag that is absent, or that is the last argument, gets no entry. If a flag is
        // repeated, indexOf picks its first occurrence.
        Map<Server.ServerArgument, String> argumentsMap = new EnumMap<>(Server.ServerArgument.class);
        List<String> argumentsList = Arrays.asList(args);

        for (Server.ServerArgument p : Server.ServerArgument.values()) {
            String arg = p.toString();
            // The value follows the flag, so the flag must not be the last argument
            if (argumentsList.contains(arg) && argumentsList.size() > (argumentsList.indexOf(arg) + 1)) {
                argumentsMap.put(p, argumentsList.get(argumentsList.indexOf(arg) + 1));
            }
        }
        return argumentsMap;
    }

    /**
     * Starts recurrent checks on parent's keep-alive signals
     */
	private void monitorParentLife() {
        // We check parent's life every CHECK_RATE milliseconds
        final int CHECK_RATE = 10000;
        // We decide that parent is gone after this number of failed checks
        final int MAX_CHECKS = 3;

		// The counter is incremented every 10000 ms and reset by each keep-alive. The process
		// exits on the increment that takes it past 3. For example, after a reset just after a
		// check, the fourth check at 40 s exits; a reset just before a check gives about 30 s.
		new Thread(new Runnable() {

			public void run() {
				try {
					while (true) {
						Thread.sleep(CHECK_RATE);
						if (CHECKS_SINCE_PARENT_NOTIFICATION.incrementAndGet() > MAX_CHECKS) {
                            fServerMessageHandler.handle("Client process has disappeared. Exiting");
                            // This triggers the shutdown hook registered in main, which unbinds
                            // the server.
                            System.exit(4);
						}
                    }
				} catch (final InterruptedException interrupted) {
                    // An interrupt ends monitoring only; the server keeps running with no
                    // keep-alive check.
                    fServerMessageHandler.handle("Client monitoring interrupted.  Monitor thread exiting: " + ExceptionUtils.exceptionToString(interrupted));
				}
			}

		}).start();
        fServerMessageHandler.handle("Client monitor thread started");
	}


    /**
     * Tests whether a node is filtered out by the currently selected filter definitions
     * @param nodeUUID UUID of node to test
     * @param filter the filter definition to use
     * @return true iff the node has been filtered out; false otherwise
     * @throws java.rmi.RemoteException
     */
    @Override
    public boolean isFiltered(final UUID nodeUUID, final FilterDefinition filter) throws RemoteException {
        return fComparison.isFiltered(nodeUUID, filter);
    }

     /**
     * Tests whether a node is filtered out by the currently selected filters
     * @param location the location of the node
     * @param nodeUUID UUID of node to test
     * @param filter the filter definition to use
     * @return true iff the node has been filtered out; false otherwise
     * @throws java.rmi.RemoteException
     */
    @Override
    public boolean isFiltered(final String location, final UUID nodeUUID, final FilterDefinition filter) throws RemoteException {
        return fComparison.isFiltered(location, nodeUUID, filter);
    }

    @Override
    public String getPartnerID( final String tag) throws RemoteException {
        return fComparison.getPartnerID(tag);
    }
    
    @Override
    public String getCrossComparisonID( final UUID nodeUUID) throws RemoteException {
        return fComparison.getCrossComparisonID(nodeUUID);
    }
    
	/**
	 * Handles the messages for the XML Comparison Server
	 *
	 */
	private static class ServerMessageHandler implements MessageHandler {
		private final MessageHandler fLogFileMessageHandler;
		private volatile RemoteComparisonEventListener fRemoteComparisonEventListener = null;

		/**
		 * Constructor
		 *
		 * @param tempdir directory holding the log file
		 */
		private ServerMessageHandler(final String tempdir) {
			// All server messages are written to log.txt inside TEMPDIR.
			fLogFileMessageHandler = new LogFileMessageHandler(new File(tempdir, "log.txt"));
		}

		/**
		 * Handle the message provided
		 *
		 * @param message the message to log
		 */
		public void handle(final String message) {
			fLogFileMessageHandler.handle(message);
		}

		/**
		 * Sets the RemoteComparisonEventListener
		 *
		 * @param remoteComparisonEventListener the listener to set
		 */
		public void setRemoteComparisonEventListener(final RemoteComparisonEventListener remoteComparisonEventListener) {
			fRemoteComparisonEventListener = remoteComparisonEventListener;
		}
	}

	/**
	 * Does nothing when initialize has not created a comparison.
	 */
	public void dispose() {
		if (fComparison != null) {
			fComparison.dispose();
		}
	}

	/**
	 * Any callable executors of type RemoteCallableExecutor are replaced by a version which wraps the remote version.
	 * This involves removing the original comparison argument and then adding a new argument
	 * wrapping the original executor.
	 *
	 */
	private static void remoteAdjustArguments(final ComparisonArguments comparisonArguments) {
		replaceCallableExecutors(comparisonArguments);
	}

	/**
	 * See {@link #remoteAdjustArguments(com.mathworks.toolbox.rptgenxmlcomp.comparison.arguments.ComparisonArguments)}
	 *
	 * @param comparisonArguments the arguments to adjust
	 */
	private static void replaceCallableExecutors(final ComparisonArguments comparisonArguments) {
		final java.util.Collection<ComparisonArgument<?>> patternDataArguments = comparisonArguments.getArgumentsOfType(
			ComparisonArgumentType.PATTERN_DATA);

		for (final ComparisonArgument<?> argument : patternDataArguments) {
			final Serializable originalArgumentValue = argument.getValue();
			// Only RemoteCallableExecutor values are replaced; other pattern-data arguments are
			// left unchanged.
			if (originalArgumentValue instanceof RemoteCallableExecutor) {
				@SuppressWarnings("unchecked")
				final RemoteCallableExecutor executor = (RemoteCallableExecutor)originalArgumentValue;
				comparisonArguments.removeArgument(argument);
				// The replacement argument is added in place of the removed one, holding the
				// original executor wrapped in a local CallableExecutor.
				comparisonArguments.addArgument(new PatternDataComparisonArgument<>(new WrappingCallableExecutor(executor)));
			}
		}
	}

	/**
	 * Wraps a remote callable executor.
	 *
	 */
	private static class WrappingCallableExecutor implements CallableExecutor {
		/**
		 * Executor to wrap
		 */
		private final RemoteCallableExecutor fExecutor;

		/**
		 * Protected constructor.
		 *
		 * @param executor The executor to wrap
		 */
		protected WrappingCallableExecutor(final RemoteCallableExecutor executor) {
			fExecutor = executor;
		}

		/**
		 * RemoteException is rethrown unchecked inside a RuntimeException. Other exceptions from
		 * the executor pass through unchanged.
		 */
		public <T extends Serializable> T execute(final Callable<T> callable) throws Exception {
			try {
				return fExecutor.execute(callable);
			} catch (RemoteException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
