/*
 * Reads and edits the character formatting held by one w:rPr element: bold (w:b), italic (w:i),
 * strike (w:strike), underline (w:u), color, vertical alignment and the run style reference
 * (w:rStyle). Each setter looks up its child element first and adds one only when none exists, so
 * repeated calls overwrite the w:val attribute instead of adding duplicate children. An absent
 * child means the property is inherited. The is...Inherited methods test for that, and the
 * set...Inherited methods and the null-valued setters restore it by removing the child. The style
 * methods resolve names and ids through the stylesheet of the report that getParentReport finds
 * for this element, so such a report must be reachable when they run.
 */
package com.mathworks.toolbox.rptgencore.ooxwriter;

import org.dom4j.Element;

/**
 * Represents the w:rPr element
 */
public class RunProperties extends ReportContainerElement implements CharacterFormat {
	//========================================================================
    /**
     * Constructor from dom4j Element that implements the w:rPr
     * element for a run.
     * @param elemImpl the dom4j Element
     */
    public RunProperties(Element elemImpl) {
        super(elemImpl);
    }
    
    //========================================================================
    public static RunProperties createInstance(Run im) {
        Element rpElem = null;
        
        rpElem = im.getImpl().addElement(ElementType.W_RPR);
        
        return new RunProperties(rpElem);
    }

    //========================================================================
    public boolean inheritsStyle() {
        // True when there is no w:rStyle child, that is, when these properties name no character
        // style of their own.
        return getImpl().element(ElementType.W_RSTYLE) == null;
    }
    
    
    //========================================================================
    /**
     * RunProperties  w:b
     **/
    @Override
    public String getBoldSpec() {
    	// Returns the raw w:val text of w:b. A w:b without w:val therefore yields null, the same
    	// as no w:b at all, and callers such as Run.getBoldSpec then fall back to the style and
    	// then the parent paragraph.
    	String bold = null;
    	 Element boldElem = getImpl().element(ElementType.W_B);
         if (boldElem != null) {
             bold = boldElem.attributeValue(AttributeType.W_VAL);
         }
    	return bold;
    }
    
	/**
	 * A present w:b means the weight is set here, whatever its value; this is the exact opposite
	 * of isFontWeightInherited.
	 */
	public boolean specifiesFontWeight() {
		return getImpl().element(ElementType.W_B) != null;
	}

	public boolean isRegularWeight() {
		boolean isRegular = false;
		Element boldElem = getImpl().element(ElementType.W_B);
		if (null != boldElem) {
			String weightVal = boldElem.attributeValue(AttributeType.W_VAL);
			// Only an explicit "false" counts as regular, so a w:b with no w:val, or with "true",
			// gives false here.
			if (weightVal != null && weightVal.equals("false")) {
				isRegular = true;
			}
		}
		return isRegular;
	}

	public boolean isFontWeightInherited() {
		return getImpl().element(ElementType.W_B) == null;
	}

	public void setFontWeightInherited() {
		if (!isFontWeightInherited()) {
			Element boldElem = getImpl().element(ElementType.W_B);
			// Removing w:b makes the weight come from the style or paragraph again.
			getContent().remove(boldElem);
		}
	}

	public void setBold() {
		Element boldElem = getImpl().element(ElementType.W_B);
		if (null == boldElem)
			boldElem = getImpl().addElement(ElementType.W_B);
		// dom4j addAttribute replaces the value of an existing attribute, so calling setBold after
		// setRegularWeight leaves a single w:b with w:val="true".
		boldElem.addAttribute(AttributeType.W_VAL, "true");
	}

	public void setRegularWeight() {
		Element boldElem = getImpl().element(ElementType.W_B);
		if (null == boldElem)
			boldElem = getImpl().addElement(ElementType.W_B);
		boldElem.addAttribute(AttributeType.W_VAL, "false");
	}

	//========================================================================
	/**
	 * RunProperties  w:i
	 **/
	public boolean isItalic() {
		boolean italic = false;
		Element iElem = getImpl().element(ElementType.W_I);
		if (iElem != null) {
			String val = iElem.attributeValue(AttributeType.W_VAL);
			// A w:i without w:val counts as italic. For example, <w:i/> gives true, <w:i
			// w:val="false"/> gives false, and no w:i at all gives false.
			if (val == null || val.equals("true")) {
				italic = true;
			}
		}
		return italic;
	}

	//========================================================================
	public boolean isUpright() {
		boolean upright = false;
		Element element = getImpl().element(ElementType.W_I);
		if (null != element) {
			String slant = element.attributeValue(AttributeType.W_VAL);
			// Upright only for an explicit "false". A bare <w:i/> means italic and a missing w:i
			// means inherited, so both give false here.
			if (null != slant)
				upright = slant.equals("false");
		}
		return upright;
	}

