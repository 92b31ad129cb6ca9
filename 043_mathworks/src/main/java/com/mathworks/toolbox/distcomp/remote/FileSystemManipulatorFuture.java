package com.mathworks.toolbox.distcomp.remote;

/**
 * A future of this type can be used wherever a copy, list-attributes or remove-file future is
 * expected.
 */
public interface FileSystemManipulatorFuture extends CopyFuture,
                                                     ListFileAttributesFuture,
                                                     RemoveFileFuture
{
    // Aggregation interface.
}
