package com.mathworks.toolbox.rptgenxmlcomp.main;

import com.mathworks.comparisons.algorithms.CompareFunction;
import com.mathworks.comparisons.algorithms.MatchingAlgorithm;
import com.mathworks.comparisons.algorithms.MatchingResult;
import com.mathworks.comparisons.util.Side;
import com.mathworks.toolbox.rptgenxmlcomp.dom.ComparisonAttribute;
import com.mathworks.toolbox.rptgenxmlcomp.dom.ComparisonDocument;
import com.mathworks.toolbox.rptgenxmlcomp.dom.ComparisonNode;
import com.mathworks.toolbox.rptgenxmlcomp.dom.traversal.TreeTraversal;
import com.mathworks.toolbox.rptgenxmlcomp.dom.traversal.TreeTraversalRegister;
import com.mathworks.toolbox.rptgenxmlcomp.dom.traversal.TreeTraversalType;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * This class is responsible for evaluating matched nodes and annotating edits.
 */
public class EditManager {

    /** boolean specifying whether align edits needs to be checked */
    private boolean mCheckAligns = true;

    /** class used to match aligned nodes */
    private MatchingAlgorithm<ComparisonNode> mAlignMatcher = null;

    /** class used to match text nodes */
    private MatchingAlgorithm<String> mTextMatcher = null;

    /** class used to compare aligned nodes */
    private CompareFunction<ComparisonNode> mAlignCompare = null;

    /** class used to compare text nodes */
    private CompareFunction<String> mTextCompare = null;

    /** temp list for aligned objects of left document */
    private List<ComparisonNode> mTempAlignLeft = new ArrayList<ComparisonNode>();

    /** temp list for aligned objects of right document */
    private List<ComparisonNode> mTempAlignRight = new ArrayList<ComparisonNode>();

    /** temp list of textNodeValues of left document */
    private List<String> mTempTextLeft = new ArrayList<String>();

    /** temp list of textNodeValues of right document */
    private List<String> mTempTextRight = new ArrayList<String>();

    /** ctor */
    public EditManager() {
    }

