/*
 * Creates BlobFile objects for files on disk, each bound to the single RandomAccessFilePool built
 * from maxOpenFiles, so all files from one factory share that pool. The one-argument
 * createBlobFile makes a new empty file and fails if the path already exists. The two-argument
 * form only attaches to a file that already exists, passing codeSize on to the BlobFile. Failures
 * surface as BlobFileException subclasses carrying a BlobFileErrorCode.
 */
package com.mathworks.toolbox.distcomp.mjs.storage.fileblobs;

import java.io.File;
import java.io.IOException;

public class BlobFileFactory {

    private RandomAccessFilePool fRandomAccessFilePool;

    public BlobFileFactory(int maxOpenFiles) {
        fRandomAccessFilePool = new RandomAccessFilePool(maxOpenFiles);
    }

    public BlobFile createBlobFile(File file) throws BlobFileException {
        createFile(file);
        return new BlobFile(file, fRandomAccessFilePool);
    }

    // Reattaches an already existing file; throws RecreateBlobFileException if it no longer exists.
    public BlobFile createBlobFile(File file, long codeSize) throws BlobFileException {
        if (!file.exists()) {
            throw new RecreateBlobFileException(file.toString());
        }

        return new BlobFile(file, codeSize, fRandomAccessFilePool);
    }

    private static final class RecreateBlobFileException extends BlobFileException {
        RecreateBlobFileException(String fileName) {
            super(BlobFileErrorCode.RecreateBlobFileError, fileName);
        }
    }

    /**
     * File.createNewFile checks for the file and creates it in one step, so a false result means
     * the path was taken; that case is reported as BlobFileExistsException rather than reusing the
     * file, and an IOException is wrapped with CreateBlobFileError.
     */
    private void createFile(File file) throws BlobFileException {
        try {
            boolean freshBlob = file.createNewFile();
            if (!freshBlob) {
                throw new BlobFileExistsException(file.toString());
            }
        } catch (IOException e) {
            throw new CreateBlobFileException(e);
        }
    }

    private static final class BlobFileExistsException extends BlobFileException {
        BlobFileExistsException(String filePath) {
            super(BlobFileErrorCode.BlobFileExistsError, filePath);
        }
    }

    private static final class CreateBlobFileException extends BlobFileException {
        CreateBlobFileException(IOException cause) {
            super(BlobFileErrorCode.CreateBlobFileError, cause);
        }
    }
}
