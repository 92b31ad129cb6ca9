/*
 * Turns a map of generic nodes, which refer to their parent, children and partner by UUID, into a
 * tree of real lightweight nodes. Build runs in a fixed order: the factory creates each node and
 * default decoration is applied, parent and child links are resolved through a UUID-to-node map,
 * base decoration is applied, the tree is formed, and the map is kept for lookups. Each build
 * replaces the tree and map of the one before, and dispose clears both.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.tree;

import com.mathworks.comparisons.difference.two.TwoSourceDifference;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightGenericNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNodeFactory;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.CustomizationHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

public class XMLCompTreeBuilder implements TreeBuilder<Map<UUID, LightweightGenericNode<UUID>>> {
    private final LightweightNodeFactory fNodeFactory;
    private final CustomizationHandler<TwoSourceDifference<LightweightNode>> fCustomizationHandler;
    /**
     * Snapshot of the last build's UUID-to-node map, holding nodes as they were after default
     * decoration.
     */
    private final Map<UUID, LightweightNode> fIDToNodeMap;
    private Tree fTree;

    public XMLCompTreeBuilder(LightweightNodeFactory nodeFactory, CustomizationHandler<TwoSourceDifference<LightweightNode>> customizationHandler) {
        this.fNodeFactory = nodeFactory;
        this.fCustomizationHandler = customizationHandler;
        this.fIDToNodeMap = new HashMap<>();
    }

    /**
     * Links are assigned before base decoration, so decoration sees nodes that already have
     * parents and children. The map is refilled only after the tree exists, so a build that fails
     * part way leaves the previous map in place.
     */
    public void build(Map<UUID, LightweightGenericNode<UUID>> nodeMap) {
        Map<UUID, LightweightNode> populatedNodeMap = this.populateNodeMap(nodeMap);
        assignReferences(nodeMap, populatedNodeMap);
        this.createTree(this.decorateNodes(populatedNodeMap.values()));
        this.fIDToNodeMap.clear();
        this.fIDToNodeMap.putAll(populatedNodeMap);
    }

    public void dispose() {
        this.fIDToNodeMap.clear();
        this.fTree = null;
    }

    public Map<UUID, LightweightNode> getIdToNodeMap() {
        // Returns a copy, so a caller can keep the map from one build after the next build clears
        // and refills the field.
        return new HashMap<>(this.fIDToNodeMap);
    }

    public Tree getTree() {
        return this.fTree;
    }

    /**
     * A child UUID with no created node is skipped, so missing children shorten the child list
     * without failing.
     */
    private static void addChildren(LightweightGenericNode<UUID> genericNode, LightweightGenericNode<LightweightNode> realNode, Map<UUID, LightweightNode> populatedNodeMap) {
        Iterator genericChildrenIterator = genericNode.getChildren().iterator();

        while(genericChildrenIterator.hasNext()) {
            UUID childID = (UUID)genericChildrenIterator.next();
            LightweightNode child = populatedNodeMap.get(childID);
            if (child != null) {
                realNode.addChild(child);
            }
        }

    }

    /**
     * The lookup of realNode assumes each created node's getID equals its generic node's map key,
     * since populateNodeMap keys by getID. A parent UUID that is absent or unmatched gives a null
     * parent, which makes that node a root candidate for XMLCompTree.
     */
    private static void assignReferences(Map<UUID, LightweightGenericNode<UUID>> genericNodeMap, Map<UUID, LightweightNode> populatedNodeMap) {
        Iterator entryIterator = genericNodeMap.entrySet().iterator();

        while(entryIterator.hasNext()) {
            Map.Entry<UUID, LightweightGenericNode<UUID>> entry = (Map.Entry)entryIterator.next();
            LightweightGenericNode<UUID> genericNode = (LightweightGenericNode)entry.getValue();
            LightweightNode realNode = populatedNodeMap.get(entry.getKey());
            realNode.setParent(populatedNodeMap.get(genericNode.getParent()));
            addChildren(genericNode, realNode, populatedNodeMap);
        }

    }

    /**
     * The map is keyed by the created node's own ID, not by the input key. Two generic nodes whose
     * created nodes share an ID leave only the last one.
     */
    private Map<UUID, LightweightNode> populateNodeMap(Map<UUID, LightweightGenericNode<UUID>> nodeMap) {
        Map<UUID, LightweightNode> populatedNodeMap = new HashMap<>();

        for (LightweightGenericNode<UUID> lightweightGenericNode : nodeMap.values()) {
            LightweightNode lightweightNode = this.fNodeFactory.createNode(lightweightGenericNode);
            lightweightNode = this.fCustomizationHandler.applyDefaultNodeDecoration(lightweightNode);
            populatedNodeMap.put(lightweightNode.getID(), lightweightNode);
        }

        return populatedNodeMap;
    }

    private void createTree(Collection<LightweightNode> decoratedNodeSet) {
        this.fTree = new XMLCompTree(decoratedNodeSet);
    }

    /**
     * Keeps the nodes' iteration order, and adds whatever object applyBaseNodeDecoration returns
     * in place of each node.
     */
    private Collection<LightweightNode> decorateNodes(Iterable<LightweightNode> nodeSet) {
        Collection<LightweightNode> decoratedNodeSet = new ArrayList<>();
        Iterator lightweightNodeIterator = nodeSet.iterator();

        while(lightweightNodeIterator.hasNext()) {
            LightweightNode node = (LightweightNode)lightweightNodeIterator.next();
            decoratedNodeSet.add(this.fCustomizationHandler.applyBaseNodeDecoration(node));
        }

        return decoratedNodeSet;
    }
}
