package com.mathworks.toolbox.rptgenxmlcomp.main;

import com.mathworks.comparisons.filter.FilterDefinition;
import com.mathworks.toolbox.rptgenxmlcomp.dom.ComparisonAttribute;
import com.mathworks.toolbox.rptgenxmlcomp.dom.ComparisonNode;
import com.mathworks.toolbox.rptgenxmlcomp.dom.nodefilter.FilterRegister;
import com.mathworks.toolbox.rptgenxmlcomp.dom.nodefilter.FilterType;
import com.mathworks.toolbox.rptgenxmlcomp.dom.traversal.TreeTraversal;
import com.mathworks.toolbox.rptgenxmlcomp.dom.traversal.TreeTraversalRegister;
import com.mathworks.toolbox.rptgenxmlcomp.dom.traversal.TreeTraversalType;
import com.mathworks.toolbox.rptgenxmlcomp.util.LocalResources;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.DocumentTraversal;
import org.w3c.dom.traversal.NodeFilter;

/**
 * Holds the registered element and attribute filters. A filter's index is its position in
 * registration order, and that index is the slot passed to setFilter and resetFilter on nodes and
 * attributes. Nothing here removes a filter, so indices stay stable.
 */
public class FilterManager {
    /**
     * checkMaxFilters rejects an add once the count reaches this value. With a limit of 3, indices
     * 0 to 2 are accepted and the fourth add throws.
     */
    private final int fMaxAttributeFilters;
    private final int fMaxElementFilters;
    private final List<FilterDefinition> fAttributeFilters = new ArrayList<FilterDefinition>();
    private final List<FilterDefinition> fElementFilters = new ArrayList<FilterDefinition>();
    /**
     * Maps a filter ID to its index in fAttributeFilters. The index is recorded as the list size
     * just before the add.
     */
    private final Map<String, Integer> fIDToIndexAttributeFilters = new HashMap<String, Integer>();
    private final Map<String, Integer> fIDToIndexElementFilters = new HashMap<String, Integer>();
    // One entry per element filter: the node after which the filter no longer has to be applied to descendants,
    // or null if no rejected subtree is currently being traversed
    private final List<Node> fLastNodeToBeRejected = new ArrayList<Node>();

    private final Map<FilterDefinition, NodeFilter> fElementFilterMap = new HashMap<FilterDefinition, NodeFilter>();
    private final Map<FilterDefinition, NodeFilter> fAttributeFilterMap = new HashMap<FilterDefinition, NodeFilter>();


    public FilterManager(final int maxAttributeFilterId,
                         final int maxElementFilterId) {
        fMaxAttributeFilters = maxAttributeFilterId;
        fMaxElementFilters = maxElementFilterId;
    }

    /**
     * <p>evaluateFiltersOnHierarchy</p>
     *
     * <p>This method is used to evaluate the filters on a document hierarchy of edited nodes.  All nodes and their
     * attributes are evaluated.</p>
     *
     * @param traversal   The tree traversal object which controls the nodes. These nodes must be ComparisonNodes,
     *                    it must be one top-level node and all comparison should be encapsulated by this node.
     *                    It must support preorder-type traversal.
     * @param topmostNode The topmost node to evaluate the filter on.
     */
    public void evaluateFiltersOnHierarchy(final DocumentTraversal traversal, final Node topmostNode) {
        //First, clear out the old state
        clearState();

        //Get the tree traversal object for iterating through the nodes. The nodes traversed are those which have been edited
        final TreeTraversal nodeTraversal = createEditedElementTraversal(traversal, topmostNode);

        // Now iterate through the nodes and evaluate the filter
        Node currentNode;
        // Element filters are applied before attribute filters on each node. The traversal must be
        // preorder, because the end node recorded for a rejected subtree has to be the last node
        // visited inside that subtree.
        while ((currentNode = nodeTraversal.getCurrentNode()) != null) {
            checkElementFilters(currentNode);
            checkAttributeFilters(currentNode);
            nodeTraversal.goToNextNode();
        }
    }

    /**
     * Only the rejected-subtree markers are reset. Filter marks already stored on nodes stay as
     * they are, and unedited nodes are never revisited.
     */
    private void clearState() {
        for (int i = 0; i < fLastNodeToBeRejected.size(); i++) {
            fLastNodeToBeRejected.set(i, null);
        }
    }

