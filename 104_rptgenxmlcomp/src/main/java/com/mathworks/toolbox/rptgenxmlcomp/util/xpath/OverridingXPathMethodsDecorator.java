package com.mathworks.toolbox.rptgenxmlcomp.util.xpath;

import com.mathworks.toolbox.rptgenxmlcomp.util.XPathMethods;

import javax.xml.namespace.QName;
import javax.xml.xpath.XPathExpression;

/**
 * XPath methods that replace each expression by its override before handing it to the delegate.
 */
public class OverridingXPathMethodsDecorator implements XPathMethods {

    private final XPathMethods fDelegate;
    private final SingletonXPathOverrideList fOverrides;

    public OverridingXPathMethodsDecorator(final XPathMethods delegate, final SingletonXPathOverrideList overrides) {
        fDelegate = delegate;
        fOverrides = overrides;
    }

    @Override
    public Object doXPath(final String xpath, final Object originNode, final QName returnType) {
        return fDelegate.doXPath(fOverrides.getOverride(xpath), originNode, returnType);
    }

    @Override
    public Object doXPath(final XPathExpression xpath, final Object originNode, final QName returnType) {
        return fDelegate.doXPath(xpath, originNode, returnType);
    }

    @Override
    public XPathExpression compileXPath(final String xpath) {
        return fDelegate.compileXPath(fOverrides.getOverride(xpath));
    }

    @Override
    public QName getXPathReturnType(final String stringType) {
        return fDelegate.getXPathReturnType(stringType);
    }
}
