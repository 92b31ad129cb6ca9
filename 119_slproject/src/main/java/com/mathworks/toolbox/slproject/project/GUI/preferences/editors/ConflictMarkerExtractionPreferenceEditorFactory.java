/*
 * Matches preference items whose type is exactly PreLoadConflictMarkerDetectionPredicate and gives
 * them a drop-down editor. createEditor casts the item to OptionSelectorPreferenceItem without
 * checking, so only option-selector items of this type may be passed.
 */
package com.mathworks.toolbox.slproject.project.GUI.preferences.editors;

import com.mathworks.toolbox.slproject.project.conflictmarkers.PreLoadConflictMarkerDetectionPredicate;
import com.mathworks.toolbox.slproject.project.prefs.global.grouping.OptionSelectorPreferenceItem;
import com.mathworks.toolbox.slproject.project.prefs.grouping.PreferenceItem;

public class ConflictMarkerExtractionPreferenceEditorFactory implements PreferenceItemEditorFactory {

    @Override
    public boolean canHandleType(Class<?> aClass) {
        return PreLoadConflictMarkerDetectionPredicate.class.equals(aClass);
    }

    @Override
    public PreferenceEditor<?> createEditor(PreferenceItem<?> preferenceItem) {
        return new OptionSelectorPreferenceEditor<PreLoadConflictMarkerDetectionPredicate>((OptionSelectorPreferenceItem<PreLoadConflictMarkerDetectionPredicate>) preferenceItem);
    }

}
