/*
 * Holds the process-wide default XPathMethods. It starts as a Saxon implementation decorated with
 * the singleton override list, and setInstance can replace it at runtime.
 */
package com.mathworks.toolbox.rptgenxmlcomp.util;

import com.mathworks.toolbox.rptgenxmlcomp.util.xpath.OverridingXPathMethodsDecorator;
import com.mathworks.toolbox.rptgenxmlcomp.util.xpath.SingletonXPathOverrideList;

import java.util.concurrent.atomic.AtomicReference;

public class DefaultXPathMethods {
    /**
     * AtomicReference makes a replacement visible to all threads without locking.
     */
    public static final AtomicReference<XPathMethods> X_PATH_METHODS = new AtomicReference<>();

    static {
        X_PATH_METHODS.set(new OverridingXPathMethodsDecorator(new SaxonXPathMethods(), SingletonXPathOverrideList.getInstance()));
    }

    private DefaultXPathMethods() {}

    public static XPathMethods getInstance() {
        return X_PATH_METHODS.get();
    }

    public static void setInstance(final XPathMethods xPathMethods) {
        X_PATH_METHODS.set(xPathMethods);
    }
}
