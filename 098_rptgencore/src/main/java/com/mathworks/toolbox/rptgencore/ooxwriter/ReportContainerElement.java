/*
 * Base for report elements that hold children, exposing the wrapped dom4j element's live content
 * list and its child elements of a given qualified name.
 */
package com.mathworks.toolbox.rptgencore.ooxwriter;

import java.util.List;

import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.QName;

public abstract class ReportContainerElement extends ReportElement {

    public ReportContainerElement(Element Impl) {
        super(Impl);
    }

    public List<Node> getContent() {
        return getImpl().content();
    }

    public List<Element> elements(QName name) {
        return getImpl().elements(name);
    }
}
