package com.mathworks.toolbox.rptgenxmlcomp.comparison.remote;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightGenericNode;

import java.util.Map;
import java.util.UUID;

import org.w3c.dom.Node;

/**
 * Remote comparison which performs XML, MDL, and SLX comparisons.
 */
public final class XMLComparisonAlgorithm extends AbstractComparisonAlgorithm {

    /**
     * Empty implementation because no extra data is needed when comparing XML.
     *
     * {@inheritDoc}
     */
    @Override
    protected void addExtraData(LightweightGenericNode<UUID> lightNode, Node childToAdd,
            Map<UUID, LightweightGenericNode<UUID>> nodeList) {
        // currently, no extra data is needed when comparing XML
    }

    /**
     * Empty implementation because no extra information is needed when comparing XML.
     *
     * {@inheritDoc}
     */
    @Override
    protected void applyPostProcessing() {
        // currently, this algorithm does not need to do anything else post-processing.
    }
}
