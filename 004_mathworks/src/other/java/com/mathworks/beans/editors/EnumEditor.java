package com.mathworks.beans.editors;

import com.mathworks.beans.EnumPair;
import com.mathworks.mwt.MWImageResource;

import java.awt.Frame;
import java.awt.Image;
import java.beans.PropertyEditorSupport;

/**
 * This class defines the editor for the enumeration data type
 */
public class EnumEditor extends PropertyEditorSupport implements EnhancedPropertyEditor {
    /**
     * Returned by getDataKey; setData accepts only an EnumPair[] for it.
     */
    public static final String VALUE_KEY = "EnumTags";

    /////////////////////////////////////////////////////////////
    // Local Variables
    /////////////////////////////////////////////////////////////
    private static Image sIcon = null;
    /**
     * Null until setData is called. While null, getTags returns an empty array, getAsText returns
     * null and setAsText always throws.
     */
    private EnumPair[]   fTags;

    /**
     * Set the list of legal name/value pairs
     */
    private void setTags(EnumPair[] tags){
        fTags = tags;
    }

    /**
     * Return a list of legal values
     */
    public String[] getTags(){
        String[] list;
        if (fTags != null) {
            list = new String[fTags.length];
            for (int i = 0; i < fTags.length; i++){
                list[i] = fTags[i].getName();
            }
        } else {
            list = new String[0];
        }
       return list;
    }

    /**
     * Find the element in the list with the specified string tag and set
     * the internal value. If the string can not be found in the list of
     * legal values, then throw an IllegalArgumentException
     */
    public void setAsText(String text) {
        Object nvalue = null;
        if (fTags != null) {
            for (int i = 0; i < fTags.length; i++) {
                // The first pair with a matching name wins. A null text throws
                // NullPointerException when any tags are set.
                if (text.equals(fTags[i].getName())) {
                    nvalue = fTags[i].getObjectValue();
                    break;
                }
            }
        }

        // A matching tag whose object value is null is treated as no match and also throws.
        if (nvalue != null) {
            setValue(nvalue);
        } else {
            throw new IllegalArgumentException(text);
        }
    }

    /**
     * Return a string representation of the internal value.
     */
    public String getAsText() {
        String text = null;
        Object value = getValue();
        if (value != null && fTags != null) {
            for (int i = 0; i < fTags.length; i++) {
                if (value.equals(fTags[i].getObjectValue())) {
                    text = fTags[i].getName();
                    break;
                }
            }
        }
        return text;
    }

    /**
     *  Return the icon for this editor
     */
    public Image getIcon(){
        // One icon is shared by all instances and loaded on the first request.
        if (sIcon == null) {
            // Create the icon for the editor
            sIcon = new MWImageResource("/com/mathworks/beans/editors/resources/EnumIcon.gif").getImage();
        }
        return sIcon;
    }

    /**
     * Set the frame that the property editor is associated with
     */
    public void setFrame(Frame frame) {
    }

    /**
     *  support attached values
     */
    public boolean hasAttachedData(){
        return true;
    }

    /**
     * return the attached data key
     */
    public String getDataKey(){
        return VALUE_KEY;
    }

    /**
     * Set the data structure
     */
    public void setData(Object attached){
        // Any other argument, including null, is ignored and the previous tags are kept.
        if (attached instanceof EnumPair[]) {
            setTags((EnumPair[])attached);
        }
    }
}
