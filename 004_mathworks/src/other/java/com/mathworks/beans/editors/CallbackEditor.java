package com.mathworks.beans.editors;

import com.mathworks.mwt.MWImageResource;

import java.awt.Frame;
import java.awt.Image;
import java.beans.PropertyEditorSupport;

/**
 * This class is a PropertyEditor that manages editing string values used as
 * callback strings. Values are edited as plain text and shown with a
 * callback icon.
 */
public class CallbackEditor extends PropertyEditorSupport implements EnhancedPropertyEditor {
    //
    // Icon Management
    //
    private static Image sCallbackIcon = null;

    /**
     * This method returns the property value as a String.
     * 
     * @return The string property value, or an empty string if the value is
     *         not a String.
     */
    public String getAsText() {
        // Any non-String value, including null, shows as empty text rather than its toString form.
        if (getValue() instanceof String) {
            return (String) getValue();
        }
        else {
            return "";
        }
    }

    /**
     * This method is used to set the property value from a String.
     * 
     * @param s The new property value.
     */
    public void setAsText(String s) {
        // The text is stored exactly as given, with no trimming or validation, and null is passed
        // through.
        setValue(s);
    }

    /**
     * Returns the callback icon.
     * 
     * @return An icon that represents the property visually.
     */
    public Image getIcon() {
        // The icon loads on the first call, and the one image is shared by every instance.
        initIcons();
        return sCallbackIcon;
    }

    /**
     * Tells whether this editor has attached data. See
     * EnhancedPropertyEditor.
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
     * The resource is loaded only once, and after that the static field is reused.
     */
    private void initIcons() {
        if (sCallbackIcon == null) {
            sCallbackIcon = new MWImageResource("/com/mathworks/beans/editors/resources/CallbackIcon.gif")
                .getImage();
        }
    }
}
