/*
 * A MetadataNode view over a DOM Element. Attributes are read and written directly on the element,
 * and child wrappers are created fresh on each call. New children are created by the owner
 * document and appended. The element is the only state, so every change goes straight into the
 * DOM.
 */
package com.mathworks.toolbox.slproject.project.metadata;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MetadataNodeXml extends CopyableMetadataNode {
    private final Element fRootNode;

    public MetadataNodeXml(final Element rootNode) {
        fRootNode = rootNode;
    }

    public String get(String attributeKey) {
        Node attribute = getFileAttributeMap().getNamedItem(attributeKey);
        // A missing attribute yields null rather than an empty string.
        if(attribute == null) {
            return null;
        } else {
            return attribute.getNodeValue();
        }
    }

    public Collection<String> getAttributeKeys() {
        // Collected into a HashSet, so the key order is arbitrary.
        Collection<String> result = new HashSet<String>();
        NamedNodeMap attributes = getFileAttributeMap();
        for(int i=0; i<attributes.getLength(); i++) {
            Node attributeNode = attributes.item(i);
            result.add(attributeNode.getNodeName());
        }
        return result;
    }

    public String getName() {
        return fRootNode.getNodeName();
    }

    public Collection<MetadataNode> getChildNodes() {
        Collection<MetadataNode> result = new ArrayList<MetadataNode>();
        NodeList children = fRootNode.getChildNodes();
        for(int i=0; i< children.getLength(); i++) {
            Node child = children.item(i);
            // Only element children are wrapped; text and comment nodes are skipped.
            if(Element.class.isInstance(child)) {
                result.add(new MetadataNodeXml((Element)child));
            }
        }
        return result;
    }

    private NamedNodeMap getFileAttributeMap() {
        return fRootNode.getAttributes();
    }

    /**
     * Unlike MetadataNodeSpecification, the value is written without validation.
     */
    public void put(String attributeKey, String newValue) {
        fRootNode.setAttribute(attributeKey, newValue);
    }

    public MetadataNode createChildNode(String name) {
        return createNewChildMetadataNodeXml(name);
    }

    private MetadataNode createNewChildMetadataNodeXml(String category) {
        // Per DOM, createElement throws a DOMException if the name is not a legal XML name.
        Element childNode = fRootNode.getOwnerDocument().createElement(category);
        fRootNode.appendChild(childNode);
        return new MetadataNodeXml(childNode);
    }

    /**
     * Removes the first element child that has the same name and carries every attribute of
     * nodeToRemove with an equal value. Extra attributes on the child and grandchildren are
     * ignored. Example: nodeToRemove File{path="a"} matches a child File{path="a", type="x"}. When
     * nodeToRemove has no attributes, the first element with that name is removed.
     */
    public void remove(MetadataNode nodeToRemove) {
        NodeList children = fRootNode.getChildNodes();
        for(int i=0; i< children.getLength(); i++) {
            // Skip text and other non-element nodes
            if(!Element.class.isInstance(children.item(i))) {
                continue;
            }
            Element child = (Element)children.item(i);
            if(child.getNodeName().equals(nodeToRemove.getName())) {
                // See if all of the attributes match
                boolean allMatch = true;
                MetadataNode currentNode = new MetadataNodeXml(child);

                for (String attributeKey : nodeToRemove.getAttributeKeys()) {
                    String currentValue = currentNode.get(attributeKey);
                    // An attribute missing on the candidate counts as a mismatch.
                    if(currentValue == null) {
                        allMatch = false;
                        break;
                    } else if(!currentValue.equals(nodeToRemove.get(attributeKey))) {
                        allMatch = false;
                        break;
                    }
                }
                if(allMatch) {
                    // remove it
                    fRootNode.removeChild(child);
                    // Returning after the first removal leaves any later duplicates in place and
                    // stops iterating the live NodeList after it has shrunk.
                    return;
                }
            }
        }
    }
}
