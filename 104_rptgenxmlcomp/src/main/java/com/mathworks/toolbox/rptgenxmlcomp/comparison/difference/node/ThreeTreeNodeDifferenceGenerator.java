/*
 * Builds three-way node differences from three pairwise XML comparisons: base against mine, base
 * against theirs, and mine against theirs. The constructor indexes the left and right tree of each
 * comparison by cross-comparison ID. generateDifferences then makes six passes, each walking one
 * side of one comparison and pairing every node not yet used with its counterparts on the other
 * two sides. Nodes placed in a difference are recorded in three per-role ID lists so later passes
 * skip them, and the lists are cleared before returning so the generator can run again. Each
 * difference points at nodes of the three-source trees, and afterwards parameters missing from one
 * side's node are copied in from a matched side.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.node;

import com.google.common.collect.Sets;
import com.mathworks.comparisons.difference.ArrayBackedDifferenceSet;
import com.mathworks.comparisons.difference.ComparisonCollection;
import com.mathworks.comparisons.difference.Difference;
import com.mathworks.comparisons.difference.DifferenceGenerator;
import com.mathworks.comparisons.difference.DifferenceSet;
import com.mathworks.comparisons.difference.SideUtil;
import com.mathworks.comparisons.difference.three.ImmutableThreeSrcCollection;
import com.mathworks.comparisons.difference.three.ThreeWaySourceChoice;
import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.XMLComparison;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightParameter;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.tree.ThreeSourceTreeBuilder;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.tree.Tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections15.Predicate;
import org.apache.commons.lang.Validate;

/**
 * The constructor fixes which side of each comparison holds which role. Base is the left of
 * base-mine and base-theirs, mine is the left of mine-theirs, and theirs is the right of
 * base-theirs and mine-theirs. Every map lookup below depends on that orientation.
 */
public class ThreeTreeNodeDifferenceGenerator implements DifferenceGenerator<LightweightNode, Difference<LightweightNode>> {

    /**
     * Sources for the three roles, passed unchanged to every ThreeNodeDifference.
     */
    private final ComparisonSource fTheirsSource;
    private final ComparisonSource fBaseSource;
    private final ComparisonSource fMineSource;
    private final ThreeSourceTreeBuilder fThreeSourceTreeBuilder;
    /**
     * When this rejects a node, hasIntrinsicChanges reports false for it whatever its edited flag
     * says.
     */
    private final Predicate<LightweightNode> fUseNodeEditedState;
    /**
     * Each map indexes one tree of one pairwise comparison by cross-comparison ID, in the order
     * getNodesInTree yields its nodes. The name gives the comparison and the side, so
     * fBaseToMineRightTree holds mine nodes as compared against base.
     */
    private final Map<String, LightweightNode> fBaseToMineLeftTree;
    private final Map<String, LightweightNode> fBaseToMineRightTree;
    private final Map<String, LightweightNode> fBaseToTheirsLeftTree;
    private final Map<String, LightweightNode> fBaseToTheirsRightTree;
    private final Map<String, LightweightNode> fMineToTheirsLeftTree;
    private final Map<String, LightweightNode> fMineToTheirsRightTree;
    /**
     * IDs of pairwise-comparison nodes already placed in a difference during the current
     * generateDifferences call, one list per role. createDifference fills them, and they are
     * cleared before generateDifferences returns.
     */
    private final Collection<String> fAddedBaseNodeIDs;
    private final Collection<String> fAddedMineNodeIDs;
    private final Collection<String> fAddedTheirsNodeIDs;
    /**
     * Used only when a primary node has no entry in the other comparison that shares its side, to
     * find its partner's ID in the third map.
     */
    private final PartnerIDRetriever fBaseMineIDRetriever;
    private final PartnerIDRetriever fBaseTheirsIDRetriever;
    private final PartnerIDRetriever fMineTheirsIDRetriever;

