package com.mathworks.toolbox.rptgencore.ooxwriter;

/**
 * Information for a template, to be displayed to the user
 */
public class TemplateInfo {

	/**
	 * The template's user-friendly name.
	 */
	String fDisplayName;
	/**
	 * A description of the template, as a short paragraph.
	 */
	String fDescription;
	/**
	 * Is this part of the built-in templates?
	 */
	boolean fIsBuiltin = true;

	/**
	 * Constructor
	 * 
	 * @param name -
	 *            the user-friendly name for this template
	 * @param desc -
	 *            the description, about a paragraph in length, to tell the
	 *            user what this template is for
	 * @param isBuiltin -
	 *            whether this is a built-in template
	 */
	public TemplateInfo(String name, String desc, boolean isBuiltin) {
		// Values are stored as given. Null names or descriptions are not checked.
		fDisplayName = name;
		fDescription = desc;
		// Overrides the field's default of true.
		fIsBuiltin = isBuiltin;
	}

	/**
	 * Constructor
	 * 
	 * @param name -
	 *            the user-friendly name for this template
	 * @param desc -
	 *            the description, about a paragraph in length, to tell the
	 *            user what this template is for
	 */
	public TemplateInfo(String name, String desc) {
		//If not specified, assume that this is a built-in
		this(name, desc, true);
	}

	/**
	 * Returns the name given to the constructor unchanged. There is no setter for it.
	 */
	public String getDisplayName() {
		return fDisplayName;
	}

	public String getDescription() {
		return fDescription;
	}

	/**
	 * This is the only field that can change after construction.
	 */
	public void setBuiltin(boolean isBuiltin) {
		fIsBuiltin = isBuiltin;
	}

	public boolean isBuiltin() {
		return fIsBuiltin;
	}
}
