package com.mathworks.toolbox.distcomp.remote;

/**
 * A reference to a running copy process.
 * 
 * @see CopyCommand
 */
public interface CopyFuture extends Future {
}
