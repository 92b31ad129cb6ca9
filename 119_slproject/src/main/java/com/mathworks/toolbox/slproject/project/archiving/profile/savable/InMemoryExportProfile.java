/*
 * Buffers an existing export profile's filter items and name in memory so they can be edited
 * without touching the persisted profile until save. Items are keyed by makeKeyFor, and add,
 * remove and setName change only the buffer and mark it dirty. save compares the buffer with the
 * persisted filters and applies only the removals, additions and name change needed. It then
 * reloads the buffer through copyToMemory, as discard does, which clears the dirty flag.
 */
package com.mathworks.toolbox.slproject.project.archiving.profile.savable;

import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.archiving.profile.ExportProfile;
import com.mathworks.toolbox.slproject.project.archiving.profile.ExportStrategyItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class InMemoryExportProfile implements SavableExportProfile {

    private final ExportProfile fProfile;
    /**
     * Keyed by makeKeyFor, so adding an item whose UUID and type match a buffered one replaces it.
     */
    private final Map<String, ExportStrategyItem> fInMemoryItems = new ConcurrentHashMap<String, ExportStrategyItem>();
    private volatile boolean fNeedsSave = false;
    private volatile String fName;

    public InMemoryExportProfile(final ExportProfile profile) throws ProjectException {
        fProfile = profile;
        copyToMemory();
    }

    public Collection<ExportStrategyItem> getFilters() throws ProjectException {
        // Returns a copy, so callers cannot change the buffer through it.
        return new ArrayList<ExportStrategyItem>(fInMemoryItems.values());
    }

    public void add(Collection<ExportStrategyItem> filters) throws ProjectException {
        final Map<String, ExportStrategyItem> filterMap = asMap(filters);
        fInMemoryItems.putAll(filterMap);
        fNeedsSave = true;
    }

    public void remove(Collection<ExportStrategyItem> filters) throws ProjectException {
        for (ExportStrategyItem filter : filters) {
            // Items are matched by key, not by object identity, so an equal UUID and type is
            // enough to remove an entry.
            fInMemoryItems.remove(makeKeyFor(filter));
        }
        // Set even if none of the items was present.
        fNeedsSave = true;
    }

    public String getName() throws ProjectException {
        return fName;
    }

    public void setName(String name) throws ProjectException {
        fName = name;
        fNeedsSave = true;
    }

    public boolean needsSave() {
        return fNeedsSave;
    }

    public void save() throws ProjectException {
        // Diff the in-memory items against the persisted ones and apply only the differences.
        final Map<String, ExportStrategyItem> actualItems = asMap(fProfile.getFilters());
        // Example: buffered keys {A, B} and persisted keys {B, C}. After the two removeKeys calls,
        // toRemove holds {A}, which is added, and actualItems holds {C}, which is removed; B is
        // left untouched.
        final Map<String, ExportStrategyItem> toRemove = new HashMap<String, ExportStrategyItem>(fInMemoryItems);
        // Keys are copied before toRemove is changed, so the second removeKeys still sees every
        // buffered key.
        final List<String> toAdd = new ArrayList<String>(toRemove.keySet());

        removeKeys(toRemove, actualItems.keySet());
        removeKeys(actualItems, toAdd);

        final Collection<ExportStrategyItem> itemsToRemove = actualItems.values();
        final Collection<ExportStrategyItem> itemsToAdd = toRemove.values();

        if (!itemsToRemove.isEmpty()) {
            fProfile.remove(itemsToRemove);
        }

        if (!itemsToAdd.isEmpty()) {
            fProfile.add(itemsToAdd);
        }

        if (!fProfile.getName().equals(fName)) {
            fProfile.setName(fName);
        }

        // Reloading afterwards makes the buffer match what was actually persisted and resets
        // needsSave.
        copyToMemory();
    }

    private static void removeKeys(final Map<String, ExportStrategyItem> map, final Collection<String> keys) {
        for (String key : keys) {
            map.remove(key);
        }
    }

    public static Map<String, ExportStrategyItem> asMap(Collection<ExportStrategyItem> filters) {
        return ListTransformer.asMap(filters, new SafeTransformer<ExportStrategyItem, String>() {
            public String transform(ExportStrategyItem exportStrategyItem) {
                return makeKeyFor(exportStrategyItem);
            }
        });
    }

    public void discard() throws ProjectException {
        copyToMemory();
    }

    private void copyToMemory() throws ProjectException {
        fInMemoryItems.clear();
        fInMemoryItems.putAll(asMap(fProfile.getFilters()));
        fName = fProfile.getName();
        fNeedsSave = false;
    }

    public String getUUID() {
        return fProfile.getUUID();
    }

    static String makeKeyFor(ExportStrategyItem filter) {
        // The type is appended to the UUID, so the same UUID with different types gives distinct
        // keys.
        return filter.getUUID() + filter.getType();
    }

}
