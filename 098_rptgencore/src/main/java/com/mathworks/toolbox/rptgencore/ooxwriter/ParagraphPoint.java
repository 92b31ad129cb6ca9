/*
 * Extends the container cursor with knowledge of w:r runs. After the moves and inserts defined
 * here, the run at the current node is cached in fRun, and the insert methods build Run objects
 * and place their elements at the cursor. Run navigation skips non-run children, and insertText
 * extends an existing run in preference to creating a new one.
 */
package com.mathworks.toolbox.rptgencore.ooxwriter;

import java.util.List;
import java.util.Vector;

import org.dom4j.Element;
import org.dom4j.Node;

public class ParagraphPoint extends ElementContainerPoint {
    /**
     * Run at the current node, or null. It is refreshed by setRun only in this class's methods, so
     * call isAtRun before relying on getRun after an inherited move.
     */
    Run fRun = null;

    public ParagraphPoint(List<Node> position) {
        super(position);
    }

    public boolean isAtRun() {
        setRun();
        return this.fRun != null;
    }

    private void setRun()
    {
        Node node = getNode();
        if (isElementOfType(node, ElementType.W_R)) {
            this.fRun = new Run((Element) node);
        }
        else {
            this.fRun = null;
        }
    }

    public Run getRun() {
        return this.fRun;
    }

    /**
     * Steps forward before each test, so the node at the start position itself is never checked.
     * When no run is found, the cursor stops at the end.
     */
    public void moveToFirstRun() 
    {
        moveToStart();
        while (!isAtEnd()) {
            moveForward();
            if (isAtRun()) {
                break;
            }
        }
        setRun();
    }

    public void moveToLastRun()
    {
        moveToEnd();
        while (!isAtStart()) {
            moveBack();
            if (isAtRun()) {
                break;
            }
        }
        setRun();
    }

    /**
     * Searches from the current position; a run at the current node is skipped because the cursor
     * moves before testing.
     */
    public void moveToNextRun()
    {
        while (!isAtEnd()) {
            moveForward();
            if (isAtRun()) {
                break;
            }
        }
        setRun();
    }

    public void moveToPrevRun()
    {
        while (!isAtStart()) {
            moveBack();
            if (isAtRun()) {
                break;
            }
        }
        setRun();
    }

    public void moveToNode(Node node) {
        super.moveToNode(node);
        setRun();
    }

    public Node moveToPoint(ElementContainerPoint point)
        throws StyledReportException
    {
        super.moveToPoint(point);
        setRun();

        return getNode();
    }

    /**
     * Always creates and inserts a new run, even when the cursor is already on one, and makes it
     * the cached run.
     */
    public Run insertStyledText(
        String text,
        String characterStyle,
        boolean doPreserveSpace) throws StyledReportException {
        Run run = Run.createInstance(text, characterStyle, doPreserveSpace);
        insertNode(run.getImpl());
        this.fRun = run;
        return run;
    }

    public Run insertStyledText(String text, String characterStyle)
            throws StyledReportException {
        return insertStyledText(text, characterStyle, false);
    }

    public Run insertUnstyledText(String text, boolean doPreserveSpace)
            throws StyledReportException {
        return insertStyledText(text, null, doPreserveSpace);
    }

    public Run insertUnstyledText(String text) throws StyledReportException {
        return insertStyledText(text, null, false);
    }

    /**
     * Appends to the run under the cursor, else to the next run forward. If no run is found,
     * moveToNextRun has left the cursor at the end, so the new run is inserted there; for example,
     * in a paragraph holding only w:pPr, the first call creates the first run.
     */
    public Run insertText(String text) throws StyledReportException {
        Run returnable = null;
        if (isAtRun()) {
            returnable = getRun();
            returnable.addText(text);
        }
        else {
            moveToNextRun();
            if (isAtRun()) {
                returnable = getRun();
                returnable.addText(text);
            }
            else {
                Run oRun = Run.createInstance(text);
                insertNode(oRun.getImpl());
                setRun();
                returnable = oRun;
            }

        }
        return returnable;
    }

    /**
     * Adds a w:br to a new run and inserts it; the cached run is left as it was.
     */
    public Run insertBreak() {
        Run oRun = Run.createInstance();
        oRun.getImpl().addElement(ElementType.W_BR);
        insertNode(oRun.getImpl());
        return oRun;
    }

    /**
     * Builds a complex field from five runs: a begin marker, the instruction text, a separate
     * marker, a "_" placeholder result and an end marker. The returned list holds the begin,
     * separate, placeholder and end runs in that order.
     */
    public List<Run> insertField(String expression)
            throws StyledReportException {
        List<Run> fields = new Vector<Run>();

        Run oRun = Run.createInstance();
        insertNode(oRun.getImpl());
        oRun.addFieldCharacter("begin");
        fields.add(oRun);

        // The instruction run is inserted but not returned in the list.
        oRun = Run.createInstance();
        insertNode(oRun.getImpl());
        oRun.addInstrumentedText(expression);
        oRun.getProperties();

        oRun = Run.createInstance();
        insertNode(oRun.getImpl());
        oRun.addFieldCharacter("separate");
        fields.add(oRun);

        oRun = Run.createInstance("_");
        insertNode(oRun.getImpl());
        fields.add(oRun);

        oRun = Run.createInstance();
        insertNode(oRun.getImpl());
        oRun.addFieldCharacter("end");
        fields.add(oRun);

        setRun();

        return fields;
    }
}
