package com.mathworks.toolbox.shared.computils.file.diffreader.fileextraction.ui;

import com.mathworks.toolbox.shared.computils.file.resources.FileException;

import java.io.File;

public interface PostExtractAction {
    /**
     * The dialog calls this on the extraction thread after disposing itself.
     */
    void runPostExtractAction(File mine, File theirs) throws FileException;

    /**
     * @return a short string describing what the action does.
     */
    String getDescription();
}
