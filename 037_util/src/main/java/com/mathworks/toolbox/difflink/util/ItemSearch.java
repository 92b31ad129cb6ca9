package com.mathworks.toolbox.difflink.util;

import org.apache.commons.collections15.Transformer;

/**
 * An ItemSearch object is initialized using a search strategy inside the constructor,
 * called after construction, the ItemSearch will iterate through the search strategy
 * to find an item. The search ends at the first item found
 * 
 * @param <T>
 *            The type of item that should be returned by the search
 */
public class ItemSearch<T> {

	private final Iterable<Integer> fPortSearchStrategy;
	private final Transformer<Integer, T> fItemRetriever;

	/**
	 * Creates an ItemSearch object to perform some search strategy to retrieve
	 * an item
	 * 
	 * @param pPortSearchStrategy
	 *            The search strategy retrieve a port to consider during search
	 * @param pItemRetriever
	 *            A transformer function that will transform an argument taken
	 *            from pPortSearchStrategy to the desired item, if no item is
	 *            found, the transformer will return a null pointer
	 */
	public ItemSearch(Iterable<Integer> pPortSearchStrategy, Transformer<Integer, T> pItemRetriever) {
		fPortSearchStrategy = pPortSearchStrategy;
		fItemRetriever = pItemRetriever;
	}

	/**
	 * Searches according to the inputed strategy and returns the first matching
	 * item
	 * 
	 * @return The first item matching the search criteria, or null if none was
	 *         found
	 */
	public T getItem() {
		T answer = null;
		// Ports are tried in the strategy's order, and the transformer is not called for any port
		// after the first non-null result. An empty strategy, or one where every port gives null,
		// returns null. An exception from the transformer ends the search and propagates to the
		// caller.
		SearchLoop: for (Integer searchCriteria : fPortSearchStrategy) {
			T retrievedItem = fItemRetriever.transform(searchCriteria);
			if (retrievedItem != null) {
				answer = retrievedItem;
				break SearchLoop;
			}
		}
		return answer;
	}
}
