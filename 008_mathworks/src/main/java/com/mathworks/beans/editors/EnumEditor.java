package com.mathworks.beans.editors;

import com.mathworks.beans.EnumPair;

import java.awt.Frame;
import java.awt.Image;
import java.beans.PropertyEditorSupport;

import javax.swing.ImageIcon;

/**
 * <p>
 * An editor that can be initialized with specific tags and values.
 * </p>
 * 
 * <p>
 * The tags and values are supplied as an array of <code>EnumPair</code>
 * objects through <code>setData</code>, under the key <code>VALUE_KEY</code>.
 * </p>
 */
public class EnumEditor extends PropertyEditorSupport implements EnhancedPropertyEditor {
    /** Name of the tag and value objects to define the association. */
    public static final String VALUE_KEY = "EnumTags";

    /** Image, shared by all PropertyEditor instances. */
    private static Image sIcon = null;

    /** Array of enumeration pairs */
    private EnumPair[] fTags;

    /** Constructor. */
    public EnumEditor() {
    }

    /** Defines the association between tags and values. */
    private void setTags(EnumPair[] tags) {
        fTags = tags;
    }

    /**
     * Return our tags.
     * 
     * @return Tags
     */
    @Override
    public String[] getTags() {
        String[] tags;

        if (fTags != null) {
            tags = new String[fTags.length];
            for (int i = 0; i < fTags.length; i++) {
              tags[i] = fTags[i].getName();
            }
        } else {
            // With no tags set an empty array is returned, never null.
            tags = new String[0];
        }

        return tags;
    }

    @Override
    public void setAsText(String text) {
        Object value = null;
        if (fTags != null) {
            for (int i = 0; i < fTags.length; i++) {
                // Names compare exactly and case-sensitively; the first match wins, so duplicate
                // names resolve to the earlier pair. A null text throws NullPointerException when
                // tags exist.
                if (text.equals(fTags[i].getName())) {
                    value = fTags[i].getObjectValue();
                    break;
                }
            }
        }
        // A matching pair whose object value is null counts as no match and also throws.
        if (value != null) {
            this.setValue(value);
        } else {
            throw new IllegalArgumentException(text);
        }
    }

    @Override
    public String getAsText() {
        String name = null;
        Object oValue = this.getValue();
        // Returns null when the value is null, no tags are set, or no pair's value equals it.
        if (oValue != null && fTags != null) {
            for (int i = 0; i < fTags.length; i++) {
                if (oValue.equals(fTags[i].getObjectValue())) {
                    name = fTags[i].getName();
                    break;
                }
            }
        }
        return name;
    }

    // EnhancedPropertyEditor methods

    @Override
    public Image getIcon() {
        // Loaded on first call and shared by all instances.
        if (sIcon == null) {
            sIcon = new ImageIcon(this.getClass().getResource(
                            "resources/EnumIcon.gif")).getImage();
        }
        return sIcon;
    }

    @Override
    public void setFrame(Frame frame) {
    }

    @Override
    public boolean hasAttachedData() {
        return true;
    }

    @Override
    public String getDataKey() {
        return VALUE_KEY;
    }

    @Override
    public void setData(Object keyValue) {
        // Anything other than an EnumPair[], including null, is ignored and keeps the previous
        // tags.
        if (keyValue instanceof EnumPair[]) {
            this.setTags((EnumPair[])keyValue);
        }
    }
}
