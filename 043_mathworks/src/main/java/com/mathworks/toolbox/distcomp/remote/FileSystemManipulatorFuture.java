package com.mathworks.toolbox.distcomp.remote;

/**
 * A future of this type can be used wherever a copy, list-attributes, remove-file or
 * make-directory future is expected.
 */
public interface FileSystemManipulatorFuture extends CopyFuture,
                                                     ListFileAttributesFuture,
                                                     RemoveFileFuture,
                                                     MakeDirectoryFuture
{
    // Aggregation interface.
}