    /**
     * Validate.notNull throws IllegalArgumentException for a null comparison. The tree builder and
     * predicate are not checked here; they are first used in createDifference and
     * hasIntrinsicChanges. The ID maps are built once from the trees as they are now, so nodes
     * added to those trees later are not indexed.
     */
    public ThreeTreeNodeDifferenceGenerator(XMLComparison baseMineComparison,
                                            XMLComparison baseTheirsComparison,
                                            XMLComparison mineTheirsComparison,
                                            ThreeSourceTreeBuilder threeSourceTreeBuilder,
                                            Predicate<LightweightNode> useNodeEditedState) {
        Validate.notNull(baseMineComparison);
        Validate.notNull(baseTheirsComparison);
        Validate.notNull(mineTheirsComparison);
        fThreeSourceTreeBuilder = threeSourceTreeBuilder;
        this.fUseNodeEditedState = useNodeEditedState;
        // Each source is read from a comparison where its role sits on a fixed side, so the
        // arguments must follow the base-mine, base-theirs, mine-theirs orientation.
        fBaseSource = baseMineComparison.getLeftSource();
        fTheirsSource = baseTheirsComparison.getRightSource();
        fMineSource = mineTheirsComparison.getLeftSource();
        fBaseToMineLeftTree = getIDToNodeMap(baseMineComparison.getLeftTree());
        fBaseToMineRightTree = getIDToNodeMap(baseMineComparison.getRightTree());
        fBaseToTheirsLeftTree = getIDToNodeMap(baseTheirsComparison.getLeftTree());
        fBaseToTheirsRightTree = getIDToNodeMap(baseTheirsComparison.getRightTree());
        fMineToTheirsLeftTree = getIDToNodeMap(mineTheirsComparison.getLeftTree());
        fMineToTheirsRightTree = getIDToNodeMap(mineTheirsComparison.getRightTree());
        fAddedBaseNodeIDs = new ArrayList<String>();
        fAddedMineNodeIDs = new ArrayList<String>();
        fAddedTheirsNodeIDs = new ArrayList<String>();
        fBaseMineIDRetriever = baseMineComparison.getPartnerIDRetriever();
        fBaseTheirsIDRetriever = baseTheirsComparison.getPartnerIDRetriever();
        fMineTheirsIDRetriever = mineTheirsComparison.getPartnerIDRetriever();
    }

