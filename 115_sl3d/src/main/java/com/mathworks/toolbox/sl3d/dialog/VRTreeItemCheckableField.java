package com.mathworks.toolbox.sl3d.dialog;

/**
 * <p>An extension to VRTreeItem which extends the class to include support for
 * checkable element rendering.</p>
 */
class VRTreeItemCheckableField extends VRTreeItem
{
    /** State of the item's checkbox (i.e. <b>true</b> for checked and <b>false</b> for unchecked).*/
    private boolean fChecked;
    /** Absolute reference of field such that when this is checked we can generate
     *the appropriate field's string. */
    private String fRef;

    /** Icon base string used to form the finalized checked icon name.*/
    private final static String sCheckedIconName = "checked";
    /** Icon base string used to form the finalized unchecked icon name.*/
    private final static String sUncheckedIconName = "unchecked";

	//Returns true if current field is in list and false otherwise.
    private boolean isInList(String list) {
        // A match counts only if it starts the list or follows '#', and ends the list or is
        // followed by '.' or '#'. For example, "Box.size" in "Box.size2#Box.size" fails at 0
        // because of the '2', then matches in the remaining "2#Box.size".
        int i = list.indexOf(fRef);
        if (i == -1) return false;

        boolean foundMatch = false;
        int right = i + fRef.length();
        if (i > 0 && list.charAt(i - 1) != '#'
            || right < list.length() && list.charAt(right) != '.' && list.charAt(right) != '#')
            foundMatch = isInList(list.substring(right));
        else
            foundMatch = true;

        return foundMatch;
    }

    /**Constructs a VRTreeItemCheckableField item from the supplied name and type.*/
    protected VRTreeItemCheckableField(String name, String type, String ref, String checkedList) {
        super(name, type);
        fRef = ref;
        // The checked state is taken from checkedList once, when the item is built.
        fChecked =isInList(checkedList);
    }

    /**Returns the icon base name associated with this item (i.e. the state).*/
    @Override
    protected String getBaseIconName() { return fChecked ? sCheckedIconName : sUncheckedIconName; }

    /**Returns the boolean state of this item (i.e. <b>true</b> for checked and <b>false</b> for unchecked).*/
    public boolean isChecked() { return fChecked; }
    public void setChecked(boolean k) { fChecked= k; }
    public void toggleChecked() { fChecked= !fChecked; }
    public String getFieldRef() {return fRef; }
}
