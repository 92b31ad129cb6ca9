/*
 * Describes a multi-file copy: local files mapped to remote paths, both root directories, and an
 * archive format.
 */
package com.mathworks.toolbox.distcomp.remote;

import java.io.File;
import java.util.Map;

public interface CopyMultipleFilesCommand extends CopyCommand {
    Map<File, String> getLocalFilesToRemotePathsMap();
    
    String getRemoteFilesRootDirectory();

    File getLocalFilesRootDirectory();
    
    FileArchiveType getFileArchiveType();
}
