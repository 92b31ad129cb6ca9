/*
 * Property editor for a Boolean value that may also be null, shown as the text True or False and
 * as one of three lightbulb icons. The value is kept in its own field, so getValue and setValue
 * are overridden together, and setValue fires the property change itself. The icons are static and
 * loaded on first use by initIcons, so all instances share them. Of the EnhancedPropertyEditor
 * methods, only getIcon does work; the rest do nothing or report no attached data.
 */
package com.mathworks.beans.editors;

import com.mathworks.mwt.MWImageResource;

import java.awt.Frame;
import java.awt.Image;
import java.beans.PropertyEditorSupport;

public class BooleanEditor extends PropertyEditorSupport 
    implements EnhancedPropertyEditor {

    private Boolean fValue;
    private static Image sTrueIcon = null; 
    private static Image sFalseIcon = null; 
    private static Image sMixedIcon = null; 

    /**
     * Gets the property value.
     */
    public Object getValue() { 
	return fValue;
    }

    /**
     * Sets the property value to a <code>Boolean</code> object or null.
     * @exception IllegalArgumentException Thrown if <br>
     * value is not a <code>Boolean</code> object; a string argument
     * is used as the exception message.
     */
    public void setValue(Object value) { 
	// Null is accepted, and getIcon shows it with the mixed icon. A String is rejected with itself
	// as the exception message, and any other type is rejected with no message.
	if (value == null || value instanceof Boolean) {
	    fValue = (Boolean)value;
	    firePropertyChange();
	} else if (value instanceof String) {
	    throw new IllegalArgumentException((String)value);
	} else {
	    throw new IllegalArgumentException();
	}
    }
    
    public String getAsText() { 
	// A null value reads as False, so the text cannot tell null apart from false.
	if (fValue != null && fValue.booleanValue() == true) {
	    return "True";
	} else {
	    return "False";
	}
    }

    public void setAsText(String text) {
	// Only the exact, case-sensitive text True gives true. Any other text, including true, gives
	// false, and null text throws NullPointerException.
	setValue(new Boolean(text.equals("True")));
    }

    public String[] getTags() {
	// A new array is built on each call, holding the same two strings that getAsText returns.
	String result[] = { "True", "False" };
	return result;
    }

    /*****
     * /////////////////////////////////////////////////////////////////////
     * // Implements EnhancedPropertyEditor
     * /////////////////////////////////////////////////////////////////////
     ******/

    public Image getIcon() {
	Image image = null;

	// Loads the icons first, so the image picked below is not still null on the first call.
	initIcons();
	
	Object value = getValue();
	if (value == null) {
	    image = sMixedIcon;
	} else if (value instanceof Boolean) {
	    Boolean boolVal = (Boolean)value;
	    if (boolVal == null) {
		image = sMixedIcon;
	    } else if (boolVal.booleanValue()) {
		image = sTrueIcon;
	    } else {
		image = sFalseIcon;
	    }
	}

	return image;
    }

    public void setFrame(Frame frame) {
    }

    /**
     * This editor has no attached data.
     */
    public boolean hasAttachedData() {
	return false;
    }

    public String getDataKey() {
	return null;
    }

    public void setData(Object data) {
    }


    /*****
     * /////////////////////////////////////////////////////////////////////
     * Utility methods
     * /////////////////////////////////////////////////////////////////////
     */

    private void initIcons() {

	// The loads run only while the true or false icon is missing. Each image is then kept in its
	// static field and never loaded again.
	if (sTrueIcon == null || sFalseIcon == null) {
	    final String RES_PATH = "/com/mathworks/beans/editors/resources/";
	    MWImageResource ir = 
		new MWImageResource(RES_PATH + "LightbulbOnIcon.gif");
	    if (sTrueIcon == null) {
		sTrueIcon = ir.getImage();
	    }
	    if (sFalseIcon == null) {
		sFalseIcon = 
		    new MWImageResource(RES_PATH + "LightbulbOffIcon.gif").getImage();
	    }
	    if (sMixedIcon == null) {
		sMixedIcon = 
		    new MWImageResource(RES_PATH + "LightbulbMixedIcon.gif").getImage();
	    }
	}
    }
}
