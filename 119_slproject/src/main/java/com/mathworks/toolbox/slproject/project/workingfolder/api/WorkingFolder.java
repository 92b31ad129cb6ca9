package com.mathworks.toolbox.slproject.project.workingfolder.api;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;

import java.io.File;
import java.util.Map;

/**
 * 'working folders' can provide several services for a root project:
 * <ul>
 * <li>Role and validation of a folder</li>
 * <li>List and default path of files contained within a folder</li>
 * <li>Respond to started up and shut down operations</li>
 * </ul>
 */
public interface WorkingFolder {

    /**
     * A unique key for a working folder, can be any alpha-numeric string
     * @return unique folder key
     */
    public String getKey();

    /**
     * A descriptor of the folder, such as "Startup Folder" or "Output Folder"
     * @return human readable folder description
     */
    public String getDescription();

    /**
     * Name for the folder when no folder has been specified
     */
    public String getNotSpecifiedName();

    /**
     * Actions for the working folder to take when the project is first opened
     * @param folder The resolved folder value at the time the project first started up
     * @throws ProjectException
     */
    public void runStartUpAction(File folder) throws ProjectException;

    /**
     * Actions for the working folder to take whenever the project start up runner or 'update' button
     * is run.
     * @param folder The resolved folder value at the time update was run
     * @throws ProjectException
     */
    public void runUpdateAction(final File folder) throws ProjectException;


    /**
     * Clears contents of working folder.
     * @throws ProjectException
     */
    void runClearAction() throws ProjectException;

    /**
     * Actions for the working folder to take when the project is close
     * @throws ProjectException
     */
    void runShutdownAction() throws ProjectException;

    /**
     * Verifies that a path provided is valid for the folder.
     *
     * @param folder a folder that may or may not actually exist
     * @return the validated file
     * @throws ProjectException the operation was unsuccessful for any reason.
     */
    public File validateFolder(File folder) throws ProjectException;


    /**
     *
     * @return If the folder is type {@link Type#FILE} the file option dialog UI component should be used
     * otherwise if {@link Type#FOLDER} the folder option dialog UI component should be used.
     */
    Type getType();

    /**
     * Return the extensions and descriptions that the FileChooserDialog component can use
     *
     * @return any extensions to append to shared startup folder dialog generation for a particular project or {@link java.util.Collections#emptyMap()}
     * if this option isn't required.
     */
    Map<String, String> getAllowedExtensions();

    /**
     * The default path for folder, could be eclipsed by user setting.
     *
     * @return the default path for the folder
     */
    File getDefaultPath();

    /**
     * Picks the chooser UI. FILE uses the file option dialog. FOLDER uses the folder option
     * dialog.
     */
    public enum Type {
        FILE, FOLDER
    }


}
