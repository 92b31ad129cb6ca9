package com.mathworks.beans.editors;

import com.mathworks.beans.EnumPair;
import com.mathworks.mwt.MWImageResource;

import java.awt.Frame;
import java.awt.Image;
import java.beans.PropertyEditorSupport;

/**
* Property editor that chooses among a fixed set of labelled values.
*/
public class EnumEditor extends PropertyEditorSupport
    implements EnhancedPropertyEditor
{
    /**
     * The property sheet supplies the label/value array under this key, as reported by getDataKey.
     */
    public static final String VALUE_KEY = "EnumTags";

    private static Image sIcon = null;
    private EnumPair[] fTags;
    
    /**
     * The array is stored as given, with no copy.
     */
    private void setTags(EnumPair[] vals) {
        fTags = vals;
    }

    /**
    * Return a list of labels.
    */
    public String[] getTags() {
        // Labels come back in tag order. When no tags are set the result is an empty array, never
        // null.
        String[] result;
        if (fTags != null) {
            result = new String[fTags.length];
            for (int i = 0; i < fTags.length; i++) {
                result[i] = fTags[i].getName();
            }
        } else {
            result = new String[0];
        }
        return result;
    }

    /** Convert from text to value. */
    public void setAsText(String value) {
        // Labels match exactly and case-sensitively, and the first match wins. Value must not be
        // null while tags are set. A pair whose object value is null counts as no match.
        Object newValue = null;
        if (fTags != null) {
            for (int i = 0; i < fTags.length; i++) {
                if (value.equals(fTags[i].getName())) {
                    newValue = fTags[i].getObjectValue();
                    break;
                }
            }
        }
        if (newValue != null) {
            setValue(newValue);
        } else {
            // This is thrown for unknown text or when no tags are set; the message is the text
            // that was rejected.
            throw new IllegalArgumentException(value);
        }
    }
    
    /** Return a string representation of the current beans' value. */
    public String getAsText() {
        // The result is null when the value is null, no tags are set, or no pair's value equals
        // it.
        String result = null;
        Object value = getValue();
        if (value != null && fTags != null) {
            for (int i = 0; i < fTags.length; i++) {
                if (value.equals(fTags[i].getObjectValue())) {
                    result = fTags[i].getName();
                    break;
                }
            }
        }
        return result;
    }

    //--------------------------------------------------------------------------------------
    // Enhanced editor interface
    //--------------------------------------------------------------------------------------

    public Image getIcon() {
        // The icon is loaded once on first request and shared by all instances.
        if (sIcon == null) {
            sIcon = 
                new MWImageResource("/com/mathworks/beans/editors/resources/EnumIcon.gif").getImage();
        }
        return sIcon;
    }

    /** Tell the editor who's higher in the chain of command. */
    public void setFrame(Frame owner) { }

    /** 
    * We expect to be able to get some data from the property sheet which
    * tell us the label to value correspondences.
    */
    public boolean hasAttachedData() {
        return true;
    }

    /** This looks like me (in the PropertySheet's namespace). */
    public String getDataKey() {
        return VALUE_KEY;
    }

    /** Accepts an EnumPair array holding the label to value correspondences. */
    public void setData(Object data) {
        // Any other data type is ignored and the previous tags are kept.
        if (data instanceof EnumPair[]) {
            setTags((EnumPair[])data);
        }
    }

}
