package com.mathworks.util;

import java.io.File;

/**
 * Stand-in for the host's file-system notifier: project code tells it of files that it has
 * created, changed or moved, so that the host's file views refresh. Outside the host there is no
 * view to refresh, so the notices end here. Called members only.
 */
public class FileSystemNotifier {
    public void created(File file) {
    }

    public void changed(File file) {
    }

    public void moved(File from, File to) {
    }
}
