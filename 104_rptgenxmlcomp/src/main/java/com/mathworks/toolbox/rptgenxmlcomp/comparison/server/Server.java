package com.mathworks.toolbox.rptgenxmlcomp.comparison.server;

import com.mathworks.comparisons.filter.FilterDefinition;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.arguments.ComparisonArguments;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.filter.XMLComparisonFilterState;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.match.NodeMatcher;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightGenericNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.remote.RemoteComparisonCustomizer;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.remote.RemoteComparisonEventListener;
import com.mathworks.toolbox.rptgenxmlcomp.exception.XMLComparisonException;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * All methods declared in the Server interface can be used from the client side
 * <p/>
 * This allows for the starting of a comparison on the server side and monitoring of the comparison
 */
public interface Server extends Remote {

	/**
	 * Node maps are keyed by node UUID. These calls depend on initialize having been called first.
	 */
	Map<UUID, LightweightGenericNode<UUID>> getLeftNodeMap() throws RemoteException;

	String getNodeValue(UUID nodeUUID) throws RemoteException;

	Map<UUID, LightweightGenericNode<UUID>> getRightNodeMap() throws RemoteException;

	/**
	 * Must come before any other call; the implementation creates its comparison and listener
	 * here.
	 */
	void initialize(RemoteComparisonCustomizer comparisonCustomizer,
					RemoteComparisonEventListener rmiComparisonEventListener) throws RemoteException;

	/**
	 * Any non-remote failure during the comparison reaches the client as an
	 * XMLComparisonException.
	 */
	void performComparison(ComparisonArguments comparisonArguments)
		throws RemoteException, XMLComparisonException;

	void performFiltering(XMLComparisonFilterState filterState) throws RemoteException, XMLComparisonException;


    void applyMatchesAndRunComparison(List<NodeMatcher> nodeMatcher) throws RemoteException, XMLComparisonException;

	/**
	 * Keep-alive signal. The client must call this regularly, or the server process exits after
	 * several missed checks.
	 */
	void notifyThatParentIsAlive() throws RemoteException;

	void dispose() throws RemoteException;

    /**
     * Tests whether a node is filtered out by the current selected filters
     * @param nodeUUID UUID of node to test
     * @param filter the filter definition to use
     * @return true iff the node has been filtered out; false otherwise
     * @throws java.rmi.RemoteException
     */
    boolean isFiltered(final UUID nodeUUID, final FilterDefinition filter) throws RemoteException;
    
    /**
     * Tests whether a node is filtered out by the currently selected filters
     * @param location the location of the node
     * @param nodeUUID UUID of node to test
     * @param filter the filter definition to use
     * @return true iff the node has been filtered out; false otherwise
     * @throws java.rmi.RemoteException
     */
    boolean isFiltered(final String location, final UUID nodeUUID, final FilterDefinition filter) throws RemoteException;
    
    /**
     * Finds the partner of a node with the specified tag
     * @param tag identifies the node
     * @return the ID of the node partner
     * @throws java.rmi.RemoteException
     */
    String getPartnerID(final String tag) throws RemoteException;
    
    /**
     * Gets the ID of this node's cross-comparison (if any)
     * @param nodeUUID UUID of the node
     * @return the ID of this node's cross-comparison
     * @throws RemoteException 
     */
    String getCrossComparisonID(final UUID nodeUUID) throws RemoteException;
    
	/**
	 * Command-line flags for the server process. Each flag is followed by its value, and toString
	 * returns the flag text that the parser looks for.
	 */
	enum ServerArgument {
		TEMPDIR("-tempdir"), ID("-id"), REGISTRYHOST("-registryhost"), REGISTRYPORT("-registryport");

		private final String fName;

		ServerArgument(final String name) {
			fName = name;
		}

		@Override
		public String toString() {
			return fName;
		}
	}
}
