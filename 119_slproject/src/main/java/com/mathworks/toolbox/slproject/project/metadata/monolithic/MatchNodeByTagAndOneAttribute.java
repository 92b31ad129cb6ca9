/*
 * Matching is exact and case-sensitive on both the node name and the attribute value. Only the one
 * named attribute is looked at, and any other attributes are ignored.
 */
package com.mathworks.toolbox.slproject.project.metadata.monolithic;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

// MatchNodeByTagAndOneAttribute is a node matcher which matches nodes with a given tag and having a given attribute
// with the given attribute value
class MatchNodeByTagAndOneAttribute implements NodeMatcher {
    private final String fTagName;
    private final String fAttributeField;
    private final String fAttributeValue;


    /**
     * The third argument is the value the attribute must equal for a match.
     */
    MatchNodeByTagAndOneAttribute(final String tag_name, final String attribute_field_name, final String attribute_original_value) {
        fTagName = tag_name;
        fAttributeField = attribute_field_name;
        fAttributeValue = attribute_original_value;
    }


    @Override
    public boolean match(Node node) {
        if (!node.getNodeName().equals(fTagName)) {
            return false;
        }

        final NamedNodeMap attributes = node.getAttributes();
        // Non-element nodes return no attribute map and so never match.
        if (attributes == null) {
            return false;
        }
        final Node attribute = attributes.getNamedItem(fAttributeField);
        // A node with the right tag but without the attribute does not match.
        if (attribute == null) {
            return false;
        }
        final String attribute_value = attribute.getNodeValue();
        return attribute_value.equals(fAttributeValue);
    }
}
