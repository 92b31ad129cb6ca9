package com.mathworks.toolbox.rptgenxmlcomp.comparison.client;

import com.mathworks.comparisons.exception.SwingExceptionHandler;
import com.mathworks.comparisons.filter.FilterDefinition;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.arguments.ComparisonArgument;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.arguments.ComparisonArgumentType;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.arguments.ComparisonArguments;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.arguments.PatternDataComparisonArgument;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.filter.XMLComparisonFilterState;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.match.NodeMatcher;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightGenericNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.remote.RemoteComparisonCustomizer;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.remote.RemoteComparisonEventListener;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.server.Server;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.util.CallableExecutor;
import com.mathworks.toolbox.rptgenxmlcomp.exception.XMLComparisonException;
import com.mathworks.toolbox.rptgenxmlcomp.gui.ResourceManager;

import java.io.File;
import java.io.Serializable;
import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Manages a server instance for performing XML comparisons, including a data model for the files
 * being compared, and the actual comparison algorithm
 */
public class XMLCompClient implements ComparisonAlgorithm
{
	/**
	 * Both factories pin RMI to XMLCompRMIManager.HOST_ADDRESS. Objects this client exports
	 * listen, and are reached, only on that address.
	 */
	private final static RMIClientSocketFactory CLIENT_SOCKET_FACTORY = new AddressedRMIClientSocketFactory(
			XMLCompRMIManager.HOST_ADDRESS);
	private final static RMIServerSocketFactory SERVER_SOCKET_FACTORY = new AddressedRMIServerSocketFactory(
			XMLCompRMIManager.HOST_ADDRESS);
	
	private final UUID fID;
	private final ClientEventListener fDelegateListener;
	private final RemoteComparisonCustomizer fRemoteComparisonCustomizer;
	private final Collection<Remote> fExportedObjects;
	private final RemoteComparisonEventListener fRemoteListener;
	/**
	 * This is volatile because the ProcessChecker thread reads it while dispose may clear it on
	 * another thread.
	 */
	private volatile Server fServer;
	
	/**
	 * Once true, RemoteExceptions and the end of the process are treated as expected and not
	 * reported as errors. It is set by dispose and by any XMLComparisonException from the server.
	 */
	private volatile boolean fServerDiedExpectedly = false;

    public XMLCompClient(RemoteComparisonCustomizer remoteCustomizer,
			ClientEventListener listener) throws XMLComparisonException
	{
		fID = UUID.randomUUID();
		fDelegateListener = listener;
		fExportedObjects = new CopyOnWriteArrayList<Remote>();
		
		fRemoteComparisonCustomizer = remoteCustomizer;
		
		// The listener is exported here, before any server exists, so the stub passed in
		// initialize can receive callbacks.
		fRemoteListener = new XMLComparisonRemoteListener(fDelegateListener);
		exportObject(fRemoteListener);
	}

	/**
     * Connects the client to the server.
     * 
     * @param serverOptions a collection of server options
     * @param serverPaths the paths to pass to the server
     * @throws XMLComparisonException if the server cannot be initialized
     */
    public void connect(Collection<String> serverOptions, final Iterable<String> serverPaths) throws XMLComparisonException {
    	// connectToServer may return null. In that case no heartbeat starts, and every later call
    	// returns its default or does nothing.
    	fServer = XMLCompRMIManager.connectToServer(this, serverOptions, serverPaths);
        
    	if (fServer != null)
        {
			try
			{
				// initialize runs before the checker starts, so the first heartbeat reaches an
				// initialized server.
				fServer.initialize(fRemoteComparisonCustomizer, fRemoteListener);
				
				// Start a Thread monitoring the process.
				Thread checkThread = new Thread(new ProcessChecker(), "Process Checker");
				checkThread.setDaemon(true);
				checkThread.start();
			} 
			catch (RemoteException e)
			{
				throw new XMLComparisonException(e);
			}
        }
    }
    
    /**
     * Disposes of the client, killing the underlying process and unexporting the RMI objects.
     */
	@Override
    public void dispose()
    {
        // The flag is set before the process is killed, so the checker and any remote call in
        // flight see the death as expected.
        fServerDiedExpectedly = true;
    	XMLCompRMIManager.killProcess(this);
        // With fServer cleared, later calls return defaults instead of reaching a dead server.
        fServer = null;
        unexportObjects();
    }
	
	/**
	 * Gets the ID of the client.
	 */
	public UUID getID()
	{
		return fID;
	}
	
	@Override
    public String getNodeValue(final UUID nodeID)
    {
		// This yields null when there is no server or the remote call fails.
		return runOnServer(
				new RemoteClosure<String>()
				{
					public String execute(Server server) throws RemoteException
					{
						return server.getNodeValue(nodeID);
					}
				}, null);
    }
	
