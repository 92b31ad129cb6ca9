package com.mathworks.toolbox.rptgenxmlcomp.opc;

import com.mathworks.comparisons.opc.PartComparisonSource;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.decorator.NodeDecorator;

/**
 * Decorated instance of a node that can be treated as wrapping a {@link PartComparisonSource} {@code aPartSource}.
 *
 */
public class PartWrappedNode extends NodeDecorator {
	/** The part represented by this node. */
	private final transient PartComparisonSource fPartSource;
	
	/**
	 * Constructor for a PartWrappedNode.
	 *
	 * @param aParentNode The node being decorated.
	 * @param aPartSource The source of the part to be represented by the node.
	 */
	public PartWrappedNode(final LightweightNode aParentNode, final PartComparisonSource aPartSource) {
		// aParentNode is the node being decorated, not a parent in the tree.
		super(aParentNode);
		fPartSource = aPartSource;
	}
	
	/**
	 * @return Copy of this {@code PartWrappedNode} wrapping a copy of the base node.
	 */
	@Override
	public NodeDecorator copy() {
		// Only the base node is copied. The copy shares the same part source.
		return new PartWrappedNode(getBaseNode().copy(), fPartSource);
	}
	
	/**
	 * @return Name associated with this part.
	 */
	@Override
	public String getName() {
		// Overrides the base node's name, which for nodes from OPCPartNodeFactory is the part ID,
		// with the part source's name.
		return fPartSource.getName();
	}
	
	/**
	 * @return Name of the part this node represents.
	 */
	@Override
	public String getDisplayString() {
		return getName();
	}
	
	/**
	 * @return The part source being represented by this node.
	 */
	public PartComparisonSource getPartSource() {
		return fPartSource;
	}
}