    /**
     * goes through two aligned trees looking for different types of edits.
     * It is expected that the tree has all its nodes matched and comparable,
     * but the edits have not been marked yet.
     * @param leftDoc top document for the left part of comparison tree
     * @param rightDoc top document for the right part of comparison tree
     * @param leftNode root of the (sub-)tree to analyze from the left side of the comparison tree
     * @param rightNode root of the (sub-)tree to analyze from the right side of the comparison tree
     */
    public void markEdits(final ComparisonDocument leftDoc, final ComparisonDocument rightDoc,
        final ComparisonNode leftNode, final ComparisonNode rightNode) {
        // Both traversals are postorder, so every child is visited before its parent. Edit types
        // set on children, such as MOVED, are therefore already present when the parent's child
        // lists are built.
        TreeTraversal leftTraversal = createTreeTraversal(leftDoc, leftNode);
        TreeTraversal rightTraversal = createTreeTraversal(rightDoc, rightNode);

        // go from leaves up and look for edits
        ComparisonNode leftCurr, rightCurr;

        // first go through nodes on the right half of the tree to analyze unmatched
        while ((rightCurr = (ComparisonNode) rightTraversal.getCurrentNode()) != null) {
            // Right pass: only nodes with no partner are handled here, and each one marks its
            // ancestors DESCENDANT. Matched right nodes are updated in the left pass through their
            // partner.
            if (rightCurr.getPartner() == null) {
                rightCurr.setEditType(ComparisonNode.EditType.UNMATCHED);
                propagateDescendantEdits(rightDoc, rightCurr.getParentNode());
            }
            rightTraversal.goToNextNode();
        }

        // now go through nodes on the left half looking for moved and attribute-changed nodes
        while ((leftCurr = (ComparisonNode) leftTraversal.getCurrentNode()) != null) {
            // Each matched pair is handled once, starting from the left node. Edit types are set
            // on both nodes of the pair.
            ComparisonNode rightNodePartner = leftCurr.getPartner();
            if (rightNodePartner == null) {
                leftCurr.setEditType(ComparisonNode.EditType.UNMATCHED);
                propagateDescendantEdits(leftDoc, leftCurr.getParentNode());
            } else { // nodes are matched, the partner is not null here
                boolean editsFound = false;

                // relation edits (moved nodes)
                if (!leftCurr.parentsPartnered(rightNodePartner)) {
                    // A pair counts as moved when their parents are not partners of each other.
                    leftCurr.setEditType(ComparisonNode.EditType.MOVED);
                    rightNodePartner.setEditType(ComparisonNode.EditType.MOVED);
                    editsFound = true;
                }

                // attribute changes
                if (checkAttributeUpdate(leftCurr, rightNodePartner)) {
                    leftCurr.setEditType(ComparisonNode.EditType.ATTR);
                    rightNodePartner.setEditType(ComparisonNode.EditType.ATTR);
                    editsFound = true;
                }

                // text change edit
                if (mCheckAligns) {
                    // The temporary lists are instance fields that are refilled for every node.
                    // Only one markEdits call may run on an instance at a time.
                    prepareChildrenLists(leftCurr, mTempTextLeft, mTempAlignLeft);
                    prepareChildrenLists(rightNodePartner, mTempTextRight, mTempAlignRight);
                } else {
                    prepareChildrenLists(leftCurr, mTempTextLeft);
                    prepareChildrenLists(rightNodePartner, mTempTextRight);
                }

                if (checkTextUpdate()) {
                    leftCurr.setEditType(ComparisonNode.EditType.TEXT);
                    rightNodePartner.setEditType(ComparisonNode.EditType.TEXT);
                    editsFound = true;
                }

                // node was updated
                if (editsFound) {
                    // An edit on the pair marks DESCENDANT starting at the parents, not at the
                    // nodes themselves.
                    propagateDescendantEdits(leftDoc, leftCurr.getParentNode());
                    propagateDescendantEdits(rightDoc, rightNodePartner.getParentNode());
                }

                // align edits check
                if (mCheckAligns && checkAlign()) {
                    // A change in child order marks DESCENDANT starting at the node itself, since
                    // its children changed.
                    propagateDescendantEdits(leftDoc, leftCurr);
                    propagateDescendantEdits(rightDoc, rightNodePartner);
                }
            }
            leftTraversal.goToNextNode();
        }
    }

    /**
     * sets whether aligns to be checked in matched nodes
     * @param checkAligns alignment checker
     */
    public void setCheckAligns(final boolean checkAligns) {
        // When false, only the text lists are built and the align matcher is never called.
        mCheckAligns = checkAligns;
    }

    /**
     * sets alignment finder class
     * @param alignMatcher match algorithm for aligned nodes
     */
    public void setAlignMatcher(final MatchingAlgorithm<ComparisonNode> alignMatcher) {
        mAlignMatcher = alignMatcher;
    }

    /**
     * sets matcher class for text nodes
     * @param textMatcher text matching algorithm
     */
    public void setTextMatcher(final MatchingAlgorithm<String> textMatcher) {
        mTextMatcher = textMatcher;
    }

    /**
     * sets comparison class for aligned nodes
     * @param alignCompare align compare function
     */
    public void setAlignCompare(final CompareFunction<ComparisonNode> alignCompare) {
        mAlignCompare = alignCompare;
    }

    /**
     * sets comparison class for text nodes
     * @param textCompare text compare function
     */
    public void setTextCompare(final CompareFunction<String> textCompare) {
        mTextCompare = textCompare;
    }

    /**
     * helper function that builds the appropriate TreeTraversal class
     * @param comparisonDoc top document
     * @param comparisonNode node to start from
     * @return corresponding TreeTraversal class
     */
    private TreeTraversal createTreeTraversal(final ComparisonDocument comparisonDoc,
            final ComparisonNode comparisonNode) {
        return TreeTraversalRegister.getInstance(TreeTraversalType.POSTORDER,
                comparisonDoc, comparisonNode, 1, null);
    }

