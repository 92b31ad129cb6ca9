/*
 * For each subtype of the configured main types, counts how well the two nodes' descendants of
 * that subtype match. It finds each node's descendants through its owning ComparisonDocument and
 * caches them per subtype. It then adds the list match score and the larger list size, both times
 * the weight, to the CountPair. The subtype list and the caches are built lazily on the first
 * score and rebuilt after clearCache.
 */
package com.mathworks.toolbox.rptgenxmlcomp.pattern.impl;

import com.mathworks.toolbox.rptgenxmlcomp.algorithms.scoring.CountPair;
import com.mathworks.toolbox.rptgenxmlcomp.dom.ComparisonDocument;
import com.mathworks.toolbox.rptgenxmlcomp.dom.ComparisonNode;
import com.mathworks.toolbox.rptgenxmlcomp.nodetypeid.SubTypeID;
import com.mathworks.toolbox.rptgenxmlcomp.pattern.ComparisonNodeType;
import com.mathworks.toolbox.rptgenxmlcomp.pattern.ComparisonPattern;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Count the number of matched descendants. Given two nodes (a, b), obtain their <em>matched</em> descendants (a', b')
 * that will be the subset that:
 * <ol>
 *     <li>Is on the targeted NodeType list</li>
 *     <li>And where a' and b' are the same NodeType</li>
 * </ol>
 * Compute the count according to the underlying compare function.
 */
public class CountMatchedDescendants extends MatchNodesImpl<ComparisonNode> {

    /**
     * Resolved to subtypes through the pattern only on first use, so every name must already be
     * registered by then.
     */
    private final List<String> mTypeNamesToCount;
    private final ComparisonPattern mComparisonPattern;

    /**
     * Parallel lists: mCountCache.get(i) maps a node to its descendants of subtype
     * mNodeSubTypes.get(i).
     */
    private final List<SubTypeID> mNodeSubTypes = new ArrayList<SubTypeID>();
    private final List<Map<ComparisonNode, List<ComparisonNode>>> mCountCache = new ArrayList<Map<ComparisonNode, List<ComparisonNode>>>();

    public CountMatchedDescendants(double weight,  List<String> mainTypeNames, ComparisonPattern comparisonPattern) {
        super(weight);
        mTypeNamesToCount = mainTypeNames;
        mComparisonPattern = comparisonPattern;
    }

    @Override
    public void score(ComparisonNode nodeX, ComparisonNode nodeY, CountPair countPair) {

        // Empty on the first call and again after clearCache, which triggers a fresh lookup from
        // the pattern.
        if (mNodeSubTypes.isEmpty()) {
            initializeNodeSubTypeList();
        }


        if (mNodeSubTypes.isEmpty()) {
            // When the named types have no subtypes, this item adds nothing to either total, so it
            // neither raises nor lowers the score.
            return;
        }
        assert (nodeX != null && nodeY != null);

        // Both nodes must be cached before the loop reads the per-subtype maps.
        checkCache(nodeX);
        checkCache(nodeY);

        int numNodeSubTypes = mNodeSubTypes.size();

        for (int i = 0; i < numNodeSubTypes; i++) {
            List<ComparisonNode> descendantsX = mCountCache.get(i).get(nodeX);
            List<ComparisonNode> descendantsY = mCountCache.get(i).get(nodeY);

            int score = 0;
            // If either side lacks this subtype the matched count stays 0, but the possible count
            // still uses the other side's size. Example: X has 3 descendants of subtype S, Y has
            // none, weight 1, which adds 0 against 3. If both have none, 0 against 0 is added.
            if (descendantsX != null && descendantsY != null) {
                score = matchLists(descendantsX, descendantsY);
            }

            // normalize score by the larger number of descendants of this sub type
            int maxWeight = Math.max(descendantsX == null ? 0 : descendantsX.size(), descendantsY == null ? 0 : descendantsY.size());
            countPair.add((double) score * getWeight(), (double) maxWeight * getWeight());
        }
    }

    // build a list of all SubTypeIDs that are relevant
    private void initializeNodeSubTypeList() {

        for (String typeName : mTypeNamesToCount) {
            // Returns null for an unregistered name, so a missing name fails here.
            ComparisonNodeType nodeType = mComparisonPattern.getComparisonNodeType(typeName);
            mNodeSubTypes.addAll(nodeType.getSubTypeIDs());
        }

        int numNodeSubTypes = mNodeSubTypes.size();

        for (int i = 0; i < numNodeSubTypes; i++) {
            // One map per subtype, at the same index as its SubTypeID.
            mCountCache.add(i, new HashMap<ComparisonNode, List<ComparisonNode>>());
        }
    }

    public void checkCache(ComparisonNode node) {
        assert !mCountCache.isEmpty();
        // Checking only the first map is enough because a node is always entered into all maps
        // together and removed from all together.
        if (mCountCache.get(0).containsKey(node)) {
            return;
        } else {
            // The node's owner document must be a ComparisonDocument.
            ComparisonDocument doc = (ComparisonDocument) node.getOwnerDocument();

            int numNodeSubTypes = mNodeSubTypes.size();
            for (int i = 0; i < numNodeSubTypes; i++) {
                List<ComparisonNode> descindants = doc.getNodesBySubTypeID(mNodeSubTypes.get(i), node);
                // Empty results are stored as null so that score treats "none found" and "missing"
                // alike, while containsKey still marks the node as cached.
                if (descindants == null || descindants.size() == 0) {
                    mCountCache.get(i).put(node, null);
                } else {
                    mCountCache.get(i).put(node, descindants);

                }
            }
        }
    }

    @Override
    public void removeFromCache(ComparisonNode node1, ComparisonNode node2) {

        for (Map<ComparisonNode, List<ComparisonNode>> cache : mCountCache) {
            // The cached lists, possibly null, are passed to the compare function before the
            // entries are dropped.
            getCompareFunction().removeFromCache(cache.get(node1));
            getCompareFunction().removeFromCache(cache.get(node2));
            cache.remove(node1);
            cache.remove(node2);
        }

    }

    @Override
    public void clearCache() {
        mCountCache.clear();
        getCompareFunction().clearCache();
        // Clearing the subtypes as well makes the next score resolve them from the pattern again,
        // keeping both lists aligned.
        mNodeSubTypes.clear();
    }
}
