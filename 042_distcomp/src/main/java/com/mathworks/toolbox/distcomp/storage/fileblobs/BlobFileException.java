/*
 * Checked exception the blob file classes throw when creating, copying or writing a blob file
 * fails.
 */
package com.mathworks.toolbox.distcomp.storage.fileblobs;

public class BlobFileException extends Exception {

    public BlobFileException(String errorMessage) {
        super(errorMessage);
    }
    
    public BlobFileException(String errorMessage, Throwable cause) {
        super(errorMessage, cause);
    }

}
