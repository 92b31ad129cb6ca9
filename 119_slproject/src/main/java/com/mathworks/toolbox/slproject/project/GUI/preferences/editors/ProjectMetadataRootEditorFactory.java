/*
 * Matches preference items whose type is exactly MetadataRootPreference.Option and builds a
 * drop-down editor for them. The item is cast to OptionSelectorPreferenceItem without checking, so
 * only option-selector items of that type may be passed.
 */
package com.mathworks.toolbox.slproject.project.GUI.preferences.editors;

import com.mathworks.toolbox.slproject.project.prefs.global.creation.MetadataRootPreference;
import com.mathworks.toolbox.slproject.project.prefs.global.grouping.OptionSelectorPreferenceItem;
import com.mathworks.toolbox.slproject.project.prefs.grouping.PreferenceItem;

public class ProjectMetadataRootEditorFactory implements PreferenceItemEditorFactory {

    @Override
    public boolean canHandleType(Class<?> aClass) {
        return MetadataRootPreference.Option.class.equals(aClass);
    }

    @Override
    public PreferenceEditor<?> createEditor(PreferenceItem<?> preferenceItem) {
        return new OptionSelectorPreferenceEditor<MetadataRootPreference.Option>((OptionSelectorPreferenceItem<MetadataRootPreference.Option>) preferenceItem);
    }
}
