package com.mathworks.storage.provider;

/**
 * This exception is thrown when attempting to locate a folder and this location
 * does not exist.
 */
public class InvalidLocationException extends ProviderException
{
    /**
     * Always carries InvalidLocation, along with the URI of the location that was not found.
     */
    public InvalidLocationException(StorageURI location)
    {
        super(ProviderErrorCode.InvalidLocation, location);
    }
}
