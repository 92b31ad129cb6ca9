package com.mathworks.storage.provider;

/**
 * This exception is meant to be used when trying to remove a folder and
 * the folder is not empty.
 */
public class FolderNotEmptyException extends ProviderException
{
    /**
     * For removeFolder when the folder still has children. It always carries FolderNotEmpty.
     */
    public FolderNotEmptyException(StorageURI folder)
    {
        super(ProviderErrorCode.FolderNotEmpty, folder);
    }
}
