package com.mathworks.matlab.api.explorer;

/** Shows an entry (such as an archive) as a folder of another file system. */
public interface AutoMounter {

    boolean isApplicable(FileSystemEntry entry);

    FileSystem mount(FileSystemEntry entry);
}
