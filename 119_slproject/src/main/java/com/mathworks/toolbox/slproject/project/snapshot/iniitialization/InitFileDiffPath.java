/*
 * Tree node for an initialization file, displayed by its file path.
 */
package com.mathworks.toolbox.slproject.project.snapshot.iniitialization;

import com.mathworks.toolbox.slproject.project.snapshot.UniquePath;

public class InitFileDiffPath extends UniquePath<UniqueInitializationFile> {

    public InitFileDiffPath(UniqueInitializationFile rawPath) {
        super(rawPath);
    }

    @Override
    public String getName() {
        // The node label is the full file path of the wrapped file.
        return getRawPath().getFilePath();
    }
}
