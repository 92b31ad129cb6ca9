/*
 * Holds the event name strings that a combo box uses for edits and changes.
 */
package com.mathworks.toolbox.shared.computils.widgets.jcombobox;

public class ComboBoxConstants {
    public class Events {
        public static final String EDITED = "comboBoxEdited";
        public static final String CHANGED = "comboBoxChanged";
    }
}
