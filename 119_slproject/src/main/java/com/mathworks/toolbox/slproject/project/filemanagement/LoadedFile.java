/*
 * Holds a loaded file's name, path and blocking statuses and turns them into a java.io.File,
 * preferring the path unless it is empty; the static toFile applies that rule to each element of a
 * collection.
 */
package com.mathworks.toolbox.slproject.project.filemanagement;

import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.slproject.project.filemanagement.closablestatus.BlockingStatus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class LoadedFile {
    private final String fFileName;
    private final String fFilePath;
    private final Collection<BlockingStatus> fBlockingStatus;

    public LoadedFile(final String fileName,
                      final String filePath,
                      final Collection<BlockingStatus> blockingStatus) {
        fFileName = fileName;
        fFilePath = filePath;
        // The statuses are copied, so later changes to the caller's collection do not reach this
        // object.
        fBlockingStatus = new ArrayList<BlockingStatus>(blockingStatus);
    }

    public String getFileName() {
        return fFileName;
    }

    public String getFilePath() {
        return fFilePath;
    }

    public Collection<BlockingStatus> getBlockingStatus() {
        return Collections.unmodifiableCollection(fBlockingStatus);
    }

    public File toFile() {
        // For example, name "m.slx" with path "" gives new File("m.slx"); a null path throws here
        // instead.
        if (fFilePath.isEmpty()) {
            return new File(fFileName);
        }
        return new File(fFilePath);
    }

    public static Collection<File> toFile(final Collection<LoadedFile> loadedFiles) {
        return ListTransformer.transform(loadedFiles, new SafeTransformer<LoadedFile, File>() {
            @Override
            public File transform(final LoadedFile loadedFile) {
                return loadedFile.toFile();
            }
        });
    }
}
