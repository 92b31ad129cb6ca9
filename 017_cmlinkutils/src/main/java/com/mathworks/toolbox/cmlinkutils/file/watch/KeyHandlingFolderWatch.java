/*
 * Extends FolderWatch with what a key dispatcher needs: asking whether a WatchKey was registered
 * by this watch, and processing that key's pending events.
 */
package com.mathworks.toolbox.cmlinkutils.file.watch;

import java.io.IOException;
import java.nio.file.WatchKey;

public interface KeyHandlingFolderWatch extends FolderWatch {
    void handle(WatchKey key) throws IOException;

    boolean hasKey(WatchKey key);
}
