/*
 * Wraps the body element of a WordprocessingML document, keeps one insertion point over its live
 * content, and finds bookmarks by XPath. getBookmark finds the bookmarkStart by name and then the
 * matching bookmarkEnd by id. It turns each marker into a ReportBodyPoint placed first at the
 * enclosing paragraph and then, inside that paragraph, at the marker.
 */
package com.mathworks.toolbox.rptgencore.ooxwriter;

import java.util.List;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.InvalidXPathException;
import org.dom4j.XPath;

public class ReportBody extends ReportContainerElement {
    
    /**
     * Created once in the constructor over the body's content list and handed out by
     * getInsertionPoint, so all callers share and move the same point.
     */
    ReportBodyPoint fInsertionPoint;
    
    public ReportBody(Element Impl) throws StyledReportException {

        super(Impl);
        fInsertionPoint = new ReportBodyPoint(getContent());
    }

    public ReportBodyPoint getInsertionPoint() {
        return fInsertionPoint;
    }

    public List<Element> selectNodes(String xPathExpr) {
        XPath xPath = DocumentHelper.createXPath(xPathExpr);
        List<Element> matchedNodes = xPath.selectNodes(getImpl());
        return matchedNodes;
    }
    
    public Bookmark getBookmark(String bookmarkName) throws StyledReportException {
        Bookmark bm = null;
        List nodes = null;
        Element startMarkElem = null;
        Element endMarkElem = null;
        ReportBodyPoint startPoint = null;
        ReportBodyPoint endPoint = null;
        try {
            /* Find the start marker of the named bookmark */
            nodes = selectNodes("/w:document/w:body/w:p/w:bookmarkStart[@w:name=" +
                                toXPathLiteral(bookmarkName) + "]");
            if (nodes == null || nodes.isEmpty()) { return null;
            } else {
                startMarkElem = (Element)nodes.get(0);
            }
            // The end marker is tied to the start marker by this id, not by the bookmark name.
            String markId =  startMarkElem.attributeValue(AttributeType.W_ID);
            startPoint = new ReportBodyPoint(getContent());
            startPoint.moveToNode(startMarkElem.getParent());
            // Two moves are needed: the body point moves to the paragraph, which rebuilds its
            // cached paragraph, and that paragraph's own point then moves to the marker inside it.
            startPoint.getParagraph().getPoint().moveToNode(startMarkElem);
            nodes = selectNodes("/w:document/w:body/w:p/w:bookmarkEnd[@w:id=" +
                                toXPathLiteral(markId) + "]");
            // A missing end marker also returns null rather than a bookmark with only a start.
            if (nodes == null || nodes.isEmpty()) {return null;
            } else {
                endMarkElem = (Element)nodes.get(0);
            }
            endPoint = new ReportBodyPoint(getContent());
            endPoint.moveToNode(endMarkElem.getParent());
            endPoint.getParagraph().getPoint().moveToNode(endMarkElem);
        } catch (InvalidXPathException e) {
            throw new StyledReportException("Invalid XPath: " + e.getMessage());
        }
        bm = new Bookmark(bookmarkName, startPoint, endPoint);
        return bm;
    }

    /* Quotes a value as an XPath string literal so that quotes in it cannot alter the expression */
    private static String toXPathLiteral(String value) {
        // Example: it's contains a single quote but no double quote, so it is wrapped in double
        // quotes; a'b"c contains both, so it becomes concat('a',"'",'b"c'). A null value becomes
        // the text null through String.valueOf.
        String text = String.valueOf(value);
        if (text.indexOf('\'') < 0) {
            return "'" + text + "'";
        }
        if (text.indexOf('"') < 0) {
            return "\"" + text + "\"";
        }
        return "concat('" + text.replace("'", "',\"'\",'") + "')";
    }
}
