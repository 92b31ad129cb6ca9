package com.mathworks.toolbox.rptgenxmlcomp.main;

import com.mathworks.toolbox.rptgenxmlcomp.dom.ComparisonAttribute;
import com.mathworks.toolbox.rptgenxmlcomp.dom.ComparisonDocument;
import com.mathworks.toolbox.rptgenxmlcomp.dom.ComparisonNode;
import com.mathworks.toolbox.rptgenxmlcomp.dom.nodefilter.FilterRegister;
import com.mathworks.toolbox.rptgenxmlcomp.dom.nodefilter.FilterType;
import com.mathworks.toolbox.rptgenxmlcomp.dom.traversal.TreeTraversal;
import com.mathworks.toolbox.rptgenxmlcomp.dom.traversal.TreeTraversalRegister;
import com.mathworks.toolbox.rptgenxmlcomp.dom.traversal.TreeTraversalType;
import com.mathworks.toolbox.rptgenxmlcomp.filter.VisibilityParameterSet;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeFilter;

/**
 * <p>VisibilityManager</p>
 *
 * <p>This class is responsible for computing visibility of nodes within a comparison document given a filter parameter set.</p>
 *
 * <p>After visibility has been computed on a document the visibility state is stored on the nodes and attributes
 * themselves.  Additionally static functions exist which query a document for filters to determine the visibility
 * of a particular node or attribute.</p>
 */
public class VisibilityManager {

    /**
     * Only static methods; not meant to be instantiated.
     */
    private VisibilityManager() {
    }

    /**
     * <p>evaluateVisibility</p>
     *
     * <p>Marks the visibility of a range of nodes rooted at a particular node in the document based on which filters are
     * active in the parameter set.  This is accomplished by removing the visibility state from edited nodes, and
     * setting self visibility on visible nodes and descendant visibility on their ancestors.</p>
     *
     * @param document   The document to compute visibility for.  May not be null.
     * @param rootNode   The root node of the subtree to evaluate visibility for.  May not be null.
     * @param parameters The visibility parameter set to be applied.
     */
    public static void evaluateVisibility(final ComparisonDocument document,
                                          final ComparisonNode rootNode,
                                          final VisibilityParameterSet parameters) {
        // Both masks are built once per call and used for every node in the subtree.
        final ComparisonNode.VisibilityMask nodeVisibilityMask = document.createComparisonNodeMask(parameters.getActiveNodeFilterIndices(), parameters.getNodeMatchStates());
        final ComparisonAttribute.VisibilityMask attributeVisibilityMask = document.createComparisonAttributeMask(parameters.getActiveAttributeFilterIndices(), parameters.getAttributeMatchStates());

        // Unset descendant visibility for ancestors since this may no longer be valid
        unsetAncestorVisibility(document, rootNode);
        // Traverse edited nodes, and reset the visibility state for all of them.
        final TreeTraversal editedTraversal = createEditedElementTraversal(document, rootNode);
        Node currentNode;
        // The first pass clears every edited node, so the second pass builds the state from
        // nothing.
        while ((currentNode = editedTraversal.getCurrentNode()) != null) {
            ((ComparisonNode) currentNode).resetVisibilityState();
            editedTraversal.goToNextNode();
        }

        // Traverse the edited tree.
        editedTraversal.reset();
        while ((currentNode = editedTraversal.getCurrentNode()) != null) {

            boolean foundEditedAttribute = false;
            final NamedNodeMap attributeMap = currentNode.getAttributes();
            // The traversal shows elements only, so the attribute map is never null here.
            final int attributeLength = attributeMap.getLength();

            // Set the visibility of each attribute of the current node.
            for (int attributeIndex = 0; attributeIndex < attributeLength; attributeIndex++) {
                final ComparisonAttribute attribute = (ComparisonAttribute) attributeMap.item(attributeIndex);
                if (attribute.isVisible(attributeVisibilityMask)) {
                    attribute.setVisibilityState(ComparisonAttribute.VisibilityState.SELF);
                    if (attribute.hasEditType(ComparisonAttribute.CompositeEditType.EDITED)) {
                        // Only edited attributes that are visible count toward showing a node
                        // whose own edit is an attribute change.
                        foundEditedAttribute = true;
                    }
                } else {
                    // No longer shown: could be shown from before if we are not clearing current state
                    attribute.resetVisibilityState();
                }
            }

            final ComparisonNode node = (ComparisonNode) currentNode;
            if (node.isVisible(nodeVisibilityMask)) {
                // propagateDescendantVisibility stops at the first DESCENDANT ancestor, so the
                // nodes above this one are already marked.
                if (node.hasVisibilityState(ComparisonNode.VisibilityState.DESCENDANT)) {
                    // Already visible through a descendant, so the ancestors are already marked
                    node.setVisibilityState(ComparisonNode.VisibilityState.SELF);
                } else if (node.hasEditType(ComparisonNode.CompositeEditType.SELF_EXCEPT_ATTRIBUTE) ||
                    (node.hasEditType(ComparisonNode.EditType.ATTR) && foundEditedAttribute)) {
                    // Attribute changes will be shown, show labels
                    node.setVisibilityState(ComparisonNode.VisibilityState.SELF);
                    // Set descendant visibility for ancestors up to the document
                    propagateDescendantVisibility(document, node);
                }
            }
            editedTraversal.goToNextNode();
        }
    }

