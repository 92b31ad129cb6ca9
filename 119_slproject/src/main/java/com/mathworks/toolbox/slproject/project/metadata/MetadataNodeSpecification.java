/*
 * An in-memory MetadataNode that keeps attributes in a HashMap and children in a HashSet. put
 * checks each value with MetadataXMLUtil before storing it. Children are returned in a
 * deterministic order built from their attributes.
 */
package com.mathworks.toolbox.slproject.project.metadata;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class MetadataNodeSpecification extends CopyableMetadataNode {
    private final Map<String,String> fAttributeMap = new HashMap<String,String>();
    /**
     * Neither this class nor CopyableMetadataNode overrides equals, so the set compares children
     * by identity and every created child is kept.
     */
    private final Collection<MetadataNode> fChildNodes = new HashSet<MetadataNode>();
    private final String fName;

    private static final String DEFAULT_NAME = "Info";

    public MetadataNodeSpecification() {
        this(DEFAULT_NAME);
    }

    public MetadataNodeSpecification(String name) {
        fName = name;
    }

    public void put(String attributeKey, String value) throws ProjectException {
        MetadataXMLUtil.validateXMLValue(value);
        fAttributeMap.put(attributeKey, value);
    }

    public String get(String attributeKey) {
        return fAttributeMap.get(attributeKey);
    }

    public Collection<String> getAttributeKeys() {
        // Returns the live key view of the map, not a copy.
        return fAttributeMap.keySet();
    }

    public String getName() {
        return fName;
    }

    public Collection<MetadataNode> getChildNodes() {
        // Sorting a copy gives an order that does not depend on hash-set iteration; nodes with
        // equal sort strings keep whatever order the set produced.
        List<MetadataNode> result = new ArrayList<MetadataNode>(fChildNodes);
        result.sort((MetadataNode a, MetadataNode b) -> {
            return toSortableString(a).compareTo(toSortableString(b));
        });
        return result;
    }

    /**
     * Example: attributes b="2" and a="1" give "a1b2". The node name is not included, and a null
     * value is appended as "null".
     */
    private static String toSortableString(MetadataNode node) {
        // Sort the keys in the attribute map and then concatenate each key/value to a single string
        List<String> attributeNames = new ArrayList<String>(node.getAttributeKeys());
        Collections.sort(attributeNames);
        StringBuilder result = new StringBuilder();
        for(String key : attributeNames) {
            result.append(key).append(node.get(key));
        }
        return result.toString();
    }

    public MetadataNodeSpecification createChildNode(String name) {
        if(name == null) {
            // A null name falls back to "Info".
            name = DEFAULT_NAME;
        }
        MetadataNodeSpecification newSpecNode = new MetadataNodeSpecification(name);
        fChildNodes.add(newSpecNode);
        return newSpecNode;
    }

    public void remove(MetadataNode nodeToRemove) {
        // Because children are compared by identity, only the exact instance returned by
        // createChildNode is removed.
        fChildNodes.remove(nodeToRemove);
    }
}