    /**
     * helper function that checks if any attributes of a matched/moved have been changed
     * @param leftNode node on left document
     * @param rightNode corresponding right node
     * @return true if attribute(s) changed
     */
    private boolean checkAttributeUpdate(final ComparisonNode leftNode, final ComparisonNode rightNode) {
        // Attributes present only on the right are marked UNMATCHED on the right, and those
        // present only on the left are marked UNMATCHED on the left. Attributes on both sides with
        // different values are marked UPDATED on both. Example: left a="1" b="2", right a="1"
        // b="3" c="4". c is UNMATCHED on the right, b is UPDATED on both, a is left untouched, and
        // the method returns true.
        boolean changed = false;
        // do RHS attr first, LHS will trump status if attr are matched but changed
        NamedNodeMap rightAttr = rightNode.getAttributes();
        int numAttr = rightAttr.getLength();
        for (int i = 0; i < numAttr; ++i) {
            if (leftNode.hasAttribute(rightAttr.item(i).getNodeName())) {
                // matching handled on LHS
            } else {
                ((ComparisonAttribute) rightAttr.item(i)).setEditType(ComparisonAttribute.EditType.UNMATCHED);
                changed = true;
            }
        }

        // now do LHS attr
        NamedNodeMap leftAttrs = leftNode.getAttributes();
        numAttr = leftAttrs.getLength();
        for (int i = 0; i < numAttr; ++i) {
            ComparisonAttribute leftAttr = (ComparisonAttribute) leftAttrs.item(i);
            String leftAttrName = leftAttr.getNodeName();
            if (rightNode.hasAttribute(leftAttrName)) { // attribute present on rhs
                // Values are compared as exact strings.
                if (!leftAttr.getNodeValue().equals(rightNode.getAttribute(leftAttrName))) { // value differs
                    leftAttr.setEditType(ComparisonAttribute.EditType.UPDATED);
                    ((ComparisonAttribute) rightAttr.getNamedItem(leftAttrName)).setEditType(ComparisonAttribute.EditType.UPDATED);
                    changed = true;
                }
                // nothing changed so drop down below.
            } else { // rhs unmatched
                leftAttr.setEditType(ComparisonAttribute.EditType.UNMATCHED);
                changed = true;
            }
        }
        return changed;
    }

    /**
     * helper function that checks if the text values of two nodes have same values
     * @return returns a flag if the text were different or not on both sides
     */
    private boolean checkTextUpdate() {
        // directly compare length of text nodes to see if they are different
        if (mTempTextLeft.size() != mTempTextRight.size()) {
            // A different number of text children counts as a change without running the matcher.
            // For example, ["x"] against ["x","y"] returns true.
            return true;
        } else { // run test on equality of text node comparison function
            // With equal counts, any unmatched text is a change. For example, two texts per side
            // with one matched pair returns true. mTextMatcher and mTextCompare must be set, since
            // both start as null.
            MatchingResult match = mTextMatcher.match(mTempTextLeft, mTempTextRight,
                    mTextCompare);
            return (mTempTextLeft.size() != match.getNumberOfMatchedPairs());
        }
    }

    /**
     * helper function that checks if the align nodes have relative order preserved or not,
     * marking nodes whose order changed as aligned
     * @return true if the order of any aligned nodes changed
     */
    private boolean checkAlign() {
        boolean lhsOrderChanged = false;
        // Order is checked only when both sides have at least two candidate children, because one
        // child cannot change order.
        if ((mTempAlignLeft != null) && (mTempAlignRight != null) &&
                (mTempAlignLeft.size() > 1) && (mTempAlignRight.size() > 1)) {
            MatchingResult match = mAlignMatcher.match(mTempAlignLeft, mTempAlignRight,
                    mAlignCompare);
            List<ComparisonNode> notMatchedL = match.getUnmatched(Side.LEFT);
            List<ComparisonNode> notMatchedR = match.getUnmatched(Side.RIGHT);
            if ((notMatchedL != null) && (notMatchedR != null)) {
                int limit = notMatchedL.size();
                ComparisonNode leftNode = null;
                ComparisonNode rightNode = null;
                // Every left child the align matcher left unmatched is marked ALIGNED, and so is
                // its partner. mAlignMatcher and mAlignCompare must be set while mCheckAligns is
                // true.
                for (int i = 0; i < limit; ++i) {
                    leftNode = notMatchedL.get(i);
                    rightNode = leftNode.getPartner();
                    leftNode.setEditType(ComparisonNode.EditType.ALIGNED);
                    rightNode.setEditType(ComparisonNode.EditType.ALIGNED);
                    lhsOrderChanged = true;
                }
            }
        }
        return lhsOrderChanged;
    }

