package com.mathworks.xml;

import org.apache.xerces.dom.DocumentImpl;

/**
 * A DOM document that starts with a root element of the given name.
 */
public class DocumentMW extends DocumentImpl {
    public DocumentMW(String rootName) throws Exception {
        appendChild(createElement(rootName));
    }
}
