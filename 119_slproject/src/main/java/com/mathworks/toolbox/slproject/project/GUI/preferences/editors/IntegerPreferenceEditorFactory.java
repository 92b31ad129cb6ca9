/*
 * Matches preference items whose type is exactly Integer and builds a spinner editor for them; the
 * unchecked cast relies on canHandleType having accepted the type.
 */
package com.mathworks.toolbox.slproject.project.GUI.preferences.editors;

import com.mathworks.toolbox.slproject.project.prefs.grouping.PreferenceItem;

public class IntegerPreferenceEditorFactory implements PreferenceItemEditorFactory {
    @Override
    public boolean canHandleType(Class<?> type) {
        return type.equals(Integer.class);
    }

    @Override
    public PreferenceEditor<?> createEditor(PreferenceItem<?> preferenceItem) {
        return new IntegerPreferenceEditor((PreferenceItem<Integer>) preferenceItem);
    }
}
