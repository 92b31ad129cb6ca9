package com.mathworks.toolbox.rptgenxmlcomp.opc;

import com.mathworks.comparisons.opc.PartComparisonSource;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.ComparisonNodeFactory;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightParameter;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightXMLNode;

import java.util.Collections;

/**
 * Concrete node factory implementation for producing nodes representing PartComparisonSources.
 */
public class OPCPartNodeFactory implements ComparisonNodeFactory<PartComparisonSource> {
	
	/**
	 * Create a node to display a {@link PartComparisonSource}.
	 * 
	 * @param aPartSource The source of the part to be represented by a node.
	 * @return The node.
	 */
	@Override
	public LightweightNode createNode(PartComparisonSource aPartSource) {
		// The node is named by the part ID and starts with an empty, immutable child list. The
		// wrapper then supplies the part's name for display instead of the ID.
		LightweightNode baseNode = new LightweightXMLNode(
				aPartSource.getID(),
				true,
				Collections.<LightweightParameter>emptyList(),
				null);
		return new PartWrappedNode(baseNode, aPartSource);
	}
}