    /**
     * Every base node of base-mine gets a difference in the first pass, because the used-ID lists
     * start empty; later passes pick up nodes the earlier ones left unused. Each factory receives
     * (primary, minor, opposite) nodes under the names base, mine and theirs, and reorders them
     * and the three flags into their true roles before calling createDifference. The last three
     * arguments are the used-ID lists for the primary, minor and opposite roles of that pass, so
     * their order must match what the maps hold.
     */
    @Override
    public DifferenceSet<LightweightNode, Difference<LightweightNode>> generateDifferences() {
        List<Difference<LightweightNode>> diffs = new ArrayList<Difference<LightweightNode>>();

        // Pass 1 covers base nodes of base-mine. The partner is mine, and the same base node in
        // base-theirs yields theirs, which is then read again from mine-theirs.
        diffs.addAll(createDifferencesFromMaps(fBaseToMineLeftTree,
                                               fBaseToTheirsLeftTree,
                                               fMineToTheirsRightTree,
                                               fBaseTheirsIDRetriever,
                                               new DifferenceFactory() {
            @Override
            public Difference<LightweightNode> create(LightweightNode base,
                                                      LightweightNode mine,
                                                      LightweightNode theirs, boolean baseToMine, boolean baseToTheirs,
                                                      boolean mineToTheirs) {
                return createDifference(base, mine, theirs, baseToMine,
                                        baseToTheirs, mineToTheirs);
            }
        }, fAddedBaseNodeIDs, fAddedMineNodeIDs, fAddedTheirsNodeIDs));

        // Pass 2 covers base nodes of base-theirs whose ID was not in base-mine's base tree, since
        // pass 1 used all of those. Here the partner is theirs and the opposite is mine, so the
        // factory swaps them back.
        diffs.addAll(createDifferencesFromMaps(fBaseToTheirsLeftTree,
                                               fBaseToMineLeftTree,
                                               fMineToTheirsLeftTree,
                                               fBaseMineIDRetriever,
                                               new DifferenceFactory() {
            @Override
            public Difference<LightweightNode> create(LightweightNode base,
                                                      LightweightNode mine,
                                                      LightweightNode theirs, boolean baseToMine, boolean baseToTheirs,
                                                      boolean mineToTheirs) {
                return createDifference(base, theirs, mine, baseToTheirs,
                                        baseToMine, mineToTheirs);
            }
        }, fAddedBaseNodeIDs, fAddedTheirsNodeIDs, fAddedMineNodeIDs));

        // Pass 3 covers mine nodes as compared with base. The partner is base, and the same mine
        // node in mine-theirs yields theirs.
        diffs.addAll(createDifferencesFromMaps(fBaseToMineRightTree,
                                               fMineToTheirsLeftTree,
                                               fBaseToTheirsRightTree,
                                               fMineTheirsIDRetriever,
                                               new DifferenceFactory() {
            @Override
            public Difference<LightweightNode> create(LightweightNode base,
                                                      LightweightNode mine,
                                                      LightweightNode theirs, boolean baseToMine, boolean baseToTheirs,
                                                      boolean mineToTheirs) {
                return createDifference(mine, base, theirs, mineToTheirs,
                                        baseToTheirs, baseToMine);
            }
        }, fAddedMineNodeIDs, fAddedBaseNodeIDs, fAddedTheirsNodeIDs));

        // Pass 4 covers theirs nodes as compared with base. The partner is base, and the same
        // theirs node in mine-theirs yields mine.
        diffs.addAll(createDifferencesFromMaps(fBaseToTheirsRightTree,
                                               fMineToTheirsRightTree,
                                               fBaseToMineRightTree,
                                               fMineTheirsIDRetriever,
                                               new DifferenceFactory() {
            @Override
            public Difference<LightweightNode> create(LightweightNode base,
                                                      LightweightNode mine,
                                                      LightweightNode theirs, boolean baseToMine, boolean baseToTheirs,
                                                      boolean mineToTheirs) {
                return createDifference(mine, theirs, base, baseToTheirs,
                                        mineToTheirs, baseToMine);
            }
        }, fAddedTheirsNodeIDs, fAddedBaseNodeIDs, fAddedMineNodeIDs));

        // Pass 5 covers mine nodes of mine-theirs. The partner is theirs, and base comes from the
        // same mine node in base-mine.
        diffs.addAll(createDifferencesFromMaps(fMineToTheirsLeftTree,
                                               fBaseToMineRightTree,
                                               fBaseToTheirsLeftTree,
                                               fBaseMineIDRetriever,
                                               new DifferenceFactory() {
            @Override
            public Difference<LightweightNode> create(LightweightNode base,
                                                      LightweightNode mine,
                                                      LightweightNode theirs, boolean baseToMine, boolean baseToTheirs,
                                                      boolean mineToTheirs) {
                return createDifference(theirs, base, mine, mineToTheirs,
                                        baseToMine, baseToTheirs);
            }
        }, fAddedMineNodeIDs, fAddedTheirsNodeIDs, fAddedBaseNodeIDs));

        // Pass 6 covers theirs nodes of mine-theirs. The partner is mine, and base comes from the
        // same theirs node in base-theirs.
        diffs.addAll(createDifferencesFromMaps(fMineToTheirsRightTree,
                                               fBaseToTheirsRightTree,
                                               fBaseToMineLeftTree,
                                               fBaseTheirsIDRetriever,
                                               new DifferenceFactory() {
            @Override
            public Difference<LightweightNode> create(LightweightNode base,
                                                      LightweightNode mine,
                                                      LightweightNode theirs, boolean baseToMine, boolean baseToTheirs,
                                                      boolean mineToTheirs) {
                return createDifference(theirs, mine, base, baseToMine,
                                        mineToTheirs, baseToTheirs);
            }
        }, fAddedTheirsNodeIDs, fAddedMineNodeIDs, fAddedBaseNodeIDs));

        // Runs only after all passes so each difference is complete; it changes the snippet nodes
        // in place.
        addMissingSameParameters(diffs);

        // Clearing lets a later call start afresh; without it, a second call would skip every node
        // placed by this one.
        fAddedBaseNodeIDs.clear();
        fAddedMineNodeIDs.clear();
        fAddedTheirsNodeIDs.clear();
        return new ArrayBackedDifferenceSet<LightweightNode, Difference<LightweightNode>>(diffs);
    }

