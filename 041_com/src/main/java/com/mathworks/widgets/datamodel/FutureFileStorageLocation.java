package com.mathworks.widgets.datamodel;

import com.mathworks.matlab.api.datamodel.StorageLocation;

/**
 * A storage location that isn't currently backed by a file but will be
 */
public class FutureFileStorageLocation implements StorageLocation
{

    /**
     * This is not the same as any other storage location!
     * 
     * Only this very instance is considered to be the same location.
     * 
     * @param anotherLocation
     * @return
     */
    @Override
    public boolean isTheSameAs(StorageLocation anotherLocation)
    {
        // equals is not overridden, so this is identity: two distinct unsaved locations never
        // match each other.
        return this.equals(anotherLocation);
    }

}
