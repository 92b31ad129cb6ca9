/*
 * Tracks a position in the live content list of a document body and caches the paragraph found at
 * that position. Every move and insert ends with setParagraph, which wraps the current node if it
 * is a paragraph and places that paragraph's own point at its last run. Text, breaks and bookmarks
 * are then inserted through that paragraph point. The operations that need a paragraph throw
 * StyledReportException when the current node is not one.
 */
package com.mathworks.toolbox.rptgencore.ooxwriter;

import java.util.Iterator;
import java.util.List;

import org.dom4j.Element;
import org.dom4j.Node;

public class ReportBodyPoint extends ElementContainerPoint {
    
    /**
     * Null whenever the node at the last setParagraph call was not a paragraph; it reflects the
     * position only as of that call.
     */
    private Paragraph fParagraph;
    
    public ReportBodyPoint(List<Node> liveContent) {
        super(liveContent);
        fParagraph = null;
    }

    public Paragraph setParagraph() {
        Node node = getNode();
        if (isElementOfType(node, ElementType.W_P)) {
            fParagraph = new Paragraph((Element)node);
            // The new paragraph point starts at the last run, so later inserts go to the end of
            // the paragraph unless the point is moved.
            fParagraph.getPoint().moveToLastRun();
        } else {
            fParagraph = null;
        }
        return fParagraph;
    }
    
    public Paragraph getParagraph() {
        return fParagraph;
    }
    
    public boolean isAtParagraph() {
        return isElementOfType(getNode(), ElementType.W_P);
    }

    /**
     * The loop steps before testing, so the node examined first is the one reached by the first
     * step; the result is null when the node where the loop stops is not a paragraph.
     */
    public Paragraph moveToFirstPara() {
        moveToStart();
        while(!isAtEnd()) {
            moveForward();
            if (isAtParagraph()) break;
        }
        setParagraph();
        return fParagraph;
    }
    
    public Paragraph moveToLastPara() {
        moveToEnd();
        while(!isAtStart()) {
            moveBack();
            if (isAtParagraph()) break;
        }
        setParagraph();
        return fParagraph;
    }
    
    /**
     * Steps at least once unless already at the end, so a point sitting on a paragraph moves on to
     * a later one.
     */
    public Paragraph moveToNextPara() {
        while(!isAtEnd()) {
            moveForward();
            if (isAtParagraph()) {
                break;
            }
        }
        setParagraph();
        return fParagraph;
    }
    
    /**
     * Looks ahead without moving: the saved node is restored through moveToNode, which also
     * rebuilds the cached paragraph and so resets its point to the last run, dropping any position
     * it had inside the paragraph.
     */
    public Paragraph getNextPara() {
        Node savedNode = getNode();
        Paragraph result = moveToNextPara();
        moveToNode(savedNode);
        return result;
    }
    
    public Paragraph moveToPrevPara() {
        while(!isAtStart()) {
            moveBack();
            if (isAtParagraph()) {
                break;
            }
        }
        setParagraph();
        return fParagraph;
    }
    
    public Paragraph getPrevPara() {
        Node savedNode = getNode();
        Paragraph result = moveToPrevPara();
        moveToNode(savedNode);
        return result;
    }

    public void moveToNode(Node node) {
        super.moveToNode(node);
        setParagraph();
    }

    /**
     * Copies both levels of position; when the result is at a paragraph, the source point's
     * paragraph must be non-null, because its position inside that paragraph is copied as well.
     */
    public void moveToPoint(ReportBodyPoint point) throws StyledReportException {
        super.moveToPoint(point);
        setParagraph();
        if (isAtParagraph()) {
            getParagraph().getPoint().moveToPoint(point.getParagraph().getPoint());
        }
    }

    public void moveToBookmarkStart(Bookmark bookmark) throws StyledReportException {
        moveToPoint(bookmark.getStartPoint());
    }
    
    public void moveToBookmarkEnd(Bookmark bookmark) throws StyledReportException {
        moveToPoint(bookmark.getEndPoint());
    }
    
    public Paragraph insertParagraph(Paragraph para) {
        insertNode(para.getImpl());
        setParagraph();
        return getParagraph();
    }
    
    public void insertTable(Table table) {
        insertNode(table.getImpl());
        setParagraph();
    }
    
