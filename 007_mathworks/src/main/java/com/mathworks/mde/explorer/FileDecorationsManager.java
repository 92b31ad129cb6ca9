package com.mathworks.mde.explorer;

import java.nio.file.Path;

/**
 * Static utility with no instances; refresh forwards the path to Explorer.
 */
public final class FileDecorationsManager {

    private FileDecorationsManager() {};
    
    /**
     * Notifies decorations manager that the decorations for a particular file have changed and need to be refreshed.
     * @param path The path for which decorations need to be refreshed.
     */
    public static void refresh(Path path) {
        Explorer.getInstance().refresh(path);
    }
}
