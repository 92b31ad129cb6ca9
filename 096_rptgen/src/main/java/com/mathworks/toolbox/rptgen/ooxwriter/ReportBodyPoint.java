/*
 * A cursor over the body's child nodes that also tracks a Paragraph wrapper for the node it sits
 * on. Each move method here ends with setParagraph, so the wrapper is non-null only on a w:p, and
 * its own point starts at the last run. Text, break and bookmark insertions go through that inner
 * point and throw StyledReportException off a paragraph. Paragraphs and tables are inserted at
 * body level.
 */
package com.mathworks.toolbox.rptgen.ooxwriter;

import java.util.List;

import org.dom4j.Element;
import org.dom4j.Node;

public class ReportBodyPoint extends ElementContainerPoint{

    private Paragraph fParagraph;

    public ReportBodyPoint(List<Node> content){
        super(content);
        fParagraph = null;
    }

    /**
     * Each call builds a new wrapper, so any inner position set earlier is replaced by the last
     * run.
     */
    public void setParagraph(){
        Node n = getNode();
        if (ElementType.isElementOfType(n, ElementType.W_P)){
            Element pPara = (Element)n;
            fParagraph = new Paragraph(pPara);
            fParagraph.getPoint().moveToLastRun();
        }else{
            fParagraph = null;
        }
    }

    public Paragraph getParagraph(){
        return fParagraph;
    }

    public boolean isAtParagraph() {
        return ElementType.isElementOfType(
                getNode(), ElementType.W_P);
    }

    /**
     * The test comes after each step, so the position moveToStart reaches is never tested itself.
     * If no paragraph is found, the loop stops at the end and setParagraph decides from whatever
     * node is there.
     */
    public void moveToFirstPara(){
        moveToStart();
        while (!isAtEnd()){
            moveForward();
            if (isAtParagraph()){
                break;
            }
        }
        setParagraph();
    }

    public void moveToLastPara(){
        moveToEnd();
        while (!isAtStart()){
            moveBack();
            if (isAtParagraph()){
                break;
            }
        }
        setParagraph();
    }

    public void moveToNextPara(){
        while (!isAtEnd()){
            moveForward();
            if (isAtParagraph()){
                break;
            }
        }
        setParagraph();
    }

    public void moveToPrevPara(){
        while (!isAtStart()){
            moveBack();
            if (isAtParagraph()){
                break;
            }
        }
        setParagraph();
    }

    @Override
    public void moveToNode(Node node){
        super.moveToNode(node);
        setParagraph();
    }    

    /**
     * Copies the body position and then, on a paragraph, the run position inside it. This needs
     * other to hold a paragraph at the same node.
     */
    public void moveToPoint(ReportBodyPoint other) 
        throws StyledReportException{
        super.moveToPoint(other);
        setParagraph();
        if (isAtParagraph()){
            Paragraph here = getParagraph();
            Paragraph there = other.getParagraph();
            here.getPoint().moveToPoint(there.getPoint());
        }
    }

    public void moveToBookmarkStart(Bookmark b) 
        throws StyledReportException{
        moveToPoint(b.getStartPoint());    
    }

    public void moveToBookmarkEnd(Bookmark b) 
        throws StyledReportException{
        moveToPoint(b.getEndPoint());    	
    }

    public void insertParagraph(Paragraph p){
        insertNode(p.getImpl());
        setParagraph();
    }

    public void insertTable(Table t){
        insertNode(t.getImpl());
        setParagraph();
    }

    public Run insertStyledText(String text, 
            String styleName) throws StyledReportException{

        if (isAtParagraph()){
            Paragraph p = getParagraph();
            return p.getPoint().insertStyledText(text, styleName);
        }else{
            throw new StyledReportException("Cannot insert text " +
                    "outside of a paragraph.");
        }
    }

    public Run insertText(String text) throws StyledReportException{
        if (isAtParagraph()){
            Paragraph p = getParagraph();
            return p.getPoint().insertText(text);
        }else{
            throw new StyledReportException("Cannot insert text " +
                    "outside of a paragraph.");
        }
    }

    public Bookmark insertBookmark(String bookmarkName) 
        throws StyledReportException{
        if (isAtParagraph()){
            return Bookmark.createInstance(bookmarkName, this);
        }else{
            throw new StyledReportException("Cannot insert a book mark " +
                    "outside of a paragraph.");
        }
    }

    public Run insertBreak() throws StyledReportException{
        if (isAtParagraph()){
            Run r = Run.createInstance();
            r.getImpl().addElement(ElementType.W_BR);
            getParagraph().getPoint().insertNode(r.getImpl());
            return r;
        }else{
            throw new StyledReportException("Cannot insert a break " +
                    "outside a paragraph.");
        }
    }

    /**
     * Paragraphs compare by wrapped element identity. Children from the start index up to, but not
     * including, the end index are removed. For example, start 2 and end 5 removes 2, 3 and 4, so
     * the bookmarkEnd stays.
     */
    public void deleteBookmark(Bookmark bookmark) 
        throws StyledReportException{

        moveToBookmarkStart(bookmark);

        Paragraph p1 = bookmark.getStartPoint().getParagraph();
        Paragraph p2 = bookmark.getEndPoint().getParagraph();

        if (p1.equals(p2)){
            int i1 = bookmark.getStartPoint()
                .getParagraph().getPoint().getIndex();
            int i2 = bookmark.getEndPoint()
                .getParagraph().getPoint().getIndex();
            List<Node> children = p1.getContent();
            children.removeAll(children.subList(i1, i2));

        }else{
            throw new StyledReportException("Cannot delete bookmark "  
                    + bookmark + " because it spans multiple paragraphs.");
        }
    }

    /**
     * Does nothing when the cursor is not on a paragraph.
     */
    public void deleteParagraph(){
        if (isAtParagraph()){
            fContent.remove(getNode());
            setParagraph();
        }
    }

    /**
     * Entries before the last become paragraphs, and the last is handled below. An empty body
     * throws at get(-1).
     */
    public Paragraph insertBuildingBlock(BuildingBlock b){

        List bContent = b.getBody();
        int i;

        for (i = 0; i < bContent.size() - 1; i++){
            insertParagraph(new Paragraph((Element)bContent.get(i)));
        }

        if (b.insertInOwnParagraph()){
            insertParagraph(new Paragraph((Element)bContent.get(bContent.size() - 1)));
        }else{
            // Here the last entry's children merge into the current paragraph at its point, so the
            // cursor must be on a paragraph.
            Paragraph p = getParagraph();
            Element pLast = (Element)bContent.get(bContent.size() - 1);
            for (Element ee : (List<Element>)pLast.content()){
                p.getPoint().insertNode(ee);
            }
        }

        return getParagraph();
    }
}
