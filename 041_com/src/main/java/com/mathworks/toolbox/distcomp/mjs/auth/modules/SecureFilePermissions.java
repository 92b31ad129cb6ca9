/*
 * Restricts a file's POSIX permissions to its owner, either read-only or read-write-execute, and
 * leaves files untouched on Windows. Both permission sets are built once in the static block and
 * shared by the two methods, which log the change before applying it.
 */
package com.mathworks.toolbox.distcomp.mjs.auth.modules;

import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;
import com.mathworks.util.PlatformInfo;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.util.EnumSet;
import java.util.Set;

public class SecureFilePermissions {
    private static final Set<PosixFilePermission> POSIX_OWNER_READ_ONLY;
    private static final Set<PosixFilePermission> POSIX_OWNER_WRITABLE_ONLY;

    private SecureFilePermissions() {}

    static {
        POSIX_OWNER_READ_ONLY = EnumSet.of(PosixFilePermission.OWNER_READ);
        // With owner execute set, a directory given here remains searchable by its owner.
        POSIX_OWNER_WRITABLE_ONLY = EnumSet.of(
                PosixFilePermission.OWNER_READ, PosixFilePermission.OWNER_WRITE,
                PosixFilePermission.OWNER_EXECUTE);
    }

    /**
     * Make the specified file owner-readable and nothing else.
     * Does nothing on Windows.
     */
    public static void makeOwnerReadableOnly(Path path) throws IOException {
        if (!PlatformInfo.isWindows()) {
            PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Setting " + path + " to owner read only.");
            // setPosixFilePermissions replaces the whole permission set, so any group and other
            // bits present before are cleared, not just the owner bits adjusted.
            Files.setPosixFilePermissions(path, POSIX_OWNER_READ_ONLY);
        }
    }

    /**
     * Make the specified file owner-readable, -writable and -executable
     * and nothing else. Does nothing on Windows.
     */
    public static void makeOwnerWritableOnly(Path path) throws IOException {
        if (!PlatformInfo.isWindows()) {
            PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Setting " + path + " to owner writable only.");
            Files.setPosixFilePermissions(path, POSIX_OWNER_WRITABLE_ONLY);
        }
    }
}
