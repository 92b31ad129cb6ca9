package com.mathworks.toolbox.rptgenxmlcomp.comparison.node;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.client.ComparisonAlgorithm;

import java.util.List;

/**
 * A node is itself a parameter, so it carries a name, a value and edited and visible flags
 * alongside its children.
 */
public interface LightweightNode extends LightweightGenericNode<LightweightNode>,
                                         LightweightParameter {

    LightweightNode copy();

    List<LightweightParameter> getAllParameters();

    LightweightNode getChild(String tagName);

    String getTagName();

    ComparisonAlgorithm getClient();
    
}
