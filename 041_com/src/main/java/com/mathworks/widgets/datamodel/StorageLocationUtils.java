package com.mathworks.widgets.datamodel;

import com.mathworks.matlab.api.datamodel.StorageLocation;

import org.apache.commons.lang.Validate;

public class StorageLocationUtils
{
    private StorageLocationUtils()
    {
        //Can't instantiate
    }
    
    /**
     * Returns whether a given location is or will be backed by a file (for example, by saving
     * in an editor that hasn't been given a backing file yet).
     * 
     * @param location
     * @return
     */
    public static boolean isOrWillBeBackedByFile(final StorageLocation location)
    {
        // Null throws IllegalArgumentException. A FutureFileStorageLocation counts here but not in
        // isBackedByFile.
        Validate.notNull(location, "'location' cannot be null");
        
        return (location instanceof FileStorageLocation ||
                location instanceof FutureFileStorageLocation);
    }
    
    /**
     * Returns whether a given location is backed by a file
     * 
     * @param location
     * @return
     */
    public static boolean isBackedByFile(final StorageLocation location)
    {
        // Null throws IllegalArgumentException. Only a FileStorageLocation counts.
        Validate.notNull(location, "'location' cannot be null");
        
        return (location instanceof FileStorageLocation);
    }
}
