package com.mathworks.toolbox.rptgenxmlcomp.pattern;

import com.mathworks.toolbox.rptgenxmlcomp.dom.ComparisonNode;
import com.mathworks.toolbox.rptgenxmlcomp.nodetypeid.MainTypeID;
import com.mathworks.toolbox.rptgenxmlcomp.nodetypeid.SubTypeID;
import com.mathworks.util.Disposable;

import java.util.Collection;

/**
 * A kind of node in a pattern: its type IDs, a per-pair score, the threshold that score must
 * reach, and score caches.
 */
public interface ComparisonNodeType extends Disposable{

    public String getName();

    public MainTypeID getMainTypeID();

    public Collection<SubTypeID> getSubTypeIDs();

    public double getThreshold();

    public boolean isInProcessingSequence();

    /**
     * ComparisonPatternUsageImpl counts a pair as matching when this score is at or above
     * getThreshold().
     */
    public double score(ComparisonNode node1, ComparisonNode node2);

    public void removeFromCache(ComparisonNode node1, ComparisonNode node2);

    public void clearCache();

    /**
     * Tell if the node is of type defined by this node type.  This may be used in conjunction with the tag to
     * determine a matching ComparisonNodeType for a given node.
     *
     */
    public boolean testSelect(ComparisonNode node);


    /**
     * Provide the SubType id for this node type and given node.
     */
    public String getRestrict(ComparisonNode node);
}
