/*
 * Wraps one w:style element and keeps the Stylesheet it came from, so that base styles can be
 * resolved by id. The static createInstance reads w:type and builds the matching subclass for
 * paragraph, character, numbering or table styles, and raises StyledReportException for any other
 * value. Name, id and type are read from the wrapped element on every call rather than cached.
 */
package com.mathworks.toolbox.rptgencore.ooxwriter;

import org.dom4j.Element;

public abstract class Style extends ReportContainerElement {
	//========================================================================
    /**
     * Style contained in a Stylesheet
     */
	public Style(Element styleImpl, Stylesheet stylesheet) {
		super(styleImpl);
		// getBaseStyle uses this stylesheet to turn w:basedOn ids into Style objects.
		fStylesheet = stylesheet;
	}
	
	//========================================================================
    /**
     * The four possible style types:
     * paragraph, character, table, and numbering
     **/
    public static enum Type {paragraph, character, table, numbering}

    //========================================================================
    /**
     * Factory: create a dynamic subclass of Style that corresponds to
     * the <w:style> Element that it wraps.
     **/
    public static Style createInstance(Element styleElem, Stylesheet stylesheet)
    throws StyledReportException {
        Style retObj = null;
        
        String type = styleElem.attributeValue(AttributeType.W_TYPE);
        Type styleType;
        // Type.valueOf needs an exact, case-sensitive match with a constant name, and a missing
        // w:type gives null, which valueOf rejects with NullPointerException. Both failures are
        // reported as the same StyledReportException.
        try {
        	styleType = Type.valueOf(type);
        } catch (IllegalArgumentException e) {
        	throw new StyledReportException("Unrecognised style type: " + type + ".");
        } catch (NullPointerException e) {
        	throw new StyledReportException("Unrecognised style type: " + type + ".");
        }
        switch (styleType) {
        	case paragraph: 
        		retObj = new ParagraphStyle(styleElem, stylesheet);  
        		break;
        	case character: 
        		retObj = new CharacterStyle(styleElem, stylesheet); 
        		break;
        	case numbering: 
        		retObj = new NumberingStyle(styleElem, stylesheet); 
        		break;
        	case table:
        		retObj = new TableStyle(styleElem,stylesheet);
        		break;
        	default:
        		throw new StyledReportException("Unrecognised style type: " + type + ".");
        }
        return retObj;
    }
    
	// ========================================================================
    public Stylesheet fStylesheet;
    
    //========================================================================
    public String getName() {
        // Requires a w:name child with a w:val attribute.
        return getImpl().element(ElementType.W_NAME).attributeValue(AttributeType.W_VAL);
    }
    
    //========================================================================
    public String getId() {
        // The w:styleId value is what w:basedOn and w:rStyle elements store to refer to this
        // style.
        return getImpl().attributeValue(AttributeType.W_STYLEID);
    }
    
  //========================================================================
    public String getType() {
        // Returns the raw attribute text, which RunProperties.setStyle compares with "paragraph"
        // and "character".
        return getImpl().attributeValue(AttributeType.W_TYPE);
    }

   //========================================================================
    public Style getBaseStyle() {
    	Style baseStyle = null;
        Element baseStyleElem = getImpl().element(ElementType.W_BASEDON);
        
        if (baseStyleElem != null) {
            String baseStyleId = baseStyleElem.attributeValue(AttributeType.W_VAL);
            // The w:basedOn value is a style id, not a display name, so it is resolved with
            // getStyle; without w:basedOn the result stays null.
            baseStyle = getParentStylesheet().getStyle(baseStyleId);
        }
        return baseStyle;
    }
    
   //========================================================================
    public Stylesheet getParentStylesheet() {
    	return this.fStylesheet;
    }
}
