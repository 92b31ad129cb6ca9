/*
 * Reads and writes the children of one w:pPr element: w:pStyle, w:spacing, w:ind, w:jc, and
 * w:numPr with its w:numId and w:ilvl. Setters find the child element or append it on first use,
 * then overwrite a single attribute, so setting one spacing or indent value keeps the others. The
 * measurement, alignment and numbering getters only read. They report absence as -1.0 for lengths,
 * -1 for numbering and null for strings, which are the markers Paragraph tests before falling
 * back. Lengths are stored in twentieths of a point (1440 per inch) and line spacing in hundredths
 * of a line.
 */
package com.mathworks.toolbox.rptgencore.ooxwriter;

import org.dom4j.Element;
import org.dom4j.QName;

public class ParagraphProperties extends ReportContainerElement implements ParagraphFormat {

    public ParagraphProperties(Element implementation) {
        super(implementation);
    }

    /**
     * Appends a new w:pPr as the paragraph's last child without looking for an existing one.
     * Paragraph.createInstance calls it on a fresh, empty paragraph, where last is also first.
     */
    public static ParagraphProperties createInstance(Paragraph paragraph) {
        Element pprImpl = paragraph.getImpl().addElement(ElementType.W_PPR);
        return new ParagraphProperties(pprImpl);
    }

    public final boolean hasStyle() {
        return getImpl().element(ElementType.W_PSTYLE) != null;
    }

    /**
     * Resolves the id in w:pStyle against the stylesheet. Returns null when there is no w:pStyle,
     * the id is unknown, or the style found is not a ParagraphStyle.
     */
    public ParagraphStyle getStyle() {
        ParagraphStyle oStyle = null;

        String oStyleId = getStyleId();
        if ( null != oStyleId )
        {
            Stylesheet oStylesheet = getParentReport().getStylesheet();
            Style oStyle_ = oStylesheet.getStyle(oStyleId);
            if ( null != oStyle_ && oStyle_ instanceof ParagraphStyle ) 
            {
                oStyle = (ParagraphStyle)oStyle_;
            }
        }
        return oStyle;
    }

    /**
     * Looks up a definition only when w:numId is present (an id of 0 or more); otherwise it
     * returns null without consulting the report.
     */
    public NumDef getNumDef()
    {
        NumDef oNumdef = null;
        int nNumId = this.getNumberingId();
        if (nNumId > -1)
        {
            Numbering oNumDefinitions = this.getParentReport().getNumberingDefinitions();
            oNumdef = oNumDefinitions.getNumDef(nNumId);
        }
        return oNumdef;
    }

    /**
     * Returns the style's display name, which is looked up from the id and can differ from it.
     */
    public String getStyleName() {
        String oStyleName = null;
        if (null != getStyleId())
        {
            ParagraphStyle oParagraphStyle = getStyle();
            if (null != oParagraphStyle)
            {
                oStyleName = oParagraphStyle.getName();
            }
        }
        return oStyleName;
    }

    public String getStyleId() {
        String oStyleId = null;

        Element style = getImpl().element(ElementType.W_PSTYLE);
        if (style != null) {
            oStyleId = style.attributeValue(AttributeType.W_VAL);
        }

        return oStyleId;
    }

    /**
     * Takes a display name but stores the matching style id, and null removes w:pStyle. Validation
     * happens before any change, so an unknown name, or a style whose type is not "paragraph",
     * throws and leaves the element untouched. On an existing w:pStyle only its w:val is replaced.
     */
    public void setStyle(String styleName)
            throws StyledReportException {
        Element style = getImpl().element(ElementType.W_PSTYLE);
        if (styleName == null) {
            if (style != null) {
                getContent().remove(style);
            }
            return;
        }

        AbstractStyledReport report = getParentReport();
        Stylesheet stylesheet = report.getStylesheet();
        Style oStyle = stylesheet.getStyleByName(styleName);
        if (oStyle == null) {
            throw new StyledReportException("Style \"" + styleName + "\" does not exist.");
        }
        if (!oStyle.getType().equals("paragraph")) {
            throw new StyledReportException("Style \"" + styleName + "\" is not a paragraph style.");
        }
        if (style == null) {
            style = getImpl().addElement(ElementType.W_PSTYLE);
        }
        style.addAttribute(AttributeType.W_VAL, oStyle.getId());
    }

    /**
     * Rounding makes the round trip lossy. For example, 0.01 inch is 14.4 twentieths, stored as
     * "14", which getAfterSpacing then returns as 14/1440, about 0.00972.
     */
    public void setAfterSpacing(double val)
    {
        Element spacing = getImpl().element(ElementType.W_SPACING);
        if (spacing == null)
        {
            spacing = getImpl().addElement(ElementType.W_SPACING);
        }
        // Inches are stored as whole twentieths of a point, 1440 per inch. For example, 0.5 is
        // written as "720".
        spacing.addAttribute(AttributeType.W_AFTER, Long.toString(Math.round(val * 1440.0)));
    }