    /**
     * A node whose ID repeats replaces the earlier one. LinkedHashMap keeps tree order so the
     * passes iterate in a fixed order.
     */
    private static Map<String, LightweightNode> getIDToNodeMap(final Tree tree) {
        Map<String, LightweightNode> nodeMap = new LinkedHashMap<String, LightweightNode>();
        for (final LightweightNode n : tree.getNodesInTree()) {
            nodeMap.put(getIDForNode(n), n);
        }
        return nodeMap;
    }

    private static String getIDForNode(final LightweightNode node) {
        return node.getCrossComparisonID();
    }

    /**
     * Linear scan that returns the first node in the tree with the same cross-comparison ID. It
     * returns null for a null node or when nothing matches, so a missing counterpart becomes a
     * null side in the difference.
     */
    private static LightweightNode getRelatedNodeInTree(final LightweightNode node,
                                                        final Tree tree) {
        if (node == null) {
            return null;
        }
        final String inputID = node.getCrossComparisonID();
        for (final LightweightNode relatedNode : tree.getNodesInTree()) {
            final String relatedNodeID = relatedNode.getCrossComparisonID();
            if (relatedNodeID.equals(inputID)) {
                return relatedNode;
            }
        }
        return null;
    }

    /**
     * Takes pairwise-comparison nodes already in their true roles and builds a ThreeNodeDifference
     * over the matching nodes of the three-source trees, whose constructor takes base, theirs,
     * mine in that order. The IDs recorded are those of the pairwise nodes passed in, which share
     * their cross-comparison ID with the tree nodes.
     */
    private Difference<LightweightNode> createDifference(final LightweightNode base,
                                                         final LightweightNode mine,
                                                         final LightweightNode theirs,
                                                         final boolean baseToMine,
                                                         final boolean baseToTheirs,
                                                         final boolean mineToTheirs) {
        final LightweightNode baseRealNode = getRelatedNodeInTree(base, fThreeSourceTreeBuilder.getBaseTree());
        final LightweightNode theirsRealNode = getRelatedNodeInTree(theirs, fThreeSourceTreeBuilder.getTheirsTree());
        final LightweightNode mineRealNode = getRelatedNodeInTree(mine, fThreeSourceTreeBuilder.getMineTree());

        ThreeNodeDifference diff = new ThreeNodeDifference(baseRealNode, theirsRealNode, mineRealNode,
                                                           baseToMine, baseToTheirs, mineToTheirs,
                                                           fBaseSource, fTheirsSource, fMineSource);
        // Each non-null input is recorded so later passes skip it; a null side records nothing.
        if (theirs != null) {
            fAddedTheirsNodeIDs.add(getIDForNode(theirs));
        }
        if (base != null) {
            fAddedBaseNodeIDs.add(getIDForNode(base));
        }
        if (mine != null) {
            fAddedMineNodeIDs.add(getIDForNode(mine));
        }
        return diff;
    }

