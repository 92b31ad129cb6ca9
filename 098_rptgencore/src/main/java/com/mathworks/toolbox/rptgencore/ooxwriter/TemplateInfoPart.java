package com.mathworks.toolbox.rptgencore.ooxwriter;

import org.openxml4j.opc.PackagePart;

public class TemplateInfoPart extends ReportPackagePart {

	//Template Info Doc looks like this:
	//	<templateinfo>
	//	  <displayname>Name of my Template</displayname>
	//	  <description>Lorem ipsum blah blah blah blah blah blah blah blah
	//	 blah blah blah blah blah blah blah blah.</description>
	//	  <builtin value="0" />
	//	</templateinfo>
	public TemplateInfoPart(PackagePart part) throws StyledReportException {
		// Expects a root holding displayname, description and builtin children. Every accessor
		// below reads one of them without a null check.
		super(part);
	}

	public void setDisplayName(String name) {
		getDocRootImpl().element("displayname").setText(name);
		// Marks the part as changed so the new text is written out.
		setDirty(true);
	}

	public String getDisplayName() {
		return getDocRootImpl().element("displayname").getText();
	}

	public void setDescription(String desc) {
		getDocRootImpl().element("description").setText(desc);
		setDirty(true);
	}

	public String getDescription() {
		return getDocRootImpl().element("description").getText();
	}

	public void setBuiltin(boolean isBuiltin) {
		String value = "0";
		if (isBuiltin) {
			value = "1";
		}
		// Sets the value attribute, replacing any earlier one.
		getDocRootImpl().element("builtin").addAttribute("value", value);
		setDirty(true);
	}

	public boolean isBuiltin() {
		// Only "1" counts as built-in, and any other value reads as false. A missing value
		// attribute makes equals throw NullPointerException.
		return (getDocRootImpl().element("builtin").attributeValue("value").equals("1") ? true : false);
	}
}
