package com.mathworks.matlab.api.explorer;

import com.mathworks.util.AsyncReceiver;
import com.mathworks.util.Predicate;

import java.awt.Component;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * A FileSystemTransaction facilitates modification of files on the file system.
 * A client of FileSystem should first open a FileSystemTransaction and then make a
 * series of calls to this interface and then close the transaction.
 * The order in which operations are performed should be inferred from the current
 * system state. Care should be taken to create code which fully fulfills the contract
 * of each method.
 * FileSystemTransaction's are not thread safe and may only be acted on by one thread.
 * However it is possible to operate on more than one FileSystemTransaction at
 * the same time so long as doing so does not cause deadlock. 
 */
public interface FileSystemTransaction {

    /**
     * Returns the file system associated with this transaction.
     */
    FileSystem getSystem();

    /**
     * Given a file path, return an output stream for writing to
     * the file.
     */
    OutputStream getOutputStream(FileLocation location) throws IOException;

    /**
     * Given a file path, modify the file's permissions as specified.
     */
    void setPermissions(FileLocation location, long permissions) throws IOException;

    /**
     * Create a directory on the file system in the location specified.
     * If the directory already exists as a file or folder, make no
     * changes and do not throw exceptions.
     * If the path does not exist, create all appropriate directories.
     */
    void createDirectory(FileLocation location) throws IOException;

    /**
     * Given a file path, delete that file or folder.
     * This may raise a CallCancelledException if the operation
     * is pending user interaction, in which case
     * clients should catch that exception and take
     * appropriate action to allow that operation to complete.
     */
    void delete(FileLocation path, boolean recursive) throws IOException;

    /**
     * Given a path, delete that file object and update ui based on if delete was
     * successful. Optionally, display any failed delete items in an error dialog.
     */
    void delete(Component parent,
                List<FileLocation> path,
                boolean recursive,
                Predicate<FileSystemEntry> safetyCheck,
                AsyncReceiver<FileLocation> postDeletion) throws IOException;

    /**
     * Perform move file. This will move the source file onto the destination file. Any
     * file already at the destination will be overwritten. This call will not raise an
     * error in that case. If either the source or the destination throws an error,
     * this method should raise an IOException.
     * @param src Location of source file
     * @param dest Location of destination file
     * @throws IOException thrown when there are OS or filesystem level issues
     */
    void move(FileLocation src, FileLocation dest) throws IOException;

    /**
     * 
     * Perform copy file. This will copy the source file onto the destination file. Any
     * file already at the destination will be overwritten. If any part of the copy fails,
     * this should later throw an IOException
     * 
     */
    void copy(FileLocation src, FileLocation dest) throws IOException;

    /**
     * Close the current transaction. A transaction must be closed or else no further
     * operations can be performed on the modified files. This allows FileSystem's
     * to perform operations on the files that can only be done when the user has
     * started and finished some operation.
     * If an exception is thrown, the operation has failed.
     */
    void close() throws IOException;

    /**
     * Set the last modified timestamp for the specified file.
     * The default implementation does nothing and returns false.
     * @param location The location of the file to edit.
     * @param value The timestamp value (in milliseconds).
     * @return True if successful (and the operation actually had an effect), false otherwise.
     */
    default boolean setLastModified(FileLocation location, Long value) {
        // A false result means the timestamp was not changed. File systems that cannot set it may
        // skip overriding this, and callers must check the result rather than assume the time was
        // applied. Both arguments are ignored here, including a null value.
        return false;
    }
}
