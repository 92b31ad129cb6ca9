/*
 * Picks the editor factory for a preference item from a fixed, ordered list. It tries each
 * factory's canHandleType on the item's value type and returns the first match, or null when none
 * matches. Matches are cached per type in a concurrent map, so later lookups for that type skip
 * the scan.
 */
package com.mathworks.toolbox.slproject.project.GUI.preferences.editors;

import com.mathworks.toolbox.slproject.project.prefs.grouping.PreferenceItem;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PreferenceItemEditorFactorySelector {

    private final Collection<PreferenceItemEditorFactory> fFactories;
    private final Map<Class<?>, PreferenceItemEditorFactory> fLookupCache;

    public PreferenceItemEditorFactorySelector() {
        // Order matters only if two factories accept the same type, since the first one listed
        // wins.
        fFactories = Arrays.asList(
                new BooleanPreferenceEditorFactory(),
                new FolderPreferenceEditorFactory(),
                new ReadOnlyFileHandlerPreferenceEditorFactory(),
                new ConflictMarkerExtractionPreferenceEditorFactory(),
                new ProjectMetadataPreferenceEditorFactory(),
                new ProjectMetadataRootEditorFactory(),
                new IntegerPreferenceEditorFactory()
        );
        fLookupCache = new ConcurrentHashMap<Class<?>, PreferenceItemEditorFactory>();
    }

    public PreferenceItemEditorFactory getFor(PreferenceItem<?> preferenceItem) {
        PreferenceItemEditorFactory result;

        result = fLookupCache.get(preferenceItem.getType());
        if (result != null) {
            return result;
        }

        for (final PreferenceItemEditorFactory factory : fFactories) {
            final Class<?> type = preferenceItem.getType();
            if (factory.canHandleType(type)) {
                fLookupCache.put(type, factory);
                return factory;
            }
        }

        // Misses are not cached, so an unsupported type repeats the full scan on every call.
        return null;
    }
}
