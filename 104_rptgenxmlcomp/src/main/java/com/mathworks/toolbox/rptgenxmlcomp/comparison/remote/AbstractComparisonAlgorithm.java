/*
 * Runs an XML comparison through a ComparisonDriver and turns the resulting left and right DOM
 * trees into maps of lightweight nodes keyed by UUID, each linked to its partner on the other
 * side. performComparison stores the arguments, caches the side ID prefixes, creates the driver,
 * gives every analyzed node a per-side numeric cross-comparison ID, then applies the enabled
 * filters and builds the models. performFiltering repeats only the visibility and model-building
 * steps for a new filter state. The query methods read the maps and ID cache built by these steps,
 * so they need performComparison to have run first; subclasses supply per-node extra data and a
 * post-processing step.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.remote;

import com.mathworks.comparisons.filter.ComparisonFilterState;
import com.mathworks.comparisons.filter.FilterDefinition;
import com.mathworks.comparisons.util.Side;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.arguments.ComparisonArgumentType;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.arguments.ComparisonArguments;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.arguments.SideIDPrefixArgument;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.client.ComparisonAlgorithm;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.filter.XMLCompFilterState;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.filter.XMLComparisonFilterState;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.match.NodeMatcher;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightBasicParameter;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightGenericNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightRMINode;
import com.mathworks.toolbox.rptgenxmlcomp.dom.ComparisonAttribute;
import com.mathworks.toolbox.rptgenxmlcomp.dom.ComparisonDocument;
import com.mathworks.toolbox.rptgenxmlcomp.dom.ComparisonNode;
import com.mathworks.toolbox.rptgenxmlcomp.dom.DOMNodeCustomizer;
import com.mathworks.toolbox.rptgenxmlcomp.dom.nodefilter.FilterRegister;
import com.mathworks.toolbox.rptgenxmlcomp.dom.nodefilter.FilterType;
import com.mathworks.toolbox.rptgenxmlcomp.dom.util.NodeUtils;
import com.mathworks.toolbox.rptgenxmlcomp.filter.DefaultVisibilityParameterSet;
import com.mathworks.toolbox.rptgenxmlcomp.main.ComparisonDriver;
import com.mathworks.toolbox.rptgenxmlcomp.main.VisibilityManager;
import com.mathworks.toolbox.rptgenxmlcomp.util.DefaultXPathMethods;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.xpath.XPathConstants;

import org.apache.commons.collections15.BidiMap;
import org.apache.commons.collections15.bidimap.DualHashBidiMap;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.TreeWalker;

public abstract class AbstractComparisonAlgorithm implements ComparisonAlgorithm {
    /**
     * The cache that will be used to generate cross-comparison IDs.
     */
    private final CrossComparisonNodeIDCache fCrossComparisonNodeIDCache = new CrossComparisonNodeIDCache();

    /**
     * Mapping of {@link Side} to cross-comparison ID prefixes.
     */
    private final Map<Side, String> fSideToCrossComparisonIDPrefixMap = new EnumMap<>(Side.class);

    /**
     * Link between left or right side comparison node (key) and lightweight (value) representation
     */
    protected Map<Node, LightweightGenericNode<UUID>> fNodeMap;

    /**
     * Inverse link between lightweight (key) and comparison (value) node
     */
    protected Map<LightweightGenericNode<UUID>, Node> fReverseNodeMap;

    /**
     * Lightweight node map from left tree
     */
    protected Map<UUID, LightweightGenericNode<UUID>> fNodeMapIDLeftTree;

    /**
     * lightweight node map from right tree
     */
    protected Map<UUID, LightweightGenericNode<UUID>> fNodeMapIDRightTree;

    /**
     * UUID to Text Mapping
     */
    private Map<UUID, String> fNodeValues;

    /**
     * Comparison driver
     */
    private ComparisonDriver fDriver;

    /**
     * Comparison arguments.
     */
    private ComparisonArguments fArguments;

    /**
     * Hook called by runComparison after the nodes get their cross-comparison IDs and before the
     * first visibility pass; the default does nothing.
     */
    protected void applyPreProcessing(ComparisonDriver driver, ComparisonArguments arguments) {
    }

    /**
     * Called at the end of createLightweightNode for each node created, after the node is already
     * in nodeList and the node maps.
     */
    protected abstract void addExtraData(LightweightGenericNode<UUID> lightNode, Node childToAdd, Map<UUID, LightweightGenericNode<UUID>> nodeList);

    /**
     * Called once at the end of each createModels run, after both trees are built and partnered.
     */
    protected abstract void applyPostProcessing();

    /**
     * {@inheritDoc}
     */
    @Override
    public Map<UUID, LightweightGenericNode<UUID>> getLeftNodeMap() {
        // The view wraps the map current at call time; a later createModels assigns a new map, so
        // an earlier view keeps showing the old tree.
        return Collections.unmodifiableMap(fNodeMapIDLeftTree);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getNodeValue(final UUID nodeId) {
        return fNodeValues.get(nodeId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isFiltered(final UUID nodeID, final FilterDefinition filter) {
        final Node node = getNodeByID(nodeID);
        // An ID found in neither tree is reported as not filtered.
        if (node == null) {
            return false;
        }
        // The single filter goes in the element-filter list with no attribute filters, so the
        // node's visibility is judged against that filter alone.
        final DefaultVisibilityParameterSet visibilityParameters = new DefaultVisibilityParameterSet(
                fDriver.getFilterManager(), Collections.singletonList(filter), Collections.emptyList());
        return !VisibilityManager.isNodeVisible((ComparisonNode) node, visibilityParameters);
    }

    /**
     * Get a comparison node using its UUID.
     *
     * @param nodeID UUID of the desired node
     * @return corresponding comparison node
     */
    private Node getNodeByID(UUID nodeID) {
        // The left tree is searched first, so a UUID present in both maps resolves to the left
        // node.
        LightweightGenericNode<UUID> lightNode = fNodeMapIDLeftTree.get(nodeID);
        if (lightNode == null) {
            lightNode = fNodeMapIDRightTree.get(nodeID);
        }

        if (lightNode == null) {
            return null;
        } else {
            return fReverseNodeMap.get(lightNode);
        }
    }

    /**
     * Get a lightweight node using its UUID.
     *
     * @param nodeID UUID of the desired node
     * @return corresponding lightweight node
     */
    protected LightweightGenericNode<UUID> getLightNodeById(UUID nodeID) {
        // Same lookup order as getNodeByID, but returns the lightweight node itself rather than
        // its DOM node.
        if (fNodeMapIDLeftTree.containsKey(nodeID)) {
            return fNodeMapIDLeftTree.get(nodeID);
        } else if (fNodeMapIDRightTree.containsKey(nodeID)) {
            return fNodeMapIDRightTree.get(nodeID);
        } else {
            return null;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isFiltered(final String attributeToCheck, final UUID nodeID, final FilterDefinition filter) {
        final Node node = getNodeByID(nodeID);
        if (node == null) {
            return false;
        }
        // Here the filter goes in the attribute-filter list with no element filters, so only the
        // named attribute's visibility is tested.
        final DefaultVisibilityParameterSet visibilityParameters = new DefaultVisibilityParameterSet(
                fDriver.getFilterManager(), Collections.emptyList(), Collections.singletonList(filter));
        return !VisibilityManager.isAttributeVisible(attributeToCheck, (ComparisonNode) node, visibilityParameters);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getPartnerID(String nodeID) {
        // Example with prefixes "L_" and "R_": "L_12" gives side LEFT, stripped ID "12", the left
        // node cached under "12", its partner, and that partner's right ID such as "R_7"; any
        // missing step returns null.
        final Side side = determineSideFromID(nodeID);

        if (side == null) {
            // invalid node ID
            return null;
        }

        final Side partnerSide = side == Side.LEFT ? Side.RIGHT : Side.LEFT;
        // String.replace removes every occurrence of the prefix in the ID, not only the leading
        // one.
        final String strippedID = stripPrefixFromID(side, nodeID);

        final ComparisonNode node = fCrossComparisonNodeIDCache.getNode(side, strippedID);

        if (node == null) {
            return null;
        }

        final ComparisonNode partner = node.getPartner();

        if (partner == null) {
            return null;
        }

        return fCrossComparisonNodeIDCache.getID(partnerSide, partner);
    }

    /**
     * Determines which {@link Side} the prefixed cross-comparison ID belongs to.
     *
     * @param id The prefixed cross-comparison ID.
     * @return  Will return <code>null</code> if not a valid prefixed cross-comparison ID.
     */
    private Side determineSideFromID(final String id) {
        // Needs extractCrossComparisonIDPrefixes to have run; LEFT is tested first, so when one
        // prefix begins with the other the left side wins.
        if (id.startsWith(fSideToCrossComparisonIDPrefixMap.get(Side.LEFT))) {
            return Side.LEFT;
        } else if (id.startsWith(fSideToCrossComparisonIDPrefixMap.get(Side.RIGHT))) {
            return Side.RIGHT;
        }

        return null;
    }

    /**
     * Strips the specified prefixed cross-comparison ID of its side ID prefix.
     *
     * @param side The side of the ID.
     * @param id The cross-comparison ID.
     * @return The cross-comparison ID with its side ID prefix (see {@link SideIDPrefixArgument}) removed.
     */
    private String stripPrefixFromID(final Side side, final String id) {
        return id.replace(fSideToCrossComparisonIDPrefixMap.get(side), "");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getCrossComparisonID(UUID nodeID) {
        // Resolves a node UUID to its prefixed ID, trying the left side then the right; null when
        // the UUID has no ID on either side.
        return fCrossComparisonNodeIDCache.getID(nodeID);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Map<UUID, LightweightGenericNode<UUID>> getRightNodeMap() {
        return Collections.unmodifiableMap(fNodeMapIDRightTree);
    }

    /**
     * @param lightNode - the lightweight node to check
     * @return true if the node represents a block, false otherwise
     */
    protected static boolean isBlockNode(LightweightGenericNode<UUID> lightNode) {
        // Only the element name is compared; the block type is not looked at.
        return "Block".equals(lightNode.getName());
    }

    /**
     * @param defaultNode - root node for block parameter defaults
     * @param blockType   - the type of block to get defaults for
     * @return a Node with the block parameter defaults of the specified block
     */
    protected static Node getBlockParameterDefaultsTypeNode(Node defaultNode, String blockType) {
        return (Node) DefaultXPathMethods.getInstance().doXPath("/ModelInformation/*/BlockParameterDefaults/Block[@BlockType=\"" + blockType + "\"]",
                defaultNode, XPathConstants.NODE);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void performComparison(ComparisonArguments arguments) {
        // Stored before runComparison because applyPreProcessing receives these arguments.
        fArguments = arguments;

        // Extract and cache the cross-comparison ID prefixes.
        extractCrossComparisonIDPrefixes(arguments);

        // The driver must exist before createFilterState, which reads its element and attribute
        // filter lists.
        fDriver = ComparisonDriver.createDriver(fArguments);
        runComparison(createFilterState(fArguments));
    }

    private void extractCrossComparisonIDPrefixes(final ComparisonArguments arguments) {
        // One prefix per Side value, read from that side's SideIDPrefixArgument.
        for (final Side side : Side.values()) {
            final String prefix = arguments.extractSingleArgumentValue(SideIDPrefixArgument.getArgumentType(side));
            fSideToCrossComparisonIDPrefixMap.put(side, prefix + "_");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void performFiltering(final XMLComparisonFilterState state) {
        // Reuses the driver created by performComparison, so this call fails if that has not run;
        // the lightweight maps are rebuilt while the cross-comparison IDs are kept.
        applyVisibility(state);
        createModels();
    }

    @Override
    public void applyMatchesAndRunComparison(final List<NodeMatcher> matches) {
        // Applying external matches is not supported by this algorithm.
        throw new UnsupportedOperationException();
    }


    /**
     * Depth-first copy of the visible subtree: firstChild moves the walker down, the recursive
     * call handles that child's subtree and returns the walker to the child, and nextSibling moves
     * across. Restoring the walker at the end is what lets the caller's nextSibling continue from
     * the right node.
     */
    private void addChildren(TreeWalker tw, LightweightGenericNode<UUID> lightNode, Map<UUID, LightweightGenericNode<UUID>> nodeList) {
        final Node currentNode = tw.getCurrentNode();
        Node childToAdd = tw.firstChild();

        while (childToAdd != null) {
            final LightweightGenericNode newLight = addNewLightweightChild(lightNode, nodeList, childToAdd);
            addChildren(tw, newLight, nodeList);
            childToAdd = tw.nextSibling();
        }

        tw.setCurrentNode(currentNode);
    }

    protected LightweightGenericNode<UUID> addNewLightweightChild(LightweightGenericNode<UUID> lightNode, Map<UUID, LightweightGenericNode<UUID>> nodeList,
                                                                  Node childToAdd) {
        // The child is appended to the end of the parent's child list, so children keep the
        // walker's document order.
        final LightweightGenericNode newLight = createLightweightNode(childToAdd, lightNode, nodeList);
        lightNode.addChild(newLight.getID());
        return newLight;
    }

    /**
     * Expects the walker on a node whose partner has no lightweight node. parentNode moves the
     * walker up; when the parent's partner is also missing, the recursion creates it first, so
     * missing ancestors are built from the top down before the target's partner is inserted at its
     * sibling position. The walker is left on an ancestor, which is why partnerNodes resets it
     * afterwards.
     */
    private void addMissingPartnerNode(TreeWalker tw, Map<UUID, LightweightGenericNode<UUID>> nodeList) {
        final ComparisonNode target = (ComparisonNode) tw.getCurrentNode();
        final Node parent = tw.parentNode();
        final ComparisonNode parentPartner = ((ComparisonNode) parent).getPartner();

        if (!fNodeMap.containsKey(parentPartner)) {
            addMissingPartnerNode(tw, nodeList);
        }
        final ComparisonNode partner = target.getPartner();

        final LightweightGenericNode partnerNode = createLightweightNode(partner, fNodeMap.get(parentPartner), nodeList);
        fNodeMap.get(parentPartner).addChild(partnerNode.getID(), getInsertionIndex(tw, parentPartner, partner));
    }

    /**
     * These three maps are always updated together so every lightweight node can be found from its
     * DOM node, its UUID's text, and back.
     */
    private void addNodeToLists(final Node domNode, final LightweightGenericNode<UUID> newLight) {
        fNodeMap.put(domNode, newLight);
        fReverseNodeMap.put(newLight, domNode);
        fNodeValues.put(newLight.getID(), NodeUtils.getTextContent(domNode));
    }

    private void applyVisibility(final XMLComparisonFilterState filterState) {
        // Only filters enabled in the filter state are passed on, split into element and attribute
        // filters.
        fDriver.applyVisibilityManager((ComparisonNode) fDriver.getLeftComparisonDocument().getDocumentElement(),
                (ComparisonNode) fDriver.getRightComparisonDocument().getDocumentElement(),
                getActiveFilters(filterState, filterState.getElementFilters()),
                getActiveFilters(filterState, filterState.getAttributeFilters()));
    }

    /**
     * Starts from all of the driver's filters with their default enabled flags, then applies the
     * FILTER_STATE argument: e.g. {"x": false} disables the filter with ID "x". Unknown IDs are
     * ignored, and a missing map leaves the defaults.
     */
    private XMLComparisonFilterState createFilterState(final ComparisonArguments comparisonArguments) {
        XMLComparisonFilterState filterState = new XMLCompFilterState();
        filterState.addElementFilters(fDriver.getElementFilters());
        filterState.addAttributeFilters(fDriver.getAttributeFilters());

        final Map<String, Boolean> filterStateMap = comparisonArguments.extractSingleArgumentValue(ComparisonArgumentType.FILTER_STATE);
        if (filterStateMap != null) {
            for (final Map.Entry<String, Boolean> oneState : filterStateMap.entrySet()) {
                final FilterDefinition filter = getFilter(filterState, oneState.getKey());
                if (filter != null) {
                    filterState.setEnabled(filter, oneState.getValue());
                }
            }
        }
        return filterState;
    }

    /**
     * Linear search returning the first filter with a matching ID, or null when none matches.
     */
    private static FilterDefinition getFilter(final ComparisonFilterState filterState, final String filterID) {
        for (FilterDefinition filter : filterState.getFilters()) {
            if (filterID.equals(filter.getID())) {
                return filter;
            }
        }
        return null;
    }

    /**
     * Every attribute is copied with flags for an EDITED edit type and SELF visibility, so the
     * attributes are flagged rather than dropped here.
     */
    protected LightweightGenericNode<UUID> createLightweightNode(Node domNode, LightweightGenericNode<UUID> parent, Map<UUID, LightweightGenericNode<UUID>> nodeList) {
        final NamedNodeMap attributeMap = domNode.getAttributes();
        final List attList = new ArrayList<>();

        for (int i = 0; i < attributeMap.getLength(); i++) {
            attList.add(new LightweightBasicParameter(attributeMap.item(i).getNodeName(), attributeMap.item(i).getNodeValue(),
                    ((ComparisonAttribute) attributeMap.item(i)).hasEditType(ComparisonAttribute.CompositeEditType.EDITED),
                    ((ComparisonAttribute) attributeMap.item(i)).hasVisibilityState(ComparisonAttribute.VisibilityState.SELF)));
        }

        // Only the root of a tree is created without a parent, so its parent ID stays null.
        UUID parentID = null;
        if (parent != null) {
            parentID = parent.getID();
        }

        final LightweightGenericNode<UUID> lightNode = new LightweightRMINode(parentID,
                domNode.getNodeName(), isNodeEdited((ComparisonNode) domNode), attList);
        // The lightweight UUID is the DOM node's own ID, which is why getCrossComparisonID, keyed
        // by node.getId(), also works for lightweight node IDs.
        lightNode.setID(((ComparisonNode) domNode).getId());
        // Registered before addExtraData so the subclass hook can already find the node in
        // nodeList and the node maps.
        nodeList.put(lightNode.getID(), lightNode);
        addNodeToLists(domNode, lightNode);
        addExtraData(lightNode, domNode, nodeList);
        return lightNode;
    }

    /**
     * True only when the node is EDITED and also UNMATCHED, DISPLACED or TEXT; EDITED alone, e.g.
     * with only attribute changes, gives false.
     */
    private static boolean isNodeEdited(ComparisonNode comparisonNode) {
        if (comparisonNode.hasEditType(ComparisonNode.CompositeEditType.EDITED)) {
            if (comparisonNode.hasEditType(ComparisonNode.EditType.UNMATCHED) ||
                    comparisonNode.hasEditType(ComparisonNode.CompositeEditType.DISPLACED)) {
                return true;
            } else if (comparisonNode.hasEditType(ComparisonNode.EditType.TEXT)) {
                return true;
            }
        }
        return false;
    }

    /**
     * creates the lightweight tree versions of left and right nodes.
     */
    private void createModels() {
        // Only nodes accepted by the VISIBLE filter are walked, so filtered elements get no
        // lightweight node.
        final NodeFilter visibleFilter = FilterRegister.getInstance(FilterType.VISIBLE);
        // Fresh maps on every call keep nodes hidden by a new filter state from lingering from an
        // earlier build.
        fNodeMap = new HashMap<>();
        fReverseNodeMap = new HashMap<>();
        fNodeMapIDLeftTree = new HashMap<>();
        fNodeMapIDRightTree = new HashMap<>();
        fNodeValues = new HashMap<>();

        final TreeWalker leftWalker = createDocumentTreeWalker(fDriver.getLeftComparisonDocument(), visibleFilter);
        final TreeWalker rightWalker = createDocumentTreeWalker(fDriver.getRightComparisonDocument(), visibleFilter);

        // Both trees are built before any partnering, because linking needs both sides' nodes in
        // fNodeMap.
        createSimpleNodeTree(leftWalker, fNodeMapIDLeftTree);
        createSimpleNodeTree(rightWalker, fNodeMapIDRightTree);

        // The left pass adds any missing right partners to the right map, and the right pass adds
        // missing left partners to the left map.
        partnerAllNodes(leftWalker, fNodeMapIDRightTree);
        partnerAllNodes(rightWalker, fNodeMapIDLeftTree);

        applyPostProcessing();
    }

    private static TreeWalker createDocumentTreeWalker(final ComparisonDocument document, final NodeFilter nodeFilter) {
        // SHOW_ELEMENT limits the walk to element nodes, starting at the document element.
        return document.createTreeWalker(document.getDocumentElement(), NodeFilter.SHOW_ELEMENT, nodeFilter, true);
    }

    private void createSimpleNodeTree(TreeWalker tw, Map<UUID, LightweightGenericNode<UUID>> nodeList) {
        // The walker's root is the document element, which becomes the root of the lightweight
        // tree.
        final LightweightGenericNode<UUID> lightNode = createLightweightNode(tw.getRoot(), null, nodeList);
        addChildren(tw, lightNode, nodeList);
    }

    private static Iterable<FilterDefinition> getActiveFilters(final ComparisonFilterState filterState, final Iterable<FilterDefinition> filters) {
        final Collection<FilterDefinition> active = new ArrayList<>();
        for (FilterDefinition filter : filters) {
            if (filterState.isEnabled(filter)) {
                active.add(filter);
            }
        }

        return active;
    }

    /**
     * Walks previousSibling on the raw DOM rather than the walker, so it reaches hidden and
     * non-element siblings too.
     */
    private static Node getFirstSibling(Node inputNode) {
        if (inputNode == null) {
            return null;
        }
        Node node = inputNode;
        while (node.getPreviousSibling() != null) {
            node = node.getPreviousSibling();
        }
        return node;
    }

    /**
     * Returns the position in the lightweight list at which the specified comparison node should be inserted.
     *
     * @param tw     tree walker so the method can loop through siblings
     * @param parent the parent node of the node to be inserted
     * @param child  the node to be inserted
     * @return the index at which to insert the new node
     */
    private int getInsertionIndex(TreeWalker tw, Node parent, Node child) {
        // Counts earlier siblings of child that already have lightweight nodes. Example: DOM
        // children A (modeled), B (hidden), C (modeled), then child D gives 2. The walker only
        // finds the first visible child, so getFirstSibling backs up to the true first child; the
        // walker is restored before returning.
        final Node currentNode = tw.getCurrentNode();
        tw.setCurrentNode(parent);
        Node firstChild = getFirstSibling(tw.firstChild());
        int counter = 0;
        // If child is never reached, the result is the count of all modeled children, which places
        // the node at the end.
        while (firstChild != null && !firstChild.equals(child)) {
            if (fNodeMap.containsKey(firstChild)) {
                counter++;
            }
            firstChild = firstChild.getNextSibling();
            if (firstChild == null) {
                break;
            }
        }
        tw.setCurrentNode(currentNode);
        return counter;
    }

    /**
     * The root is linked separately because partnerNodes only visits children; both document
     * elements were modeled by createSimpleNodeTree.
     */
    private void partnerAllNodes(TreeWalker tw, Map<UUID, LightweightGenericNode<UUID>> nodeList) {
        final ComparisonNode rootNode = (ComparisonNode) tw.getRoot();
        if (rootNode.hasPartner()) {
            fNodeMap.get(rootNode).setPartner(fNodeMap.get(rootNode.getPartner()).getID());
            fNodeMap.get(rootNode.getPartner()).setPartner(fNodeMap.get(rootNode).getID());
        }

        partnerNodes(tw, nodeList);
    }

    /**
     * Links each partnered visible node both ways; the second pass over the other tree sets the
     * same links again for pairs already linked.
     */
    private void partnerNodes(TreeWalker tw, Map<UUID, LightweightGenericNode<UUID>> nodeList) {
        final Node currentNode = tw.getCurrentNode();
        ComparisonNode nextNode = (ComparisonNode) tw.firstChild();

        while (nextNode != null) {
            if (nextNode.hasPartner()) {
                if (!fNodeMap.containsKey(nextNode.getPartner())) {
                    // addMissingPartnerNode leaves the walker on an ancestor, so it is moved back
                    // to nextNode before the recursion and the nextSibling call.
                    addMissingPartnerNode(tw, nodeList);
                    tw.setCurrentNode(nextNode);
                }
                fNodeMap.get(nextNode).setPartner(fNodeMap.get(nextNode.getPartner()).getID());
                fNodeMap.get(nextNode.getPartner()).setPartner(fNodeMap.get(nextNode).getID());

            }
            // The walker is on nextNode here, so this recurses into its children.
            partnerNodes(tw, nodeList);
            nextNode = (ComparisonNode) tw.nextSibling();
        }
        tw.setCurrentNode(currentNode);
    }

    private void runComparison(final XMLComparisonFilterState filterState) {
        // Visibility is applied later through applyVisibility with the chosen filter state.
        fDriver.setApplyVisibility(false);
        // Create a counter for both sides such that we can use the count as a basis for the ID.
        final Map<Side, AtomicInteger> counterMap = new EnumMap<>(Side.class);
        counterMap.put(Side.LEFT, new AtomicInteger(0));
        counterMap.put(Side.RIGHT, new AtomicInteger(0));

        fDriver.analyzeNodeTypes(true, new DOMNodeCustomizer() {
            @Override
            public boolean canCustomizeNode(ComparisonNode node) {
                // Every node is accepted, so each analyzed node gets a cross-comparison ID.
                return true;
            }

            @Override
            public void customizeNode(ComparisonNode node, Side side) {
                fCrossComparisonNodeIDCache.addID(
                        side,
                        Integer.toString(counterMap.get(side).getAndIncrement()),
                        node
                );
            }
        });
        // Order: IDs assigned during analysis, then preprocessing, then visibility, then models
        // built from the visible nodes.
        applyPreProcessing(fDriver, fArguments);
        applyVisibility(filterState);
        createModels();
    }

    @Override
    public void dispose() {
        // The driver is null when performComparison never ran.
        if (fDriver != null) {
            fDriver.dispose();
        }
    }

    /**
     * Object to handle and manage the various cross-comparison ID maps.
     */
    private class CrossComparisonNodeIDCache {
        /**
         * Cross comparison ID to left node map.
         */
        private final BidiMap<String, ComparisonNode> fLeftCrossComparisonIDToNodeMap = new DualHashBidiMap<>();

        /**
         * Cross comparison ID to right node map.
         */
        private final BidiMap<String, ComparisonNode> fRightCrossComparisonIDToNodeMap = new DualHashBidiMap<>();

        /**
         * Left node ID to cross comparison ID map.
         */
        private final Map<UUID, String> fLeftNodeIDToCrossComparisonIDMap = new HashMap<>();

        /**
         * Right node ID to cross comparison ID map.
         */
        private final Map<UUID, String> fRightNodeIDToCrossComparisonIDMap = new HashMap<>();

        /**
         * Each side keeps the ID in two maps, one by cross-comparison ID and node, one by node
         * UUID, so lookups work from either direction.
         */
        public void addID(final Side side, final String crossComparisonID, final ComparisonNode node) {
            if (side == Side.LEFT) {
                fLeftCrossComparisonIDToNodeMap.put(crossComparisonID, node);
                fLeftNodeIDToCrossComparisonIDMap.put(node.getId(), crossComparisonID);
            } else {
                fRightCrossComparisonIDToNodeMap.put(crossComparisonID, node);
                fRightNodeIDToCrossComparisonIDMap.put(node.getId(), crossComparisonID);
            }

        }

        /**
         * Takes an ID without its side prefix, as produced by stripPrefixFromID.
         */
        public ComparisonNode getNode(final Side side, final String id) {
            return side == Side.LEFT
                ? fLeftCrossComparisonIDToNodeMap.get(id)
                : fRightCrossComparisonIDToNodeMap.get(id);
        }

        /**
         * Looks up the node through the inverse map and returns its ID with the side prefix added.
         */
        public String getID(final Side side, final ComparisonNode node) {
            return side == Side.LEFT
                ? appendPrefixToID(Side.LEFT, fLeftCrossComparisonIDToNodeMap.inverseBidiMap().get(node))
                : appendPrefixToID(Side.RIGHT, fRightCrossComparisonIDToNodeMap.inverseBidiMap().get(node));
        }

        private String appendPrefixToID(final Side side, final String id) {
            return fSideToCrossComparisonIDPrefixMap.get(side) + id;
        }

        /**
         * The left side is checked first; the result carries the prefix of the side where the UUID
         * was found.
         */
        public String getID(final UUID nodeID) {
            String result = fLeftNodeIDToCrossComparisonIDMap.get(nodeID);
            if (result != null) {
                // The node ID belongs to the left side.
                return appendPrefixToID(Side.LEFT, result);
            }

            // did not find the node on left side so search right.
            result = fRightNodeIDToCrossComparisonIDMap.get(nodeID);
            if (result != null) {
                // The node ID belongs to the right side.
                return appendPrefixToID(Side.RIGHT, result);
            }

            return null;
        }
    }
}
