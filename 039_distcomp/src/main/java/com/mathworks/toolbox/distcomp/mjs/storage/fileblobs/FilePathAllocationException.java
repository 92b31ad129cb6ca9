package com.mathworks.toolbox.distcomp.mjs.storage.fileblobs;

/**
 * FilePathAllocationException is thrown by the <code>FilePathAllocator</code> when
 * it cannot allocate a new file path.
 */
public class FilePathAllocationException extends Exception
{
    /**
     * A checked exception that carries only a message, with no cause.
     */
    public FilePathAllocationException(String errorMessage)
    {
        super(errorMessage);
    }
}