    /**
     * <p>getActiveAttributeFilterIndexList</p>
     *
     * <p>This method returns a list of indexes of active attribute filters (initialized when the filter was added
     * to this object) given a list of filter definitions.</p>
     *
     * @param filters An iterable list of filters to match in the list of active filters.
     *
     * @return A non-null list of indexes of active attribute filters.
     */
    public List<Integer> getActiveAttributeFilterIndexList(final Iterable<FilterDefinition> filters) {
        // Unregistered IDs are skipped without error. The result follows the order of the input,
        // and a repeated definition yields a repeated index.
        final List<Integer> filterList = new ArrayList<Integer>();
        for (FilterDefinition filter : filters) {
            final String id = filter.getID();
            if (fIDToIndexAttributeFilters.containsKey(id)) {
                filterList.add(fIDToIndexAttributeFilters.get(id));
            }
        }
        return filterList;
    }

    public List<Integer> getActiveElementFilterIndexList(final Iterable<FilterDefinition> filters) {
        final List<Integer> filterList = new ArrayList<Integer>();
        for (FilterDefinition filter : filters) {
            final String id = filter.getID();
            if (fIDToIndexElementFilters.containsKey(id)) {
                filterList.add(fIDToIndexElementFilters.get(id));
            }
        }
        return filterList;
    }

    /**
     * <p>getElementFilters</p>
     * <p>
     * Retrieves a list of all filter definitions for element filters.
     *
     * @return a non-null List of filter definitions for element filters
     */
    public List<FilterDefinition> getElementFilters() {
        // Returns a copy, so callers cannot change the registration order that the indices depend
        // on.
        return new ArrayList<FilterDefinition>(fElementFilters);
    }

    /**
     * <p>getAttributeFilters</p>
     * <p>
     * Retrieves a list of all filter definitions for attribute filters.
     *
     * @return a non-null List of filter definitions for attribute filters
     */
    public List<FilterDefinition> getAttributeFilters() {
        return new ArrayList<FilterDefinition>(fAttributeFilters);
    }

    public void addAttributeFilter(final FilterDefinition attributeFilterDefinition,
                                   final NodeFilter nodeFilterImpl) {
        // The duplicate-ID check runs before the capacity check, so a duplicate throws
        // IllegalArgumentException even when the manager is full.
        if (fIDToIndexAttributeFilters.containsKey(attributeFilterDefinition.getID())) {
            throw new IllegalArgumentException(LocalResources.getString("exception.filtermanagersameIDused"));
        }

        checkMaxFilters(fAttributeFilters, fMaxAttributeFilters);
        // The index is taken before the add, so it equals the new position: the third filter gets
        // index 2.
        fIDToIndexAttributeFilters.put(attributeFilterDefinition.getID(), fAttributeFilters.size());
        fAttributeFilters.add(attributeFilterDefinition);
        fAttributeFilterMap.put(attributeFilterDefinition, nodeFilterImpl);
    }

    public void addElementFilter(final FilterDefinition elementFilterDefinition,
                                 final NodeFilter nodeFilterImpl) {
        if (fIDToIndexElementFilters.containsKey(elementFilterDefinition.getID())) {
            throw new IllegalArgumentException(LocalResources.getString("exception.filtermanagersameIDused"));
        }

        checkMaxFilters(fElementFilters, fMaxElementFilters);
        fIDToIndexElementFilters.put(elementFilterDefinition.getID(), fElementFilters.size());
        fElementFilters.add(elementFilterDefinition);
        // No rejected subtree is being traversed for the new filter yet
        fLastNodeToBeRejected.add(null);
        // fLastNodeToBeRejected must stay the same length as fElementFilters; checkElementFilters
        // indexes both with the same i.
        fElementFilterMap.put(elementFilterDefinition, nodeFilterImpl);
    }

    /**
     * <p>checkElementFilters</p>
     *
     * <p>This method will determine whether each element (node) filter applies to the currently-visited node, and if so,
     * set the according filter on the node.</p>
     *
     * @param toCheck The node to check the filters on.
     */
    private void checkElementFilters(Node toCheck) {
        NodeFilter curFilterImpl;
        //Check each element filter

        for (int i = 0; i < fElementFilters.size(); i++) {
            if (fLastNodeToBeRejected.get(i) == null) {
                //Haven't yet found a reject node, so test the node with the filter
                curFilterImpl = fElementFilterMap.get(fElementFilters.get(i));
                // SKIP marks only this node, and its descendants are still tested. REJECT marks
                // this node and every visited descendant until the recorded end node.
                switch (curFilterImpl.acceptNode(toCheck)) {
                    case NodeFilter.FILTER_ACCEPT:
                        ((ComparisonNode) toCheck).resetFilter(i);
                        break;
                    case NodeFilter.FILTER_REJECT:
                        //The filter applies to this node and all its descendants, so set the filter now and remember
                        //the last descendant it applies to
                        ((ComparisonNode) toCheck).setFilter(i);
                        // If the rejected node has no edited element descendants, no end node is
                        // recorded, so the next node is tested normally.
                        setLastNodeToBeRejected(i, toCheck);
                        break;
                    case NodeFilter.FILTER_SKIP:
                        ((ComparisonNode) toCheck).setFilter(i);
                        break;
                    default:
                        //Unknown return code, raise error so it's fixed
                        throw new IllegalStateException();

                }
            } else {
                //We're currently inside a rejected subtree: set the filter and check whether we've reached its last
                //node, after which the filter is evaluated again
                ((ComparisonNode) toCheck).setFilter(i);
                // The end node is marked before the marker is cleared, so the filter applies up to
                // and including it. The node after it is tested again.
                if (fLastNodeToBeRejected.get(i).equals(toCheck)) {
                    fLastNodeToBeRejected.set(i, null);
                }
            }
        }
    }