    /**
     * For each unused primary node, the minor node is its partner in its own comparison. The third
     * map holds the same node in the other comparison sharing its side; that node's partner is the
     * major opposite, and the opposite's entry in the small map is the minor opposite. If the
     * primary is absent from the third map, the opposite is found through the partner ID retriever
     * and serves as both. Example in pass 1: base B1 pairs with mine M1; B1 in base-theirs pairs
     * with T1; T1 is then read from mine-theirs' right tree.
     */
    private Collection<Difference<LightweightNode>> createDifferencesFromMaps(Map<String, LightweightNode> primaryMap,
                                                                              Map<String, LightweightNode> thirdNodeMap,
                                                                              Map<String, LightweightNode> smallNodeMap,
                                                                              PartnerIDRetriever nodeIDMapper,
                                                                              DifferenceFactory fac,
                                                                              Collection<String> primaryIDs,
                                                                              Collection<String> minorIDs,
                                                                              Collection<String> majorIDs) {
        Collection<Difference<LightweightNode>> ret = new ArrayList<Difference<LightweightNode>>();
        for (Map.Entry<String, LightweightNode> entry : primaryMap.entrySet()) {
            final LightweightNode primaryNode = entry.getValue();
            final String primaryNodeID = entry.getKey();
            // Already part of an earlier difference in this role.
            if (primaryIDs.contains(primaryNodeID)) {
                continue;
            }
            LightweightNode minorNode = primaryNode.getPartner();
            LightweightNode thirdNode = thirdNodeMap.get(primaryNodeID);

            LightweightNode majorOppositeNode;
            LightweightNode minorOppositeNode;
            if (thirdNode != null) {
                majorOppositeNode = thirdNode.getPartner();
                // A third node without a partner leaves both opposite nodes null.
                minorOppositeNode = (majorOppositeNode == null) ? null : smallNodeMap.get(majorOppositeNode.getCrossComparisonID());
            } else {
                majorOppositeNode = getNodeByIDFromOtherTree(primaryNodeID, smallNodeMap, nodeIDMapper);
                minorOppositeNode = majorOppositeNode;
            }

            // A partner already used is dropped to null rather than skipping the difference, so no
            // ID is placed twice in one role while the primary node still gets its own difference.
            if (minorNode != null) {
                if (minorIDs.contains(getIDForNode(minorNode))) {
                    minorNode = null;
                }
            }

            if (majorOppositeNode != null) {
                if (majorIDs.contains(getIDForNode(majorOppositeNode))) {
                    majorOppositeNode = null;
                }
            }
            // The three flags are the edited states of the third node, the primary node and the
            // minor opposite node, in that order. Each pass's factory maps them onto baseToMine,
            // baseToTheirs and mineToTheirs.
            ret.add(fac.create(primaryNode, minorNode, majorOppositeNode, hasIntrinsicChanges(thirdNode), hasIntrinsicChanges(primaryNode), hasIntrinsicChanges(minorOppositeNode)));
        }
        return ret;
    }

    /**
     * Returns false for null or for a node the predicate excludes, so a missing counterpart never
     * counts as edited.
     */
    private boolean hasIntrinsicChanges(LightweightNode node) {
        if (node == null || !fUseNodeEditedState.evaluate(node)) {
            return false;
        }
        return node.isEdited();
    }

    /**
     * Maps the ID through the comparison's partner lookup and reads the result from the other map.
     * The result is null if the map has no node under that ID.
     */
    private static LightweightNode getNodeByIDFromOtherTree(final String nodeID,
                                                            final Map<String, LightweightNode> otherTree,
                                                            final PartnerIDRetriever nodeIDMapper) {
        return otherTree.get(nodeIDMapper.getPartnerID(nodeID));
    }

    /**
     * For every difference, fills in parameters that one side's node lacks but a matched side has.
     * Nodes are changed in place, so the snippets the differences return carry the added
     * parameters.
     */
    private void addMissingSameParameters(List<Difference<LightweightNode>> differences) {
        for (final Difference<LightweightNode> difference : differences) {
            LightweightNode base = difference.getSnippet(ThreeWaySourceChoice.BASE);
            LightweightNode mine = difference.getSnippet(ThreeWaySourceChoice.MINE);
            LightweightNode theirs = difference.getSnippet(ThreeWaySourceChoice.THEIRS);
            addMissingSameParameters(base, mine, theirs);
        }

    }