	//========================================================================
	public boolean isFontSlantInherited() {
		return getImpl().element(ElementType.W_I) == null;
	}

	//========================================================================
	public void setFontSlantInherited() {
		if (!isFontSlantInherited()) {
			Element iElem = getImpl().element(ElementType.W_I);
			getContent().remove(iElem);
		}
	}

	//========================================================================
	/**
	 * When the presence of an italic element is used without a val attribute it implies the value is true.
	 */
	public void setItalic() {
		Element italicElem = getImpl().element(ElementType.W_I);
		if (null == italicElem)
			italicElem = getImpl().addElement(ElementType.W_I);
		// Writes an explicit "true" even though a bare w:i would mean the same, so isItalic sees
		// true either way.
		italicElem.addAttribute(AttributeType.W_VAL, "true");
	}

	//========================================================================
	public void setUpright() {
		Element italicElem = getImpl().element(ElementType.W_I);
		if (null == italicElem)
			italicElem = getImpl().addElement(ElementType.W_I);
		italicElem.addAttribute(AttributeType.W_VAL, "false");
	}

	//========================================================================
	/**
	 * RunProperties  w:strike
	 */
	public void setStrikethrough() {
		Element strikeElem = getImpl().element(ElementType.W_STRIKE);
		if (null == strikeElem)
			strikeElem = getImpl().addElement(ElementType.W_STRIKE);
		strikeElem.addAttribute(AttributeType.W_VAL, "true");
	}

	//========================================================================
	/**
	 * RunProperties  w:strike
	 */
	public boolean isStrikethrough() {
		boolean strike = false;
		Element sElem = getImpl().element(ElementType.W_STRIKE);
		if (sElem != null) {
			String val = sElem.attributeValue(AttributeType.W_VAL);
			// Same rule as isItalic: a w:strike without w:val counts as struck through.
			if (val == null || val.equals("true")) {
				strike = true;
			}
		}
		return strike;
	}

	//========================================================================
	public boolean isStrikeThroughInherited() {
		return getImpl().element(ElementType.W_STRIKE) == null;
	}

	//========================================================================
	/**
	 * RunProperties  w:u
	 * The underline style defaults to single; the color is only set
	 * when supplied.
	 */
	public void setUnderline(String style, String color) {
		Element uElem = getImpl().element(ElementType.W_U);
		if (null == uElem)
			uElem = getImpl().addElement(ElementType.W_U);
		
		// if style attribute not specified default to single one
		if (style == null) {
			// With no style given, the underline is written as "single".
			uElem.addAttribute(AttributeType.W_VAL, "single");
		} else {
			uElem.addAttribute(AttributeType.W_VAL, style);
		}
		
		// if color supplied then set attribute
		if (color != null) {
			uElem.addAttribute(AttributeType.W_COLOR, color);
		}
	}

	//========================================================================
	public void setUnderline() {
		setUnderline(null, null);
	}

	//========================================================================
	/**
	 * RunProperties  w:u
	 */
	public boolean isUnderline() {
		boolean underline = false;
		Element uElem = getImpl().element(ElementType.W_U);
		if (uElem != null) {
			String val = uElem.attributeValue(AttributeType.W_VAL);
			// Underline is on for a w:u without w:val and for any w:val other than "none" or
			// "false". For example, w:val="double" gives true and w:val="none" gives false.
			if (val == null || !(val.equals("none") || val.equals("false"))) {
				underline = true;
			}
		}
		return underline;
	}

	//========================================================================
	public boolean isUnderlineInherited() {
		return getImpl().element(ElementType.W_U) == null;
	}

	//========================================================================
	/**
	 * RunProperties  w:color
	 */
	@Override
	public String getColor() {
		// Returns only the color stored here; unlike Run.getColor it does not consult the style or
		// paragraph.
		Element colorElem = getImpl().element(ElementType.W_COLOR);
		if (colorElem != null) {
			return colorElem.attributeValue(AttributeType.W_VAL);
		} else {
			return null;
		}
	}

	public boolean isColor(String expected) {
		// A null expected value matches only when there is no w:color child. Otherwise the string
		// must equal getColor exactly, so "ff0000" does not match a stored "FF0000".
		if (null == expected)
			return getImpl().element(ElementType.W_COLOR) == null;
		return expected.equals(getColor());
	}

	    
	//========================================================================
    @Override
    public void setColor(String colorValue) {
        Element colorElem = getImpl().element(ElementType.W_COLOR);
        
        // if null remove element or do nothing
        if (colorValue == null) {
        	if (colorElem != null) {
        		// remove color element
        		getImpl().remove(colorElem);
        	}
        } else {
	        if (colorElem == null) {
	        	colorElem = getImpl().addElement(ElementType.W_COLOR);
	        }
        	colorElem.addAttribute(AttributeType.W_VAL, colorValue);
        }
    }
	
