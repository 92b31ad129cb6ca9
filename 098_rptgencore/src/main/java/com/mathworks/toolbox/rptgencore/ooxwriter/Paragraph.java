/*
 * Wraps a w:p paragraph element and resolves each formatting value in layers: first the
 * paragraph's own w:pPr, then (for indents only) the numbering level definition, and last the
 * paragraph style from the report's stylesheet. Every read and write goes through
 * getParagraphProperties. That method inserts an empty w:pPr as the first child when none exists,
 * so even the getters can change the XML tree. Text is added through one ParagraphPoint cursor
 * over the paragraph's children. Run-level formatting such as colour and bold is kept in a w:rPr
 * nested inside w:pPr.
 */
package com.mathworks.toolbox.rptgencore.ooxwriter;

import org.dom4j.DocumentFactory;
import org.dom4j.Element;
import org.dom4j.Node;

public class Paragraph
    extends ReportContainerElement
    implements ParagraphFormat, CharacterFormat
{
    /**
     * Cursor over this paragraph's child nodes, created once and shared by every text insertion;
     * getParagraphProperties moves it temporarily and then puts it back.
     */
    private ParagraphPoint fPoint;

    /**
     * The cursor is built over the list that getContent returns for the wrapped element.
     */
    public Paragraph(Element implementation)
    {
        super(implementation);

        this.fPoint = new ParagraphPoint(getContent());
    }

    /**
     * Builds a detached w:p and applies the style before any text. The w:pPr that
     * ParagraphProperties.createInstance appends therefore lands in an empty paragraph and becomes
     * its first child, ahead of the text run. A null style leaves out w:pPr, and a null text
     * leaves the paragraph empty.
     */
    public static Paragraph createInstance(String text, String styleName)
        throws StyledReportException
    {
        Element oElement = DocumentFactory.getInstance().createElement(ElementType.W_P);
        Paragraph oParagraph = new Paragraph(oElement);

        if (null != styleName)
        {
            ParagraphProperties.createInstance(oParagraph).setStyle(styleName);
        }

        if (null != text)
        {
           oParagraph.getPoint().insertText(text);
        }
        return oParagraph;
    }

    /**
     * Same as the two-argument form with no style, except that the text is passed to insertText
     * without a null check.
     */
    public static Paragraph createInstance(String text)
        throws StyledReportException
    {
        Element oElement = DocumentFactory.getInstance().createElement(ElementType.W_P);
        Paragraph oParagraph = new Paragraph(oElement);
        oParagraph.getPoint().insertText(text);
        return oParagraph;
    }

    /**
     * Extends the run at the cursor, else the next run after it, else adds a new run, as
     * ParagraphPoint.insertText decides.
     */
    public void addText(String text)
        throws StyledReportException
    {
        this.getPoint().insertText(text);
    }

    public final ParagraphPoint getPoint()
    {
        return fPoint;
    }

    /**
     * Returns a new wrapper over the existing w:pPr, or creates one first. To insert it, the
     * cursor's current node is saved and the cursor is moved to the start. Restoring the saved
     * node afterwards keeps later text insertions where the caller left the cursor, not at the
     * front of the paragraph.
     */
    public ParagraphProperties getParagraphProperties()
    {
        Element oPprImpl = getImpl().element(ElementType.W_PPR);
        if (null == oPprImpl)
        {
            oPprImpl = DocumentFactory.getInstance().createElement(ElementType.W_PPR);

            // The paragraph properties must be the first child of the paragraph
            Node oCurrentNode = this.getPoint().getNode();
            this.getPoint().moveToStart();
            this.getPoint().insertNodeBefore(oPprImpl);
            this.getPoint().moveToNode(oCurrentNode);
        }
        return new ParagraphProperties(oPprImpl);
    }

    /**
     * Uses the w:numId from this paragraph's own numPr. When that gives -1, it falls back to the
     * style's numbering id, and stays -1 when no style is set.
     */
    public int getNumberingId()
    {
        int nNumId = getParagraphProperties().getNumberingId();
        if (nNumId < 0)
        {
            Style oStyle = getStyle();
            if (null != oStyle)
            {
                nNumId = ((ParagraphStyle)oStyle).getNumberingId();
            }
        }
        return nNumId;
    }

    public void setNumberingId(int nId)
    {
        getParagraphProperties().setNumberingId(nId);
    }

    public RunProperties getRunProperties() {
        // A missing w:rPr is appended as the last child of the paragraph's w:pPr.
        getParagraphProperties();
        Element pprImpl = getImpl().element(ElementType.W_PPR);
        Element runProperties = pprImpl.element(ElementType.W_RPR);
        if (runProperties == null) {
            runProperties = pprImpl.addElement(ElementType.W_RPR);
        }
        return new RunProperties(runProperties);
    }

    /**
     * Gives the style's display name, not the id stored in w:pStyle.
     */
    public String getStyleName()
    {
        return getParagraphProperties().getStyleName();
    }

    public void setStyle(String name)
        throws StyledReportException
    {
        getParagraphProperties().setStyle(name);
    }

    public ParagraphStyle getStyle()
    {
        return getParagraphProperties().getStyle();
    }

    /**
     * The paragraph's own numbering id wins; the style's numbering definition is used only when
     * that id yields no NumDef.
     */
    public NumDef getNumDef()
    {
        ParagraphProperties oParProps = getParagraphProperties();
        NumDef oNumDef = oParProps.getNumDef();
        if (null == oNumDef)
        {
            ParagraphStyle oStyle = getStyle();
            if (null != oStyle)
            {
                oNumDef = oStyle.getNumDef();
            }
        }
        return oNumDef;
    }

    /**
     * ParagraphProperties returns -1 only when there is no w:numPr at all. A numPr without w:ilvl
     * reads as level 0, so in that case the style's level is never consulted.
     */
    public int getNumberingLevel()
    {
        ParagraphProperties oProps = getParagraphProperties();
        int nLevel = oProps.getNumberingLevel();

        if (nLevel < 0)
        {
            ParagraphStyle oStyle = getStyle();
            if (null != oStyle) {
                nLevel = oStyle.getNumberingLevel();
            }
        }
        return nLevel;
    }

    public void setNumberingLevel(int level)
        throws StyledReportException
    {
        getParagraphProperties().setNumberingLevel(level);
    }

    /**
     * Resolves in order: the explicit w:ind value, else the indent of the current numbering level,
     * else the style's value; -1.0 means none was found. Example: with no w:ind, a numId set and
     * level 1, the result is the abstract definition's level-1 indent, and the style is not read
     * even if it sets one.
     */
    public double getLeftIndent()
    {
        ParagraphProperties oProps = getParagraphProperties();
        double leftIndent = oProps.getLeftIndent();
        if (leftIndent < 0.0)
        {
            NumDef oNumDef = getNumDef();
            if (null != oNumDef)
            {
                int level = getNumberingLevel();
                leftIndent = oNumDef.getAbstractNumDef().getParagraphProperties(level).getLeftIndent();
            }
            else
            {
                ParagraphStyle oStyle = oProps.getStyle();
                if (null != oStyle)
                {
                    leftIndent = oStyle.getLeftIndent();
                }
            }
        }
        return leftIndent;
    }

    /**
     * Same three-step resolution as getLeftIndent, applied to the right indent.
     */
    public double getRightIndent() {
        ParagraphProperties oProps = getParagraphProperties();
        double leftIndent = oProps.getRightIndent();
        if (leftIndent < 0.0)
        {
            NumDef oNumDef = getNumDef();
            if (null != oNumDef)
            {
                int level = getNumberingLevel();
                leftIndent = oNumDef.getAbstractNumDef().getParagraphProperties(level).getRightIndent();
            }
            else
            {
                ParagraphStyle oStyle = oProps.getStyle();
                if (null != oStyle)
                {
                    leftIndent = oStyle.getRightIndent();
                }
            }
        }
        return leftIndent;
    }

    /**
     * Same three-step resolution as getLeftIndent, applied to the hanging indent.
     */
    public double getHangingIndent()
    {
        ParagraphProperties oProps = getParagraphProperties();
        double hangingIndent = oProps.getHangingIndent();
        if (hangingIndent < 0.0)
        {
            NumDef oNumDef = getNumDef();
            if (null != oNumDef)
            {
                int level = getNumberingLevel();
                hangingIndent = oNumDef.getAbstractNumDef().getParagraphProperties(level).getHangingIndent();
            }
            else
            {
                ParagraphStyle oStyle = oProps.getStyle();
                if (null != oStyle)
                {
                    hangingIndent = oStyle.getHangingIndent();
                }
            }
        }
        return hangingIndent;
    }

    public void setLeftIndent(double val)
    {
        getParagraphProperties().setLeftIndent(val);
    }

    public void setRightIndent(double val)
    {
        getParagraphProperties().setRightIndent(val);
    }

    public void setHangingIndent(double val)
    {
        getParagraphProperties().setHangingIndent(val);
    }

    public void setAfterSpacing(double val)
    {
        getParagraphProperties().setAfterSpacing(val);
    }

    /**
     * The spacing getters fall back only to the style, never to numbering. Any negative explicit
     * value, including the -1.0 absence marker, triggers that fallback.
     */
    public double getAfterSpacing()
    {
        ParagraphProperties oProps = getParagraphProperties();
        double spacing = oProps.getAfterSpacing();
        if (spacing < 0.0)
        {
            ParagraphStyle oStyle = getStyle();
            if (null != oStyle) 
            {
                spacing = oStyle.getAfterSpacing();
            }
        }
        return spacing;
    }

    public void setAfterAutospacing(String autoSpacing)
    {
        getParagraphProperties().setAfterAutospacing(autoSpacing);
    }

    /**
     * Autospacing is a string, so null rather than a negative number marks it as unset.
     */
    public String getAfterAutospacing()
    {
        ParagraphProperties oProps = getParagraphProperties();
        String autoSpacing = oProps.getAfterAutospacing();

        if (null == autoSpacing)
        {
            ParagraphStyle oStyle = getStyle();
            if (null != oStyle)
            {
                autoSpacing = oStyle.getAfterAutospacing();
            }
        }
        return autoSpacing;
    }

    public void setAfterLinesSpacing(double val)
    {
        getParagraphProperties().setAfterLinesSpacing(val);
    }

    public double getAfterLinesSpacing()
    {
        ParagraphProperties oProps = getParagraphProperties();
        double spacing = oProps.getAfterLinesSpacing();
        if (spacing < 0.0)
        {
            ParagraphStyle oStyle = getStyle();
            if (null != oStyle) 
            {
                spacing = oStyle.getAfterLinesSpacing();
            }
        }
        return spacing;
    }

    public void setBeforeSpacing(double val)
    {
        getParagraphProperties().setBeforeSpacing(val);
    }

    public double getBeforeSpacing()
    {
        ParagraphProperties oProps = getParagraphProperties();
        double spacing = oProps.getBeforeSpacing();
        if (spacing < 0.0)
        {
            ParagraphStyle oStyle = getStyle();
            if (null != oStyle) 
            {
                spacing = oStyle.getBeforeSpacing();
            }
        }
        return spacing;
    }

    public void setBeforeAutospacing(String autoSpacing)
    {
        getParagraphProperties().setBeforeAutospacing(autoSpacing);
    }

    public String getBeforeAutospacing()
    {
        ParagraphProperties oProps = getParagraphProperties();
        String autoSpacing = oProps.getBeforeAutospacing();

        if (null == autoSpacing)
        {
            ParagraphStyle oStyle = getStyle();
            if (null != oStyle)
            {
                autoSpacing = oStyle.getBeforeAutospacing();
            }
        }
        return autoSpacing;
    }

    public void setBeforeLinesSpacing(double val)
    {
        getParagraphProperties().setBeforeLinesSpacing(val);
    }

    public double getBeforeLinesSpacing()
    {
        ParagraphProperties oProps = getParagraphProperties();
        double spacing = oProps.getBeforeLinesSpacing();
        if (spacing < 0.0)
        {
            ParagraphStyle oStyle = getStyle();
            if (null != oStyle) 
            {
                spacing = oStyle.getBeforeLinesSpacing();
            }
        }
        return spacing;
    }

    public void setAlignment(String val)
    {
        getParagraphProperties().setAlignment(val);
    }

    public String getAlignment()
    {
        ParagraphProperties oProps = getParagraphProperties();

        String align = oProps.getAlignment();

        if (null == align)
        {
            ParagraphStyle oStyle = getStyle();
            if (null != oStyle)
            {
                align = oStyle.getAlignment();
            }
        }
        return align;
    }

    /**
     * Writes the colour into the w:rPr inside w:pPr, creating both elements if needed.
     */
    public void setColor(String val)
    {
        getRunProperties().setColor(val);
    }

    /**
     * Reads the same w:rPr that setColor writes, and falls back to the style when it holds no
     * colour.
     */
    public String getColor()
    {
        RunProperties oProps = getRunProperties();
        String oColor = oProps.getColor();

        if (null == oColor)
        {
            ParagraphStyle oStyle = getStyle();
            if (null != oStyle)
            {
                oColor = oStyle.getColor();
            }
        }
        return oColor;
    }

    /**
     * When the paragraph sets no bold value, the style's value is used. When it does set one, a
     * style that specifies a font weight still overrides it, so the paragraph's own value survives
     * only if the style is silent on weight.
     */
    public String getBoldSpec()
    {
        String bold = getRunProperties().getBoldSpec();
        if (null == bold)
        {
            ParagraphStyle style = getStyle();
            if (null != style)
            {
                bold = style.getBoldSpec();
            }
        }
        else
        {
            ParagraphStyle oStyle = getStyle();
            if (null != oStyle && oStyle.specifiesFontWeight())
            {
                bold = oStyle.getBoldSpec();
            }
        }
        return bold;
    }

    /**
     * Only the exact string "true" counts as bold; null or any other spec gives false.
     */
    public boolean isBold()
    {
        String oSpec = getBoldSpec();
        return null != oSpec && oSpec.equals("true");
    }
}
