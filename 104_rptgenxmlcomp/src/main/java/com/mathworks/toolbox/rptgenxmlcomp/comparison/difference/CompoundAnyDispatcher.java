/*
 * Combines several sub-comparison dispatchers into one that accepts a difference when any of them
 * does. Both methods walk the list in its given order, so when more than one dispatcher accepts,
 * the earliest one is the one started.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.difference;

import com.google.common.collect.ImmutableList;
import com.mathworks.comparisons.compare.Comparison;
import com.mathworks.comparisons.difference.Difference;
import com.mathworks.comparisons.difference.SubComparisonDispatcher;
import com.mathworks.comparisons.exception.ComparisonException;
import com.mathworks.comparisons.param.ComparisonParameterSet;

import java.util.Collection;

public class CompoundAnyDispatcher< D extends Difference< ? > > implements
	SubComparisonDispatcher< D > {

	private final Collection< SubComparisonDispatcher< D > > fSubComparisonDispatchers;

	public CompoundAnyDispatcher( Collection< SubComparisonDispatcher< D > > dispatchers ) {
		// Guava's copyOf throws NullPointerException on null elements, and later changes to the
		// passed collection do not reach this list.
		fSubComparisonDispatchers = ImmutableList.copyOf( dispatchers );
	}

	@Override
	public boolean canCompare( D difference, ComparisonParameterSet parameters ) {
		for ( SubComparisonDispatcher< D > dispatcher : fSubComparisonDispatchers ) {
			if ( dispatcher.canCompare( difference, parameters ) ) {
				return true;
			}
		}
		return false;
	}

	@Override
	public Comparison< ? > start( D difference, ComparisonParameterSet parameters ) throws ComparisonException {
		// The first dispatcher able to compare the difference starts the comparison.
		for ( SubComparisonDispatcher< D > dispatcher : fSubComparisonDispatchers ) {
			// Each dispatcher's check runs again here, even if canCompare was just called.
			if ( dispatcher.canCompare( difference, parameters ) ) {
				return dispatcher.start( difference, parameters );
			}
		}
		// Reached when no dispatcher accepts, including when the list is empty.
		return null;
	}
}
