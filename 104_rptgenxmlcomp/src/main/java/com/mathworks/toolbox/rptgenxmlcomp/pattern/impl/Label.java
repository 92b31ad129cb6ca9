package com.mathworks.toolbox.rptgenxmlcomp.pattern.impl;

import com.mathworks.toolbox.rptgenxmlcomp.dom.nodefilter.checker.FilterChecker;
import com.mathworks.toolbox.rptgenxmlcomp.util.DefaultXPathMethods;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;

import org.w3c.dom.Node;

/**
 * a label made of a select check and an optional restrict expression
 */
public class Label
{
    private final FilterChecker mSelect;
    private final XPathExpression mRestrict;

    /**
     * The select check is required; the restrict expression may be null.
     */
    public Label(final FilterChecker select,
                 final XPathExpression restrict) {
        assert select != null;

        mSelect = select;
        mRestrict = restrict;
    }

    /**
     * @param node the node to check the restrict against
     * @return the restrict value for the node, null if there is no restrict
     */
    public String getRestrict(final Node node)
    {
        // Null is returned only when no restrict is defined. With a restrict, the XPath string
        // value is returned, which may be empty.
        if (mRestrict != null) {
            return (String)DefaultXPathMethods.getInstance().doXPath(mRestrict, node, XPathConstants.STRING);
        }
        return null;
    }

    /**
     * @return true is a restrict is defined on this label
     */
    public boolean hasRestrict() {
        return mRestrict != null;
    }

    /**
     * test the select for a node
     * @param node the node to test the select against
     * @return true if the select passes
     */
    public boolean testSelect(final Node node) {
        // Delegates to the select checker, which cannot be null after construction.
        return mSelect.check(node);
    }
}
