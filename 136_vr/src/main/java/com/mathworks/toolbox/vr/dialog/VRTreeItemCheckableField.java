/*
 * Leaf field whose checked state is set at construction by searching a '#'-separated list of
 * references, and which picks the checked or unchecked icon from that state.
 */
package com.mathworks.toolbox.vr.dialog;

class VRTreeItemCheckableField extends VRTreeItem {

	private boolean fChecked;
	private String    fRef;

	private static final String sCheckedIconName   = "checked";
	private static final String sUncheckedIconName = "unchecked";

	/**
	 * A match must start the list or follow '#', and must end the list or come before '.' or '#'.
	 * With "a.b#cd", ref "cd" matches, but "c" fails and the search resumes after it.
	 */
	private boolean isInList(final String checked) {
		int          i, refCount;

		i = checked.indexOf(fRef);
		if (i == -1) return false;
		else         refCount = i + fRef.length();
		if ((i > 0 && checked.charAt(i-1) != '#') ||
			(refCount < checked.length() && checked.charAt(refCount) != '.' && checked.charAt(refCount) != '#'))
		return isInList(checked.substring(refCount));

		return true;
	}

	protected VRTreeItemCheckableField(final String name, final String type,
									   final String ref, final String checked) {
		super(name, type);
		fRef     = ref;
		fChecked = isInList(checked);
	}

	protected String getBaseIconName() {
		return (fChecked ? sCheckedIconName : sUncheckedIconName);
	}

	public boolean isChecked() { return fChecked; }
	public void    setChecked(final boolean state) { fChecked = state; }
	public void    toggleChecked() { fChecked = !fChecked; }

	public String  getFieldRef() { return fRef; }

}