    /**
     * Returns -1.0 when w:spacing or its w:after attribute is missing.
     */
    public double getAfterSpacing()
    {
        double spacing = -1.0;
        Element spacingElement = getImpl().element(ElementType.W_SPACING);
        if (spacingElement != null)
        {
            String s = spacingElement.attributeValue(AttributeType.W_AFTER);
            if (null != s)
            {
                // Reverses the setter: "720" / 1440 gives 0.5. A non-numeric attribute throws
                // NumberFormatException.
                spacing = Double.parseDouble(s) / 1440.0;
            }
        }
        return spacing;
    }

    /**
     * Stores the string unchanged in w:afterAutospacing, sharing the w:spacing element with the
     * other spacing setters.
     */
    public void setAfterAutospacing(String autoSpacing)
    {
        Element spacing = getImpl().element(ElementType.W_SPACING);
        if (spacing == null)
        {
            spacing = getImpl().addElement(ElementType.W_SPACING);
        }
        spacing.addAttribute(AttributeType.W_AFTERAUTOSPACING, autoSpacing);
    }

    public String getAfterAutospacing()
    {
        String value = null;
        Element spacingElement = getImpl().element(ElementType.W_SPACING);
        if (spacingElement != null)
        {
            value = spacingElement.attributeValue(AttributeType.W_AFTERAUTOSPACING);
        }
        return value;
    }

    public void setAfterLinesSpacing(double val)
    {
        Element spacing = getImpl().element(ElementType.W_SPACING);
        if (spacing == null)
        {
            spacing = getImpl().addElement(ElementType.W_SPACING);
        }
        // Lines are stored in whole hundredths. For example, 1.5 lines is written as "150".
        spacing.addAttribute(AttributeType.W_AFTERLINES, Long.toString(Math.round(val * 100.0)));
    }

    /**
     * Inverse of the setter, so "150" reads as 1.5; returns -1.0 when the value is unset.
     */
    public double getAfterLinesSpacing()
    {
        double spacing = -1.0;
        Element spacingElement = getImpl().element(ElementType.W_SPACING);
        if (spacingElement != null)
        {
            String s = spacingElement.attributeValue(AttributeType.W_AFTERLINES);
            if (null != s)
            {
                spacing = Double.parseDouble(s) / 100.0;
            }
        }
        return spacing;
    }

    /**
     * Uses the same 1440-per-inch encoding as setAfterSpacing, under w:before in the same
     * w:spacing element.
     */
    public void setBeforeSpacing(double val)
    {
        Element spacing = getImpl().element(ElementType.W_SPACING);
        if (spacing == null)
        {
            spacing = getImpl().addElement(ElementType.W_SPACING);
        }
        spacing.addAttribute(AttributeType.W_BEFORE, Long.toString(Math.round(val * 1440.0)));
    }

    public double getBeforeSpacing()
    {
        double spacing = -1.0;
        Element spacingElement = getImpl().element(ElementType.W_SPACING);
        if (spacingElement != null)
        {
            String s = spacingElement.attributeValue(AttributeType.W_BEFORE);
            if (null != s)
            {
                spacing = Double.parseDouble(s) / 1440.0;
            }
        }
        return spacing;
    }

    public void setBeforeAutospacing(String autoSpacing)
    {
        Element spacing = getImpl().element(ElementType.W_SPACING);
        if (spacing == null)
        {
            spacing = getImpl().addElement(ElementType.W_SPACING);
        }
        spacing.addAttribute(AttributeType.W_BEFOREAUTOSPACING, autoSpacing);
    }

    public String getBeforeAutospacing()
    {
        String value = null;
        Element spacingElement = getImpl().element(ElementType.W_SPACING);
        if (spacingElement != null)
        {
            value = spacingElement.attributeValue(AttributeType.W_BEFOREAUTOSPACING);
        }
        return value;
    }

    /**
     * Stored in hundredths of a line, so 0.75 becomes "75".
     */
    public void setBeforeLinesSpacing(double val)
    {
        Element spacing = getImpl().element(ElementType.W_SPACING);
        if (spacing == null)
        {
            spacing = getImpl().addElement(ElementType.W_SPACING);
        }
        spacing.addAttribute(AttributeType.W_BEFORELINES, Long.toString(Math.round(val * 100.0)));
    }

    public double getBeforeLinesSpacing()
    {
        double spacing = -1.0;
        Element spacingElement = getImpl().element(ElementType.W_SPACING);
        if (spacingElement != null)
        {
            String s = spacingElement.attributeValue(AttributeType.W_BEFORELINES);
            if (null != s)
            {
                spacing = Double.parseDouble(s) / 100.0;
            }
        }
        return spacing;
    }