    /**
     * <p>setLastNodeToBeRejected</p>
     * Sets the element filter to be rejected for all descendants of the specified node. The node for
     * which the filter no longer applies will be the right-most edited descendant at the lowest level.
     *
     * @param filterId the filter to be set for rejection
     * @param parent   the parent node to set the filter for on its descendants
     */
    private void setLastNodeToBeRejected(final int filterId, final Node parent) {
        // Must not be called while a rejected subtree for the same filter is still open.
        assert fLastNodeToBeRejected.get(filterId) == null;

        Node curParent = parent;
        Node lastChild;

        // At each level this descends to the last element child whose edit type is
        // SELF_OR_DESCENDANT, skipping other children from the back. The node reached must be the
        // last one the traversal visits in this subtree. Otherwise the filter is cleared too early
        // or stays set past the subtree.
        while (curParent.getLastChild() != null) {
            //Get the last child of the node
            lastChild = curParent.getLastChild();
            //Keep going until you fall off the front of the list or find an element child with proper edit type
            while (lastChild != null && (lastChild.getNodeType() != Node.ELEMENT_NODE ||
                !((ComparisonNode) lastChild).hasEditType(ComparisonNode.CompositeEditType.SELF_OR_DESCENDANT))) {
                lastChild = lastChild.getPreviousSibling();
            }
            if (lastChild == null) {
                break;
            } else {
                curParent = lastChild;
            }
        }

        // If no qualifying descendant exists, no marker is set and the filter covers only the
        // parent.
        if (!curParent.equals(parent)) {
            fLastNodeToBeRejected.set(filterId, curParent);
        }
    }


    /**
     * <p>checkAttributeFilters</p>
     *
     * <p>This method will determine if for any of the given attributes, any of the attribute filters are applicable,
     * and if so, set the node filter state appropriately.</p>
     *
     * @param toCheck The node to check the filters on.
     */
    private void checkAttributeFilters(final Node toCheck) {
        // getAttributes is null for non-element nodes. With no attributes or no attribute filters
        // there is nothing to set.
        final NamedNodeMap attributes = toCheck.getAttributes();
        // Nothing to check if element cannot hold attributes or no attribute filters defined
        if (attributes == null || attributes.getLength() == 0 || fAttributeFilters.isEmpty()) {
            return;
        }

        for (int i = 0; i < attributes.getLength(); i++) {
            final ComparisonAttribute comparisonAttribute = (ComparisonAttribute) attributes.item(i);

            for (int j = 0; j < fAttributeFilters.size(); j++) {
                final NodeFilter curFilterImpl = fAttributeFilterMap.get(fAttributeFilters.get(j));
                // Attribute filters may return only ACCEPT or SKIP. REJECT and any other code
                // throw UnsupportedOperationException.
                switch (curFilterImpl.acceptNode(comparisonAttribute)) {
                    case NodeFilter.FILTER_ACCEPT:
                        comparisonAttribute.resetFilter(j);
                        break;
                    case NodeFilter.FILTER_SKIP:
                        comparisonAttribute.setFilter(j);
                        break;
                    default:
                        //Rejecting is not supported for attributes
                        throw new UnsupportedOperationException();

                }

            }
        }
    }

    private static TreeTraversal createEditedElementTraversal(final DocumentTraversal nodeSource,
                                                              final Node rootNode) {
        // Only elements that pass the EDITED filter are visited. Other nodes keep whatever filter
        // state they already had.
        final int whatToShow = NodeFilter.SHOW_ELEMENT;
        final NodeFilter filter = FilterRegister.getInstance(FilterType.EDITED);
        return TreeTraversalRegister.getInstance(TreeTraversalType.PREORDER, nodeSource,
                                                 rootNode, whatToShow, filter);
    }

    private static void checkMaxFilters(final Collection<FilterDefinition> filterDefinitions, final int maxFilters) {
        // Uses >= because the current size is the index the new filter would get.
        if (filterDefinitions.size() >= maxFilters) {
            throw new IllegalStateException(LocalResources.getString("exception.filtermanagertoomanyfilters"));
        }
    }
}
