package com.mathworks.instutil;

import com.mathworks.util.PlatformInfo;

import java.io.File;

/**
 * Loads the native instutil library when constructed. Windows changes go through it; other
 * platforms use chmod.
 */
public class FilePermissionsUtil extends NativeUtility implements FilePermissions {

    /**
     * Throws JNIException if the library cannot be loaded from libDir.
     */
    public FilePermissionsUtil(final String libDir) throws JNIException {
        super(libDir);
    }

    @Override
    public void setFileWriteable(final File file, final boolean writable) throws JNIException {
        try {
            // A missing file is left alone and no error is raised.
            if (file.exists()) {
                String absolutePath = file.getAbsolutePath();

                if (writable) {
                    changeFileAttribute(absolutePath, "w");
                } else {
                    changeFileAttribute(absolutePath, "r");
                }
            }
        } catch (final Throwable t) {
            // Any failure, including a missing native symbol, is rewrapped so callers handle one
            // exception type.
            throw new JNIException(t);
        }
    }

    private native void changeFileAttribute(final String filename, final String mod);

    /**
     * This function will modify the file permissions on the file passed in.
     *
     * @param filename
     * @param trusteeType
     * @param trustee
     * @param accessMask
     * @return
     */
    public boolean allowTrusteeTypeUpdate(File filename, TrusteeType trusteeType, String trustee, long accessMask) {
        boolean retVal = false;
        
        // On Windows the trustee, type and mask go to the native ACL code. Elsewhere they are
        // ignored and the file is made read-write for everyone with chmod 666.
        if (PlatformInfo.isWindows()) {
            retVal = addUsersACE(filename, trusteeType, trustee, accessMask);
        } else {
            try {
                if (filename.exists()) {
                    final String[] command = new String[] {"chmod", "666", (filename.getAbsolutePath())};

                    try {
                        // Uses the executor's 10 s default timeout. A timeout or launch failure is
                        // caught below and reported as false.
                        int exitValue = (new ProcessExecutorImpl()).executeWithTimeout(command);
                        
                        if (exitValue != 0) {
                                retVal = false;
                        } else {
                                retVal = true;
                        }
                    } catch (final Throwable ArgException) {
                        retVal = false;
                    }
                } else { // File does not exist in the first place do nothing
                    // On non-Windows platforms a missing file counts as success.
                    retVal = true;
                }
            } catch (final Throwable any) {
                retVal = false;
            }
        }
        return retVal;
    }

    public boolean allowOtherUserUpdate(File file, String trustee) {
        boolean retValue = false;
        // If we are in windows add ACE for USERS upto Modify/Write privileges.
        retValue = allowTrusteeTypeUpdate(file, TrusteeType.TRUSTEE_IS_USER, trustee, 0x10000000);
        return retValue;
    }

    /**
     * This function add the users ACE to the existing file's DACL.
     *
     * AddACEToFilesDACL adds an additional Access Control Entry to the
     * specified file without removing existing ACE's
     *
     * @param filename
     * @param trusteeType
     * @param trustee
     * @param access_mask
     * @return
     */
    private boolean addUsersACE(File filename, TrusteeType trusteeType, String trustee, long access_mask) {
        final long maxAccessMask = 4294967295L;
        boolean retValue = false;
        int exitval = 0;
        String trusType = "0";

        // Convert TrusteeType enum class to a string so that can be used by
        // the native code.
        if (trusteeType == TrusteeType.TRUSTEE_IS_UNKNOWN) {
            trusType = "0";
        } else if (trusteeType == TrusteeType.TRUSTEE_IS_USER) {
            trusType = "1";
        } else if (trusteeType == TrusteeType.TRUSTEE_IS_GROUP) {
            trusType = "2";
        } else if (trusteeType == TrusteeType.TRUSTEE_IS_DOMAIN) {
            trusType = "3";
        } else if (trusteeType == TrusteeType.TRUSTEE_IS_ALIAS) {
            trusType = "4";
        } else if (trusteeType == TrusteeType.TRUSTEE_IS_WELL_KNOWN_GROUP) {
            trusType = "5";
        } else if (trusteeType == TrusteeType.TRUSTEE_IS_DELETED) {
            trusType = "6";
        } else if (trusteeType == TrusteeType.TRUSTEE_IS_INVALID) {
            trusType = "7";
        } else if (trusteeType == TrusteeType.TRUSTEE_IS_COMPUTER) {
            trusType = "8";
        }

        try {
            // Example: a mask of 4294967295 (2^32 - 1) or more is not sent. A skipped call leaves
            // exitval at 0, which is returned as true.
            if (filename.isFile() && (access_mask < maxAccessMask)) {
                exitval = addACEToFilesDACL(filename.getAbsolutePath(), trusType, trustee, access_mask);
            }
        } catch (Throwable any) {
            // A thrown native error is mapped to a nonzero value, so it gives false like a
            // nonzero native return.
            exitval = -1;
        }
        if (exitval == 0) {
            retValue = true;
        }
        return retValue;
    }

    private native int addACEToFilesDACL(String dirFileName, String trusType, String trustee, long aceVal);

    /**
     * Same convention as addUsersACE: true unless the native check returns nonzero. A non-file
     * also gives true; a thrown error gives false.
     */
    public boolean verifyUsersACE(File filename, String trustee, long access_mask) {
        int exitval = 0;
        boolean retValue = false;
        try {
            if (filename.isFile()) {
                exitval = verifyACEToFilesDACL(filename.getAbsolutePath(), trustee, access_mask);
            }
        } catch (Throwable any) {
            exitval = -1;
        }

        if (exitval == 0) {
            retValue = true;
        }
        return retValue;

    }

    private native int verifyACEToFilesDACL(String dirFileName, String trustee, long aceVal);
}
