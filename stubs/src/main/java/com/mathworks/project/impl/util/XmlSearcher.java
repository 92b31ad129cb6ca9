package com.mathworks.project.impl.util;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Stand-in for the host's deployment project framework (XmlSearcher): walks the elements of an
 * XML text in document order, telling the subclass of each opening and closing element, until it
 * stops with an answer. Text that does not parse gives no answer. Called members only.
 */
public class XmlSearcher<T> {
    private final String fXml;
    private boolean fStopped;
    private T fAnswer;

    public XmlSearcher(String xml) {
        fXml = xml;
    }

    /** An element met by the search, with the tags of the elements around it. */
    public static final class XmlElement {
        private final Element fElement;
        private final List<String> fParentPath;

        XmlElement(Element element, List<String> parentPath) {
            fElement = element;
            fParentPath = Collections.unmodifiableList(new ArrayList<String>(parentPath));
        }

        public boolean matchesTag(String tag) {
            return fElement.getTagName().equals(tag);
        }

        /** Whether the elements around this one are these, from the document's root down. */
        public boolean matchesPath(String... parentTags) {
            return fParentPath.equals(Arrays.asList(parentTags));
        }

        public String getContent() {
            return fElement.getTextContent();
        }
    }

    protected void elementVisited(XmlElement element, boolean isForClosingElement) {
    }

    /** Ends the search with this answer. */
    protected void stop(T answer) {
        fAnswer = answer;
        fStopped = true;
    }

    /** Searches the text and gives the answer it stopped with, or null. */
    public T getAnswer() {
        if (fXml == null) {
            return null;
        }
        Element root;
        try {
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(fXml))).getDocumentElement();
        } catch (Exception e) {
            return null;
        }
        fStopped = false;
        fAnswer = null;
        visit(root, new ArrayList<String>());
        return fAnswer;
    }

    private void visit(Element element, List<String> path) {
        XmlElement visited = new XmlElement(element, path);
        elementVisited(visited, false);
        if (fStopped) {
            return;
        }
        path.add(element.getTagName());
        for (Node child = element.getFirstChild(); child != null && !fStopped; child = child.getNextSibling()) {
            if (child instanceof Element) {
                visit((Element) child, path);
            }
        }
        path.remove(path.size() - 1);
        if (!fStopped) {
            elementVisited(visited, true);
        }
    }
}
