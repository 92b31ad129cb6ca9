/*
 * Edits CustomEnum property values whose choices come from a CustomEnumTags object handed in
 * through setData. setData fills a name-to-int table, an int-to-name table and the ordered tag
 * list, which setAsText and getAsText use to convert between a tag name and the enum's integer.
 * When the tags name a custom class, a second editor found through PropertyEditorManager takes
 * over the custom value. Painting, the custom editor component and apply are forwarded to it, and
 * a listener copies its value back into the current CustomEnum.
 */
package com.mathworks.beans;

import com.mathworks.beans.editors.ApplyPropertyEditor;
import com.mathworks.beans.editors.ApplyPropertyEditorNew;
import com.mathworks.beans.editors.EnhancedPropertyEditor;
import com.mathworks.util.IntHashtable;

import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;
import java.util.Hashtable;

public class CustomEnumEditor extends java.beans.PropertyEditorSupport implements
        EnhancedPropertyEditor, ApplyPropertyEditorNew {
    public static final String VALUE_KEY = "CustomEnumTags";

    private CustomEnumTags fTags = null;
    private PropertyEditor fCustomValueEditor = null;
    /**
     * Maps each tag name to its Integer value. It is filled only from the enum pairs, so the
     * separator and the custom string have no entry.
     */
    private Hashtable fStringToInt = new Hashtable();
    /**
     * Maps each integer value back to its tag name, the reverse of fStringToInt.
     */
    private IntHashtable fIntToString = new IntHashtable();
    /**
     * Choices as shown to the user: the pair names in order, then "-" and the custom string (see
     * updateTags).
     */
    private String[] fOrderedTags = new String[0];

    public String[] getTags() {
        return fOrderedTags;
    }

    /**
     * The CustomEnum is changed in place and then passed back to setValue so listeners are told. A
     * name not in fStringToInt, including "-" and the custom string, throws
     * IllegalArgumentException. When the current value is not a CustomEnum, the call does nothing.
     */
    public void setAsText(String pTag) {
        Object tagValue = fStringToInt.get(pTag);
        Object value = getValue();

        if (value instanceof CustomEnum) {
            if (tagValue instanceof Integer) {
                CustomEnum enumValue = (CustomEnum) value;
                enumValue.setEnumValue(((Integer) tagValue).intValue());
                setValue(enumValue);
            } else {
                throw new IllegalArgumentException(pTag);
            }
        }
    }

    /**
     * Picks the custom editor's text when the value holds a custom value and such an editor
     * exists; otherwise the tags' custom string; otherwise the name mapped from the integer. The
     * result is null when the value is not a CustomEnum or its integer has no name.
     */
    public String getAsText() {
        String tagString = null;
        Object value = getValue();

        if (value instanceof CustomEnum) {
            CustomEnum enumValue = (CustomEnum) value;

            if (enumValue.hasCustomValue() && fCustomValueEditor != null) {
                tagString = fCustomValueEditor.getAsText();
            } else if (enumValue.hasCustomValue() && fTags != null) {
                tagString = fTags.getCustomString();
            } else {
                tagString = (String) fIntToString.get(enumValue.getEnumValue());
            }
        }

        return tagString;
    }

    public boolean isPaintable() {
        boolean paintable = false;
        Object value = getValue();

        if (value instanceof CustomEnum && ((CustomEnum) value).hasCustomValue()
                && fCustomValueEditor != null) {
            paintable = fCustomValueEditor.isPaintable();
        }

        return paintable;
    }

    /**
     * Forwards to the custom editor without checking hasCustomValue, unlike isPaintable.
     */
    public void paintValue(Graphics pGraphics, Rectangle pBox) {
        if (fCustomValueEditor != null) {
            fCustomValueEditor.paintValue(pGraphics, pBox);
        }
    }

    public boolean supportsCustomEditor() {
        if (fCustomValueEditor != null) {
            return fCustomValueEditor.supportsCustomEditor();
        } else {
            return false;
        }
    }

    public java.awt.Component getCustomEditor() {
        if (fCustomValueEditor != null) {
            return fCustomValueEditor.getCustomEditor();
        } else {
            return null;
        }
    }

    // implement ApplyPropertyEditor interface by forwarding to our custom property editor
    // if it is an instance of ApplyPropertyEditor
    public boolean isAppliable() {
        // True only when a custom editor exists and implements ApplyPropertyEditor; apply checks
        // the same condition, so it does nothing otherwise.
        return fCustomValueEditor instanceof ApplyPropertyEditor;
    }

    public void apply() {
        if (fCustomValueEditor instanceof ApplyPropertyEditor) {
            ((ApplyPropertyEditor) fCustomValueEditor).apply();
        }
    }

    public Image getIcon() {
        Image icon = null;
        if (fTags != null) {
            icon = fTags.getIcon();
        }
        return icon;
    }

    public void setFrame(Frame pFrame) {
    }

    public boolean hasAttachedData() {
        return true;
    }

    /**
     * The key matches the attribute name under which BeanUtils.property stores CustomEnumTags.
     */
    public String getDataKey() {
        return CustomEnumEditor.VALUE_KEY;
    }

    /**
     * Each accepted tag set rebuilds the lookup tables and replaces the custom editor. Any other
     * object clears fTags but keeps the tables and the custom editor from before.
     */
    public void setData(Object pData) {
        if (pData instanceof CustomEnumTags) {
            fTags = (CustomEnumTags) pData;
            updateTags();

            if (fTags.getCustomClass() != null) {
                fCustomValueEditor = PropertyEditorManager.findEditor(fTags.getCustomClass());

                if (fCustomValueEditor != null) {
                    // Every newly found editor gets its own listener, which pushes edits of the
                    // custom value into the enum.
                    fCustomValueEditor.addPropertyChangeListener(new CustomValueListener());
                }
            } else {
                fCustomValueEditor = null;
            }
        } else {
            fTags = null;
        }
    }

    /**
     * Runs on each change from the custom editor: it stores that editor's value as the enum's
     * custom value, then fires this editor's own change so its listeners see the update.
     */
    private class CustomValueListener implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent pEvent) {
            Object value = getValue();

            if (value instanceof CustomEnum) {
                CustomEnum enumValue = (CustomEnum) value;

                if (fCustomValueEditor != null) {
                    enumValue.setCustomValue(fCustomValueEditor.getValue());
                    firePropertyChange();
                }
            }
        }
    }

    /**
     * Example: pairs ("Low",1) and ("High",2) with custom string "Other" give tags [Low, High, -,
     * Other]; with no pairs the list is just [Other]. With a null fTags, all three stay empty. A
     * duplicate name or value keeps the last pair in the tables but both entries in the list.
     */
    private void updateTags() {
        fStringToInt.clear();
        fIntToString.clear();
        fOrderedTags = new String[0];

        if (fTags != null) {
            EnumPair[] pairs = fTags.getEnumPairs();
            if (pairs != null && pairs.length > 0) {
                fOrderedTags = new String[pairs.length + 2];

                for (int n = 0; n < pairs.length; n++) {
                    fIntToString.put(pairs[n].getValue(), pairs[n].getName());
                    fStringToInt.put(pairs[n].getName(), new Integer(pairs[n].getValue()));
                    fOrderedTags[n] = pairs[n].getName();
                }

                fOrderedTags[pairs.length] = "-";
                fOrderedTags[pairs.length + 1] = fTags.getCustomString();
            } else {
                fOrderedTags = new String[1];
                fOrderedTags[0] = fTags.getCustomString();
            }
        }
    }
}
