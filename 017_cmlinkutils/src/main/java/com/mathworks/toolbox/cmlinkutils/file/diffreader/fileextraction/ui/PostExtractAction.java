package com.mathworks.toolbox.cmlinkutils.file.diffreader.fileextraction.ui;

import com.mathworks.toolbox.shared.computils.file.resources.FileException;

import java.io.File;

/**
 * PostExtractAction associates a client specific action to
 * run after extraction of conflict marks has completed.
 */
public interface PostExtractAction {
    /**
     * The implementation that defines any operation to be performed after
     * extraction has completed
     * @param aMineFile the extracted "mine" file
     * @param aTheirsFile the extracted "theirs" file
     * @throws FileException if the action fails
     */
    public void runPostExtractAction(final File aMineFile, final File aTheirsFile) throws FileException;

    /**
     * Access to a String description that is suitable to be displayed to end
     * users when prompting which action to take
     * @return the description of the action
     */
    public String getDescription();
}
