package com.mathworks.toolbox.rptgen.ooxwriter;

import org.dom4j.Element;
import org.dom4j.QName;

/**
 * This class represents a Office Open XML <pPr> element, which stores
 * formatting information for a paragraph.
 */
public class ParagraphProperties extends ReportContainerElement{

    /**
     * Construct a ParagraphProperties object with <code>impl</code> as the
     * underlying XML representation.
     */
    public ParagraphProperties(Element impl){
        super(impl);
    }
    
    /**
     * Always appends a new w:pPr. Call it only when the paragraph has none, because every lookup
     * in this class uses element(), which sees only the first.
     */
    public static ParagraphProperties createInstance(Paragraph parent){
        Element impl = parent.getImpl().addElement(ElementType.W_PPR);
        return new ParagraphProperties(impl);
    }

    /**
     * Returns <code>true</code> if there is a style associated with 
     * this object, and <code>false</code> otherwise.
     */
    public final boolean hasStyle(){
        // This is true for any w:pStyle child, even one without w:val, for which getStyleId still
        // returns null.
        return getImpl().element(ElementType.W_PSTYLE) != null;
    }

    /** 
     * Returns the first level of a paragraph style inheritance chain for 
     * this object. <code>null</code> is returned if there is no style 
     * associated with this object.
     */   
    public ParagraphStyle getStyle(){
        // Returns null when there is no style ID, when the ID is unknown to the stylesheet, or
        // when it names a style that is not a ParagraphStyle.
        ParagraphStyle retVal = null;
        String styleId = getStyleId();
        if (styleId != null){
            Style style = getParentReport().getStylesheet().getStyle(styleId);
            if (style != null &&
                    style instanceof ParagraphStyle){
                retVal = (ParagraphStyle)style;
            }
        }
        return retVal;        
    }
    
    /**
     * Returns the name of the paragraph style associated with this object.
     * Note that only the first level of the inheritance chain is returned.
     * If there is no paragraph style associated with this object, 
     * <code>null</code> is returned.
     */    
    public String getStyleName(){
        String retVal = null;
        // The result is null unless the ID resolves to a paragraph style, not merely when the ID
        // is missing.
        if (getStyleId() != null){
            ParagraphStyle s = getStyle();
            if (s != null){
                retVal = s.getName();
            }
        }
        return retVal;
    }
    
    /**
     * Returns the style ID of the paragraph style associated with this 
     * object.
     * Note that only the first level of the inheritance chain is returned.
     * If there is no paragraph style associated with this object, 
     * <code>null</code> is returned.
     */
    public String getStyleId(){
        String retVal = null;
        Element pElement = getImpl().element(ElementType.W_PSTYLE);
        if (pElement != null){
            // attributeValue returns null when w:val is absent.
            retVal = pElement.attributeValue(AttributeType.W_VAL);
        }        
        return retVal;
    }
    
    /**
     * Set the associated paragraph style to the style with the given style
     * name. If <code>null</code> is passed in as the style name, any
     * associated paragraph style will be removed.
     * @param value   the style name of an existing {@link ParagraphStyle}
     * @throws an exception if the style does not exist
     */
    public void setStyle(String value) throws StyledReportException{
        Element pElement = getImpl().element(ElementType.W_PSTYLE);
        
        if (value == null){
            if (pElement != null){
                getContent().remove(pElement);
            }
            
            return;
        }
        
        // The caller passes a style name, but the style's ID is what gets written at the end.
        Style s = getParentReport().getStylesheet().getStyleByName(value);
        
        if (s == null){
            throw new StyledReportException("Style \"" + 
                value + "\" does not exist.");
        }
        
        // The type is compared as the literal string "paragraph", so character and table styles
        // are rejected here.
        if (!s.getType().equals("paragraph")){
            throw new StyledReportException("Style \"" + 
                value + "\" is not a paragraph style.");
        }
        
        // Reusing the existing w:pStyle keeps a single one, and addAttribute replaces the old
        // w:val.
        if (pElement == null){
            pElement = getImpl().addElement(ElementType.W_PSTYLE);
        }
        
        pElement.addAttribute(AttributeType.W_VAL, s.getId());
    }
    
    /**
     * All three indents share one w:ind element, which is created on first use.
     */
    private void setIndent(double indent, QName attType){
        Element iElement = getImpl().element(ElementType.W_IND);
        if (iElement == null){
            iElement = getImpl().addElement(ElementType.W_IND);
        }
        // Converts inches to twentieths of a point, 1440 per inch. For example, 0.5 becomes 720,
        // rounded to a whole number of twips.
        iElement.addAttribute(attType, Long.toString(Math.round(indent * 1440)));        
    }
    
    private double getIndent(QName attType){
        // The result is 0 when neither the paragraph nor its style has w:ind.
        double retVal = 0;
        Element iElement = getImpl().element(ElementType.W_IND);
        String iVal = iElement == null ? null : iElement.attributeValue(attType);
        if (iVal != null){
            // The style is consulted when w:ind is absent or lacks the requested attribute.
            retVal = Double.parseDouble(iVal);
            retVal /= 1440;
        }else{
            // This recurses through the style's own w:pPr, which must exist for
            // getParagraphProperties to wrap a non-null element.
            ParagraphStyle s = getStyle();
            if (s != null){
                retVal = s.getParagraphProperties().getIndent(attType);
            }
        }        
        return retVal;
    }
    
