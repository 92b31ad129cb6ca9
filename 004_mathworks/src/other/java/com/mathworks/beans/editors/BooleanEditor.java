package com.mathworks.beans.editors;

import com.mathworks.mwt.MWImageResource;

import java.awt.Frame;
import java.awt.Image;
import java.beans.PropertyEditorSupport;

/**
 * This class is a PropertyEditor that manages editing values of type Boolean.
 * The values are offered as the tags "True" and "False".
 */
public class BooleanEditor extends PropertyEditorSupport implements EnhancedPropertyEditor {
    //
    // Icon Management
    //
    private static Image sTrueIcon = null;

    private static Image sFalseIcon = null;

    private static Image sMixedIcon = null;

    /**
     * The property value being edited.
     */
    private Boolean fValue;

    public Object getValue() {
        return fValue;
    }

    /**
     * Sets the property value to be edited.
     * 
     * @param value The property value this instance will edit.
     */
    public void setValue(Object value) {
        // Null is allowed and means no value, which shows the mixed icon. Strings are rejected
        // with the string as the message rather than parsed; use setAsText for text.
        if (value != null && !(value instanceof Boolean)) {
            if (value instanceof String) {
                throw new IllegalArgumentException((String) value);
            }
            else {
                throw new IllegalArgumentException();
            }
        }

        fValue = (Boolean) value;

        firePropertyChange();
    }

    /**
     * Returns the property value as text.
     * 
     * @return "True" if the value is true, otherwise "False".
     */
    public String getAsText() {
        // A null value is shown as "False".
        if (fValue != null && fValue) {
            return "True";
        }
        else {
            return "False";
        }
    }

    /**
     * Sets the property value from text.
     * 
     * @param s "True" sets the value to true; any other string sets it to false.
     */
    public void setAsText(String s) {
        // The match is exact and case-sensitive, so "true" or "TRUE" gives false. A null string
        // throws NullPointerException.
        setValue(new Boolean(s.equals("True")));
    }

    /**
     * This method returns an array of Strings representing the legal values that
     * can be substituted for a Boolean value.
     * 
     * @return An array containing the strings "True" and "False".
     */
    public String[] getTags() {
        return new String[] { "True", "False" };
    }

    /**
     * Returns an icon for the current value: on, off, or mixed when there is
     * no value.
     * 
     * @return An icon that represents the property visually.
     */
    public Image getIcon() {
        // Icons load on first request and are shared by all instances. Because setValue accepts
        // only Boolean or null, one of the three icons is always chosen.
        Image image = null;
        initIcons();
        Object value = getValue();
        if (value == null) {
            image = sMixedIcon;
        }
        else if (value instanceof Boolean) {
            Boolean bool = (Boolean) value;
            if (bool == null) {
                image = sMixedIcon;
            }
            else {
                if (bool.booleanValue()) {
                    image = sTrueIcon;
                }
                else {
                    image = sFalseIcon;
                }
            }
        }

        return image;
    }

    /**
     * Tells whether this editor has attached data. See EnhancedPropertyEditor.
     * 
     * @return Always false, since this editor has no data.
     */
    public boolean hasAttachedData() {
        return false;
    }

    /**
     * Gets the key of the data attached to this editor. See
     * EnhancedPropertyEditor.
     * 
     * @return Null, since this editor has no data.
     */
    public String getDataKey() {
        return null;
    }

    /**
     * Sets the data attached to this object. See EnhancedPropertyEditor.
     * 
     * @param data Ignored, since this editor has no data.
     */
    public void setData(Object data) {
        // since the editor does not have data, do
        // nothing.
    }

    /**
     * Passes the frame to use as the parent frame of the editor's dialogs.
     * Ignored, since this editor has no dialogs.
     * 
     * @param parent The parent frame.
     */
    public void setFrame(Frame parent) {
    }

    /**
     * The true and false icons are loaded if either is missing. The mixed icon is checked only
     * inside that branch.
     */
    private void initIcons() {
        if (sTrueIcon == null || sFalseIcon == null) {
            String root = "/com/mathworks/beans/editors/resources/";
            MWImageResource res = new MWImageResource(root + "LightbulbOnIcon.gif");
            if (sTrueIcon == null) {
                sTrueIcon = res.getImage();
            }

            if (sFalseIcon == null) {
                res = new MWImageResource(root + "LightbulbOffIcon.gif");
                sFalseIcon = res.getImage();
            }

            if (sMixedIcon == null) {
                res = new MWImageResource(root + "LightbulbMixedIcon.gif");
                sMixedIcon = res.getImage();
            }
        }
    }
}
