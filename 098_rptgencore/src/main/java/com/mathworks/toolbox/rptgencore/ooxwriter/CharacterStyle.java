package com.mathworks.toolbox.rptgencore.ooxwriter;

import org.dom4j.Element;

/**
 * A Style with w:type="character".
 * 
 * 
 */
public class CharacterStyle extends AbstractCharacterStyle implements
		CharacterFormat {

	/**
	 * Constructor.
	 * 
	 * @param impl
	 *            The Style element.
	 * @param stylesheet
	 *            The Stylesheet that contains the Style.
	 */
	public CharacterStyle(Element impl, Stylesheet stylesheet) {
		super(impl, stylesheet);
	}

	/**
	 * Get the paragraph style linked to this character style.
	 * 
	 * @return The paragraph style linked to this style, or null if there is no
	 *         linked paragraph style.
	 */
	public ParagraphStyle getLinkedParagraphStyle() {
		ParagraphStyle linkedParaStyle = null;

		Style linkedStyle = getLinkedStyle();
		if (linkedStyle != null) {
			// A link to a style that is not a ParagraphStyle gives null.
			if (linkedStyle instanceof ParagraphStyle) {
				linkedParaStyle = (ParagraphStyle) linkedStyle;
			}
		}

		return linkedParaStyle;
	}

	/**
	 * Get the base character style for this character style. If the base style
	 * is a linked style, then the character style part of it is returned.
	 * 
	 * @return
	 */
	public CharacterStyle getBaseCharStyle() {
		CharacterStyle charStyle = null;
		Style baseStyle = getBaseStyle();
		if (baseStyle != null) {
			// A paragraph base contributes its linked character style rather than itself. A base
			// of any other type gives null.
			if (baseStyle.getType().equals("paragraph")) {
				// The base element is rewrapped as a ParagraphStyle so getLinkedCharacterStyle is
				// available whatever class the stylesheet returned.
				ParagraphStyle baseParaStyle = new ParagraphStyle(baseStyle
						.getImpl(), getParentStylesheet());
				charStyle = baseParaStyle.getLinkedCharacterStyle();
			} else if (baseStyle.getType().equals("character")) {
				charStyle = new CharacterStyle(baseStyle.getImpl(),
						getParentStylesheet());
			}
		}

		return charStyle;
	}

	/**
	 * Set the color for this style.
	 * 
	 * @param colorSpec
	 *            The color specification to set.
	 */
	public void setColor(String colorSpec) {
		getRunProperties().setColor(colorSpec);
	}

	/**
	 * Get the color for this style.
	 * 
	 * @return The color specification.
	 */
	public String getColor() {
		// The lookup recurses up the base chain, so the first color set along the chain wins. Each
		// style visited gains a w:rPr through getRunProperties.
		String colorSpec = getRunProperties().getColor();

		if (colorSpec == null) {
			CharacterStyle baseStyle = getBaseCharStyle();
			if (baseStyle != null) {
				colorSpec = baseStyle.getColor();
			}
		}

		return colorSpec;
	}

	/**
	 * Get the bold specification for this style instance.
	 * @return The bold specification, or null if no specification.
	 */
	public String getBoldSpec() {
		// Same base-chain fallback as getColor: the nearest bold setting wins, and each style
		// visited gains a w:rPr.
		String boldSpec = getRunProperties().getBoldSpec();
		
		// check the base style
		if (boldSpec == null) {
			CharacterStyle baseStyle = getBaseCharStyle();
			if (baseStyle != null) {
				boldSpec = baseStyle.getBoldSpec();
			}
		}
		
		return boldSpec;
	}
}
