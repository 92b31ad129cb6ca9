/*
 * Base for part comparisons that judge two parts only as equal or different. Subclasses supply the
 * equality test. performComparison turns each side that needs showing into a single root node
 * through the node factory. The root-node getters mean nothing until performComparison has run.
 * dispose releases whichever part sources exist.
 */
package com.mathworks.toolbox.rptgenxmlcomp.opc;

import com.mathworks.comparisons.exception.ComparisonException;
import com.mathworks.comparisons.opc.PartComparisonSource;
import com.mathworks.comparisons.param.ComparisonParameterSet;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.XMLComparison;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.ComparisonNodeFactory;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;

public abstract class BinaryPartComparison implements PartComparison {

    private final PartComparisonSource fLeftPartSource;
    private final PartComparisonSource fRightPartSource;
    private final ComparisonNodeFactory<PartComparisonSource> fNodeFactory;
    /**
     * Volatile so that root nodes set by performComparison on one thread are seen by getters on
     * another. Both stay null until then, and stay null when the two parts are equal.
     */
    private volatile LightweightNode fLeftRootNode = null;
    private volatile LightweightNode fRightRootNode = null;

    public BinaryPartComparison(PartComparisonSource leftPartSource, PartComparisonSource rightPartSource, ComparisonNodeFactory<PartComparisonSource> nodeFactory) {
        this.fLeftPartSource = leftPartSource;
        this.fRightPartSource = rightPartSource;
        this.fNodeFactory = nodeFactory;
    }

    /**
     * Called only when both part sources are non-null, so implementations may read both without
     * checks.
     */
    protected abstract boolean calculateBinaryEqual() throws ComparisonException;

    @Override
    public PartComparisonSource getLeftPartSource() {
        return fLeftPartSource;
    }

    @Override
    public PartComparisonSource getRightPartSource() {
        return fRightPartSource;
    }

    @Override
    public void performComparison(ComparisonParameterSet set) throws ComparisonException {
        if(getLeftPartSource() != null && getRightPartSource() != null){
            // Nodes are built only when the contents differ; identical parts leave both roots
            // null, so nothing is reported for them.
            if (!calculateBinaryEqual()) {
                fLeftRootNode = createNode(getLeftPartSource());
                fRightRootNode = createNode(getRightPartSource());
            }
        } else {
            // at most one of the parts is present here
            if (getLeftPartSource() != null) {
                // With one side missing there is nothing to compare against, so the present side
                // always gets a node, marking it as added or removed.
                fLeftRootNode = createNode(getLeftPartSource());
            }
            if (getRightPartSource() != null) {
                fRightRootNode = createNode(getRightPartSource());
            }
        }
    }

    @Override
    public XMLComparison getHierarchicalComparison() {
        // Binary parts have no inner structure, so there is never a hierarchical comparison.
        return null;
    }

    @Override
    public LightweightNode getLeftRootNode() {
        return fLeftRootNode;
    }

    @Override
    public LightweightNode getRightRootNode() {
        return fRightRootNode;
    }

    @Override
    public void dispose() {
        // Either source may be null for a one-sided comparison, so each is checked before
        // disposing.
        if (fLeftPartSource != null) {
            fLeftPartSource.dispose();
        }
        if (fRightPartSource != null) {
            fRightPartSource.dispose();
        }
    }

    private LightweightNode createNode(PartComparisonSource source) {
        if (source == null) {
            return null;
        } else {
            return fNodeFactory.createNode(source);
        }
    }

    @Override
    public String toString() {
        final String left = fLeftPartSource == null ? "null" : fLeftPartSource.getSource().toString();
        final String right = fRightPartSource == null ? "null" : fRightPartSource.getSource().toString();
        return "PartComparison{" + left + " v.s. " + right + '}';
    }
}
