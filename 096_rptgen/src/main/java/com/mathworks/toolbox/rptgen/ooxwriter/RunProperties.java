/*
 * Wraps a w:rPr element and reads or writes its child settings in place. Bold and italic each have
 * three states: the w:b or w:i element absent (left to the style), present with w:val missing or
 * "true" (on), or present with "false" (off), and each group of is/set methods maps onto these.
 * Colour and vertical alignment keep their value in w:val and are removed when set to null. Style
 * setting and lookup go through the parent report's stylesheet, converting between the names
 * callers use and the ids stored in w:rStyle.
 */
package com.mathworks.toolbox.rptgen.ooxwriter;

import org.dom4j.Element;

/**
 * <p>A RunProperties object contains the formatting properties
 * for a Run of text.</p>
 *
 * <p>The <code>RunProperties</code> class is a wrapper for the OOXML
 * <code>w:rPr</code> element type.</p>
 */
public class RunProperties extends ReportContainerElement
{
    public RunProperties(Element element)
    {
        super(element);
    }

    /**
     * Appends a new w:rPr at the end of the run, whereas Run.getProperties reuses an existing one
     * and inserts it first.
     */
    public static RunProperties createInstance(Run run)
    {
        Element e = run.getImpl().addElement(ElementType.W_RPR);
        return new RunProperties(e);
    }

    /**
     * True when no w:rStyle is present, that is, when no character style is set on this run.
     */
    public boolean inheritsStyle()
    {
        Element e = getImpl().element(ElementType.W_RSTYLE);
        return e == null;
    }

    /**
     * Only an absent w:val or the exact string "true" counts as bold; for example w:val="false" or
     * "0" gives false.
     */
    public boolean isBold()
    {
    	boolean bold = false;

    	Element e = getImpl().element(ElementType.W_B);
    	if (e != null)
    	{
    		String val = e.attributeValue(AttributeType.W_VAL);
    		if (val == null || val.equals("true"))
    			bold = true;
    	}

    	return bold;
    }


    /**
     * Is bold explicitly switched off for this Run?
     */
	public boolean isRegularWeight() {
		boolean weight = false;

		Element e = getImpl().element(ElementType.W_B);
		if (e != null) {
			String val = e.attributeValue(AttributeType.W_VAL);
			// Only the exact string "false" counts; a w:b without w:val means bold, so this
			// returns false for it.
			if (val != null && val.equals("false")) {
				weight = true;
			}
		}

		return weight;
	}
    
    /**
     * Is the font weight left to the style, i.e. does this Run have no
     * bold setting of its own?
     */
    public boolean isFontWeightInherited()
    {
        Element e = getImpl().element(ElementType.W_B);
        return (e == null);
    }
 
    /**
     * Removing w:b hands the weight back to the style; nothing happens when there is no w:b.
     */
    public void setFontWeightInherited(){
    	if(!isFontWeightInherited()){
    		Element e = getImpl().element(ElementType.W_B);
    		this.getContent().remove(e);
    	}
    }
    
    /**
     * Reuses an existing w:b so the run never holds two, and overwrites whatever w:val it had.
     */
    public void setBold()
    {
        Element e = getImpl().element(ElementType.W_B);
        if (e == null)
            e = getImpl().addElement(ElementType.W_B);

        e.addAttribute(AttributeType.W_VAL, "true");
    }

	/**
	 * Writes an explicit off value, which overrides a bold style, unlike setFontWeightInherited,
	 * which removes the setting.
	 */
	public void setRegularWeight() {
		Element e = getImpl().element(ElementType.W_B);
		if (e == null)
			e = getImpl().addElement(ElementType.W_B);

		e.addAttribute(AttributeType.W_VAL, "false");
	}

	/**
	 * Same rules as isBold, applied to w:i.
	 */
	public boolean isItalic() {
    	boolean italic = false;

    	Element e = getImpl().element(ElementType.W_I);
    	if (e != null)
    	{
    		String val = e.attributeValue(AttributeType.W_VAL);
    		if (val == null || val.equals("true"))
    			italic = true;
    	}

    	return italic;
    }

	
    /**
     * Is italic explicitly switched off for this Run?
     */
	public boolean isUpright() {
		boolean upright = false;

		Element e = getImpl().element(ElementType.W_I);
		if (e != null) {
			String val = e.attributeValue(AttributeType.W_VAL);
			// As in isRegularWeight, only an explicit "false" counts as upright; a bare w:i means
			// italic.
			if (val != null && val.equals("false")) {
				upright = true;
			}
		}

		return upright;
	}
    
    /**
     * Is the font slant left to the style, i.e. does this Run have no
     * italic setting of its own?
     */
    public boolean isFontSlantInherited()
    {
        Element e = getImpl().element(ElementType.W_I);
        return (e == null);
    }
    
    
    /**
     * Removes w:i so the slant comes from the style again; a no-op when none is present.
     */
    public void setFontSlantInherited(){
        if(!isFontSlantInherited()){
            Element e = getImpl().element(ElementType.W_I);
            this.getContent().remove(e);
        }

    }

    /**
     * Reuses an existing w:i and overwrites its w:val with "true".
     */
    public void setItalic()
    {
        Element e = getImpl().element(ElementType.W_I);
        if (e == null)
            e = getImpl().addElement(ElementType.W_I);

        e.addAttribute(AttributeType.W_VAL, "true");
    }

