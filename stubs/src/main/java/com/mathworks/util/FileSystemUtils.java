package com.mathworks.util;

/**
 * Stand-in for the host's file-system utilities: hands out the one notifier. Called members only.
 */
public final class FileSystemUtils {
    private static final FileSystemNotifier NOTIFIER = new FileSystemNotifier();

    private FileSystemUtils() {
    }

    public static FileSystemNotifier getFileSystemNotifier() {
        return NOTIFIER;
    }
}
