/*
 * Scores two nodes by their attribute values. Each attribute of X that Y also has, by name, adds
 * the compare function's score times the weight to the matched total. The possible total is the
 * larger attribute count times the weight.
 */
package com.mathworks.toolbox.rptgenxmlcomp.pattern.impl;

import com.mathworks.toolbox.rptgenxmlcomp.algorithms.scoring.CountPair;
import com.mathworks.toolbox.rptgenxmlcomp.dom.ComparisonNode;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class Attributes extends MatchItemImpl<String> {


    public Attributes(double weight) {
        super(weight);
    }


    @Override
    public void score(ComparisonNode nodeX, ComparisonNode nodeY, CountPair countPair) {
        NamedNodeMap attrX = nodeX.getAttributes();
        NamedNodeMap attrY = nodeY.getAttributes();
        // Example: X has a and b, Y has a, b and c, weight 2, and both shared values score 1. That
        // adds 4 matched against 6 possible, so attributes found only on Y lower the result.
        double countTotal = 0;

        int length = attrX.getLength();
        for (int i = 0; i < length; i++) {
            Node attr = attrX.item(i);

            Node attrNode = attrY.getNamedItem(attr.getNodeName());
            if (attrNode != null) {
                countTotal += getCompareFunction().score(attr.getNodeValue(), attrNode.getNodeValue())*getWeight();
            }
        }
        // note: even if all attributes match, the heavier node might be a superset of the lighter one
        // normalize score by the number of attributes

        countPair.add(countTotal, Math.max(attrX.getLength(), attrY.getLength())*getWeight());

    }

    @Override
    public void removeFromCache(ComparisonNode nodeX, ComparisonNode nodeY) {

    }

}
