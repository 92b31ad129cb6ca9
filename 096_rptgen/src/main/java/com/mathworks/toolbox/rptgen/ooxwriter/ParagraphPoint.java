package com.mathworks.toolbox.rptgen.ooxwriter;

import java.util.List;

import org.dom4j.Node;

/**
 * A position in the content of a paragraph, where text goes in as runs.
 */
public class ParagraphPoint extends ElementContainerPoint
{
    public ParagraphPoint(List<Node> content)
    {
        super(content);
    }

    public boolean isAtRun()
    {
        return ElementType.isElementOfType(getNode(), ElementType.W_R);
    }

    /**
     * Moves to the last run, or to the start when there is none.
     */
    public void moveToLastRun()
    {
        moveToEnd();
        while (!isAtStart())
        {
            moveBack();
            if (isAtRun())
            {
                break;
            }
        }
    }

    /**
     * Inserts a new run with the text in the character style (or the
     * character style linked to a paragraph style) named
     * <code>styleName</code>.
     */
    public Run insertStyledText(String text, String styleName) throws StyledReportException
    {
        Run run = Run.createInstance(text, styleName);
        insertNode(run.getImpl());
        return run;
    }

    /**
     * Adds the text to the run at this point, or to a new run inserted
     * here when the point is not at a run.
     */
    public Run insertText(String text)
    {
        if (isAtRun())
        {
            Run run = new Run((org.dom4j.Element)getNode());
            run.addText(text);
            return run;
        }
        Run run = Run.createInstance(text);
        insertNode(run.getImpl());
        return run;
    }
}