	/**
	 * Writes an explicit "false", overriding an italic style rather than deferring to it.
	 */
	public void setUpright() {
		Element e = getImpl().element(ElementType.W_I);
		if (e == null)
			e = getImpl().addElement(ElementType.W_I);

		e.addAttribute(AttributeType.W_VAL, "false");
	}

	/**
	 * Null both when there is no w:color and when w:color lacks w:val.
	 */
	public String getColor() {
		Element e = getImpl().element(ElementType.W_COLOR);
		if (e != null)
			return e.attributeValue(AttributeType.W_VAL);
		else
			return null;
	}

	/**
	 * A null argument asks whether no w:color element exists; otherwise the stored w:val is
	 * compared case-sensitively, so "FF0000" does not match "ff0000".
	 */
	public boolean isColor(String color) {
		if(color == null){
			return (getImpl().element(ElementType.W_COLOR) == null);
		} else {
			return color.equals(getColor());
		}
	}

	/**
	 * Null removes w:color; otherwise the element is created or reused and its w:val replaced.
	 */
	public void setColor(String color) {
		Element e = getImpl().element(ElementType.W_COLOR);

		if (color == null) {
			if (e != null)
				getImpl().remove(e);
		} else {
			if (e == null)
				e = getImpl().addElement(ElementType.W_COLOR);
			
			e.addAttribute(AttributeType.W_VAL, color);
		}
	}

	/**
	 * Return the string value of the w:val attribute on a vertical alignment
	 * Value can be superscript, baseline, subscript
	 */
	public String getVerticalAlignment() {
		Element e = getImpl().element(ElementType.W_VERTALIGN);
		if (e != null)
			return e.attributeValue(AttributeType.W_VAL);
		else
			return null;
	}

	/**
	 * Set this Run's vertical alignment; null removes it.
	 * @param string e.g. 'superscript', 'baseline', or 'subscript'.
	 */
	public void setVerticalAlignment(String string) {
		
		Element e = getImpl().element(ElementType.W_VERTALIGN);
		if (string == null) {
			if (e != null)
				getImpl().remove(e);
		} else {
			if (e == null)
				e = getImpl().addElement(ElementType.W_VERTALIGN);

			e.addAttribute(AttributeType.W_VAL, string);
		}

		
	}

	/**
	 * Exact, case-sensitive comparison; any other value, including baseline, gives false.
	 */
	public boolean isSuperscript() {
		String verticalAlign = getVerticalAlignment();
		return (verticalAlign != null && verticalAlign.equals("superscript"));
	}

	/**
	 * Replaces any previous alignment, so superscript and subscript cannot both be set.
	 */
	public void setSuperscript() {
		setVerticalAlignment("superscript");
	}

	public boolean isSubscript() {
		String verticalAlign = getVerticalAlignment();
		return (verticalAlign != null && verticalAlign.equals("subscript"));
	}

	public void setSubscript() {
		setVerticalAlignment("subscript");
	}

    public void setStyle(String styleName) throws StyledReportException
    {
        Element rStyle = getImpl().element(ElementType.W_RSTYLE);

        if (styleName == null)
        {
            // Clear the style
            if (rStyle != null)
            {
                getContent().remove(rStyle);
            }
            
            // We're done.
            return;
        }
        
        // Get the corresponding style object.
        Style s = getParentReport().getStylesheet().getStyleByName(styleName);
        // An unknown name fails before anything changes, so an existing w:rStyle is left in place.
        if (s == null)
        {
            throw new StyledReportException("Style \"" + styleName + "\" does not exist.");
        }

        // If it's a paragraph style, we need to use the linked character style.
        //  Otherwise, ensure it's a character style.
        if (s.getType().equals("paragraph"))
        {
            // A paragraph style is swapped for its linked character style, whose id is what gets
            // written; without a link the call fails.
            s = ((ParagraphStyle)s).getLinkedCharacterStyle();
            if (s == null)
            {
                throw new StyledReportException("Style \"" + styleName + "\" is not a character style.");
            }
        }
        else if (!s.getType().equals("character"))
        {
            // Table and numbering styles reach this branch and are rejected.
            throw new StyledReportException("Style \"" + styleName + "\" is not a character style.");
        }
            
        // Now set, adding new w:rStyle if necessary.
        if (rStyle == null)
            rStyle = getImpl().addElement(ElementType.W_RSTYLE);
        // w:rStyle holds the style id, not the display name; getStyleName maps it back to the
        // name.
        rStyle.addAttribute(AttributeType.W_VAL, s.getId());
    }
    
    /**
     * Null when there is no w:rStyle, when the id is not in the stylesheet, or when it names a
     * non-character style.
     */
    public String getStyleName()
    {
        String styleName = null;
        
        String styleId = getStyleId();
        if (styleId != null)
        {
            CharacterStyle style = getStyle();
            if (style != null)
            {
                styleName = style.getName();
            }
        }
        
        return styleName;
    }

    public String getStyleId()
    {
        String styleId = null;
        
        Element rStyle = getImpl().element(ElementType.W_RSTYLE);
        if (rStyle != null)
        {
            styleId = rStyle.attributeValue(AttributeType.W_VAL);
        }
        
        return styleId;
    }
    
    /**
     * An id that names a paragraph or other non-character style yields null rather than an error.
     */
    public CharacterStyle getStyle()
    {
        CharacterStyle characterStyle = null;
        
        String styleId = getStyleId();

        if (styleId != null)
        {
            Style style = getParentReport().getStylesheet().getStyle(styleId);
            if (style != null && style instanceof CharacterStyle)
            {
                characterStyle = (CharacterStyle)style;
            }
        }
        
        return characterStyle;
    }
}
