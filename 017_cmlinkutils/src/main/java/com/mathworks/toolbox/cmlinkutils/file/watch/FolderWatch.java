package com.mathworks.toolbox.cmlinkutils.file.watch;

import com.mathworks.toolbox.cmlinkutils.types.ChangeType;

import java.io.File;
import java.io.IOException;

/**
 * A handle on changes under a folder tree. disable and enable suppress and restore listener calls,
 * and stop ends this handle's monitoring.
 */
public interface FolderWatch {
    /**
     * Stop monitoring a folder and any subfolders
     *
     * @throws IOException If there is a problem stopping monitoring
     */
    void stop() throws IOException;

    void enable();

    void disable();

    void add(Listener someListener);

    void remove(Listener someListener);

    /**
     * Called on whichever thread handles the watch key, once per changed path.
     */
    interface Listener {
        /**
         * Called when a change is detected to the files in a directory
         *
         * @param file The file that has changed
         * @param changeType The type of change that has occurred
         */
        void filesChanged(File file, ChangeType changeType);
    }
}
