package com.mathworks.toolbox.slproject.project.metadata;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;

import java.util.Collection;

public interface MetadataNode {
    /**
     * Implementations in this package return null for an absent key.
     */
    String get(String attributeKey);

    void put(String attributeKey, String value) throws ProjectException;

    Collection<String> getAttributeKeys();

    String getName();

    Collection<MetadataNode> getChildNodes();

    /**
     * MetadataNodeSpecification substitutes "Info" for a null name.
     */
    MetadataNode createChildNode(String childNodeName);

    void remove(MetadataNode nodeToRemove);

    /**
     * Copies the attributes and child nodes from the parameter node to this node.
     * (Uses "put" and "createChildNode" to populate
     * this node with everything from "node").
     */
    void copy(MetadataNode node) throws ProjectException;
}
