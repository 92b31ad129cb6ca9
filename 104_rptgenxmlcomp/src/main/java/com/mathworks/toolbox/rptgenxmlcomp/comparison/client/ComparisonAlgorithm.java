package com.mathworks.toolbox.rptgenxmlcomp.comparison.client;

import com.mathworks.comparisons.filter.FilterDefinition;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.arguments.ComparisonArguments;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.filter.XMLComparisonFilterState;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.match.NodeMatcher;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightGenericNode;
import com.mathworks.toolbox.rptgenxmlcomp.exception.XMLComparisonException;
import com.mathworks.util.Disposable;

import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Represents a comparison algorithm that can perform XML comparisons.
 */
public interface ComparisonAlgorithm extends Disposable
{
	/**
	 * Gets the value of the node with the given ID.
	 * 
	 * @param id a node ID
	 * @return a node value
	 */
	public String getNodeValue(UUID id);
	
	/**
	 * Gets a map of node IDs to nodes for the left file
	 * <p>
	 * @return a map of node IDs to nodes
	 */
	public Map<UUID, LightweightGenericNode<UUID>> getLeftNodeMap();
	
	/**
	 * Gets a map of node IDs to nodes for the right file.
	 * <p>
	 * @return a map of node IDs to nodes
	 */
	public Map<UUID, LightweightGenericNode<UUID>> getRightNodeMap();

	/**
	 * Performs an XML comparison with the given comparison arguments.
	 * 
	 * @param arguments the comparison arguments
	 * @throws XMLComparisonException if the comparison cannot be performed
	 */
	public void performComparison(ComparisonArguments arguments) throws XMLComparisonException;
	
	/**
	 * Performs standalone filtration
	 * @param state the state to filter with
	 * @throws XMLComparisonException if filtration cannot be performed
	 */
	public void performFiltering(XMLComparisonFilterState state) throws XMLComparisonException;
	
	/**
	* Calculates a comparison using the current matches in the given set of NodeMatchers.
	* <p>
	* @param matchers the current matches encoded in a list of {@link NodeMatcher}s
	 * @throws XMLComparisonException if the comparison cannot be performed
	*/
	public void applyMatchesAndRunComparison(List<NodeMatcher> matchers) throws XMLComparisonException;
	
	
	/**
	 * Returns whether the given ID is filtered away.
	 * 
	 * @param id a node ID
	 * @param filter a filter definition
	 * @return whether the given ID is filtered by the given filter
	 */
	public boolean isFiltered(UUID id, FilterDefinition filter);
	
	/**
	 * Returns whether the given ID is filtered out on either side.
	 * @param sourceFile the source file of the node
	 * @param id a node Id
	 * @param filter a filter definition
	 * @return whether the given ID is filtered by the given filter
	 */
	public boolean isFiltered(String sourceFile, UUID id, FilterDefinition filter);
	
	/**
	 * returns the specified node's partner if the file is being synchronized, returns the same ID otherwise.
	 * @param sourceId the ID of the node whose partner is to be retrieved
	 * @return the partner's ID
	 */
	public String getPartnerID(String sourceId);
	
	/**
	 * Gets the given node's cross-comparison matching.
	 * 
	 * @param nodeID the ID of the node whose matching is to be retrieved
	 * @return the given node's cross-comparison matching, or null if such does not exist
	 */
	public String getCrossComparisonID(UUID nodeID);

	/**
	 * Creates the algorithm a comparison runs, in this JVM or through the comparison server.
	 */
	public interface Factory
	{
		public ComparisonAlgorithm createComparison() throws XMLComparisonException;
	}
}
