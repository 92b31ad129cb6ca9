package com.mathworks.storage.provider;

/**
 * Thrown when an operation that requires exclusive access, attempts to operate on a resource that in use.
 */
public class ResourceInUseException extends ProviderException {
    /**
     * This carries the ResourceInUse code and no cause.
     */
    public ResourceInUseException(StorageURI resourceLocation) {
        super(ProviderErrorCode.ResourceInUse, resourceLocation);
    }
}
