package com.mathworks.beans.editors;

import com.mathworks.mwt.MWImageResource;

import java.awt.Frame;
import java.awt.Image;
import java.beans.PropertyEditorSupport;

/**
 * Property editor for callback strings.
 *
 */
public class CallbackEditor extends PropertyEditorSupport 
    implements EnhancedPropertyEditor {

    private static Image sCallbackIcon = null;

    public CallbackEditor() {
        super();
    }

    /**
     * Non-string values, including null, are shown as empty text.
     */
    public String getAsText() {
        if (getValue() instanceof String) {
            return (String)getValue();
        } else {
            return "";
        }
    }
    
    public void setAsText(String text) {
        // The text is stored as is, without parsing.
        this.setValue(text);
    }

    //----------------------------------------------------------
    // EnhancedPropertyEditor methods
    //---------------------------------------------------------

    /**
     * Gets the icon for the enhanced property editor.
     */
    public Image getIcon() {
        // The icon is cached in a static field, so it is loaded once and shared by all instances.
        initIcons();
        return sCallbackIcon;
    }

    /**
     * The frame is not used by this editor.
     */
    public void setFrame(Frame frame) {
    }

    /**
     * This editor has no attached data.
     */
    public boolean hasAttachedData() {
        return false;
    }

    /**
     * No data key for this editor.
     */
    public String getDataKey() {
        return null;
    }

    /**
     * The data is ignored by this editor.
     */
    public void setData(Object data) {
    }
    
    /**
     * Initialize the icons
     */
    private void initIcons() {
        final String RES_PATH = "/com/mathworks/beans/editors/resources/CallbackIcon.gif";
        if (sCallbackIcon == null) {
            sCallbackIcon = (new MWImageResource(RES_PATH)).getImage();
        }    
    }

}
