package com.mathworks.toolbox.rptgenxmlcomp.opc;

import com.mathworks.comparisons.compare.MultiSourceComparisonData;
import com.mathworks.comparisons.event.ComparisonEventDispatcher;
import com.mathworks.comparisons.exception.ComparisonException;
import com.mathworks.comparisons.opc.PartComparisonSource;
import com.mathworks.comparisons.param.ComparisonParameterSet;
import com.mathworks.comparisons.register.ComparisonType;
import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.XMLComparison;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.ComparisonNodeFactory;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.plugin.AbstractComparisonDriver;

import java.util.ArrayList;
import java.util.List;

/**
 * A basic hierarchical {@link com.mathworks.toolbox.rptgenxmlcomp.opc.PartComparison} for package parts.
 */
public class XMLPartComparison implements PartComparison {
	
	private final PartComparisonSource fLeftPartSource;
	private final PartComparisonSource fRightPartSource;
	
	/**
	 * Volatile because performComparison may run on an executor thread while the result is read
	 * later from another thread.
	 */
	private volatile XMLComparison fComparison;
	
	private final ComparisonType fComparisonType;
	private final ComparisonNodeFactory<PartComparisonSource> fNodeFactory;
	
	/**
	 * Construct a XMLPartComparison between two parts.
	 *
	 * @param aLeftPartSource Source of the left part to be compared.
	 * @param aRightPartSource Source of the right part to be compared.
	 * @param aComparisonType Comparison type capable of comparing the parts represented by the given sources.
	 * @param aNodeFactory Factory that produces nodes representing the comparison.
	 */
	public XMLPartComparison(
			PartComparisonSource aLeftPartSource,
			PartComparisonSource aRightPartSource,
			ComparisonType aComparisonType,
			ComparisonNodeFactory<PartComparisonSource> aNodeFactory) {
		// At least one side is required. Exactly one null side means the part was inserted or
		// deleted.
		if (aLeftPartSource == null && aRightPartSource == null) {
			throw new IllegalArgumentException();
		}
		
		fLeftPartSource = aLeftPartSource;
		fRightPartSource = aRightPartSource;
		fComparisonType = aComparisonType;
		fNodeFactory = aNodeFactory;
	}
	
	@Override
	public PartComparisonSource getLeftPartSource() {
		return fLeftPartSource;
	}
	
	@Override
	public PartComparisonSource getRightPartSource() {
		return fRightPartSource;
	}
	
	@Override
	public LightweightNode getLeftRootNode() {
		// For an inserted or deleted part, the factory builds a new node on each call, and the
		// missing side gives null. Otherwise performComparison must have run first, or
		// IllegalStateException is thrown.
		if (isInsertionOrDeletion()) {
			return createRootNode(getLeftPartSource());
		} else {
			return getHierarchicalComparison().getLeftTree().getRootNode();
		}
	}
	
	private LightweightNode createRootNode(PartComparisonSource aPartSource) {
		if (aPartSource == null) {
			return null;
		} else {
			return fNodeFactory.createNode(aPartSource);
		}
	}
	
	@Override
	public LightweightNode getRightRootNode() {
		if (isInsertionOrDeletion()) {
			return createRootNode(getRightPartSource());
		} else {
			return getHierarchicalComparison().getRightTree().getRootNode();
		}
	}
	
	@Override
	public void dispose() {
		// Only the part sources are disposed. The hierarchical comparison is not disposed here.
		if (fLeftPartSource != null) {
			fLeftPartSource.dispose();
		}
		
		if (fRightPartSource != null) {
			fRightPartSource.dispose();
		}
	}
	
	private boolean isInsertionOrDeletion() {
		return getLeftPartSource() == null || getRightPartSource() == null;
	}
	
	/**
	 * Get the result of the hierarchical comparison between the part sources.
	 *
	 * @return The hierarchical comparison.
	 * @throws IllegalStateException If no comparison result is available yet.
	 */
	@Override
	public XMLComparison getHierarchicalComparison() {
		// performComparison stores a result only when both sides are present.
		if (!hasCompared()) {
			throw new IllegalStateException("performComparison() should be called first.");
		}
		return fComparison;
	}
	
	/**
	 * Return true if the hierarchical comparison has been performed.
	 *
	 * @return True if a comparison result is available.
	 */
	private boolean hasCompared() {
		return fComparison != null;
	}
	
	/**
	 * Construct a hierarchical comparison for the two version of the package part, or handle
	 * the insertion and deletion cases if the corresponding part cannot be found.
	 *
	 * @throws com.mathworks.comparisons.exception.ComparisonException If an unexpected error occurs during the comparison.
	 * @param params parameter set used to configure the nested comparisons.
	 */
	@Override
	public void performComparison(final ComparisonParameterSet params) throws ComparisonException {
		if (!isInsertionOrDeletion()) {
			// Does nothing for an inserted or deleted part.
			fComparison = performHierarchicalComparison(params);
		}
	}
	
	/**
	 * Perform an inner comparison on the two parts and return their resulting difference tree.
	 * @param params parameter set used to configure the comparison.
	 * @return The difference tree.
	 * @throws com.mathworks.comparisons.exception.ComparisonException If an unexpected error occurs during the comparison.
	 */
	private XMLComparison performHierarchicalComparison(final ComparisonParameterSet params) throws ComparisonException {
		// Order is left then right, matching how the inner comparison sees its two sources.
		final List<ComparisonSource> partSources = new ArrayList<ComparisonSource>();
		partSources.add(getLeftPartSource().getSource());
		partSources.add(getRightPartSource().getSource());
		final MultiSourceComparisonData compareData = new MultiSourceComparisonData(partSources, params);
		
		final AbstractComparisonDriver innerComparison =
				(AbstractComparisonDriver) fComparisonType.createComparison(compareData);
		// Each inner comparison gets its own new event dispatcher.
		innerComparison.setComparisonEventDispatcher(new ComparisonEventDispatcher());
		return innerComparison.compareAndReturnHierarchicalResult();
	}
	
	@Override
	public String toString() {
		// A missing side is printed as "null".
		final String leftName = fLeftPartSource == null ? "null" : fLeftPartSource.getSource().toString();
		final String rightName = fRightPartSource == null ? "null" : fRightPartSource.getSource().toString();
		return "PartComparison{" + leftName + " v.s. " + rightName + '}';
	}
}
