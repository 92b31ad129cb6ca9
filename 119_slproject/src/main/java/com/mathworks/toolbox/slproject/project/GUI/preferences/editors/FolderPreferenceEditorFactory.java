/*
 * Matches preference items whose type is exactly File and builds a folder editor for them; the
 * unchecked cast relies on canHandleType having accepted the type.
 */
package com.mathworks.toolbox.slproject.project.GUI.preferences.editors;

import com.mathworks.toolbox.slproject.project.prefs.grouping.PreferenceItem;

import java.io.File;

public class FolderPreferenceEditorFactory implements PreferenceItemEditorFactory {

    @Override
    public boolean canHandleType(Class<?> aClass) {
        return aClass.equals(File.class);
    }

    @Override
    public PreferenceEditor<?> createEditor(PreferenceItem<?> preferenceItem) {
        return new FolderPreferenceEditor((PreferenceItem<File>) preferenceItem);
    }

}
