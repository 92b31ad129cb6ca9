package com.mathworks.project.api;

/** Stand-in for the host's deployment project framework (XmlWriter): writes one element of an XML document. */
public interface XmlWriter {
    String getXML();
    void writeAttribute(String name, Object value);
    XmlWriter createElement(String name);
    /** A child element holding the values' texts, one after another. */
    void writeText(String child, Object... values);
    void writeText(String text);
    void writeXML(String xml);
}
