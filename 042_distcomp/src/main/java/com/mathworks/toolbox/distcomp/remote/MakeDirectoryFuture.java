package com.mathworks.toolbox.distcomp.remote;

/**
 * The future of a {@link MakeDirectoryCommand}: it ends once the folder is made.
 */
public interface MakeDirectoryFuture extends Future {
}
