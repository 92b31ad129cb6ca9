/*
 * Keeps each table's serialized data from before and after an edit so the edit can be undone and
 * redone. Callers record before snapshots, make the change, then record after snapshots; undo and
 * redo reload every recorded table from the matching map and focus it. Each map holds one string
 * per table, so recording the same table again replaces its earlier snapshot.
 */
package com.mathworks.toolbox.coder.plugin.inputtypes;

import java.util.HashMap;
import java.util.Map;

/**
 * Helper to store the before and after snapshots of input tables.
 */
public class InputTypesSnapshot {

    private final Map<InputTable, String> fBeforeData;
    private final Map<InputTable, String> fAfterData;

    public InputTypesSnapshot() {
			  fBeforeData = new HashMap<InputTable, String>();
			  fAfterData = new HashMap<InputTable, String>();
    }

    public void addBeforeSnapshot(InputTable model) {
        fBeforeData.put(model, model.getData());
    }

    public boolean hasBeforeSnapshot() {
        return !fBeforeData.isEmpty();
    }

    public void addAfterSnapshot(InputTable model) {
        fAfterData.put(model, model.getData());
    }

    /**
     * The maps differ if any table maps to a different string or appears in only one of them.
     */
    public boolean isAfterSnapshotDifferent() {
        return !fBeforeData.equals(fAfterData);
    }

    public boolean hasAfterSnapshot() {
        return !fAfterData.isEmpty();
    }

    public void undo() {
        for (Map.Entry<InputTable, String> entry : fBeforeData.entrySet()) {
            entry.getKey().reloadWithData(entry.getValue());
			entry.getKey().requestFocus();
        }
    }

    public void redo() {
        for (Map.Entry<InputTable, String> entry : fAfterData.entrySet()) {
            entry.getKey().reloadWithData(entry.getValue());
			entry.getKey().requestFocus();
        }
    }

    /**
     * Drops the table from both maps so undo and redo no longer reload it.
     */
    public void removeEntry(InputTable table) {
        fBeforeData.remove(table);
        fAfterData.remove(table);
    }
}
