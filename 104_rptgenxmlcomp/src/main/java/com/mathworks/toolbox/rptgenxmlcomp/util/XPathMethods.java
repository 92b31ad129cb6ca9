package com.mathworks.toolbox.rptgenxmlcomp.util;

import javax.xml.namespace.QName;
import javax.xml.xpath.XPathExpression;

/**
 * The XPath operations the comparison uses on its documents.
 */
public interface XPathMethods {

    Object doXPath(String xpath, Object originNode, QName returnType);

    Object doXPath(XPathExpression xpath, Object originNode, QName returnType);

    XPathExpression compileXPath(String xpath);

    QName getXPathReturnType(String stringType);
}
