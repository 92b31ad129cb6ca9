package com.mathworks.toolbox.rptgencore.ooxwriter;

import org.dom4j.Element;

/**
 * Document model object representing a string of text.
 * 
 * This object is based on the w:t type in the WordProcessingML specification.
 * In this case, it is being used to represent the actual content of a
 * paragraph.
 * 
 * @see com.mathworks.toolbox.rptgencore.ooxwriter.Paragraph
 * @see com.mathworks.toolbox.rptgencore.ooxwriter.ElementType
 */
public class Text extends ReportElement {

	/**
	 * Creates a Word representation for t in a given implementation
	 * 
	 * @param impl -
	 *            the implementation, from t, against which to create this
	 *            element
	 */
	public Text(Element impl) {
		// Wraps an existing w:t and adds no text or attributes.
		super(impl);
	}

	public static Text createInstance(Run r, String contents, boolean preserveWhiteSpace) {
		//create the implementation
		Element impl = r.getImpl().addElement(ElementType.W_T);
		Text t = new Text(impl);
		//This must be a valid string, not a reference to an array or null.
		if (contents != null) {
			impl.setText(contents);
		}

		// Without preserve, leading and trailing spaces in contents may be dropped when the
		// document is read.
		if (preserveWhiteSpace) {
			t.preserveWhiteSpace();
		}

		return t;
	}

	/**
	 * Leaves xml:space unset.
	 */
	public static Text createInstance(Run r, String contents) {
		return createInstance(r, contents, false);
	}

	/**
	 * Creates an empty w:t with xml:space unset.
	 */
	public static Text createInstance(Run r) {
		return createInstance(r, null, false);
	}

	/**
	 * Places the given text on this element, appending to the end
	 * 
	 * @param s -
	 *            the string that should be added to the end of this element
	 */
	public void addText(String s) {
		String content = getImpl().getText();
		// A null s is appended as the text "null" by string concatenation.
		getImpl().setText(content + s);
	}

	/**
	 * Returns the string that has been placed for that node
	 */
	public String getContent() {
		return getImpl().getText();
	}

	/**
	 * Clears the preserves whitespace property on this element
	 * 
	 * @see preserveWhiteSpace()
	 */
	public void trimWhiteSpace() {
		// A null value makes dom4j remove the attribute instead of storing an empty one.
		getImpl().addAttribute("xml:space", null);
	}

	/**
	 * Indicates that the white space in this element should be preserved
	 */
	public void preserveWhiteSpace() {
		// Sets the attribute, replacing any earlier value.
		getImpl().addAttribute("xml:space", "preserve");
	}

	/**
	 * Indicates whether this element has preserve white space set
	 * 
	 * @return true if this object preserves white space; false, otherwise
	 */
	public boolean preservesWhiteSpace() {
		// A missing attribute or any value other than "preserve" gives false.
		String preserve = getImpl().attributeValue("xml:space");
		boolean result = false;
		if (preserve != null) {
			result = preserve.equals("preserve");
		}
		return result;
	}

}
