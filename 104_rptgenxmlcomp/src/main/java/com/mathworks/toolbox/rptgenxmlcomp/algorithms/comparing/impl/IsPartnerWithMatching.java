package com.mathworks.toolbox.rptgenxmlcomp.algorithms.comparing.impl;

import com.mathworks.toolbox.rptgenxmlcomp.algorithms.comparing.CompareUsingPattern;
import com.mathworks.toolbox.rptgenxmlcomp.algorithms.comparing.PatternCompareFunction;
import com.mathworks.toolbox.rptgenxmlcomp.dom.ComparisonNode;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import org.apache.commons.lang.Validate;

/**
 * Checks to see if the right node is the partner of the left node. The right node is not required to reference
 * the left node back. If neither node has a partner, the nodes are matched with a delegated algorithm.
 */
public class IsPartnerWithMatching extends PatternCompareFunction<ComparisonNode> {
    private final CompareUsingPattern fCompareNodes;

    /**
     * Results are keyed first by left node, then by right node. They are stored as Futures so that
     * concurrent callers for the same pair share one computation.
     */
    private final ConcurrentHashMap<ComparisonNode, ConcurrentHashMap<ComparisonNode, Future<Boolean>>> fMatchTriedCache =
            new ConcurrentHashMap<>();

    public IsPartnerWithMatching(Object... args) {
        fCompareNodes = getSingleValueByClass(CompareUsingPattern.class, args);
    }

    /**
     * Checks that the right node is the partner of the left node - the right node need not reference the left one.
     * If neither node has a partner, then we check for a match via the fCompareNodes class given in the constructor.
     * Results of a given match attempt are cached.
     *
     * @return true if the nodes have the same type and the right node is the partner of the left node or,
     * without partners, the nodes match
     */
    @Override
    public boolean equals(final ComparisonNode leftNode, final ComparisonNode rightNode) {
        Validate.notNull(leftNode);
        Validate.notNull(rightNode);

        boolean result = false;
        // A type ID mismatch returns at once and leaves no cache entry.
        if (!leftNode.compareTypeID(rightNode)) {
            result = false;
        } else if (!leftNode.hasPartner() && !rightNode.hasPartner()) {
            // neither node has a partner, so try to match them, caching the result so each pair is tried once
            ConcurrentHashMap<ComparisonNode, Future<Boolean>> newMap = new ConcurrentHashMap<>();
            // If another thread installed a map first, putIfAbsent returns that map and newMap is
            // discarded.
            ConcurrentMap<ComparisonNode, Future<Boolean>> map = fMatchTriedCache.putIfAbsent(leftNode, newMap);
            if (map == null) {
                map = newMap;
            }

            Future<Boolean> triedResult = map.get(rightNode);
            if (triedResult == null) {
                final Callable<Boolean> tryOnceCallable = new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        return fCompareNodes.scoreToThreshold(leftNode, rightNode);
                    }
                };
                FutureTask<Boolean> task = new FutureTask<>(tryOnceCallable);
                // Only the thread whose task wins putIfAbsent runs it, on its own thread. Other
                // callers block in get until it finishes.
                triedResult = map.putIfAbsent(rightNode, task);
                if (triedResult == null) {
                    triedResult = task;
                    task.run();
                }
            }
            try {
                result = triedResult.get();
            } catch (ExecutionException e) {
                result = false;
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                result = false; // we've been interrupted, don't do any matching
            }
        } else {
            // This branch covers one or both nodes having a partner. It is true only if the left
            // node's partner is the right node, and the right node's partner is never checked.
            result = leftNode.hasPartner() && leftNode.getPartner().equals(rightNode);
        }

        return result;
    }

    @Override
    public double score(ComparisonNode leftNode, ComparisonNode rightNode) {
        Validate.notNull(leftNode);
        Validate.notNull(rightNode);
        return equals(leftNode, rightNode) ? 1.0 : 0.0;
    }

    @Override
    public void removeFromCache(List<ComparisonNode> invalidationClosure) {
        // Only entries keyed by an invalidated left node are dropped. Results where that node was
        // the right-hand key stay cached. A null list is ignored.
        if (invalidationClosure != null) {
            for (ComparisonNode invalidatedNode : invalidationClosure) {
                fMatchTriedCache.remove(invalidatedNode);
            }
        }
    }

    @Override
    public void clearCache() {
        fMatchTriedCache.clear();
    }

    @Override
    public void dispose() {
        // drop all cached match results
        clearCache();
    }
}
