package com.mathworks.toolbox.rptgen.ooxwriter;

import org.dom4j.DocumentFactory;
import org.dom4j.Element;

/**
 * This class represents an Office Open XML <p> element (a paragraph),
 * with a point in its content where text is inserted.
 */
public class Paragraph extends ReportContainerElement
{
    private final ParagraphPoint fPoint;

    public Paragraph(Element impl)
    {
        super(impl);
        fPoint = new ParagraphPoint(getContent());
    }

    /**
     * A new paragraph, not yet in a document, in the paragraph style
     * named <code>styleName</code> (none when null) holding
     * <code>text</code> (none when null).
     */
    public static Paragraph createInstance(String text, String styleName) throws StyledReportException
    {
        Paragraph p = new Paragraph(DocumentFactory.getInstance().createElement(ElementType.W_P));
        if (styleName != null)
        {
            ParagraphProperties.createInstance(p).setStyle(styleName);
            p.getPoint().moveToEnd();
            p.getPoint().moveBack();
        }
        if (text != null)
        {
            p.getPoint().insertText(text);
        }
        return p;
    }

    /**
     * A new unstyled paragraph, not yet in a document, holding
     * <code>text</code>.
     */
    public static Paragraph createInstance(String text)
    {
        Paragraph p = new Paragraph(DocumentFactory.getInstance().createElement(ElementType.W_P));
        p.getPoint().insertText(text);
        return p;
    }

    public final ParagraphPoint getPoint()
    {
        return fPoint;
    }

    public void addText(String text)
    {
        fPoint.insertText(text);
    }
}
