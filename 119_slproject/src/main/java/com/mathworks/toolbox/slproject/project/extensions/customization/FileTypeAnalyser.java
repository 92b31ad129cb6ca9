package com.mathworks.toolbox.slproject.project.extensions.customization;

import com.mathworks.toolbox.slproject.project.labels.builtin.FileClass;

import java.io.File;

/**
 * An analyser that examines files to determine their {@link FileClass}.
 *
 * @see FileTypeAnalyserProvider
 */
public interface FileTypeAnalyser {
    /**
     * Classifies the given file.
     *
     * @param file the file to classify.
     *
     * @return the classification for the file.
     */
    public FileClass classify(File file);
}
