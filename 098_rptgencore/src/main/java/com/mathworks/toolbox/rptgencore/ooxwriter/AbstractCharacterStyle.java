package com.mathworks.toolbox.rptgencore.ooxwriter;

import org.dom4j.Element;

/**
 * The abstract base class for CharacterStyle and ParagraphStyle.
 * 
 *
 */
public abstract class AbstractCharacterStyle extends Style {
 
    /** 
     * Constructor.
     * @param impl the DOM Element for this Style.
     * @param stylesheet The Stylesheet containing the Style.
     */
	public AbstractCharacterStyle(Element impl, Stylesheet stylesheet) {
		super(impl, stylesheet);
	}
	
  /**
   * Get the style ID of the linked style.
   * @return The style ID, or null if there is no linked style.
   */
	public String getLinkedStyleId() {
		// A style with no w:link child has no linked style, so null is returned rather than an
		// empty ID.
		Element linkedStyleEl = getImpl().element(ElementType.W_LINK);
		if (linkedStyleEl == null) {
			return null;
		}
		return linkedStyleEl.attributeValue(AttributeType.W_VAL);
	}

    /**
     * Get the linked style.
     * @return
     */
	public Style getLinkedStyle() {
		// The stylesheet is consulted only when a w:link ID exists; otherwise the result is null.
		String linkedStyleName = getLinkedStyleId();
		Style linkedStyle = null;
		if (linkedStyleName != null) {
			linkedStyle = getParentStylesheet().getStyle(linkedStyleName);
		}
		return linkedStyle;
	}

    /**
     * Get the UI priority value.
     * @return
     */
	public String getUIPriority() {
		Element uiPriorityEl = getImpl().element(ElementType.W_UIPRIORITY);
		if (uiPriorityEl == null) {
			return null;
		}
		String uiPriority = uiPriorityEl.attributeValue(AttributeType.W_VAL);
		return uiPriority;
	}
	
    /**
     * Retrieve the RunProperties for this instance.
     * @return The RunProperties.
     */
	public RunProperties getRunProperties() {
		// The w:rPr child is created on first access, so even a read through this method adds it
		// to the DOM, and callers always get a non-null RunProperties.
		Element el = getImpl().element(ElementType.W_RPR);
		if (el == null) {
			el = getImpl().addElement(ElementType.W_RPR);
		}
		
		return new RunProperties(el);		
	}
}
