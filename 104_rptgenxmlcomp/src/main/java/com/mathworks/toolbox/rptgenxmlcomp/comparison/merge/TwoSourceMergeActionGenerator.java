/*
 * Base for merge action generators over two-source differences; it wraps the caller's evaluator
 * before handing it to AbstractMergeActionGenerator. The wrapper passes delete and merge checks
 * straight to the delegate but allows an insert only when the delegate allows it and the node's
 * parent has a partner.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.merge;

import com.mathworks.comparisons.difference.two.TwoSourceDifference;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;

/**
 * Adds the logic for merge in the case of a two-source--as opposed to three-source--merge where
 * there will be no incoming, ours, and theirs snippets.
 */
public abstract class TwoSourceMergeActionGenerator
    extends AbstractMergeActionGenerator<TwoSourceDifference<LightweightNode>> {
    
    protected TwoSourceMergeActionGenerator(final MergeEvaluator<LightweightNode> mergeEvaluator) {
        super(new TwoSourceMergeEvaluator(mergeEvaluator));
    }
    
    /**
     * Decorator that changes only canInsert; canDelete and canMerge return whatever the delegate
     * says.
     */
    private static class TwoSourceMergeEvaluator implements MergeEvaluator<LightweightNode> {
    
        private final MergeEvaluator<LightweightNode> fDelegate;
    
        protected TwoSourceMergeEvaluator(final MergeEvaluator<LightweightNode> delegate) {
            fDelegate = delegate;
        }
        
        public boolean canDelete(final LightweightNode node) {
            return fDelegate.canDelete(node);
        }
    
        public boolean canInsert(final LightweightNode node) {
            return fDelegate.canInsert(node) && areParentsMatched(node);
        }
    
        /**
         * A root node, or a node whose parent has no partner, fails, so the wrapper refuses its
         * insert even when the delegate would allow it.
         */
        private static boolean areParentsMatched(LightweightNode node) {
            return node.getParent() != null
                && node.getParent().getPartner() != null;
        }
    
        public boolean canMerge(final LightweightNode source, final LightweightNode target) {
            return fDelegate.canMerge(source, target);
        }
    }
    
}
