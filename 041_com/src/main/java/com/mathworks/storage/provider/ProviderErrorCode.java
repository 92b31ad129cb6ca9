package com.mathworks.storage.provider;

/**
 * Enumerates originator-independent errors that occur during storage operations.
 * In order to avoid having to deal with originator-specific APIs, domain specific error codes reported by providers will be mapped to those enumerated here.
 * <p>If a provider does not support a runtime exception thrown by a function, it should return a {@code ProviderErrorCode.Unknown} error code.
 */
public enum ProviderErrorCode {
    /**
     * Returned when a client tries to delete a resource tree for a resource that is not empty
     */
    FolderNotEmpty,

    /**
     * Returned when client tries to operate on a resource that does not exist, or that is not a valid file or container
     */
    InvalidLocation,

    /**
     * Returned when a client is not authorized to access the resource
     */
    PermissionDenied,

    /**
     * Returned when a resource being created has the same location as a resource that already exists.
     */
    ResourceAlreadyExists,

    /**
     * Returned when a resource is not found at a location.
     */
    ResourceNotFound,

    /**
     * Returned when data is being written to a resource that is larger than allowed
     */
    FileTooLarge,

    /**
     * Returned when an operation attempts to access a resource that is in use.
     */
    ResourceInUse,

    /**
     * Returned when an operation fails because there is no space left in storage.
     */
    NoSpaceLeft,

    /**
     * Returned generally when the operation failed because of an IO error.
     */
    IOError,

    /**
     * Returned generally when the Provider API is misused.
     */
    InternalError,

    /**
     * Returned when a Provider cannot support the entire set of requested operations
     */
    UnsupportedOperation,


    /**
     * Returned when a Provider raises a non-Provider specified exception.
     */
    Unknown

}