    /**
     * Finds, for each side, the names present on some side but not on this one. Example: base {a,
     * b}, mine {a}, theirs {a, b, c} gives base {c}, mine {b, c}, and theirs nothing.
     * Sets.difference returns live views, but the name sets beneath them are fresh sets built
     * before any copy is added, so they stay fixed while sides are filled in the order base, mine,
     * theirs.
     */
    private void addMissingSameParameters(final LightweightNode baseNode,
                                          final LightweightNode mineNode,
                                          final LightweightNode theirsNode) {
        Set<String> allParNames = new HashSet<String>();
        Set<String> baseParsNames = getAllParNames(baseNode);
        Set<String> mineParsNames = getAllParNames(mineNode);
        Set<String> theirsParsNames = getAllParNames(theirsNode);
        allParNames.addAll(baseParsNames);
        allParNames.addAll(mineParsNames);
        allParNames.addAll(theirsParsNames);

        ComparisonCollection<LightweightNode> col = new ImmutableThreeSrcCollection<LightweightNode>(baseNode,
                mineNode, theirsNode);

        addMissingSameParameters(col, ThreeWaySourceChoice.BASE, Sets.difference(allParNames, baseParsNames));
        addMissingSameParameters(col, ThreeWaySourceChoice.MINE, Sets.difference(allParNames, mineParsNames));
        addMissingSameParameters(col, ThreeWaySourceChoice.THEIRS, Sets.difference(allParNames, theirsParsNames));
    }

    /**
     * A null node on this side gets nothing. For each missing name the first other side is tried,
     * then the second, and at most one copy is added per name; which side comes first follows the
     * order from getOtherSides.
     */
    private void addMissingSameParameters(final ComparisonCollection<LightweightNode> snippets,
                                          final ThreeWaySourceChoice side,
                                          final Set<String> parsNames) {
        final LightweightNode node = snippets.get(side);
        if (node == null) {
            return;
        }
        for (final String parName : parsNames) {
            // A fresh iterator is taken per name, since a name may stop after the first other
            // side.
            final Iterator<ThreeWaySourceChoice> iter = getOtherSides(side).iterator();
            final ThreeWaySourceChoice firstOther = iter.next();
            if (nodeShouldHaveSideParameterCopy(snippets, parName, side, firstOther)) {
                // nodeShouldHaveSideParameterCopy has already checked that this snippet has the
                // parameter, so getParameter does not return null here.
                LightweightParameter parCopy = getParameter(snippets.get(firstOther), parName).copy();
                node.addParameter(parCopy);
                continue;
            }
            final ThreeWaySourceChoice secondOther = iter.next();
            if (nodeShouldHaveSideParameterCopy(snippets, parName, side, secondOther)) {
                LightweightParameter parCopy = getParameter(snippets.get(secondOther), parName).copy();
                node.addParameter(parCopy);
            }
        }
    }

    /**
     * Compares the two snippets through their pairwise comparison: node is this side's snippet as
     * it appears in the comparison with otherSide, and baseForTheirs is otherSide's snippet in
     * that same comparison. A copy is wanted only when the two are partners there, and the
     * parameter exists on otherSide's snippet but not on its pairwise counterpart. Example: side
     * MINE with otherSide BASE reads mine from fBaseToMineRightTree and base from
     * fBaseToMineLeftTree.
     */
    private boolean nodeShouldHaveSideParameterCopy(final ComparisonCollection<LightweightNode> snippets,
                                                    final String parName,
                                                    final ThreeWaySourceChoice side,
                                                    final ThreeWaySourceChoice otherSide) {
        // Should the <side> node receive a copy of the <otherSide> parameter?

        Map<String, LightweightNode> nodeMapToOtherSide = getNodeTreeMapForSideDiff(side, otherSide);
        Map<String, LightweightNode> nodeMapToBase = getNodeTreeMapForSideDiff(otherSide, side);

        // snippets.get(side) is non-null here because the caller returns early otherwise.
        LightweightNode node = nodeMapToOtherSide.get(snippets.get(side).getCrossComparisonID());
        LightweightNode partner = snippets.get(otherSide);

        // With no node on the other side there is nothing to copy from.
        if (partner == null) {
            return false;
        }

        LightweightNode baseForTheirs = nodeMapToBase.get(partner.getCrossComparisonID());

        // both nodes have to exist and have same partner
        if (baseForTheirs == null || node == null || !baseForTheirs.equals(node.getPartner())) {
            return false;
        }

        // Check if the target does not have the parameter which is in the partner
        return
                !hasParameter(baseForTheirs, parName) && hasParameter(snippets.get(otherSide), parName);
    }