	@Override
    public Map<UUID, LightweightGenericNode<UUID>> getLeftNodeMap()
	{
		// When there is no server or the call fails, this returns a new empty map, never null.
		return runOnServer(
				new RemoteClosure<Map<UUID, LightweightGenericNode<UUID>>>()
				{
					public Map<UUID, LightweightGenericNode<UUID>> execute(Server server)
							throws RemoteException
					{
						return server.getLeftNodeMap();
					}
				}, new HashMap<UUID, LightweightGenericNode<UUID>>());
	}

	@Override
    public Map<UUID, LightweightGenericNode<UUID>> getRightNodeMap()
	{
		return runOnServer(
				new RemoteClosure<Map<UUID, LightweightGenericNode<UUID>>>()
				{
					public Map<UUID, LightweightGenericNode<UUID>> execute(Server server)
							throws RemoteException
					{
						return server.getRightNodeMap();
					}
				}, new HashMap<UUID, LightweightGenericNode<UUID>>());
	}
    
	@Override
    public void performComparison(ComparisonArguments arguments) throws XMLComparisonException
    {
    	try
        {
            // With no server, the comparison is skipped silently and no exception is thrown.
            Server server = fServer;
            if (server != null)
            {
            	// CallableExecutor arguments must become exported remote wrappers before the
            	// arguments are sent to the server.
            	remoteAdjustArguments(arguments);
                server.performComparison(arguments);
            }
        }
        catch (RemoteException e)
        {
            // After dispose, a RemoteException is expected and swallowed.
            if (!fServerDiedExpectedly)
            {
                throw new XMLComparisonException(e);
            }
        }
        catch (XMLComparisonException e)
        {
        	// A comparison failure marks the server's end as expected, so the checker does not
        	// also report it as a dead server.
        	fServerDiedExpectedly = true;
        	throw e;
        }
    }

	@Override
	public void performFiltering(XMLComparisonFilterState filterState)
			throws XMLComparisonException {
		try
		{
            Server server = fServer;
            if (server != null)
            {
                server.performFiltering(filterState);
            }
		}
		catch (RemoteException e)
        {
            if (!fServerDiedExpectedly)
            {
                throw new XMLComparisonException(e);
            }
        }
		catch (XMLComparisonException e)
        {
        	fServerDiedExpectedly = true;
        	throw e;
        }
	}
	
	@Override
    public boolean isFiltered(final UUID id, final FilterDefinition filter)
    {
    	// This yields false when there is no server or the remote call fails.
    	return runOnServer(
        		new RemoteClosure<Boolean>()
        		{
        			public Boolean execute(Server server) throws RemoteException
        			{
        				return Boolean.valueOf(server.isFiltered(id, filter));
        			}
        		}, Boolean.FALSE).booleanValue();
    }
	
	@Override
    public boolean isFiltered(final String sourceFile, final UUID id, final FilterDefinition filter){
		return runOnServer(new RemoteClosure<Boolean>(){
			public Boolean execute(Server server) throws RemoteException{
				return Boolean.valueOf(server.isFiltered(sourceFile, id, filter));
			}
		}, Boolean.FALSE).booleanValue();
	}


	@Override
	public String getPartnerID(final String sourceId) {


		return runOnServer(new RemoteClosure<String>(){
			public String execute(Server server) throws RemoteException{
				return server.getPartnerID(sourceId);
			}
		}, null);
	}
	
	 @Override
	 public String getCrossComparisonID(final UUID nodeID)
	 {
		 return runOnServer(
				new RemoteClosure<String>()
				{
					@Override
					public String execute(Server server) throws RemoteException
					{
						return server.getCrossComparisonID(nodeID);
					}
				}, null);
	 }

	/**
	 * This never throws. It returns defaultValue when there is no server or the call fails, and
	 * reports unexpected RemoteExceptions through SwingExceptionHandler.
	 */
	private <T> T runOnServer(RemoteClosure<T> closure, T defaultValue)
	{
		try {
			Server server = fServer;
			if (server == null)
			{
				return defaultValue;
			}
			else
			{
				return closure.execute(server);
			}
		} catch (RemoteException e) {
			if (!fServerDiedExpectedly)
			{
				SwingExceptionHandler.handle(new XMLComparisonException(e));
			}
		}
		return defaultValue;
	}
	
	@Override
	public void applyMatchesAndRunComparison(List<NodeMatcher> matchers)
			throws XMLComparisonException {
		try {
			Server server = fServer;
			if (server != null)
			{
				server.applyMatchesAndRunComparison(matchers);
			}
		} catch (RemoteException e) {
            if (!fServerDiedExpectedly)
            {
                throw new XMLComparisonException(e);
            }
		}
        catch (XMLComparisonException e)
        {
        	fServerDiedExpectedly = true;
        	throw e;
        }
	}
    
    /**
     * Exports a remote object to this machine, with predetermined socket factories.
	 * @throws XMLComparisonException if the object cannot be exported
     */
    private <T extends Remote> void exportObject(T object) throws XMLComparisonException
    {
		try
		{
			// Port 0 lets RMI pick an anonymous port. The object is recorded so dispose can
			// unexport it.
			UnicastRemoteObject.exportObject(object, 0, CLIENT_SOCKET_FACTORY, SERVER_SOCKET_FACTORY);
			fExportedObjects.add(object);
		} 
		catch (RemoteException e)
		{
			throw new XMLComparisonException(e);
		}
    }
    
