/*
 * Holds the action command strings JComboBox uses for edit and change events.
 */
package com.mathworks.toolbox.cmlinkutils.widgets.jcombobox;

public class ComboBoxConstants {
    
    public class Events {
        public static final String EDITED = "comboBoxEdited";
        public static final String CHANGED = "comboBoxChanged";
    }
    
}
