package com.mathworks.storage.provider;

/**
 * Thrown when a resource is requested to be created, and another resource exists at the location.
 */
public class ResourceAlreadyExistsException extends ProviderException {
    /**
     * This carries the ResourceAlreadyExists code and no cause.
     */
    public ResourceAlreadyExistsException(StorageURI resourceLocation) {
        super(ProviderErrorCode.ResourceAlreadyExists, resourceLocation);
    }
}
