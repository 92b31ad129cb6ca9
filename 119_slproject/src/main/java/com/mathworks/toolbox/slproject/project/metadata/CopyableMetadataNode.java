package com.mathworks.toolbox.slproject.project.metadata;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;

import java.util.Collection;

/**
 * Class with infrastructure for duplicating this MetadataNode.
 */
public abstract class CopyableMetadataNode implements MetadataNode {
    /**
     * Copies the attributes and child nodes from the parameter node to this MetadataNode.
     */
    public void copy(MetadataNode node) throws ProjectException {
        // copy all attributes
        Collection<String> keys = node.getAttributeKeys();
        // Adds to this node without clearing it: existing keys are overwritten, and copying twice
        // creates each child twice.
        for(String key : keys) {
            put(key, node.get(key));
        }

        // copy all child nodes
        Collection<MetadataNode> children = node.getChildNodes();
        for(MetadataNode child : children) {
            // Recurses through the whole subtree of the source node.
            createChildNode(child.getName()).copy(child);
        }
    }
}
