package com.mathworks.toolbox.rptgen.ooxwriter;

import org.dom4j.Element;

/**
 * A named bookmark: the points of its w:bookmarkStart and w:bookmarkEnd
 * marks in the report body.
 */
public class Bookmark
{
    private static int sCount = 0;

    private final String fName;
    private final ReportBodyPoint fStart;
    private final ReportBodyPoint fEnd;

    public Bookmark(String name, ReportBodyPoint start, ReportBodyPoint end)
    {
        fName = name;
        fStart = start;
        fEnd = end;
    }

    /**
     * Inserts an empty bookmark (a start mark followed by its end mark) at
     * the paragraph point of <code>at</code>, which must be at a paragraph.
     */
    public static Bookmark createInstance(String name, ReportBodyPoint at) throws StyledReportException
    {
        ParagraphPoint inner = at.getParagraph().getPoint();
        String id = "RGBMID_" + (++sCount);

        Element start = ReportElement.createInstanceElement(ElementType.W_BOOKMARKSTART);
        start.addAttribute(AttributeType.W_NAME, name);
        start.addAttribute(AttributeType.W_ID, id);
        inner.insertNode(start);
        ReportBodyPoint startPoint = new ReportBodyPoint(at.getContent());
        startPoint.moveToPoint(at);

        Element end = ReportElement.createInstanceElement(ElementType.W_BOOKMARKEND);
        end.addAttribute(AttributeType.W_ID, id);
        inner.insertNode(end);
        ReportBodyPoint endPoint = new ReportBodyPoint(at.getContent());
        endPoint.moveToPoint(at);

        return new Bookmark(name, startPoint, endPoint);
    }

    public String getName()
    {
        return fName;
    }

    public ReportBodyPoint getStartPoint()
    {
        return fStart;
    }

    public ReportBodyPoint getEndPoint()
    {
        return fEnd;
    }

    @Override
    public String toString()
    {
        return fName;
    }
}
