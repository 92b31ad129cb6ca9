/*
 * Wraps a ComparisonAlgorithm so that callers get completion callbacks. Each query and dispose
 * call is forwarded unchanged to the delegate. The three calls that run work (comparison,
 * filtering and applying matches) notify the listener once the delegate returns normally. If the
 * delegate throws, the exception propagates and the listener is not told. Neither field is checked
 * for null, so a null delegate or listener fails only when first used.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.client;

import com.mathworks.comparisons.filter.FilterDefinition;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.arguments.ComparisonArgumentType;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.arguments.ComparisonArguments;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.filter.XMLComparisonFilterState;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.match.NodeMatcher;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightGenericNode;
import com.mathworks.toolbox.rptgenxmlcomp.exception.XMLComparisonException;

import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A simple implementation of {@link ComparisonAlgorithm} which delegates to
 * another {@link ComparisonAlgorithm} and an {@link ClientEventListener}.
 */
public class ClientComparisonAdapter implements ComparisonAlgorithm
{
	/**
	 * Does all the real work; this class adds no state of its own.
	 */
	private final ComparisonAlgorithm fDelegateAlgorithm;
	/**
	 * Told only after the delegate's work succeeds.
	 */
	private final ClientEventListener fClientEventListener;
	
	public ClientComparisonAdapter(ComparisonAlgorithm delegateAlgorithm,
			ClientEventListener clientEventListener)
	{
		fDelegateAlgorithm = delegateAlgorithm;
		fClientEventListener = clientEventListener;
	}

	@Override
	public void dispose()
	{
		fDelegateAlgorithm.dispose();
	}

	@Override
	public String getNodeValue(UUID nodeID)
	{
		return fDelegateAlgorithm.getNodeValue(nodeID);
	}

	@Override
	public Map<UUID, LightweightGenericNode<UUID>> getLeftNodeMap()
	{
		return fDelegateAlgorithm.getLeftNodeMap();
	}

	@Override
	public Map<UUID, LightweightGenericNode<UUID>> getRightNodeMap()
	{
		return fDelegateAlgorithm.getRightNodeMap();
	}

	@Override
	public void performComparison(ComparisonArguments arguments)
			throws XMLComparisonException
	{
		// Remove the PATHS arguments before delegating the comparison.
		arguments.removeArgumentsByType(ComparisonArgumentType.PATHS);
		// The caller's own arguments object is passed on, so the PATHS removal above also changes
		// what the caller holds.
		fDelegateAlgorithm.performComparison(arguments);
		fClientEventListener.comparisonFinished();
	}

	@Override
	public void performFiltering(XMLComparisonFilterState filterState)
			throws XMLComparisonException {
		
		fDelegateAlgorithm.performFiltering(filterState);
		fClientEventListener.filteringFinished();
	}

	@Override
	public void applyMatchesAndRunComparison(List<NodeMatcher> matchers)
			throws XMLComparisonException {
		
		fDelegateAlgorithm.applyMatchesAndRunComparison(matchers);
		// Applying matches reruns the comparison, so it reports comparisonFinished rather than an
		// event of its own.
		fClientEventListener.comparisonFinished();
	}

	@Override
	public boolean isFiltered(UUID id, FilterDefinition filter) {
		return fDelegateAlgorithm.isFiltered(id, filter);
	}
	
	/**
	 * Forwards the per-side check, passing which source file the node comes from.
	 */
	public boolean isFiltered(String sourceFile, UUID id, FilterDefinition filter){
		return fDelegateAlgorithm.isFiltered(sourceFile, id, filter);
	}
	
	@Override
	public String getPartnerID(String id) {
		return fDelegateAlgorithm.getPartnerID(id);
	}
	

	@Override
	public String getCrossComparisonID(UUID nodeID) {
		return fDelegateAlgorithm.getCrossComparisonID(nodeID);
	}
}
