package com.mathworks.toolbox.shared.computils.file.change;

/**
 * Interface capturing the information regarding whether a given path has
 * ever changed.
 *
 * <p><ul>
 * <li>  The {@link #getMarker marker} is expected to be an
 *       {@link Object#equals equatable} object.
 * <li>  Two separate {@link SnapshotEntry SnapshotEntries} with the same {@link #getPath}
 *       are expected to have equal markers unless a change has been
 *       made to the path.
 * </ul></p>
 *
 *  @param <T> the marker used to determine whether the contents have changed.
 */
public interface SnapshotEntry<T> {

    /**
     * @return the path being captured.
     */
    public String getPath();

    /**
     * @return the marker determining whether the file has changed.
     */
    public T getMarker();
}
