package com.mathworks.services;

import java.util.EventListener;

/*
 * Stand-in for the host library's com.mathworks.services.FileListener (in no part): told when a
 * file is opened, closed, saved, changed or renamed. Called members only.
 */
public interface FileListener extends EventListener {
    void fileOpened(FileEvent e);

    void fileClosed(FileEvent e);

    void fileSaved(FileEvent e);

    void fileChanged(FileEvent e);

    void fileRenamed(FileEvent e);

    void fileDeleted(FileEvent e);
}
