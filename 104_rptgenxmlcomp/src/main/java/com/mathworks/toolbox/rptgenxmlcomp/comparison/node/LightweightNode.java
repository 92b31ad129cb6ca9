package com.mathworks.toolbox.rptgenxmlcomp.comparison.node;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.client.ComparisonAlgorithm;
import org.apache.commons.collections15.Predicate;

import java.util.List;

/**
 * A node is itself a parameter, so it carries a name, a value and edited and visible flags
 * alongside its children.
 */
public interface LightweightNode extends LightweightGenericNode<LightweightNode>,
                                         LightweightParameter {

    LightweightNode copy();

    List<LightweightParameter> getAllParameters();

    /**
     * Whether any of the node's parameters, its value included, meets the condition; stops at the
     * first that does.
     */
    default boolean anyAllParameter(Predicate<LightweightParameter> condition) {
        for (LightweightParameter parameter : getAllParameters()) {
            if (condition.evaluate(parameter)) {
                return true;
            }
        }
        return false;
    }

    LightweightNode getChild(String tagName);

    String getTagName();

    ComparisonAlgorithm getClient();
    
}
