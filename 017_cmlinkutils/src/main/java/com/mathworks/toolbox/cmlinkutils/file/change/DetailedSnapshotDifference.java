/*
 * A collection difference whose items are full snapshot entries rather than bare paths.
 */
package com.mathworks.toolbox.cmlinkutils.file.change;

import com.mathworks.toolbox.cmlinkutils.collections.change.CollectionDifference;

public interface DetailedSnapshotDifference<T> extends CollectionDifference<SnapshotEntry<T>> {

}
