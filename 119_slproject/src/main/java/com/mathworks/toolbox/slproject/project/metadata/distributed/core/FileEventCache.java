package com.mathworks.toolbox.slproject.project.metadata.distributed.core;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;

import java.io.File;
import java.util.Collection;

/**
 * Caches the add/delete/save events until the publish command is issued.
 *
 * Once the publish command is issued, then calls the pre and post hooks.
 */
interface FileEventCache {
    /**
     * Files are collected here and reported to listeners only when the pre- and post-event
     * messages are dispatched around the write.
     */
    void add(File fileToWrite);

    void addAll(Collection<File> filesToWrite);

    void remove(File fileToDelete);

    /**
     * Empties the pending files, so later dispatches report only files added afterwards.
     */
    void clear();

    Collection<File> getFilesInCache();

    /**
     * Called before writing with the list of files written
     * @throws com.mathworks.toolbox.slproject.Exceptions.ProjectException
     */
    void dispatchPreEventMessage() throws ProjectException;

    /**
     * Called after writing with the list of files written
     * @throws ProjectException
     */
    void dispatchPostEventMessage() throws ProjectException;
}
