package com.mathworks.storage.provider;

/**
 * Thrown when a resource is unavailable in a storage location.
 */
public class ResourceNotFoundException extends ProviderException {
    /**
     * This carries the ResourceNotFound code and no cause.
     */
    public ResourceNotFoundException(StorageURI resourceLocation) {
        super(ProviderErrorCode.ResourceNotFound, resourceLocation);
    }
}