    /**
     * Linear scan by name; since parName.equals is used, a parameter with a null name never
     * matches.
     */
    private static boolean hasParameter(final LightweightNode node, final String parName) {
        for (final LightweightParameter par : node.getAllParameters()) {
            if (parName.equals(par.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first parameter with this name, or null if none has it.
     */
    private static LightweightParameter getParameter(final LightweightNode node, final String parName) {
        for (LightweightParameter par : node.getAllParameters()) {
            if (parName.equals(par.getName())) {
                return par;
            }
        }
        return null;
    }

    /**
     * The full side list is copied into an ArrayList so remove works; the remaining sides keep
     * SideUtil.allOf's order.
     */
    private static Collection<ThreeWaySourceChoice> getOtherSides(ThreeWaySourceChoice side) {
        final Collection<ThreeWaySourceChoice> allSides = new ArrayList<ThreeWaySourceChoice>(SideUtil.allOf(ThreeWaySourceChoice.class));
        allSides.remove(side);
        return allSides;
    }

    /**
     * A null node gets an empty immutable set, so every name counts as missing there, though the
     * filler then skips that null side.
     */
    private Set<String> getAllParNames(final LightweightNode n) {
        if (n == null) {
            return Collections.emptySet();
        }
        final Set<String> set = new HashSet<String>();
        // Used only to visit each parameter: the predicate records the name and returns false, so
        // no parameter counts as a match.
        n.anyAllParameter(new Predicate<LightweightParameter>() {
            @Override
            public boolean evaluate(LightweightParameter p) {
                set.add(p.getName());
                return false;
            }
        });
        return set;
    }

    /**
     * Returns the ID map of sideA's tree in the comparison between sideA and sideB. Base is always
     * the left side and theirs always the right, while mine is right against base and left against
     * theirs. Equal sides throw IllegalArgumentException, and a null result comes only from a
     * value outside the three cases.
     */
    public Map<String, LightweightNode> getNodeTreeMapForSideDiff(ThreeWaySourceChoice sideA,
                                                                  ThreeWaySourceChoice sideB) {
        Map<String, LightweightNode> tree = null;
        switch (sideA) {
            case BASE:
                tree = getNodeMapForBase(sideB);
                break;
            case MINE:
                tree = getNodeMapForMine(sideB);
                break;
            case THEIRS:
                tree = getNodeMapForTheirs(sideB);
                break;
        }
        return tree;
    }

    private Map<String, LightweightNode> getNodeMapForBase(ThreeWaySourceChoice otherSide) {
        Map<String, LightweightNode> map;
        switch (otherSide) {
            case BASE:
                throw new IllegalArgumentException();
            case MINE:
                map = fBaseToMineLeftTree;
                break;
            case THEIRS:
                map = fBaseToTheirsLeftTree;
                break;
            default:
                map = null;
                break;
        }
        return map;
    }

    private Map<String, LightweightNode> getNodeMapForTheirs(ThreeWaySourceChoice otherSide) {
        Map<String, LightweightNode> map;
        switch (otherSide) {
            case BASE:
                map = fBaseToTheirsRightTree;
                break;
            case MINE:
                map = fMineToTheirsRightTree;
                break;
            case THEIRS:
                throw new IllegalArgumentException();
            default:
                map = null;
                break;
        }
        return map;
    }

    private Map<String, LightweightNode> getNodeMapForMine(ThreeWaySourceChoice otherSide) {
        Map<String, LightweightNode> map;
        switch (otherSide) {
            case BASE:
                map = fBaseToMineRightTree;
                break;
            case MINE:
                throw new IllegalArgumentException();
            case THEIRS:
                map = fMineToTheirsLeftTree;
                break;
            default:
                map = null;
                break;
        }
        return map;
    }

    /**
     * Each pass supplies an implementation that receives (primary, minor, opposite) nodes under
     * these parameter names and reorders them into their true base, mine and theirs roles.
     */
    private interface DifferenceFactory {
        public Difference<LightweightNode> create(final LightweightNode base,
                                                  final LightweightNode mine,
                                                  final LightweightNode theirs,
                                                  final boolean baseToMine,
                                                  final boolean baseToTheirs,
                                                  final boolean mineToTheirs);
    }
}
