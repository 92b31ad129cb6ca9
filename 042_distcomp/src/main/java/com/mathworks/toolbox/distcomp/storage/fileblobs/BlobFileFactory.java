package com.mathworks.toolbox.distcomp.storage.fileblobs;

import java.io.File;
import java.io.IOException;

/**
 * Class for creating {@link BlobFile} objects
 */
public class BlobFileFactory {

    /**
     * A single pool is shared by every BlobFile this factory creates.
     */
    private RandomAccessFilePool fRandomAccessFilePool;

    public BlobFileFactory(int poolSize) {
        fRandomAccessFilePool = new RandomAccessFilePool(poolSize);
    }
    
    /**
     * Creates a blob file at the specified path
     * @param file path for BlobFile
     * @return the new blob file
     * @throws BlobFileException if the BlobFile cannot be created
     */
    public BlobFile createBlobFile(File file) throws BlobFileException {
        // createNewFile returns false without error when the file already exists. That result is
        // ignored, so an existing file is reused as is.
        createFile(file);
        return new BlobFile(file, fRandomAccessFilePool);
    }

    /**
     * Recreate an existing blob file at the specified path
     * @param file path for BlobFile
     * @param dataSize size of data stored in the blob file
     * @return the existing blob file
     * @throws BlobFileException if the file does not exist at the path
     */
    public BlobFile createBlobFile(File file, long dataSize) throws BlobFileException {
        // Recreation never creates a file. It only restores a blob with its recorded data size
        // over an existing file.
        if (!file.exists()) {
            throw new BlobFileException("Error recreating blob file: file does not exist on disk");
        } else {
            return new BlobFile(file, dataSize, fRandomAccessFilePool);
        }
    }

    private void createFile(File file) throws BlobFileException {
        try {
            file.createNewFile();
        } catch (IOException e) {
            throw new BlobFileException("Unable to create blob file", e);
        }
    }
}
