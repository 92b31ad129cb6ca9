package com.mathworks.toolbox.rptgenxmlcomp.dom.nodefilter.checker;

import com.mathworks.toolbox.rptgenxmlcomp.util.DefaultXPathMethods;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;

import org.w3c.dom.Node;

/**
 * Implementation of {@link FilterChecker} that uses {@link
 * XPathExpression} to supply complex checking logic.
 */
public class XPathChecker implements FilterChecker {
  /** Compiled expression evaluated against each node. */
  private final XPathExpression fExpression;

  /**
   * Default constructor.
   *
   * @param pExpressionSource
   *   XPath Expression with which to compare each node.
   */
  public XPathChecker(final String pExpressionSource) {
    // Compiled once here, so each check only evaluates the expression.
    fExpression = DefaultXPathMethods.getInstance().compileXPath(pExpressionSource);
  }

  public boolean check(final Node pNode) {
    // The node is the evaluation context. The BOOLEAN result follows XPath boolean(): a non-empty
    // node-set or non-empty string counts as true.
    return (Boolean) DefaultXPathMethods.getInstance()
        .doXPath(fExpression, pNode, XPathConstants.BOOLEAN);
  }
}
