/*
 * canHandleType reports which value types a factory supports; createEditor expects an item of such
 * a type.
 */
package com.mathworks.toolbox.slproject.project.GUI.preferences.editors;

import com.mathworks.toolbox.slproject.project.prefs.grouping.PreferenceItem;

public interface PreferenceItemEditorFactory {
    boolean canHandleType(Class<?> aClass);
    PreferenceEditor<?> createEditor(PreferenceItem<?> preferenceItem);
}
