package com.mathworks.toolbox.shared.computils.file.change;

import java.util.Collection;

/**
 * Interface capturing the details surrounding the difference between
 * two snapshots of {@link com.mathworks.toolbox.shared.computils.file.change.SnapshotEntry}
 * instances.
 *
 * <ul>
 * <li>  A snapshot difference separates out the differences into
 *       whether the item was {@link #getAdditions added},
 *       {@link #getDeletions removed} or {@link #getModifications modified}.
 * <li>  All the changes will be reported as a Collection of Strings, holding the
 *       paths of the changed entries.
 * </ul>
 *
 */
public interface SnapshotDifference {

    /**
     * A list holding all files deleted in the snapshot difference.
     * @return the collection of paths deleted.
     */
    public Collection<String> getDeletions();

    /**
     * A list holding all files added in the snapshot difference.
     * @return the collection of paths added.
     */
    public Collection<String> getAdditions();

    /**
     * A list holding all files modified in the snapshot difference.
     *
     * @return the collection of paths modified.
     */
    public Collection<String> getModifications();
}
