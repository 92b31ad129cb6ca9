package com.mathworks.storage.provider;

/**
 * Exception thrown to indicate an error storing, loading, or setting a cached value.
 */
public class CacheException extends Exception
{
    /**
     * Package-private, so only classes in this package can create one.
     */
    CacheException(String message)
    {
        super(message);
    }

    CacheException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
