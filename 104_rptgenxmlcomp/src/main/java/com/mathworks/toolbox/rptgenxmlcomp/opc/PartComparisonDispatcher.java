package com.mathworks.toolbox.rptgenxmlcomp.opc;

import com.mathworks.comparisons.opc.PartComparisonSource;
import com.mathworks.comparisons.opc.PartMatcher;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Match two sets of package parts and generate one {@link PartComparison} for every pair of matching parts found
 * using a supplied {@link PartMatcher}
 *
 */
public class PartComparisonDispatcher {
	private final PartMatcher fPartMatcher;
	private final PartComparisonFactory fPartComparisonFactory;
	
	/**
	 * Constructor for a PartComparisonDispatcher, combining two sets of package parts into a sequence of pair-wise
	 * {@code PartComparison} instances.
	 *
	 * @param aPartMatcher The match predicate to use.
	 * @param aPartComparisonFactory Strategy defining how comparable part-pairs are to be represented.
	 */
	public PartComparisonDispatcher(PartMatcher aPartMatcher, PartComparisonFactory aPartComparisonFactory) {
		fPartMatcher = aPartMatcher;
		fPartComparisonFactory = aPartComparisonFactory;
	}
	
	/**
	 * Match the parts in each of the two given sets and create one {@link PartComparison} for every pair of matching
	 * parts found. {@code PartComparison} entities are also created for the parts found in just one (or the other) set
	 * and let the {@link PartComparisonFactory} decide on how to handle parts which are only present in one of the
	 * multi-parts.
	 *
	 * @param leftPartSources The source(s) of the left part(s) to be compared.
	 * @param rightPartSources The source(s) of the right part(s) to be compared.
	 * @return A collection of {@code PartComparison} entities.
	 */
	public Collection<PartComparison> matchParts(Collection<PartComparisonSource> leftPartSources, Collection<PartComparisonSource> rightPartSources) {
		return createPartComparisons(leftPartSources, rightPartSources);
	}
	
	/**
	 * Create a collection of part comparisons for each part pair that matches.
	 *
	 * @param leftParts The collection of part to be considered for the left-hand side comparison
	 * @param rightParts The collection of part to be considered for the right-hand side comparison
	 * @return A collection of part comparisons, including those for unmatched parts on either side.
	 */
	private Collection<PartComparison> createPartComparisons(final Iterable<PartComparisonSource> leftParts, final Collection<PartComparisonSource> rightParts) {
		// Result order: one entry per left part in iteration order (matched or left-only), then
		// the unmatched right parts.
		final Collection<PartComparison> comparisons = new ArrayList<PartComparison>();
		
		final Collection<PartComparisonSource> found = new ArrayList<PartComparisonSource>();
		for (PartComparisonSource leftPart : leftParts) {
			// All of rightParts is searched for each left part, and matched parts are not removed.
			// So one right part can be paired with more than one left part.
			PartComparisonSource matchingPart = getMatchingSource(rightParts, leftPart);
			if (matchingPart != null) {
				found.add(matchingPart);
			}
			// A null match makes this a left-only comparison. If the factory returns null, the
			// part is left out entirely.
			PartComparison current = createPartComparison(leftPart, matchingPart);
			if (current != null) {
				comparisons.add(current);
			}
		}
		
		final Collection<PartComparisonSource> notFound = new ArrayList<PartComparisonSource>(rightParts);
		// removeAll uses equals() and drops every occurrence of a matched part, so only right
		// parts never matched remain.
		notFound.removeAll(found);
		comparisons.addAll(createUnmatchedRightPartComparisons(notFound));
		
		return comparisons;
	}
	
	/**
	 * @param candidateSources The parts searched for a match
	 * @param sourceToMatch A specific part for which a matching part is sought
	 * @return The first candidate matching the specified part, or {@code null} if there is none.
	 */
	private PartComparisonSource getMatchingSource(Iterable<PartComparisonSource> candidateSources, PartComparisonSource sourceToMatch) {
		// Returns the first candidate in iteration order that matches. An empty collection gives
		// null.
		for (PartComparisonSource rightPart : candidateSources) {
			if (fPartMatcher.matches(sourceToMatch, rightPart)) {
				return rightPart;
			}
		}
		return null;
	}
	
	/**
	 * @param leftPart Specific {@link PartComparisonSource} describing the left-hand part to be compared.
	 * @param rightPart Specific {@link PartComparisonSource} describing the right-hand part to be compared.
	 * @return The part comparison created by the factory, possibly {@code null}.
	 */
	private PartComparison createPartComparison(PartComparisonSource leftPart, PartComparisonSource rightPart) {
		return fPartComparisonFactory.createPartComparison(leftPart, rightPart);
	}
	
	/**
	 * Create part comparisons, one per element in packageParts, each with no left-hand part.
	 *
	 * @param packageParts A collection of parts where no match has been found in the corresponding package.
	 * @return A collection of {@code PartComparison} instances, each one describing the difference between a specific
	 * 					part and a corresponding blank item in the other package.
	 */
	private Collection<PartComparison> createUnmatchedRightPartComparisons(final Collection<PartComparisonSource> packageParts) {
		final Collection<PartComparison> comparisons = new ArrayList<PartComparison>(packageParts.size());
		for (PartComparisonSource packagePart : packageParts) {
			// A null left part marks each of these as present only on the right.
			final PartComparison temp = createPartComparison(null, packagePart);
			if (temp != null) {
				comparisons.add(temp);
			}
		}
		return comparisons;
	}
}
