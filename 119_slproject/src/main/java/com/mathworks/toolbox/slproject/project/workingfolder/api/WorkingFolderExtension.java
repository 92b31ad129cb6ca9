package com.mathworks.toolbox.slproject.project.workingfolder.api;

import java.util.Collection;

/**
 * Entry point for working folders to be included within a project.
 */
public interface WorkingFolderExtension {

    /**
     * Gets all the derived working folders of from this extension
     * @return a collection of 1 or more working folders
     */
    Collection<WorkingFolder> getFolders();

    /**
     * Text shown for this extension as a whole, separate from each folder's own description.
     */
    public String getExtensionDescription();

    /**
     * @return the priority in which the extension should be rendered in the composite working folder component
     */
    public double getPriority();


}
