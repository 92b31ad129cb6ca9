package com.mathworks.toolbox.slproject.project.references;

import com.mathworks.toolbox.shared.computils.util.Unique;

import java.io.File;

/**
 * Provides a reference to a location. <br>
 * Externally the reference is known by the {@link #getStoredPath()} method. <br>
 * Internally the reference is a {@link File}, this is accessible via the {@link #getLocation()}
 * method.
 */
public interface FolderReference extends Unique {
    /**
     * Caching managers canonicalize and compare this location; the snapshot cache keys on the
     * stored path together with getType.
     */
    File getLocation();

    String getStoredPath();

    /**
     * @return The identifier of the type of the FolderReference.
     */
    String getType();
}
