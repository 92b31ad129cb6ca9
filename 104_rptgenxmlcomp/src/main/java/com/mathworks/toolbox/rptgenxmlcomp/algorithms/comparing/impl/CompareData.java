/*
 * Matches DOM nodes by evaluating one XPath expression on each node and handing the two results to
 * a delegate compare function. The constructor picks the expression, the delegate and the XPath
 * return type out of its arguments by type. Both equals and score first require the nodes to be
 * comparable (same type ID for elements, same name for attributes, always for text). They then
 * evaluate the left node, and evaluate the right node only when the left gave a non-null result. A
 * null result, a failed evaluation or an interrupt gives false or 0.
 */
package com.mathworks.toolbox.rptgenxmlcomp.algorithms.comparing.impl;

import com.mathworks.comparisons.algorithms.CompareFunction;
import com.mathworks.toolbox.rptgenxmlcomp.algorithms.comparing.PatternCompareFunction;
import com.mathworks.toolbox.rptgenxmlcomp.dom.ComparisonNode;
import com.mathworks.toolbox.rptgenxmlcomp.util.DefaultXPathMethods;

import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.xml.namespace.QName;
import javax.xml.xpath.XPathExpression;

import org.apache.commons.lang.Validate;
import org.w3c.dom.Node;

/**
 * CompareData is the matching function that provides the following constraint:
 * <ul>
 * <li> Matched nodes must be of the same type.</li>
 * <li> Matched nodes must have the same value, as provided by the fCompareWhat XPath expression.</li>
 * </ul>
 */
public class CompareData<U> extends PatternCompareFunction<Node> {

    private final XPathExpression fCompareWhat;
    private final CompareFunction<U> fCompareFunction;
    private final QName fXPathReturnType;


    public CompareData(Object... args) {
        this.fCompareWhat = getSingleValueByClass(XPathExpression.class, args);
        // The class literal is raw, so any CompareFunction argument is accepted and used as a
        // CompareFunction of U without checking U.
        this.fCompareFunction = getSingleValueByClass(CompareFunction.class, args);
        // Passed to the XPath evaluation as the requested result kind; whatever comes back is cast
        // to U without a check.
        this.fXPathReturnType = getSingleValueByClass(QName.class, args);

    }

    @Override
    public boolean equals(Node leftNode, Node rightNode) {
        Validate.notNull(leftNode);
        Validate.notNull(rightNode);

        if (!canCompareNodes(leftNode, rightNode)) {
            return false;
        } else {
            try {
                final U resultLeftNode = getResultOfXPathExpression(leftNode);
                if (resultLeftNode != null) {
                    final U resultRightNode = getResultOfXPathExpression(rightNode);
                    return resultRightNode != null && fCompareFunction.equals(resultLeftNode, resultRightNode);
                }
            } catch (ExecutionException e) {
                return false;
            } catch (InterruptedException e) {
                // Restoring the interrupt flag lets callers further up still see the interruption
                // after this method has swallowed the exception.
                Thread.currentThread().interrupt();
                return false; // we've been interrupted, don't do any matching
            }
        }
        return false;
    }

    @Override
    public double score(Node leftNode, Node rightNode) {
        Validate.notNull(leftNode);
        Validate.notNull(rightNode);

        if (!canCompareNodes(leftNode, rightNode)) {
            return 0;
        } else {
            try {
                final U resultLeftNode = getResultOfXPathExpression(leftNode);
                if (resultLeftNode != null) {
                    final U resultRightNode = getResultOfXPathExpression(rightNode);
                    return resultRightNode != null ? fCompareFunction.score(resultLeftNode, resultRightNode) : 0;
                }
            } catch (ExecutionException e) {
                return 0;
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return 0; // we've been interrupted, don't do any matching
            }
        }
        return 0;
    }

    @Override
    public void removeFromCache(List<Node> invalidationClosure) {
        // do nothing
    }

    @Override
    public void clearCache() {
        // do nothing
    }

    @Override
    public void dispose() {
        // dispose the delegated compare function
        fCompareFunction.dispose();
    }

    /**
     * When the left node is an element, both nodes are cast to ComparisonNode, so both must be
     * ComparisonNode instances; only the left node's type is inspected. Text nodes are always
     * comparable, and any other left node type throws UnsupportedOperationException.
     */
    private static boolean canCompareNodes(Node leftNode, Node rightNode) {
        boolean result = true;

        if (leftNode.getNodeType() == Node.ELEMENT_NODE) {
            result = ((ComparisonNode) leftNode).compareTypeID((ComparisonNode) rightNode);
        } else if (leftNode.getNodeType() == Node.ATTRIBUTE_NODE) {
            result = leftNode.getNodeName().equals(rightNode.getNodeName());
        } else if (leftNode.getNodeType() != Node.TEXT_NODE) {
            throw new UnsupportedOperationException("Can only compare nodes of type Element, Attribute or Text");
        }

        return result;
    }

    private U getResultOfXPathExpression(Node node) throws ExecutionException, InterruptedException {
        return (U) DefaultXPathMethods.getInstance().doXPath(fCompareWhat, node, fXPathReturnType);
    }
}
