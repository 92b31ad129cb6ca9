/*
 * Editor kit that behaves as its XMLKit parent but reports the "text/xml-MATLAB" content type.
 */
package com.mathworks.widgets.text.xml;

public final class DefaultXMLKit extends XMLKit {

    @Override
    public String getContentType() {
        return "text/xml-MATLAB";
    }
}
