/*
 * Turns two trees whose nodes are already paired through getPartner into a flat set of node
 * differences. It starts with the root pair, walks the left tree pairing each node with its
 * partner, then walks the right tree for nodes with no partner. It then runs sub-comparisons
 * concurrently. Each one grafts the children of its root nodes under the current difference's
 * nodes and adds its non-root differences to the same shared set. Sub-comparisons are collected
 * for dispose, so dispose is meant to follow generateDifferences.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.node;

import com.google.common.collect.Lists;
import com.mathworks.comparisons.compare.Comparison;
import com.mathworks.comparisons.compare.ComparisonUtils;
import com.mathworks.comparisons.compare.DiffResult;
import com.mathworks.comparisons.compare.ScoredResult;
import com.mathworks.comparisons.difference.DifferenceComparator;
import com.mathworks.comparisons.difference.DifferenceGenerator;
import com.mathworks.comparisons.difference.DifferenceSet;
import com.mathworks.comparisons.difference.ReflectionMapBackedDifferenceSet;
import com.mathworks.comparisons.difference.two.TwoSourceDifference;
import com.mathworks.comparisons.exception.ComparisonException;
import com.mathworks.comparisons.log.SingletonComparisonLogger;
import com.mathworks.comparisons.main.ComparisonServiceSet;
import com.mathworks.comparisons.param.ComparisonParameterSet;
import com.mathworks.comparisons.param.parameter.CParameterServiceSet;
import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.comparisons.util.ConcurrentTaskExecutor;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.TreeComparison;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.CustomizationHandler;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.tree.Tree;
import com.mathworks.util.Disposable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;

public class TwoTreeNodeDifferenceGenerator
    implements DifferenceGenerator<LightweightNode, TwoSourceDifference<LightweightNode>>, Disposable {
    
    private final Tree fLeftTree; 
    private final Tree fRightTree;
    private final ComparisonSource fLeftSource; 
    private final ComparisonSource fRightSource;
    private final ComparisonParameterSet fComparisonParameters;
    private final CustomizationHandler fCustomizationHandler;
    /**
     * Sub-comparisons created inside the concurrent tasks. It is a copy-on-write list because the
     * tasks add to it from executor threads while dispose may iterate it.
     */
    private final Collection<Disposable> fDisposables;
    /**
     * Shared retriever that each tree sub-comparison's own retriever is added to as the tasks
     * finish.
     */
    private final CompoundPartnerIDRetriever fPartnerIDRetriever;
    private final ComparisonServiceSet fComparisonServiceSet;

    public TwoTreeNodeDifferenceGenerator(Tree leftTree, Tree rightTree, 
        ComparisonSource leftSource, ComparisonSource rightSource, 
        ComparisonParameterSet parameterSet, CustomizationHandler customizationHandler, 
        CompoundPartnerIDRetriever partnerIDRetriever) {
        fLeftTree = leftTree;
        fRightTree = rightTree;
        fLeftSource = leftSource;
        fRightSource = rightSource;
        fComparisonParameters = parameterSet;
        fCustomizationHandler = customizationHandler;
        fDisposables = new CopyOnWriteArrayList<>();
        fPartnerIDRetriever = partnerIDRetriever;
        // The parameter set must hold a ComparisonServiceSet under this key, or the cast fails.
        // Its executor service later runs the sub-comparisons.
        fComparisonServiceSet = (ComparisonServiceSet)parameterSet.getValue(CParameterServiceSet.getInstance());
    }

    @Override
    public void dispose() {
        // Releases every sub-comparison recorded by addSubComparisonDifferences, including those
        // whose results could not be used.
        for (Disposable d : fDisposables) {
            d.dispose();
        }
    }
    
    @Override
    public DifferenceSet<LightweightNode, TwoSourceDifference<LightweightNode>> generateDifferences() {
        // The order matters: the tree differences must all exist before
        // addChildComparisonDifferences scans the set to decide which differences get a
        // sub-comparison.
        DifferenceSet<LightweightNode, TwoSourceDifference<LightweightNode>> toolSpecificDifferences = new ReflectionMapBackedDifferenceSet(TwoSourceDifference.class);
        LightweightNodeDiff rootDifference = new LightweightNodeDiff(fLeftTree.getRootNode(), fRightTree.getRootNode(), fLeftSource, fRightSource);
        toolSpecificDifferences.add(rootDifference);
        // This walk covers matched pairs and left-only nodes. The next walk adds only the
        // right-only nodes, so no pair is added twice.
        addLeftChildDiffs(rootDifference.getLeftSnippet(), toolSpecificDifferences);
        addUnMatchedRightChildDiffs(rootDifference.getRightSnippet(), toolSpecificDifferences);
        addChildComparisonDifferences(toolSpecificDifferences);
        return toolSpecificDifferences;
    }

    /**
     * Adds a difference for every node below leftNode, paired with its partner (which may be null).
     * Right nodes without a partner are added by addUnMatchedRightChildDiffs.
     */
    private void addLeftChildDiffs(final LightweightNode leftNode, final DifferenceSet<LightweightNode, TwoSourceDifference<LightweightNode>> toolSpecificDifferences) {
        for (LightweightNode leftChild : leftNode.getChildren()) {
            // A null partner yields a left-only difference. Recursion continues into every child,
            // whether or not it was matched.
            TwoSourceDifference<LightweightNode> diff = new LightweightNodeDiff(leftChild, leftChild.getPartner(), fLeftSource, fRightSource);
            toolSpecificDifferences.add(diff);
            addLeftChildDiffs(leftChild, toolSpecificDifferences);
        }
    }
    
    private void addUnMatchedRightChildDiffs(final LightweightNode rightNode, final DifferenceSet<LightweightNode, TwoSourceDifference<LightweightNode>> toolSpecificDifferences) {
        for (LightweightNode rightChild : rightNode.getChildren()) {
            // A matched right node was already added from the left side. Its children are still
            // visited, because an unmatched node can sit under a matched one.
            if (rightChild.getPartner() == null) {
                TwoSourceDifference<LightweightNode> rightDiff = new LightweightNodeDiff(null, rightChild, fLeftSource, fRightSource);
                toolSpecificDifferences.add(rightDiff);
            }
            
            addUnMatchedRightChildDiffs(rightChild, toolSpecificDifferences);
        }
    }

    private void addChildComparisonDifferences(final DifferenceSet<LightweightNode, TwoSourceDifference<LightweightNode>> toolSpecificDifferences) {
        final ConcurrentTaskExecutor taskExecutor = 
                new ConcurrentTaskExecutor(fComparisonServiceSet.getExecutorService());
        
        // The task list is built before any task runs. Differences added later by sub-comparisons
        // therefore never get a sub-comparison of their own.
        final Collection<Callable<Void>> subComparisonTasks = getSubComparisonTasks(toolSpecificDifferences);

        try {
            // Blocks until all sub-comparisons have finished
            taskExecutor.executeAndWait(subComparisonTasks);
        } catch(ExecutionException | InterruptedException ex) {
            // A failed or interrupted wait is only logged. generateDifferences still returns
            // whatever differences were collected by then.
            SingletonComparisonLogger.getInstance().log(Level.WARNING, ex);
        }
    }

    private Collection<Callable<Void>> getSubComparisonTasks(final DifferenceSet<LightweightNode, TwoSourceDifference<LightweightNode>> toolSpecificDifferences) {
        final Collection<Callable<Void>> subComparisonTasks = new ArrayList<>();

        for (final TwoSourceDifference<LightweightNode> diff : toolSpecificDifferences) {
            final DifferenceComparator nodeComparator = fCustomizationHandler.getDifferenceComparator(diff);
            // Only differences whose customized comparator accepts them under the current
            // parameters become tasks; the rest stay as plain node differences.
            if (nodeComparator.canCompare(diff, fComparisonParameters)) {
                subComparisonTasks.add(new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        addSubComparisonDifferences(nodeComparator, diff, toolSpecificDifferences);
                        return null;
                    }
                });
            }
        }
        
        return subComparisonTasks;
    }

    private void addSubComparisonDifferences(final DifferenceComparator<TwoSourceDifference<LightweightNode>> nodeComparator, final TwoSourceDifference<LightweightNode> diff, final DifferenceSet<LightweightNode, TwoSourceDifference<LightweightNode>> toolSpecificDifferences) throws ComparisonException {
        final Comparison<?> subComparison = nodeComparator.compare(diff, fComparisonParameters);
        ((Collection)fDisposables).add(subComparison);
        if (subComparison instanceof TreeComparison) {
            TreeComparison subTreeComparison = (TreeComparison)subComparison;
            // A tree sub-comparison contributes its data types and partner retriever to the shared
            // handler and retriever, so later lookups also cover the nodes it produced.
            fCustomizationHandler.addDataTypes(subTreeComparison.getCustomizationHandler().getDataTypes());
            fPartnerIDRetriever.addRetriever(subTreeComparison.getPartnerIDRetriever());
        }
        
        final ScoredResult diffResult = ComparisonUtils.getResultOrThrow(subComparison);
        // Results that are not a DiffResult add no differences.
        if (!(diffResult instanceof DiffResult)) {
            return;
        }

        final DiffResult<LightweightNode, TwoSourceDifference<LightweightNode>> result =
            (DiffResult<LightweightNode, TwoSourceDifference<LightweightNode>>)diffResult;
        // Grafting happens before the sub-differences are added, so their nodes already hang under
        // diff's left and right nodes when they enter the set.
        parentRootNodes(diff, result);

        // Root differences of the sub-comparison are skipped; their children now hang under diff's nodes
        for (TwoSourceDifference<LightweightNode> subDiff : result.getDifferences()) {
            if (!(Lists.newArrayList(result.getDifferenceGraphModel().getRoots()).contains(subDiff))) {
                toolSpecificDifferences.add(subDiff);
            }
        }
    }

    private static void parentRootNodes(final TwoSourceDifference<LightweightNode> currentDifference, final DiffResult<LightweightNode, TwoSourceDifference<LightweightNode>> subDifference) {
        // For example, if diff pairs nodes A and B and the sub-root pairs R and S, then R's
        // children move under A and S's children move under B. R and S themselves are not
        // attached.
        for (TwoSourceDifference<LightweightNode> rootDiff : subDifference.getDifferenceGraphModel().getRoots()) {
            parentNodes(currentDifference.getLeftSnippet(), rootDiff.getLeftSnippet());
            parentNodes(currentDifference.getRightSnippet(), rootDiff.getRightSnippet());
        }
    }
    
    private static void parentNodes(final LightweightNode parentNode, final LightweightNode rootNode) {
        // A one-sided difference has a null snippet, so that side is skipped. This happens when
        // the current difference or the sub-root is missing that side.
        if (parentNode == null || rootNode == null) {
            return;
        }
        
        for (LightweightNode child : rootNode.getChildren()) {
            parentNode.addChild(child);
            child.setParent(parentNode);
        }
    }
}
