package com.mathworks.toolbox.rptgenxmlcomp.dom;

import com.mathworks.toolbox.rptgenxmlcomp.nodetypeid.SubTypeID;

import java.util.EnumSet;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.traversal.DocumentTraversal;

/**
 * Extends the basic W3C Document interface with information necessary for
 * comparison.
 */
public interface ComparisonDocument extends Document, DocumentTraversal  {

    /**
     * Clears the cached label nodes.
     */
    public void clearLabelNodes();

    /**
     * Caches a single label node.
     *
     * @param pNode - label node.
     */
    public void cacheLabelNode(final ComparisonNode pNode);

    /**
     * @param pNodeType - node type.
     *
     * @return All nodes with the supplied type ID.
     */
    public List<ComparisonNode> getNodesBySubTypeID(final SubTypeID pNodeType);

    /**
     * @param pNodeType - node type.
     * @param pSubTree - tree root.
     *
     * @return All nodes with the supplied type ID found in the sub-tree starting
     * from the supplied node.
     */
    public List<ComparisonNode> getNodesBySubTypeID(final SubTypeID pNodeType,
                                                    final ComparisonNode pSubTree);

    /**
     * Creates a mask suitable for checking the visibility of an attribute.
     *
     * @param pUserFilterTypes - list of user filter types to include in the
     * mask.
     * @param pMatchStates - set of match states to set in the mask.
     *
     * @return mask.
     */
    public ComparisonAttribute.VisibilityMask createComparisonAttributeMask(
        final List<Integer> pUserFilterTypes,
        final EnumSet<ComparisonAttribute.MatchState> pMatchStates);

    /**
     * @return The maximum number of filters which can be defined in a
     * filtering mask for attributes in this document.
     */
    public int getMaxComparisonAttributeFilters();

    /**
     * Creates a mask suitable for checking the visibility of a node.
     *
     * @param pUserFilterTypes - list of user filter types to include in the
     * mask.
     * @param pMatchStates - set of match states to set in the mask.
     *
     * @return mask.
     */
    public ComparisonNode.VisibilityMask createComparisonNodeMask(
        final List<Integer> pUserFilterTypes,
        final EnumSet<ComparisonNode.MatchState> pMatchStates);

    /**
     * @return The maximum number of filters which can be defined in a filtering
     * mask for nodes in this document.
     */
    public int getMaxComparisonNodeFilters();

    /**
     * Assigns a partner document to this one.
     *
     * @param pDoc - partner document.
     */
    public void setPartner(final ComparisonDocument pDoc);

    /**
     * Removes any partnering from the currently assigned document (if any).
     */
    public void resetPartner();

    /**
     * @return The partner document.
     */
    public ComparisonDocument getPartner();

    /**
     * @return <code>true</code> if this document has a partner.
     */
    public boolean hasPartner();
}
