package com.mathworks.storage.provider;

/**
 * Denotes whether a change to a folder relates to a file or folder.
 */
public enum EventEntryType
{
    /**
     * The folder entry is a file.
     */
    File,

    /**
     * The folder entry is a folder.
     */
    Folder;
}
