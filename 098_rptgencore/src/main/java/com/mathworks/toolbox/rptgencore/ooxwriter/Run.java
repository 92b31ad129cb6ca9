package com.mathworks.toolbox.rptgencore.ooxwriter;

import java.util.List;

import org.dom4j.DocumentFactory;
import org.dom4j.Element;

/**
 * Ideally only formatting information should be stored in a Run
 * with all the part specific information left to contained Paragraph
 * elements - have some exceptions which violate this idea such
 * as including Text inside a Run is a convenient means of adding Text.
 *
 */
public class Run extends ReportContainerElement implements CharacterFormat {
	//========================================================================
    /**
     * Constructor for use with create
     */
	public Run(Element runImpl) {
		super(runImpl);
	}

	// ========================================================================
	/**
	 * Get the Text child of this Run, creating one if none exists
	 */
	public Text getText() {
		Element textParent = getImpl().element(ElementType.W_T);
		
		// if no Text child element create one
		if (textParent == null) {
			textParent = getImpl().addElement(ElementType.W_T);
		}
		return new Text(textParent);
	}

	public Text addText(String content, boolean preserveWhitespace) {
		return Text.createInstance(this, content, preserveWhitespace);
	}
	public Text addText(String content) {
		return Text.createInstance(this, content, false);
	}
	
	public String getTextContent() {
		String content = "";
		
		for (Element elem : (List<Element>) getImpl().elements(ElementType.W_T)) {
			content += elem.getText();
		}
		return content;
	}
	
	// ========================================================================
	/**
	 * Create a new Run containing specified Text
	 */
	public static Run createInstance(String textContent, String style, boolean preserveWhitespace) throws StyledReportException {
		DocumentFactory factory = DocumentFactory.getInstance();
		Element runImpl = factory.createElement(ElementType.W_R);
		Run newRun =  new Run(runImpl);
		
		// if style attribute supplied set on created run
		if (style != null) {
			newRun.setStyle(style);
		}
		
		// if text attribute supplied create corresponding child text element
		if (textContent != null) {
			Text.createInstance(newRun, textContent, preserveWhitespace);
		}
		
		return newRun;
	}
	
	public static Run createInstance(String textContent, String style) throws StyledReportException {
		return createInstance(textContent, style, false);
	}
	
	public static Run createInstance(String textContent) throws StyledReportException {
		return createInstance(textContent, null, false);
	}
	
	// ========================================================================
	/**
	 * Create an empty Run
	 */
	public static Run createInstance() {
		DocumentFactory factory = DocumentFactory.getInstance();
		Element runImpl = factory.createElement(ElementType.W_R);
		return new Run(runImpl);

	}


	//========================================================================
    /**
     * The <w:rPr> element must be the first child element within the
     * <w:r> element, so a newly created one is inserted at index 0.
     **/
    public RunProperties getProperties() {
        Element runPropParent = getImpl().element(ElementType.W_RPR);
        
        // create property parent if element does not exist
        if (runPropParent == null) {
        	DocumentFactory factory = DocumentFactory.getInstance();
            runPropParent = factory.createElement(ElementType.W_RPR);
            getContent().add(0, runPropParent);
        }
        return new RunProperties(runPropParent);
    }

 public void setStyle(String styleId) throws StyledReportException {
        
        getProperties().setStyle(styleId);
    }
    
    //========================================================================
    public String getStyleName() {
        return getProperties().getStyleName();
    }
    
    //========================================================================
    public final CharacterStyle getStyle() {
    	return getProperties().getStyle();
    }
    
    //========================================================================
    /**
     * Return the parent element of this Run wrapped as a Paragraph.
     */
    public Paragraph getParentParagraph() {
    	Element parentImpl = getImpl().getParent();
    	
    	return new Paragraph(parentImpl);
    }
    
    //========================================================================
	public void addFieldCharacter(String type) {
		getImpl().addElement(ElementType.W_FLDCHAR).addAttribute(AttributeType.W_FLDCHARTYPE , type);
	}

	//========================================================================
	public void addInstrumentedText(String value) {
		Element newElem = getImpl().addElement(ElementType.W_INSTRTEXT);
		newElem.addText(value);
		newElem.addAttribute("xml:space", "preserve");
	}
	
  	//========================================================================
       /**
     * RunProperties  w:color
     **/
    @Override
    public void setColor(String colorValue) {
        getProperties().setColor(colorValue);
    }
    
  	//========================================================================
       /**
     * RunProperties  w:color
     **/
    @Override
    public String getColor() {
        String colorValue = getProperties().getColor();
        
        if (colorValue == null) {
        	CharacterStyle style = getStyle();
        	if (style != null) {
        		// get color from style
        		colorValue = style.getColor();
        		
        		if (colorValue == null) {
	        		Paragraph parent = getParentParagraph();
	        		
	        		// get color from parent
	        		if (parent != null) {
	        			colorValue = parent.getColor();
	        		}
        		}
        	}
        }
        return colorValue;
    }
    
  	//========================================================================
    @Override
    public String getBoldSpec() {
    	String bold = getProperties().getBoldSpec();
    	CharacterStyle style = null;
    	Paragraph parent = null;
    	
    	if (bold == null) {
    		style = getStyle();
    		if (style != null) {
    			bold = style.getBoldSpec();
    		}
    		
    		if (bold == null) {
    	    	parent = getParentParagraph();
    	    	if (parent != null) {
    	    		bold = parent.getBoldSpec();
    	    	}
    		}
    	}
    	return bold;
    }
    
  	//========================================================================
    /**
     * RunProperties  w:b
     */
    public boolean isBold() {
    	String bold = getBoldSpec();
            
       return (bold != null && bold.equals("true"));
    }


	
}