    /**
     * <p>isNodeVisible</p>
     *
     * <p>This method is used to query a node to determine if it is visible for a particular configuration of
     * element and attribute filter parameters.</p>
     *
     * @param node       The node to query visibility for.
     * @param parameters The parameters to apply in computing visibility.
     *
     * @return true if the node is considered visible in the comparison view, false otherwise.
     */
    public static boolean isNodeVisible(final ComparisonNode node, final VisibilityParameterSet parameters) {
        final ComparisonDocument document = (ComparisonDocument) node.getOwnerDocument();
        // Builds a fresh mask on each call and does not read the state stored by
        // evaluateVisibility.
        return node.isVisible(document.createComparisonNodeMask(parameters.getActiveNodeFilterIndices(), parameters.getNodeMatchStates()));
    }

    /**
     * <p>isAttributeVisible</p>
     *
     * <p>This method is used to query a node to determine if one of its attributes with the given name is visible for a
     * particular configuration of element and attribute filter parameters.</p>
     *
     * @param qualifiedAttributeName the fully qualified attribute name for which to query visibility.
     * @param node                   The node owning the attribute to query visibility for.  May not be null.
     * @param parameters             The parameters to apply in computing visibility.
     *
     * @return true if the attribute is considered visible or is not defined on the node, false otherwise.
     */
    public static boolean isAttributeVisible(final String qualifiedAttributeName,
                                             final ComparisonNode node,
                                             final VisibilityParameterSet parameters) {
        final ComparisonDocument document = (ComparisonDocument) node.getOwnerDocument();
        final ComparisonAttribute.VisibilityMask attributeVisibilityMask = document.createComparisonAttributeMask(parameters.getActiveAttributeFilterIndices(), parameters.getAttributeMatchStates());

        final NamedNodeMap attributeMap = node.getAttributes();
        for (int i = 0; i < attributeMap.getLength(); i++) {
            final ComparisonAttribute attribute = (ComparisonAttribute) attributeMap.item(i);
            // Assume node name may be a fully qualified name
            if (attribute.getName().equals(qualifiedAttributeName)) {
                return attribute.isVisible(attributeVisibilityMask);
            }
        }
        // If not defined, it is visible by default
        return true;
    }

    /**
     * Unsets descendant visibility on the ancestors of the node {@code start} up to the direct
     * descendant node of {@code ancestor}. This will terminate when all ancestors have been reset or when an
     * ancestor has another element child which still has a visibility state.
     *
     * @param ancestor the ancestor to set the unset visibility up to.
     * @param start    the node to start setting visibility descendant on.
     */
    private static void unsetAncestorVisibility(final Node ancestor,
                                                final Node start) {
        Node node = start;
        Node parent;
        boolean hasPreviouslyFoundEdit = false;
        // Stops below ancestor, so ancestor itself is never reset. If start is a direct child of
        // ancestor, nothing changes.
        while (!(parent = node.getParentNode()).equals(ancestor)) {
            hasPreviouslyFoundEdit = false;
            Node child = parent.getFirstChild();
            while (child != null) {
                // Non-element children and the node just climbed from are ignored. A sibling that
                // still has any visibility state keeps this parent and everything above it marked,
                // so the walk stops.
                if (child.getNodeType() == Node.ELEMENT_NODE &&
                    ((ComparisonNode) child).hasVisibilityState() &&
                    !child.equals(node)) {
                    hasPreviouslyFoundEdit = true;
                    break;
                }
                child = child.getNextSibling();
            }
            if (hasPreviouslyFoundEdit) {
                break;
            }
            ((ComparisonNode) parent).resetVisibilityState(ComparisonNode.VisibilityState.DESCENDANT);
            node = parent;
        }
    }

    /**
     * This method sets descendant visibility for each ancestor of the node parameter up to the
     * direct descendant of the ancestor parameter node.
     *
     * @param ancestor the ancestor to set the descendant visibility up to
     * @param node     the node whose ancestors get descendant visibility
     */
    private static void propagateDescendantVisibility(final Node ancestor,
                                                      final Node node) {
        // An ancestor already marked DESCENDANT was reached by an earlier propagation that covered
        // everything above it, so the climb stops there.
        Node curNode = node.getParentNode();
        //Terminate at the ancestor or when a node which already has descendant visibility
        //state is found
        while (!curNode.equals(ancestor) && !((ComparisonNode) curNode).hasVisibilityState(ComparisonNode.VisibilityState.DESCENDANT)) {
            ((ComparisonNode) curNode).setVisibilityState(ComparisonNode.VisibilityState.DESCENDANT);
            curNode = curNode.getParentNode();
        }
    }

    private static TreeTraversal createEditedElementTraversal(final ComparisonDocument document, final Node curNode) {
        final int whatToShow = NodeFilter.SHOW_ELEMENT;
        final NodeFilter filter = FilterRegister.getInstance(FilterType.EDITED);
        // Must be postorder so that descendant visibility is set before the ancestors are
        // examined.
        return TreeTraversalRegister.getInstance(TreeTraversalType.POSTORDER, document, curNode, whatToShow, filter);
    }
}
