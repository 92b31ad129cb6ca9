package com.mathworks.instutil;

import java.io.File;

/**
 * Per-file permission changes. The boolean methods report success through their result.
 */
public interface FilePermissions {
    /**
     * Makes the file writable or read-only.
     */
    void setFileWriteable(File f, boolean isWritable) throws JNIException;

    /**
     * Updates a file's permissions to allow other users to access the file.
     *
     * @param permFile
     * @return boolean return true if the permissions were applied successfully.
     */
    public boolean allowOtherUserUpdate(File permFile, String aceValue);

    /**
     * Updates a file's permissions to allow users belonging to the identified
     * type, access to the file.
     *
     * @param permFile
     * @param trustee_type
     * @param ace_value
     * @param access_mask
     * @return
     */
    public boolean allowTrusteeTypeUpdate(File permFile, TrusteeType trustee_type, String ace_value, long access_mask);
}
