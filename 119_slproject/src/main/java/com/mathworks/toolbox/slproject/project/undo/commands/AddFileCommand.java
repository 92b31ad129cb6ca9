/*
 * Adds files to a project through a ProjectManager as an undoable step. execute records the files
 * the manager reports as added, and undo removes only those. Validation returns a new command that
 * shares this one's recorded lists. Its validity depends on whether the added files still exist.
 */
package com.mathworks.toolbox.slproject.project.undo.commands;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.undo.UndoableCommand;
import com.mathworks.toolbox.slproject.project.undo.managers.UndoableProjectManager;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;

public class AddFileCommand implements UndoableCommand {
    private final ProjectManager fProjectManager;
    private final Collection<File> fFiles;
    /**
     * Filled by execute and shared by reference with the commands that validate creates, so they
     * all see the same files.
     */
    private final Collection<File> fFilesAdded;
    private final boolean fValid;
    
    private final String fDescription = SlProjectResources.getUndoString("undo.command.addFile.description"); //$NON-NLS-1$
    private final Collection<String> fItemDescriptions;
    private final ProjectManager.Attribute[] fAttributes;
    
    /**
     * A new command starts valid, with nothing recorded yet.
     */
    public AddFileCommand(ProjectManager projectManager, Collection<File> files, ProjectManager.Attribute[] attributes) {
        this(projectManager, files, new ArrayList<File>(), true, new ArrayList<String>(), attributes);
    }
    
    private AddFileCommand(ProjectManager projectManager, Collection<File> files, Collection<File> filesAdded, boolean valid, Collection<String> itemDescriptions, ProjectManager.Attribute[] attributes) {
        fProjectManager = projectManager;
        fFiles = files;
        fFilesAdded = filesAdded;
        fValid = valid;
        fItemDescriptions = itemDescriptions;
        fAttributes = attributes;
    }
    
    public Collection<File> getFilesAdded() {
        return new ArrayList<File>(this.fFilesAdded);
    }
    
    /**
     * Clearing first means a repeated execute, for example on redo, replaces the recorded results
     * instead of accumulating duplicates.
     */
    public synchronized void execute() throws ProjectException {
        fFilesAdded.clear();
        fItemDescriptions.clear();
        fFilesAdded.addAll(fProjectManager.add(fFiles, fAttributes));
        fItemDescriptions.addAll(UndoableProjectManager.generateFileDescriptions(fFilesAdded));
    }
    
    /**
     * Uses the recorded list rather than fFiles, so undo touches only files the manager reported
     * as added; before any execute the list is empty.
     */
    public void undo() throws ProjectException {
        fProjectManager.remove(fFilesAdded);
    }
    
    public UndoableCommand validateExecute() {
        return validate();
    }
    
    public UndoableCommand validateUndo() {
        return validate();
    }
    
    private UndoableCommand validate() {
        final Collection<String> errId = new LinkedList<String>();
        // The error ids collected by the existence check become the new command's item
        // descriptions.
        boolean valid = UndoableProjectManager.checkFilesExist(fFilesAdded, errId);
        return new AddFileCommand(fProjectManager, fFiles, fFilesAdded, valid, errId, fAttributes);
    }
    
    /**
     * The single validity flag answers both isExecutable and isUndoable.
     */
    public boolean isExecutable() {
        return fValid;
    }
    
    public boolean isUndoable() {
        return fValid;
    }
    
    public String getDescription() {
        return fDescription;
    }
    
    public String getDetailedDescription() {
        return null;
    }
    
    public Collection<String> getAffectedItemDescriptions() {
        return new ArrayList<String>(fItemDescriptions);
    }
}
