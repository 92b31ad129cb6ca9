package com.mathworks.mwswing;

import java.io.IOException;
import java.io.Reader;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads an XML document into a tree of SimpleElements: elements, their attributes and their
 * text. Comments and processing instructions are dropped.
 */
public class SimpleDOMParser {
    public SimpleElement parse(Reader reader) throws IOException {
        Element root;
        try {
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(reader)).getDocumentElement();
        } catch (ParserConfigurationException e) {
            throw new IOException(e.getMessage());
        } catch (SAXException e) {
            throw new IOException(e.getMessage());
        }
        return convert(root);
    }

    private static SimpleElement convert(Element element) {
        SimpleElement result = new SimpleElement(element.getTagName());
        for (int i = 0; i < element.getAttributes().getLength(); i++) {
            Node attribute = element.getAttributes().item(i);
            result.setAttribute(attribute.getNodeName(), attribute.getNodeValue());
        }
        StringBuilder text = null;
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child instanceof Element) {
                result.addChildElement(convert((Element) child));
            } else if (child.getNodeType() == Node.TEXT_NODE
                    || child.getNodeType() == Node.CDATA_SECTION_NODE) {
                String value = child.getNodeValue();
                if (value.trim().length() > 0 || children.getLength() == 1) { // text of only white space kept when it is all there is
                    if (text == null) {
                        text = new StringBuilder();
                    }
                    text.append(value.trim().length() > 0 ? value.trim() : value);
                }
            }
        }
        if (text != null) {
            result.setText(text.toString());
        }
        return result;
    }
}
