/*
 * Scores how closely the nodes an XPath selects under two comparison nodes agree. score evaluates
 * the expression against each side and matches the two selections with the two-stage matching
 * inherited from MatchNodesImpl. It then adds a weighted matched count, out of a weighted larger
 * size, to the running CountPair.
 */
package com.mathworks.toolbox.rptgenxmlcomp.pattern.impl;

import com.mathworks.toolbox.rptgenxmlcomp.algorithms.scoring.CountPair;
import com.mathworks.toolbox.rptgenxmlcomp.dom.ComparisonNode;
import com.mathworks.toolbox.rptgenxmlcomp.util.DefaultXPathMethods;
import com.mathworks.toolbox.rptgenxmlcomp.util.NodeListWrapper;

import java.util.List;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * a class to describe how data between two labels should be matched
 */
public class Data extends MatchNodesImpl<Node>
{
    private final XPathExpression fDataSelect;

    public Data(final double weight, final XPathExpression select) {
        super(weight);
        fDataSelect = select;
    }

    @Override public void score(final ComparisonNode left,
                                final ComparisonNode right,
                                final CountPair pair) {
        assert left != null && right != null;

        final List<Node> fLeftNodes = selectNodes(left);
        final List<Node> fRightNodes = selectNodes(right);

        int matchVal = 0;
        // If either side selects nothing, the match count stays 0 but the larger size still
        // counts, so 0 left and 4 right nodes adds 0 out of 4 times the weight.
        if (!fLeftNodes.isEmpty() && !fRightNodes.isEmpty()) {
            matchVal = matchLists(fLeftNodes, fRightNodes);
        }
        // With weight 0.5, 3 left nodes, 5 right nodes and 2 matched, this adds 1.0 out of 2.5.
        pair.add(matchVal * getWeight(), Math.max(fLeftNodes.size(), fRightNodes.size()) * getWeight());
    }

    @Override public void removeFromCache(final ComparisonNode left, final ComparisonNode right) {
    }

    private List<Node> selectNodes(final ComparisonNode node) {
        return new NodeListWrapper<Node>((NodeList)DefaultXPathMethods.getInstance().doXPath(fDataSelect, node, XPathConstants.NODESET));
    }
}