    /**
     * Set the left indentation of the paragraph in which this object 
     * represents.
     * @param value    the new left indentation value in inches
     */
    public void setLeftIndent(double value){
        setIndent(value, AttributeType.W_LEFT);        
    }

    /**
     * Returns the left indentation of the paragraph in which this object
     * represents. If there is no paragraph style, then 0 is returned.
     */
    public double getLeftIndent(){
        return getIndent(AttributeType.W_LEFT);
    }

    /**
     * Set the right indentation of the paragraph in which this object 
     * represents.
     * @param value    the new right indentation value in inches
     */
    public void setRightIndent(double value){
        setIndent(value, AttributeType.W_RIGHT);
    }

    /**
     * Returns the right indentation of the paragraph in which this object
     * represents. If there is no paragraph style, then 0 is returned.
     */
    public double getRightIndent(){
        return getIndent(AttributeType.W_RIGHT);
    }
    
    /**
     * Set the hanging indentation of the paragraph in which this object
     * represents.
     *
     * @param value    the new hanging indentation value in inches
     */    
    public void setHangingIndent(double value){
        setIndent(value, AttributeType.W_HANGING);
    }

    /**
     * Returns the hanging indentation of the paragraph in which this object
     * represents. If there is no paragraph style, then 0 is returned.
     */
    public double getHangingIndent(){
        return getIndent(AttributeType.W_HANGING);
    }
    
    /**
     * Returns the ID of the numbered list to which this object belongs, or
     * <code>null</code> if this object does not belong to any numbered list.
     * A numbered list ID associated directly with this object takes
     * precedence over one from its paragraph style; if that style has none,
     * its base paragraph style is checked.
     */
    public String getNumberedListId(){
        // A direct w:numPr wins. Otherwise the style is checked, then one level of its base style,
        // but no further.
        String retVal = null;
        Element numProps = getImpl().element(ElementType.W_NUMPR);
        Element numIdElement = numProps == null ? null : numProps.element(ElementType.W_NUMID);
        if (numIdElement == null){
            ParagraphStyle s = getStyle();
            if (s != null){
                 retVal = s.getParagraphProperties().getNumberedListId();
                 if (retVal == null){
                     ParagraphStyle base = s.getBaseParagraphStyle();
                     if (base != null){
                         retVal = base.
                             getParagraphProperties().getNumberedListId();
                     }
                 }
            }            
        }else{
            // A w:numPr without w:numId defers to the style as above.
            retVal = numIdElement.
                    attributeValue(AttributeType.W_VAL);
        }
        return retVal;
    }
    
    /**
     * Returns whether this paragraph is numbered, i.e., whether it belongs to
     * a numbered list.
     */
    public boolean isNumbered(){
        return getNumberedListId() != null;
    }

    /**
     * Sets the nesting level for the numbered list to which this object 
     * belongs.
     * @param value  the nesting level. 0 corresponds to top level.
     * @throws StyledReportException if the paragraph is not numbered.
     */    
    public void setNumberedListLevel(int value) throws StyledReportException{
        // The list ID may come from the style. In that case a local w:numPr carrying that ID is
        // created so the level can be set on the paragraph itself.
        String numId = getNumberedListId();
        if (numId != null){
            Element numProps = getImpl().element(ElementType.W_NUMPR);
            if (numProps == null){
                numProps = getImpl().addElement(ElementType.W_NUMPR);
                numProps.addElement(ElementType.W_NUMID)
                    .addAttribute(AttributeType.W_VAL, numId);
            }
            // An existing w:ilvl is reused, so repeated calls replace the level.
            Element iLvl = numProps.element(ElementType.W_ILVL);
            if (iLvl == null){
                iLvl = numProps.addElement(ElementType.W_ILVL);
            }
            iLvl.addAttribute(AttributeType.W_VAL, 
                        new Integer(value).toString());
        }else{
            throw new StyledReportException("Paragraph is not numbered.");
        }
    }
    
    public int getNumberedListLevel() throws StyledReportException{
        // Returns 0 when w:numPr exists without w:ilvl. Without w:numPr it defers to the style's
        // w:pPr, which follows the same rules and may also throw.
        int retVal = 0;
        Element numProps = getImpl().element(ElementType.W_NUMPR);
        if (numProps == null){
            ParagraphStyle s = getStyle();
            if (s != null){
                retVal = s.getParagraphProperties().getNumberedListLevel();
            }else{
                throw new StyledReportException("Numbered list level is "
                        + "undefined for nonnumbered paragraphs.");
            }
        }else{
            Element iLvl = numProps.element(ElementType.W_ILVL);
            if (iLvl != null){
                String iLvlVal = iLvl.attributeValue(AttributeType.W_VAL);
                retVal = Integer.parseInt(iLvlVal);
            }
        }
        return retVal;
    }

}
