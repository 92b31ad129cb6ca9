/*
 * Wraps a value with the label a combo box shows through toString; select scans the box's items
 * and selects the first wrapper whose value equals the given one, skipping other items and leaving
 * the selection unchanged when none matches.
 */
package com.mathworks.mwswing;

public class ComboBoxItem {
    
    public static void select(final MJComboBox box, final Object value) {
        for (int i = 0; i < box.getItemCount(); i ++) {
            if (box.getItemAt(i) instanceof ComboBoxItem) {
                if (((ComboBoxItem)box.getItemAt(i)).getValue().equals(value)) {
                    box.setSelectedIndex(i);
                    // Stopping here means that, with duplicate values, the lowest index wins.
                    break;
                }
            }
        }
    }
    
    private final Object fValue;
    private final String fLabel;
    
    public ComboBoxItem(final String label, final Object value) {
        fLabel = label;
        fValue = value;
    }
    
    public ComboBoxItem(final String value) {
        // Uses the string as both label and value.
        this(value, value);
    }
    
    public Object getValue() {
        return fValue;
    }
    
    public String toString() {
        return fLabel;
    }
}