    /**
     * Shared by the three indent setters, which all write into one w:ind element, each setting
     * only its own attribute. For example, 1.25 inches becomes "1800".
     */
    private void setIndent(double val, QName attributeType)
    {
        Element indent = getImpl().element(ElementType.W_IND);
        if (indent == null)
        {
            indent = getImpl().addElement(ElementType.W_IND);
        }
        indent.addAttribute(attributeType, Long.toString(Math.round(val * 1440.0)));
    }

    /**
     * Returns -1.0 when w:ind or the requested attribute is absent; otherwise it divides the
     * stored value by 1440, so "360" reads as 0.25.
     */
    private double getIndent(QName attributeType)
    {
        double value = -1.0;
        Element oInd = getImpl().element(ElementType.W_IND);
        if (oInd != null)
        {
            String oLeft = oInd.attributeValue(attributeType);
            if ( null != oLeft )
            {
                value = Double.parseDouble(oLeft) / 1440.0;
            }
        }
        return value;
    }

    public final void setLeftIndent(double val)
    {
        setIndent(val, AttributeType.W_LEFT);
    }

    public final double getLeftIndent()
    {
        return getIndent(AttributeType.W_LEFT);
    }

    public final void setRightIndent(double val)
    {
        setIndent(val, AttributeType.W_RIGHT);
    }

    public final double getRightIndent()
    {
        return getIndent(AttributeType.W_RIGHT);
    }

    public final void setHangingIndent(double val)
    {
        setIndent(val, AttributeType.W_HANGING);
    }

    public final double getHangingIndent()
    {
        return getIndent(AttributeType.W_HANGING);
    }

    /**
     * Stores the given string in the w:val of w:jc without checking it.
     */
    public void setAlignment(String val)
    {
        Element justification = getImpl().element(ElementType.W_JC);
        if (justification == null)
        {
            justification = getImpl().addElement(ElementType.W_JC);
        }
        justification.addAttribute(AttributeType.W_VAL, val);
    }

    public String getAlignment()
    {
        String value = null;
        Element oJustification = getImpl().element(ElementType.W_JC);
        if (oJustification != null)
        {
            value = oJustification.attributeValue(AttributeType.W_VAL);
        }
        return value;
    }

    /**
     * Returns -1 when there is no w:numPr or it has no w:numId. Integer.parseInt throws
     * NumberFormatException when w:val is missing or is not an integer.
     */
    public int getNumberingId()
    {
        int nNumId = -1;

        Element oNumProperties = getImpl().element(ElementType.W_NUMPR);
        if (null != oNumProperties) 
        {
            Element oElement = oNumProperties.element(ElementType.W_NUMID);
            
            if (null != oElement)
            {
                nNumId = Integer.parseInt(oElement.attributeValue(AttributeType.W_VAL));
            }
        }
        return nNumId;
    }

    /**
     * Creates w:numPr and w:numId as needed and overwrites the value, so repeated calls keep a
     * single numId.
     */
    public void setNumberingId(int id)
    {
        Element oNumProperties = getImpl().element(ElementType.W_NUMPR);

        if (null == oNumProperties)
        {
            oNumProperties = getImpl().addElement(ElementType.W_NUMPR);
        }

        Element oNumId = oNumProperties.element(ElementType.W_NUMID);

        if (null == oNumId)
        {
            oNumId = oNumProperties.addElement(ElementType.W_NUMID);
        }
        oNumId.addAttribute(AttributeType.W_VAL, Integer.toString(id));
    }

    /**
     * Requires a numbering id on this w:pPr itself; an id that only the style supplies does not
     * count, and the call throws. A non-negative id can only come from an existing w:numPr, so
     * that element is non-null here.
     */
    public void setNumberingLevel(int level) throws StyledReportException
    {
        int id = getNumberingId();
        if (id > -1)
        {
            Element numId = getImpl().element(ElementType.W_NUMPR);
            Element levelElem = numId.element(ElementType.W_ILVL);
            if (levelElem == null)
            {
                levelElem = numId.addElement(ElementType.W_ILVL);
            }
            levelElem.addAttribute(AttributeType.W_VAL, Integer.toString(level));
        }
        else
        {
            throw new StyledReportException("Paragraph is not numbered.");
        }
    }

    /**
     * Covers three cases: no w:numPr gives -1, a w:numPr without w:ilvl gives level 0, and
     * otherwise the parsed w:ilvl value is returned.
     */
    public int getNumberingLevel()
    {
        int nLevel = -1;
        Element oNumProperties = getImpl().element(ElementType.W_NUMPR);
        if (null != oNumProperties)
        {
            nLevel = 0;
            Element oElement = oNumProperties.element(ElementType.W_ILVL);
            if (null != oElement)
            {
                nLevel = Integer.parseInt(oElement.attributeValue(AttributeType.W_VAL));
            }
        }
        return nLevel;
    }
}
