package com.mathworks.toolbox.slproject.project.entrypoint;

import com.mathworks.toolbox.shared.computils.util.Unique;

import java.io.File;
import java.util.Collection;

import javax.swing.Icon;

/**
 * A Project EntryPoint associated with a {@link File} in a
 * {@link com.mathworks.toolbox.slproject.project.ProjectManager ProjectManager}
 */
public interface EntryPoint extends Unique
{

    /**
     * @return The type of EntryPoint. (Basic, StartUp, ShutDown, or BatchJob)
     */
    EntryPointType getType();

    /**
     * @return The name of this EntryPoint
     */
    String getName();

    /**
     * @return The file this EntryPoint is associated with
     */
    File getFile();

    /**
     * @return true if this {@link EntryPoint} is visible
     */
    boolean isVisible();

    /**
     * Retrieves the {@link EntryPointGroup} this EntryPoint is in. May return null if no group
     * is
     * set.
     *
     * @return The {@link EntryPointGroup} associated with the this EntryPoint
     */
    EntryPointGroup getGroup();

    /**
     * @return The {@link Icon} for this {@link EntryPoint}. May return null if no custom icon
     * is used.
     */
    Icon getIcon();

    /**
     * Gets the value associated with some key in the {@link EntryPoint}'s extension data map.
     *
     * @param key the key associated with some string value,
     * @return The associated value, may be null
     */
    String getExtensionData(String key);

    /**
     * Method to get a {@link Collection} of all keys in the {@link EntryPoint}'s extension data
     * map
     *
     * @return a {@link Collection} containing all keys in the {@link EntryPoint}'s extension
     * data map. May be empty.
     */
    Collection<String> getExtensionKeys();
}
