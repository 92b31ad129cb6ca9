package com.mathworks.project.api;

import java.util.Map;

/** Stand-in for the host's deployment project framework (XmlReader): reads one element of an XML document. */
public interface XmlReader {
    String readAttribute(String name);
    Map<String, String> readAttributes();
    XmlReader getChild(String... path);
    boolean isPresent();
    XmlReader next();
    String getXML();
    String readText(String child);
    String readText();
    /** The texts of the children of this name, in order. */
    java.util.List<String> readTextList(String child);
    String getCurrentElementName();
    void loop(XmlLooper looper, String... path);
}
