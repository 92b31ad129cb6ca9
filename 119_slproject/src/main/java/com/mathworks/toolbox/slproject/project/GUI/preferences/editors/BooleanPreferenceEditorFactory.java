/*
 * Matches preference items whose type is exactly Boolean and builds a checkbox editor for them;
 * the unchecked cast in createEditor depends on canHandleType having accepted the type.
 */
package com.mathworks.toolbox.slproject.project.GUI.preferences.editors;

import com.mathworks.toolbox.slproject.project.prefs.grouping.PreferenceItem;

public class BooleanPreferenceEditorFactory implements PreferenceItemEditorFactory {
    @Override
    public boolean canHandleType(Class<?> aClass) {
        return aClass.equals(Boolean.class);
    }

    @Override
    public PreferenceEditor<?> createEditor(PreferenceItem<?> preferenceItem) {
        return new BooleanPreferenceEditor((PreferenceItem<Boolean>) preferenceItem);
    }
}
