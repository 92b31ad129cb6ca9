/*
 * Compares two snapshots keyed by path and sorts each path into deleted, added or modified. Both
 * entry collections are first folded into path-to-marker maps. The set differences of their key
 * sets give the deletions and additions, and the paths in both are then checked by marker
 * equality. For example, before {a:1, b:2} and after {b:3, c:4} give deletions {a}, additions {c}
 * and modifications {b}.
 */
package com.mathworks.toolbox.shared.computils.file.change;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class SnapshotComparator {

    /**
     * Generates a SnapshotDifference between the two given snapshots.
     * @param before the snapshot to compare to.
     * @param after the snapshot to compare.
     * @return the snapshot difference.
     */
    public static <T> SnapshotDifference generate(Collection<SnapshotEntry<T>> before, Collection<SnapshotEntry<T>> after) {
        final Map<String, T> beforeMap = toMap(before);
        final Map<String, T> afterMap = toMap(after);

        final Collection<String> deletions = new HashSet<String>(beforeMap.keySet());
        deletions.removeAll(afterMap.keySet());

        final Collection<String> additions = new HashSet<String>(afterMap.keySet());
        additions.removeAll(beforeMap.keySet());

        // After this step every key left in beforeMap also exists in afterMap, so the scan that
        // follows only looks at paths present in both snapshots.
        removeAllKeys(beforeMap, deletions);

        final Collection<String> difference = getDifferences(beforeMap, afterMap);

        return new SnapshotDifference() {
            public Collection<String> getDeletions() {
                return deletions;
            }

            public Collection<String> getAdditions() {
                return additions;
            }

            public Collection<String> getModifications() {
                return difference;
            }
        };
    }

    private static <T> Collection<String> getDifferences(Map<String, T> beforeMap, Map<String, T> afterMap) {
        Collection<String> difference = new ArrayList<String>();
        for (Map.Entry<String, T> entry : beforeMap.entrySet()) {
            String path = entry.getKey();
            T checksum = afterMap.get(path);
            // A path counts as modified only when both markers are non-null and unequal; a null
            // marker on either side never reports a change.
            if (checksum != null && entry.getValue() != null && !entry.getValue().equals(checksum)) {
                difference.add(path);
            }
        }
        return difference;
    }

    private static <T> void removeAllKeys(Map<String, T> map, Collection<String> keysToRemove) {
        for(String key : keysToRemove) {
            map.remove(key);
        }
    }

    private static <T> Map<String, T> toMap(Collection<SnapshotEntry<T>> entries) {
        final Map<String, T> entryMap = new HashMap<String, T>();
        for (SnapshotEntry<T> entry : entries) {
            // If two entries share a path, the later entry's marker overwrites the earlier one.
            entryMap.put(entry.getPath(), entry.getMarker());
        }
        return entryMap;
    }
}
