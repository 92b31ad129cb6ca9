package com.mathworks.toolbox.rptgenxmlcomp.comparison.match;

import com.mathworks.toolbox.rptgenxmlcomp.dom.ComparisonDocument;
import com.mathworks.toolbox.rptgenxmlcomp.dom.ComparisonNode;
import com.mathworks.toolbox.rptgenxmlcomp.dom.ComparisonNode.MatchState;
import com.mathworks.toolbox.rptgenxmlcomp.main.ComparisonDriver;

import java.io.Serializable;

import org.apache.commons.lang.Validate;

/**
 * Locks a node of the left document to a node of the right document.
 */
public abstract class NodeMatcher implements Serializable {
 
    /**
     * @param driver must not be null
     * @return true if this node matcher is applicable to the given ComparisonDriver,
     *     false otherwise
     */
    public boolean isApplicable(ComparisonDriver driver) {
        // Throws IllegalArgumentException for a null driver.
        Validate.notNull(driver);
        
        ComparisonDocument leftDoc = driver.getLeftComparisonDocument();
        ComparisonDocument rightDoc = driver.getRightComparisonDocument();
        
        ComparisonNode leftNode = getLeftNode(leftDoc);
        ComparisonNode rightNode = getRightNode(rightDoc);
    
        // Applicable only when both nodes are found. A node present on one side alone is not
        // enough.
        return leftNode != null && rightNode != null ? true : false;
    }
    
    /**
     * 
     * @param driver must not be null
     */
    public void apply(ComparisonDriver driver) {
        // isApplicable already looks both nodes up, so each apply searches each document twice.
        if (!isApplicable(driver)) {
            throw new UnsupportedOperationException("Not applicable to this comparison");
        }
        
        ComparisonDocument leftDoc = driver.getLeftComparisonDocument();
        ComparisonDocument rightDoc = driver.getRightComparisonDocument();
        
        ComparisonNode leftNode = getLeftNode(leftDoc);
        ComparisonNode rightNode = getRightNode(rightDoc);
        // Guards against the lookups returning null here after succeeding in isApplicable.
        if (leftNode == null || rightNode == null) {
            throw new IllegalStateException(
                    "Did not locate both nodes.  This state should be unreachable");
        }
        
        //break any existing locks on both nodes and their partners
        breakExistingLock(leftNode);
        // Both old pairings are undone before the new lock is set. Otherwise a former partner
        // would keep pointing at a node that is now locked elsewhere.
        breakExistingLock(rightNode);
        
        // The lock is symmetric: each node is marked LOCK and names the other as its partner.
        leftNode.setMatchState(MatchState.LOCK);
        leftNode.setPartner(rightNode);
        
        rightNode.setMatchState(MatchState.LOCK);
        rightNode.setPartner(leftNode);
    }
    
    /**
     * Clears LOCK on the node and on its partner, if any, and unlinks the pair in both directions.
     * A node without a partner only loses its LOCK state.
     */
    private static void breakExistingLock(ComparisonNode node) {
        if (node.hasMatchState(MatchState.LOCK)) {
            node.resetMatchState(MatchState.LOCK);
        }
        
        if (node.hasPartner()) {
            ComparisonNode partner = node.getPartner();
            if (partner.hasMatchState(MatchState.LOCK)) {
                partner.resetMatchState(MatchState.LOCK);
            }
            
            node.resetPartner();
            partner.resetPartner();
        }
    }
    
    /**
     * @param leftDoc
     *            Should not be null.
     * @return Can be null if not found <code>in leftDoc</code>.
     */
    protected abstract ComparisonNode getLeftNode(ComparisonDocument leftDoc);

    /**
     * @param rightDoc
     *            Should not be null.
     * @return Can be null if not found <code>in rightDoc</code>.
     */
    protected abstract ComparisonNode getRightNode(ComparisonDocument rightDoc);
}
