package com.mathworks.toolbox.rptgenxmlcomp.comparison.tree;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.util.Disposable;

import java.util.Map;
import java.util.UUID;

/**
 * Builds one tree and an ID-to-node map from a single source.
 */
public interface TreeBuilder<T> extends Disposable {
    void build(T object);

    Tree getTree();

    Map<UUID, LightweightNode> getIdToNodeMap();
}
