package com.mathworks.widgets.text.ccode;

import java.util.Map;

import org.netbeans.editor.Settings;

/**
 * Class <code>CPPEditorSettingsInitializer</code> is the editor settings
 * initializer for the CPPKit Class.
 */

public class CPPEditorSettingsInitializer extends Settings.AbstractInitializer {
    /**
     * Name under which this initializer is registered with Settings; it must stay distinct from
     * the names of other initializers.
     */
    public static final String NAME = "cpp-editor-settings-initializer";

    public CPPEditorSettingsInitializer() {
        super (NAME);
    }

    public void updateSettingsMap(Class kitClass, Map settingsMap) {
        if (kitClass == CPPKit.class) {
        }
    }
}
