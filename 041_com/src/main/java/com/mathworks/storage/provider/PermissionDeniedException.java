package com.mathworks.storage.provider;

/**
 * Exception thrown for a permission issue for a given operation.
 */
public class PermissionDeniedException extends ProviderException
{
    /**
     * Always carries PermissionDenied, along with the URI of the operation that was refused.
     */
    public PermissionDeniedException(StorageURI uri)
    {
        super(ProviderErrorCode.PermissionDenied, uri);
    }
}
