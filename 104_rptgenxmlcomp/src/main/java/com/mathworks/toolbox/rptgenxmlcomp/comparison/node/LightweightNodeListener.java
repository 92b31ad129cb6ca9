package com.mathworks.toolbox.rptgenxmlcomp.comparison.node;

import java.util.List;
import java.util.Map;

public interface LightweightNodeListener {

    /**
     * Called when the properties of a node change.
     */
    void nodeModified();

    /**
     * Called when the partner of a node is changed.
     */
    void partnerChanged();

    /**
     * Called when a list of child nodes are removed from a node.
     *
     * @param children children removed
     */
    void childrenRemoved(Map<Integer, LightweightNode> children);

    /**
     * Called when a list of child nodes are added to a node.
     *
     * @param children children added
     */
    void childrenAdded(List<LightweightNode> children);
}