    /**
     * Unexports all objects that have been sent across the local RMI.
     */
    private void unexportObjects()
    {
    	for (Remote remote : fExportedObjects)
    	{
    		try
    		{
    			// Forced unexport does not wait for calls still in progress. An object already
    			// unexported is skipped without error.
    			UnicastRemoteObject.unexportObject(remote, true);
    		} 
    		catch (NoSuchObjectException e)
    		{
    			// Nop
    		}
    	}
    }
	
	/**
	 * Adjusts the arguments before sending them to the server: replaces {@link CallableExecutor} instances with
	 * RMI-exported versions of them.
	 */
	private void remoteAdjustArguments(ComparisonArguments allArguments) throws XMLComparisonException
	{
		replaceCallableExecutors(allArguments);
	}
	
	/**
	 * Replaces any {@link CallableExecutor}s in the pattern data arguments with ones that can be run over RMI.
	 * 
	 * @param args the list of server arguments
	 */
	private void replaceCallableExecutors(ComparisonArguments args) throws XMLComparisonException
	{
		// Only PATTERN_DATA values that are CallableExecutors are replaced. All other values are
		// sent unchanged.
		for (ComparisonArgument arg : args.getArgumentsOfType(ComparisonArgumentType.PATTERN_DATA))
		{
			Serializable value = arg.getValue();
			if (value instanceof CallableExecutor)
			{
				args.removeArgument(arg);
				ComparisonArgument replacedArg = new PatternDataComparisonArgument<Serializable>(createCallableExecutorWrapper((CallableExecutor) value));
				args.addArgument(replacedArg);
			}
		}
	}
	
	/**
	 * Creates an RMI callable executor out of a given callable executor.
	 * <p>
	 * Also, ensures that the returned object is registered in the exported objects.
	 * 
	 * @param callableExecutor the callable executor to register.
	 * @return the callable executor remote interface
	 */
	private Serializable createCallableExecutorWrapper(CallableExecutor callableExecutor) throws XMLComparisonException
	{
		// Every call exports a new wrapper, and it stays exported until dispose.
		XMLComparisonRemoteCallableExecutor wrapper = new XMLComparisonRemoteCallableExecutor(callableExecutor);
		exportObject(wrapper);
		return wrapper;
	}
	
	/**
	 * Checks that the process is still working.
	 */
	private class ProcessChecker implements Runnable
	{

		@Override
		public void run()
		{
			try
			{
				// This is the heartbeat: while the process is alive, the server is pinged every 3
				// seconds.
				while (isConnected())
				{
					Server server = fServer;
					if (server != null)
					{ // While alive, alert the server that the parent is alive
						// A RemoteException here ends the loop and is reported as a server error,
						// unless the server's end was expected.
						server.notifyThatParentIsAlive();
					}
					
					// Sleep for 3 seconds.
					Thread.sleep(3000);
				}

				// The loop ends when the process is no longer alive. That counts as an error
				// unless dispose or a comparison failure set the flag.
				if (!fServerDiedExpectedly)
				{ // If the server died, but didn't die expectedly, then that is an error
					fDelegateListener.serverError(new XMLComparisonException(
							ResourceManager.getString("exception.serverdeadexception")));
				}
			} 
			catch (RemoteException | InterruptedException e)
			{
				if (!(e instanceof RemoteException) || !fServerDiedExpectedly)
				{
					fDelegateListener.serverError(new XMLComparisonException(e));
				}
			}
		}
		
		private boolean isConnected()
		{
			return XMLCompRMIManager.isProcessAlive(XMLCompClient.this);
		}
	}
    
    /**
     * A single remote call. It lets runOnServer apply the shared null check, default value and
     * error handling.
     */
    private interface RemoteClosure<T>
    {
    	public T execute(Server server) throws RemoteException;
    }
    
    /**
     * Connects the client to a server, using the PATHS arguments as the server paths.
     * @param arguments the comparison arguments; the PATHS arguments are removed from them
     * @param file a file to use for tempdir
     * @throws XMLComparisonException if the connection cannot be established.
     */
	public void connectClient(ComparisonArguments arguments,
			File file) throws XMLComparisonException
	{
		// The server receives TEMPDIR followed by the absolute path with a trailing separator, for
		// example /tmp/x becomes /tmp/x/.
		ArrayList<String> serverArgs = new ArrayList<String>();
        serverArgs.add(Server.ServerArgument.TEMPDIR.toString());
        serverArgs.add(file.getAbsolutePath() + File.separator);	
        
        // The PATHS value must be an ArrayList of strings, or the cast below fails. It is read
        // before the PATHS entries are removed.
        Object singleArgumentValue = arguments.extractSingleArgumentValue(ComparisonArgumentType.PATHS);
        arguments.removeArgumentsByType(ComparisonArgumentType.PATHS);
        connect(serverArgs, (ArrayList<String>) singleArgumentValue);	
	}
}