    /**
     * helper function that marks descendant edit status on a node and its ancestors
     * @param docAncestor node at which to stop
     * @param startNode node to start marking from
     */
    private void propagateDescendantEdits(final Node docAncestor, Node startNode) {
        // Marks ancestors up to docAncestor, comparing by reference and excluding docAncestor
        // itself. For the document element, the parent is the document, so nothing is marked. The
        // walk stops at the first node already marked, because its ancestors were marked at that
        // time.
        while (startNode != docAncestor) {
            if (((ComparisonNode) startNode).hasEditType(ComparisonNode.EditType.DESCENDANT)) {
                // this node and its ancestors were marked already
                break;
            }
            ((ComparisonNode) startNode).setEditType(ComparisonNode.EditType.DESCENDANT);
            startNode = startNode.getParentNode();
        }
    }

    /**
     * helper function that prepares text-only nodes list for a docNode
     * @param node comparisonNode
     * @param textList list of text nodes
     */
    private void prepareChildrenLists(final Node node, final List<String> textList) {
        // Cleared first so that text from the previously visited node does not carry over.
        textList.clear();
        if (node.hasChildNodes()) {
            Node childNode = node.getFirstChild();
            // Only direct TEXT_NODE children are collected. CDATA sections and comments are
            // separate node types and are skipped.
            switch (childNode.getNodeType()) {
                case Node.TEXT_NODE:
                    textList.add(childNode.getNodeValue());
                    break;
                default:
                    // ignore node otherwise
            }
            while ((childNode = childNode.getNextSibling()) != null) {
                switch (childNode.getNodeType()) {
                    case Node.TEXT_NODE:
                        textList.add(childNode.getNodeValue());
                        break;
                    default:
                        // ignore node otherwise
                }
            }
        }
    }

    /**
     * helper function that prepares text-only nodes list and other matchable nodes list for a docNode
     * @param node comparisonNode
     * @param textList list of text nodes
     * @param alignList list of matchable nodes
     */
    private void prepareChildrenLists(final Node node,
            final List<String> textList, final List<ComparisonNode> alignList) {
        textList.clear();
        alignList.clear();
        if (node.hasChildNodes()) {
            Node childNode = node.getFirstChild();
            ComparisonNode comparisonNode;
            switch (childNode.getNodeType()) {
                // The cast assumes every element child is a ComparisonNode.
                case Node.ELEMENT_NODE:
                    comparisonNode = (ComparisonNode) childNode;
                    // Only partnered children that are not already MOVED are candidates for order
                    // checking. Postorder ensures their MOVED status is already set at this point.
                    if ((comparisonNode.getPartner() != null)
                            && !comparisonNode.hasEditType(ComparisonNode.EditType.MOVED)) {
                        alignList.add(comparisonNode);
                    }
                    break;
                case Node.TEXT_NODE:
                    textList.add(childNode.getNodeValue());
                    break;
                default:
                    // ignore node otherwise
            }
            while ((childNode = childNode.getNextSibling()) != null) {
                switch (childNode.getNodeType()) {
                    case Node.ELEMENT_NODE:
                        comparisonNode = (ComparisonNode) childNode;
                        if ((comparisonNode.getPartner() != null)
                                && !comparisonNode.hasEditType(ComparisonNode.EditType.MOVED)) {
                            alignList.add(comparisonNode);
                        }
                        break;
                    case Node.TEXT_NODE:
                        textList.add(childNode.getNodeValue());
                        break;
                    default:
                        // ignore node otherwise
                }
            }
        }
    }
}