    public Run insertStyledText(String text, String charStyleName, boolean isSymbolChar) 
        throws StyledReportException {
        Run result = null;
        if (isAtParagraph()) {
            result = getParagraph().getPoint().insertStyledText(text, charStyleName, isSymbolChar);
        } else {
            throw new StyledReportException("Cannot insert text outside of a paragraph.");
        }
        return result;
    }
    
    public Run insertStyledText(String text, String charStyleName) throws StyledReportException {
        return insertStyledText(text, charStyleName, false);
    }
    
    public Run insertUnstyledText(String text, boolean isSymbolChar) throws StyledReportException {
        return insertStyledText(text, null, isSymbolChar);
    }
    
    public Run insertUnstyledText(String text) throws StyledReportException {
        return insertStyledText(text, null, false);
    }
    
    public Run insertText(String text) throws StyledReportException {
        Run result = null;
        if (isAtParagraph()) {
            result = getParagraph().getPoint().insertText(text);
        } else {
            throw new StyledReportException("Cannot insert text outside of a paragraph.");
        }
        return result;
    }
    
    public Bookmark insertBookmark(String markName) throws StyledReportException {
        Bookmark result = null;
        if (isAtParagraph()) {
            result = Bookmark.createInstance(markName, this);
        } else {
            throw new StyledReportException("Cannot insert a book mark outside of a paragraph.");
        }
        return result;
    }

    public Run insertBreak() throws StyledReportException {
        Run result = null;
        if (isAtParagraph()) {
            result = getParagraph().getPoint().insertBreak();
        } else {
            throw new StyledReportException("Cannot insert a break outside a paragraph.");
        }
        return result;
    }

    public void deleteBookmark(Bookmark bookmark) throws StyledReportException {
        moveToBookmarkStart(bookmark);
        Paragraph startPara = bookmark.getStartPoint().getParagraph();
        Paragraph endPara = bookmark.getEndPoint().getParagraph();
        // Deletion is limited to a bookmark whose start and end points report equal paragraphs.
        if (startPara.equals(endPara)) {
            // Both indices come from the paragraph points; subList covers the content from the
            // start index up to, not including, the end index, and those nodes are removed from
            // the paragraph content.
            int start = bookmark.getStartPoint().getParagraph().getPoint().getIndex();
            int end = bookmark.getEndPoint().getParagraph().getPoint().getIndex();
            List runsList = startPara.getContent();
            runsList.removeAll(runsList.subList(start, end));
        } else {
            throw new StyledReportException("Cannot delete bookmark " + bookmark +
                                            " because it spans multiple paragraphs.");
        }
    }

    public void deleteParagraph() {
        if (isAtParagraph()) {
            // fContent is the inherited live list, so the removal detaches the paragraph from the
            // body; setParagraph then reflects whatever node the point reports afterwards.
            fContent.remove(getNode());
            setParagraph();
        }
    }
    
    public Paragraph insertBuildingBlock(BuildingBlock block) {
        // The block body must hold at least one paragraph: with an empty list the loop is skipped
        // and get(-1) throws IndexOutOfBoundsException. When the last paragraph is merged, the
        // point must be at a paragraph, since getParagraph is used without a null check.
        List buildingBlockParas = block.getBody();
        // Insert all but the last paragraph.
        for (int i = 0; i < buildingBlockParas.size() - 1; i++) {
            insertParagraph(new Paragraph((Element)buildingBlockParas.get(i)));
        }
        // If the block must be inserted into its own paragraph then insert the last paragraph.
        if (block.insertInOwnParagraph()) {
            insertParagraph(new Paragraph((Element)buildingBlockParas.get(buildingBlockParas.size() - 1)));
        } 
        // Otherwise insert the content of the last paragraph into the current paragraph.
        else {
            Paragraph currPara = getParagraph();
            List lastParaContent =((Element)buildingBlockParas.get(buildingBlockParas.size() - 1)).content();
            Iterator iter = lastParaContent.iterator();
            while (iter.hasNext()) {
                // Each node of the last paragraph is cast to Element and inserted through the
                // current paragraph's own point, so it joins that paragraph instead of becoming a
                // new one.
                currPara.getPoint().insertNode((Element)iter.next());
            }
        }
        return getParagraph();
    }
    
   
}