	//========================================================================
	/**
	 * RunProperties  w:vertAlign
	 */
	public String getVerticalAlignment() {
		Element system = getImpl().element(ElementType.W_VERTALIGN);
		String value = null;
		if (null != system)
			value = system.attributeValue(AttributeType.W_VAL);
		return value;
	}

	//========================================================================
	public void setVerticalAlignment(String value) {
		Element system = getImpl().element(ElementType.W_VERTALIGN);
		
		// if null remove element or do nothing
        if (value == null) {
        	// Same pattern as setColor: null clears w:vertAlign, any other value is written to
        	// w:val.
        	if (system != null) {
        		// remove vertical alignment element
        		getImpl().remove(system);
        	}
        } else {
			if (null == system)
				system = getImpl().addElement(ElementType.W_VERTALIGN);
			system.addAttribute(AttributeType.W_VAL, value);
        }
	}
	    
	//========================================================================
    /**
     * RunProperties  w:vertAlign=superscript
     */
    public boolean isSuperscript() {
        String verticalAlign = getVerticalAlignment();
        
        // Plain string comparison on w:val, so only the exact lowercase "superscript" counts.
        return (verticalAlign != null && verticalAlign.equals("superscript"));
    }
    
	//========================================================================
    public void setSuperscript() {
       setVerticalAlignment("superscript");
    }
    
	//========================================================================
    /**
     * RunProperties  w:vertAlign=subscript
     */
    public boolean isSubscript() {
        String verticalAlign = getVerticalAlignment();
        
        return (verticalAlign != null && verticalAlign.equals("subscript"));
    }
    
	//========================================================================
    public void setSubscript() {
       setVerticalAlignment("subscript");
    }

    //========================================================================
    public void setStyle(String styleName) throws StyledReportException {
        Element runStyle = getImpl().element(ElementType.W_RSTYLE);
        
        // A null name clears the run style by removing w:rStyle, and no report or stylesheet
        // lookup happens in that case.
        if (styleName == null) {
        	if (runStyle != null) {
        		getContent().remove(runStyle);
        	}
        } else {
        	// Looks the style up by its display name in the stylesheet of the report found by
        	// getParentReport, while w:rStyle stores the style id written below.
        	Style st = getParentReport().getStylesheet().getStyleByName(styleName);
        	
            if (st == null) {
            	throw new StyledReportException("Style \"" + styleName + "\" does not exist.");
            } else {
            	// A paragraph style is accepted only through its linked character style, whose id
            	// then replaces it. For example, naming a paragraph style that has a linked
            	// character style writes that character style's id; with no link, the call throws.
            	if (st.getType().equals("paragraph")) {
            		st = ((ParagraphStyle)st).getLinkedCharacterStyle();
            	
            		if (st == null) {
    	          		throw new StyledReportException("Style \"" + styleName + "\" is not a character style.");
            		}
            	} else if (!st.getType().equals("character")) {
            		throw new StyledReportException("Style \"" + styleName + "\" is not a character style.");
            	}            	
            }
            
        	// only add an element if one does not already exist
        	if (runStyle == null) {
        		runStyle = getImpl().addElement(ElementType.W_RSTYLE);
        	}
    		// The reused or new w:rStyle gets the resolved id, replacing any earlier value.
    		runStyle.addAttribute(AttributeType.W_VAL, st.getId());
        }
    }

	//========================================================================
    public String getStyleName() {
        String styleName = null;
        // Returns null when there is no w:rStyle or when its id does not resolve to a character
        // style.
        if (getStyleId() != null) {
        	CharacterStyle st = getStyle();
        	if (st != null) {
        		styleName = st.getName();
        	}
        }
        return styleName;
    }
    
    //========================================================================
    public String getStyleId() {
        String styleId = null;
        Element currentStyle = getImpl().element(ElementType.W_RSTYLE);
        
        if (currentStyle != null) {
            styleId = currentStyle.attributeValue(AttributeType.W_VAL);
        }
        return styleId;
    }
    
	//========================================================================
    public CharacterStyle getStyle() {
    	CharacterStyle tableStyle = null;
        String styleId = getStyleId();
        
        if (styleId != null) {
            // The id is resolved through the parent report's stylesheet. A style of any other kind
            // is ignored, so a w:rStyle pointing at a paragraph style id yields null.
            Style st = getParentReport().getStylesheet().getStyle(styleId);
            
            if (st != null && (st instanceof CharacterStyle)) {
            	tableStyle = (CharacterStyle)st;
            }
        }
        return tableStyle;
    }
    
}
