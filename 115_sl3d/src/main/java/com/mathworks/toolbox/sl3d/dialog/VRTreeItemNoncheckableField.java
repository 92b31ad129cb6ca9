package com.mathworks.toolbox.sl3d.dialog;

/**
 * <p>An extension to VRTreeItem which extends the class to include support for leaf
 * rendering.  Its constructors support only name and type specification, and
 * this information is never modified.</p>
 *
 * <p>VRTreeItemNoncheckableField does include a tag.</p>
 */

class VRTreeItemNoncheckableField extends VRTreeItem
{
    /** Types of tag elements. */
    private enum Type { NO_ACCESS, TAGGED, EXTENSIONS }
    /** Type of tag element. */
    private Type fType= Type.NO_ACCESS;

    /**Icon name for an "inaccessible" field.*/
    private final static String sInaccessibleIconName= "noaccess";
    /**Icon name for a "tagged" field.*/
    private final static String sTaggedIconName= "tagged";
    /**Icon name for labeling extensions.*/
    private final static String sExtensionIconName= "extensions";

    /** Constructs a VRTreeItemNoncheckableField with name and type. */
    public VRTreeItemNoncheckableField(String name, String type) {
    	// This constructor is used for non-checkable fields and for error messages; they start
    	// with the noaccess icon.
    	super(name, type);
    	fType= Type.NO_ACCESS;
    }

    /**Constructs an extensions VRTreeItemNoncheckableField from the supplied name.*/
    public VRTreeItemNoncheckableField(String name) {
        // This constructor makes only "Extensions" group items.
        super(name, "");
        fType= Type.EXTENSIONS;
    }

    /**
     * <p>Return icon name associated with this item's tag element.</p>
     */
    @Override
    protected String getBaseIconName() { 
    	// setTagged(false) sets even an extensions item back to the noaccess icon.
    	return (fType == Type.TAGGED) ? sTaggedIconName : ((fType == Type.EXTENSIONS) ? sExtensionIconName : sInaccessibleIconName);
    }

    /**Returns a True if this item is tagged and False if it is not.*/
    @Override
    public boolean isTagged() { return (fType == Type.TAGGED); }

    /**
     * <p>Sets the tag element to tagged or inaccessible.</p>
     */
    @Override
    public void setTagged(boolean k) { if (k) { fType= Type.TAGGED; } else { fType= Type.NO_ACCESS; } }
}
