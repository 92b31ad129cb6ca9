/*
 * Builds XML nodes from UUID-keyed generic nodes, carrying over name, edited flag, parameters,
 * visibility and ID, and binds each to the comparison algorithm given to attachClient.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.node;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.client.ComparisonAlgorithm;

import java.util.UUID;

public class LightweightXMLNodeFactory implements LightweightNodeFactory {

    /**
     * Null until attachClient runs, so nodes made before then get a null client.
     */
    private ComparisonAlgorithm fComparisonAlgorithm;
    
    @Override
    public void attachClient(ComparisonAlgorithm comparisonClient) {
        fComparisonAlgorithm = comparisonClient;
    }
    
    @Override
    public LightweightNode createNode(LightweightGenericNode<UUID> source) {
        // Parameters are passed as the source returns them, without the per-parameter copies
        // LightweightXMLNode.copy makes.
        LightweightNode node = new LightweightXMLNode(
                source.getName(),
                source.isEdited(),
                source.getParameters(), fComparisonAlgorithm);
        node.setVisible(source.isVisible());
        node.setID(source.getID());
        
        return node;
    }

}
