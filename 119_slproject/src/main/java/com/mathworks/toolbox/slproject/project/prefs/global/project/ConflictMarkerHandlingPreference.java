/*
 * Lets the user pick one of three conflict-marker detection strategies. The choice is persisted as
 * the chosen predicate's name through a ProjectGlobalPreferenceManager keyed by KEY. getValue maps
 * the stored name back to one of the instances held in fHandlers. The default is the name of the
 * conflicted-files-only strategy, and no empty choice is offered.
 */
package com.mathworks.toolbox.slproject.project.prefs.global.project;

import com.mathworks.toolbox.slproject.project.conflictmarkers.CheckAllFilesForConflictMarkers;
import com.mathworks.toolbox.slproject.project.conflictmarkers.CheckConflictedFilesForConflictMarkers;
import com.mathworks.toolbox.slproject.project.conflictmarkers.DoNotCheckFilesForConflictMarkers;
import com.mathworks.toolbox.slproject.project.conflictmarkers.PreLoadConflictMarkerDetectionPredicate;
import com.mathworks.toolbox.slproject.project.prefs.global.ProjectGlobalPreferenceManager;
import com.mathworks.toolbox.slproject.project.prefs.global.grouping.KeyedPreferenceItem;
import com.mathworks.toolbox.slproject.project.prefs.global.grouping.OptionSelectorPreferenceItem;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public class ConflictMarkerHandlingPreference extends KeyedPreferenceItem<PreLoadConflictMarkerDetectionPredicate>
        implements OptionSelectorPreferenceItem<PreLoadConflictMarkerDetectionPredicate> {
    private static final String KEY = "ConflictMarkerDetection";

    private final ProjectGlobalPreferenceManager fPreferenceManager;
    private final Collection<PreLoadConflictMarkerDetectionPredicate> fHandlers;

    public ConflictMarkerHandlingPreference() {
        super(KEY);
        // The default string is the name reported by a fresh
        // CheckConflictedFilesForConflictMarkers, which is the same type as the first entry of
        // fHandlers.
        fPreferenceManager = new ProjectGlobalPreferenceManager(getKey(), new CheckConflictedFilesForConflictMarkers().getName());
        fHandlers = Arrays.asList(new CheckConflictedFilesForConflictMarkers(), new CheckAllFilesForConflictMarkers(),
                new DoNotCheckFilesForConflictMarkers());
    }

    public String getName() {
        return SlProjectResources.getString("file.extractConflictMarkers.group");
    }

    public Collection<PreLoadConflictMarkerDetectionPredicate> getOptionSet() {
        // Returns a copy, so callers can change the returned list without touching fHandlers,
        // whose Arrays.asList backing is fixed-size.
        return new ArrayList<PreLoadConflictMarkerDetectionPredicate>(fHandlers);
    }

    public boolean hasNoSelectionOption() {
        // No empty choice exists, so the two no-selection getters below return null.
        return false;
    }

    public String getNoSelectionDescription() {
        return null;
    }

    public String getNoSelectionName() {
        return null;
    }

    public void setValue(final PreLoadConflictMarkerDetectionPredicate value) {
        // Only the name is stored. The value must be non-null, because getName is called on it.
        fPreferenceManager.setString(value.getName());
    }

    public PreLoadConflictMarkerDetectionPredicate getValue() {
        final String currentName = fPreferenceManager.getString();
        // Linear scan by name over the three handlers; the first match is returned.
        for (PreLoadConflictMarkerDetectionPredicate handler : fHandlers) {
            if (handler.getName().equals(currentName)) {
                return handler;
            }
        }
        // A stored name that matches no handler falls back to a new
        // DoNotCheckFilesForConflictMarkers instance rather than the one held in fHandlers.
        return new DoNotCheckFilesForConflictMarkers();
    }

    public Class<PreLoadConflictMarkerDetectionPredicate> getType() {
        return PreLoadConflictMarkerDetectionPredicate.class;
    }
}
