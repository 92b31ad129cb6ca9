package com.mathworks.beans;

import com.mathworks.beans.editors.ApplyPropertyEditor;
import com.mathworks.beans.editors.ApplyPropertyEditorNew;
import com.mathworks.beans.editors.EnhancedPropertyEditor;
import com.mathworks.util.IntHashtable;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;
import java.beans.PropertyEditorSupport;
import java.util.Hashtable;

/**
 * Editor for CustomEnum values. It offers the fixed tags plus a custom choice, and the custom
 * value is edited by a delegate editor found for the tags' custom class.
 */
public class CustomEnumEditor extends PropertyEditorSupport
        implements EnhancedPropertyEditor, ApplyPropertyEditorNew {

    // EnhancedPropertyEditor constant
    public static final String VALUE_KEY = "CustomEnumTags";

    private CustomEnumTags fTags = null;
    private PropertyEditor fCustomValueEditor = null;

    // maps between tags and values
    private Hashtable fStringToInt = new Hashtable();
    private IntHashtable fIntToString = new IntHashtable();

    // tags in the same order they were defined, followed by a separator and the custom string
    private String[] fOrderedTags = new String[0];

    /**
     * Gets the tags attribute of the CustomEnumEditor object
     *
     * @return The tags value
     */
    public String[] getTags() {
        return fOrderedTags;
    }

    public void setAsText(String s) {
        // Only the fixed tag names are keys here. Choosing "-" or the custom string throws
        // IllegalArgumentException unless a pair shares that name. Values that are not CustomEnum
        // are ignored.
        Object index = fStringToInt.get(s);
        Object value = getValue();

        if (value instanceof CustomEnum) {
            if (index instanceof Integer) {
                CustomEnum custom = (CustomEnum) value;
                custom.setEnumValue(((Integer) index).intValue());
                // The value is changed in place. Calling setValue is what notifies this editor's
                // listeners.
                setValue(custom);
            } else {
                throw new IllegalArgumentException(s);
            }
        }
    }

    /**
     * Gets the text attribute of the CustomEnumEditor object
     *
     * @return The text value
     */
    public String getAsText() {
        String s = null;
        Object value = getValue();

        if (value instanceof CustomEnum) {
            CustomEnum custom = (CustomEnum) value;
            // The delegate's text takes precedence over the plain custom string.
            if (custom.hasCustomValue() && fCustomValueEditor != null) {
                s = fCustomValueEditor.getAsText();
            } else if (custom.hasCustomValue() && fTags != null) {
                s = fTags.getCustomString();
            } else {
                // An enum value that is not among the pairs gives null.
                s = (String) fIntToString.get(custom.getEnumValue());
            }
        }
        return s;
    }

    public boolean isPaintable() {
        boolean paintable = false;
        Object value = getValue();

        // Painting is offered only while the custom value is active, although paintValue delegates
        // whenever a delegate exists.
        if (value instanceof CustomEnum && ((CustomEnum) value).hasCustomValue()
                && fCustomValueEditor != null) {
            paintable = fCustomValueEditor.isPaintable();
        }
        return paintable;
    }

    public void paintValue(Graphics gfx, Rectangle rect) {
        if (fCustomValueEditor != null) {
            fCustomValueEditor.paintValue(gfx, rect);
        }
    }

    public boolean supportsCustomEditor() {
        if (fCustomValueEditor != null) {
            return fCustomValueEditor.supportsCustomEditor();
        }
        return false;
    }

    /**
     * Gets the customEditor attribute of the CustomEnumEditor object
     *
     * @return The customEditor value
     */
    public Component getCustomEditor() {
        if (fCustomValueEditor != null) {
            return fCustomValueEditor.getCustomEditor();
        }
        return null;
    }

    // appliable only when the custom value editor supports apply
    public boolean isAppliable() {
        return (fCustomValueEditor instanceof ApplyPropertyEditor);
    }

    public void apply() {
        if (fCustomValueEditor instanceof ApplyPropertyEditor) {
            ((ApplyPropertyEditor) fCustomValueEditor).apply();
        }
    }

    /**
     * Gets the icon attribute of the CustomEnumEditor object
     *
     * @return The icon value
     */
    public Image getIcon() {
        Image icon = null;
        if (fTags != null) {
            icon = fTags.getIcon();
        }
        return icon;
    }

    /*------------------------------------------------------------------
    EnhancedProperty Editor stuff
    --------------------------------------------------------------------*/
    /**
     * Sets the frame attribute of the CustomEnumEditor object
     *
     * @param frame The new frame value
     */
    public void setFrame(Frame frame) {
        // does nothing
    }

    /**
     * Gets the attachedData attribute of the CustomEnumEditor object
     *
     * @return The attachedData value
     */
    public boolean hasAttachedData() {
        // Always true, so the host hands over the VALUE_KEY attribute through setData.
        return true;
    }

    /**
     * Gets the dataKey attribute of the CustomEnumEditor object
     *
     * @return The dataKey value
     */
    public String getDataKey() {
        return VALUE_KEY;
    }

    /**
     * Sets the data attribute of the CustomEnumEditor object
     *
     * @param o The new data value
     */
    public void setData(Object o) {
        if (o instanceof CustomEnumTags) {
            fTags = (CustomEnumTags) o;
            updateTags();
            if (fTags.getCustomClass() != null) {
                fCustomValueEditor =
                        PropertyEditorManager.findEditor(fTags.getCustomClass());
                // Delegate edits are copied into the CustomEnum and re-fired from this editor.
                PropertyChangeListener pcl =
                        new CustomValueListener();
                if (fCustomValueEditor != null) {
                    fCustomValueEditor.addPropertyChangeListener(pcl);
                }
            } else {
                fCustomValueEditor = null;
            }
        } else {
            // This leaves fOrderedTags, both maps and fCustomValueEditor from earlier data in
            // place.
            fTags = null;
        }
    }

    private class CustomValueListener implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent evt) {
            Object value = getValue();
            if (value instanceof CustomEnum) {
                CustomEnum custom = (CustomEnum) value;
                // setData may have replaced or cleared the delegate since this listener was
                // attached.
                if (fCustomValueEditor != null) {
                    custom.setCustomValue(fCustomValueEditor.getValue());
                    firePropertyChange();
                }
            }
        }
    };

    /*--------------------------------------------------------------------
    Internal Methods
    --------------------------------------------------------------------*/
    private void updateTags() {
        // inefficient but easy - doesn't support dynamic tags or values

        // reset structures
        fStringToInt.clear();
        fIntToString.clear();
        fOrderedTags = new String[0];

        if (fTags != null) {
            EnumPair[] p = fTags.getEnumPairs();
            if (p != null && p.length > 0) {
                // The two extra slots hold the "-" separator and the custom string.
                fOrderedTags = new String[p.length + 2];
                for (int i = 0; i < p.length; i++) {
                    // With duplicate values the later name wins here. With duplicate names the
                    // later value wins in fStringToInt, yet every name still appears in
                    // fOrderedTags.
                    fIntToString.put(p[i].getValue(), p[i].getName());
                    fStringToInt.put(p[i].getName(), new Integer(p[i].getValue()));
                    fOrderedTags[i] = p[i].getName();
                }
                fOrderedTags[p.length] = "-";
                fOrderedTags[p.length + 1] = fTags.getCustomString();
            } else {
                // allow for custom only
                fOrderedTags = new String[1];
                fOrderedTags[0] = fTags.getCustomString();
            }
        }
    }
}
