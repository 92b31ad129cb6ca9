package com.mathworks.storage.provider;

/**
 * Indicates an error condition related to the operation of the Storage API.
 */
public class ProviderException extends Exception {
    private final StorageURI fLocation;
    private final ProviderErrorCode fErrorCode;


    /**
     * Constructs a ProviderException for a specific exception instance.
     */
    public ProviderException(ProviderErrorCode errorCode, StorageURI location) {
        super();
        fErrorCode = errorCode;
        fLocation = location;
    }

    /**
     * Constructs a ProviderException for storing Cause.
     */
    public ProviderException(ProviderErrorCode errorCode, StorageURI location, Throwable cause) {
        super(cause);
        fErrorCode = errorCode;
        fLocation = location;
    }

    /**
     * @return message String associated with exception.
     */
    @Override
    public String getMessage() {
        // The message is only the location, without the error code. It throws NullPointerException
        // when the location is null.
        return getLocation().toString();
    }

    /**
     * @return location of resource that raised exception.
     */
    public StorageURI getLocation() {
        return fLocation;
    }

    /**
     * @return String location of resource that raised exception.
     */
    public String getLocationString() {
        return fLocation.toString();
    }

    /**
     * @return ProviderErrorCode corresponding to this exception type.
     */
    public ProviderErrorCode getErrorCode() {
        return fErrorCode;
    }

    /**
     * @return int error code for storing across serialization boundaries.
     */
    public int getErrorCodeNumber() {
        // This is the enum ordinal, so reordering or inserting ProviderErrorCode constants changes
        // the numbers seen across the boundary. For example, IOError is currently 8.
        return fErrorCode.ordinal();
    }
}
