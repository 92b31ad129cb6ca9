/*
 * Static helpers that look only at the direct children of a DOM node, not deeper descendants, for
 * nodes accepted by a NodeMatcher. Name-and-attribute and tag-only matches are built from the same
 * two loops, one returning the first hit and one collecting all hits.
 */
package com.mathworks.toolbox.slproject.project.metadata.monolithic;

import java.util.ArrayList;
import java.util.Collection;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

// Functions for searching the DOM objects in the XML Document/metadata file
// we use a functor interpretation of NodeMatcher.
class DomSearcher {

    /**
     * Only static members, so no instances.
     */
    private DomSearcher() {}

    /**
     * Returns the first child, in document order, whose name equals childElementName and whose
     * attributeKey attribute equals attributeIdentifier, or null if none does.
     */
    static Node getNamedChild(Node node, final String childElementName, final String attributeKey, final String attributeIdentifier) {
        final NodeMatcher matcher = new NodeMatcher() {
            @Override
            public boolean match(Node candidate) {
                final String nodeName = candidate.getNodeName();
                if (!nodeName.equals(childElementName)) {
                    return false;
                }
                NamedNodeMap attributes = candidate.getAttributes();
                // Non-element nodes such as text nodes return no attribute map, so they never
                // match.
                if (attributes == null) {
                    return false;
                }
                Node attribute = attributes.getNamedItem(attributeKey);
                if (attribute == null) {
                    return false;
                }
                String existingName = attribute.getNodeValue();
                return existingName.equals(attributeIdentifier);
            }
        };
        return getChildNodeWithCondition(node, matcher);
    }


    /**
     * Returns the first matching child or null; the matcher is not called for null items.
     */
    static Node getChildNodeWithCondition(final Node base_node, final NodeMatcher matcher) {
        final NodeList nodes = base_node.getChildNodes();
        if (nodes == null) {
            return null;
        }
        for (int idx = 0; idx < nodes.getLength(); idx++) {
            final Node candidate_node = nodes.item(idx);
            if (candidate_node == null) {
                continue;
            }

            if (matcher.match(candidate_node)) {
                return candidate_node;
            }
        }
        return null;
    }

    /**
     * Same scan as getChildNodeWithCondition but keeps every match in document order; returns an
     * empty list, never null.
     */
    static Collection<Node> getAllChildNodesWithCondition(final Node base_node, final NodeMatcher matcher) {
        final Collection<Node> found = new ArrayList<Node>();
        final NodeList nodes = base_node.getChildNodes();
        if (nodes == null) {
            return found;
        }

        for (int idx = 0; idx < nodes.getLength(); idx++) {
            final Node candidate_node = nodes.item(idx);
            if (candidate_node == null) {
                continue;
            }

            if (matcher.match(candidate_node)) {
                found.add(candidate_node);
            }
        }

        return found;
    }

    static Collection<Node> getAllChildNodesWithTag(Node base_node, final String tag_name) {
        return getAllChildNodesWithCondition(base_node, new TagMatcher(tag_name));
    }

    /**
     * Compares names exactly and case-sensitively, so text and comment children never match an
     * ordinary tag.
     */
    private static class TagMatcher implements NodeMatcher {
        final private String fTagName;

        TagMatcher(String tagName) {
            fTagName = tagName;
        }

        @Override
        public boolean match(Node node) {
            return node.getNodeName().equals(fTagName);
        }
    }
}
