package com.mathworks.toolbox.slproject.project.entrypoint;

import java.io.File;

import javax.swing.Icon;

/**
 * Setters return the same object so calls can be chained, as in new
 * EntryPointDefinition(file).setGroup(group). The extension data methods return nothing and cannot
 * be chained.
 */
public interface MutableEntryPoint extends EntryPoint
{
    public MutableEntryPoint setType(EntryPointType newType);
    
    public MutableEntryPoint setGroup(EntryPointGroup newGroup);
    
    public MutableEntryPoint setName(String newName);
    
    public MutableEntryPoint setIcon(Icon icon);

    MutableEntryPoint setIsVisible(boolean isVisible);

    public MutableEntryPoint setFile(File newFile);

    /**
     * Removes an entry from the {@link EntryPointDefinition}'s extension data map
     *
     * @param key the key in the extension data map to be removed
     */
    void removeExtensionData(String key);

    /**
     * Sets an entry in the {@link EntryPointDefinition}'s extension data map
     *
     * @param key the key in the extension data map to be added
     * @param value the value to be associated with the key
     */
    void setExtensionData(String key, String value);
}
