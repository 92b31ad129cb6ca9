/*
 * Describes a copy of one file: a local File and a remote path string.
 */
package com.mathworks.toolbox.distcomp.remote;

import java.io.File;

public interface CopySingleFileCommand extends CopyCommand {
    File getLocalFile();

    String getRemoteFile();
}
