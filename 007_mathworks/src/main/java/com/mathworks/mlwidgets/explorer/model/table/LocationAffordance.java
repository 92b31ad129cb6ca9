package com.mathworks.mlwidgets.explorer.model.table;

import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.widgets.grouptable.Affordance;
import com.mathworks.widgets.grouptable.DisplayEffects;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.event.ChangeListener;

/**
 * Gives each entry its full path as a tool tip: on its name in a folder's view, on its location
 * in search results.
 */
public class LocationAffordance implements Affordance<FileSystemEntry> {
    private final String fColumnKey;

    /** @param onName whether the tool tip sits on the name (a folder's view) or on the location column */
    public LocationAffordance(boolean onName) {
        fColumnKey = onName ? "name" : "location";
    }

    public Map<FileSystemEntry, DisplayEffects> getDisplayEffects(List<FileSystemEntry> items) {
        Map<FileSystemEntry, DisplayEffects> effects = new HashMap<FileSystemEntry, DisplayEffects>();
        for (FileSystemEntry item : items) {
            effects.put(item, new DisplayEffects(fColumnKey, item.getLocation().toString(), null));
        }
        return effects;
    }

    /** The paths do not change while the entries are shown. */
    public void addChangeListener(ChangeListener listener) {
    }

    public void removeChangeListener(ChangeListener listener) {
    }
}
