package com.mathworks.toolbox.rptgencore.ooxwriter;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.dom4j.Element;

/**
 * An AbstractNumberingDefinition in Word.
 * An abstract numbering definition defines
 * paragraph properties, run properties and related properties for a list.
 * A numbering definition refers to an abstract numbering definition
 * but may modify some attributes of the list.
 *
 */
public class AbstractNumDef extends ReportContainerElement {
    /**
     * One NumLevelDef per w:lvl child, in document order; getParagraphProperties indexes this list
     * by that position.
     */
    Vector<NumLevelDef> fLevelDefs = new Vector<NumLevelDef>();
    Numbering fNumDefs = null;

    /**
     * Constructor.
     * @param impl The DOM Element to wrap.
     * @param fNumberingDefinitions The Numbering that contains the DOM document for this
     * element.
     */
    public AbstractNumDef(Element impl, Numbering fNumberingDefinitions) {
        super(impl);
		fNumDefs = fNumberingDefinitions;
		// level definitions
		Iterator iter = (getImpl().elements(ElementType.W_LVL)).iterator();
		while (iter.hasNext()) {
			Element levelDef = (Element) iter.next();
			fLevelDefs.add(new NumLevelDef(levelDef));
		}
    }

    /**
     * Constructor. Creates a new AbstractNumDef as a copy of the parameter.
     * @param orig
     */
	public AbstractNumDef(AbstractNumDef orig) {
		// The copy wraps its own copied element, so level definitions are rebuilt over the copied
		// w:lvl children and edits to the copy do not reach orig. fNumDefs is not carried over and
		// stays null here.
		super(orig.getImpl().createCopy());

		// level definitions
		Iterator iter = (getImpl().elements(ElementType.W_LVL)).iterator();
		while (iter.hasNext()) {
			Element levelDef = (Element) iter.next();
			fLevelDefs.add(new NumLevelDef(levelDef));
		}
	}
   
	/**
	 * Set the ID of this AbstractNumDef.
	 * @param newId
	 */
	public void setId(int newId) {
		// addAttribute overwrites any existing w:abstractNumId, so calling this again changes the
		// ID in place.
		getImpl().addAttribute(AttributeType.W_ABSTRACTNUMID, Integer.toString(newId));
	}
	
	/**
	 * Get the ID of this AbstractNumDef.
	 * @return
	 */
	public int getId() {
		// A missing or non-numeric w:abstractNumId makes Integer.parseInt throw
		// NumberFormatException.
		return Integer.parseInt(getImpl().attributeValue(AttributeType.W_ABSTRACTNUMID));
	}
	
	/**
	 * A null ID removes the w:numStyleLink child; a non-null ID creates the child if absent and
	 * overwrites its w:val, so there is never more than one child from this method.
	 */
	public void setNumStyleLink(String styleId) {
		if (styleId != null) {
			Element numStyleLinkEl = getImpl().element(ElementType.W_NUMSTYLELINK);
			if (numStyleLinkEl == null) {
				numStyleLinkEl = getImpl().addElement(ElementType.W_NUMSTYLELINK);
			}
			numStyleLinkEl.addAttribute(AttributeType.W_VAL, styleId);
		}
		else {
			// remove the link element
			Element numStyleLinkEl = getImpl().element(ElementType.W_NUMSTYLELINK);	
			if (numStyleLinkEl != null) {
				getImpl().remove(numStyleLinkEl);
			}
		}
	}
	
	/**
	 * Returns null when there is no w:numStyleLink child.
	 */
	public String getNumStyleLink() {
		String val = null;
		Element numStyleLinkEl = getImpl().element(ElementType.W_NUMSTYLELINK);
		if (numStyleLinkEl != null) {
			val = numStyleLinkEl.attributeValue(AttributeType.W_VAL);
		}
		return val;
	}

	/**
	 * Same create, overwrite or remove rule as setNumStyleLink, applied to w:styleLink.
	 */
	public void setStyleLink(String styleId) {
		if (styleId != null) {
			Element styleLinkEl = getImpl().element(ElementType.W_STYLELINK);
			if (styleLinkEl == null) {
				styleLinkEl = getImpl().addElement(ElementType.W_STYLELINK);
			}
			styleLinkEl.addAttribute(AttributeType.W_VAL, styleId);
		}
		else {
			// remove the link element
			Element styleLinkEl = getImpl().element(ElementType.W_STYLELINK);
			if (styleLinkEl != null) {
				getImpl().remove(styleLinkEl);
			}
		}
	}
	
	public String getStyleLink() {
		String val = null;
		Element styleLinkEl = getImpl().element(ElementType.W_STYLELINK);
		if (styleLinkEl != null) {
			val = styleLinkEl.attributeValue(AttributeType.W_VAL);
		}
		return val;
	}
	
	/**
	 * Same create, overwrite or remove rule as setNumStyleLink, applied to w:nsid.
	 */
	public void setNSID(String nsid) {
		if (nsid != null) {
			Element nsidEl = getImpl().element(ElementType.W_NSID);
			if (nsidEl == null) {
				nsidEl = getImpl().addElement(ElementType.W_NSID);
			}
			nsidEl.addAttribute(AttributeType.W_VAL, nsid);
		}
		else {
			Element nsidEl = getImpl().element(ElementType.W_NSID);
			if (nsidEl != null) {
				getImpl().remove(nsidEl);
			}
		}		
	}
	
	public String getNSID() {
		String val = null;
		Element nsidEl = getImpl().element(ElementType.W_NSID);
		if (nsidEl != null) {
			val = nsidEl.attributeValue(AttributeType.W_VAL);
		}
		return val;		
	}
	
	/**
	 * Get the ParagraphProperties for a list level.
	 * @param levelNum
	 * @return
	 */
	public ParagraphProperties getParagraphProperties(int levelNum) {
		// levelNum is a position in fLevelDefs; a value outside 0..size-1 makes Vector.get throw
		// ArrayIndexOutOfBoundsException.
		NumLevelDef lvlDef = fLevelDefs.get(levelNum);
		return lvlDef.getParagraphProperties();		
	}
}
