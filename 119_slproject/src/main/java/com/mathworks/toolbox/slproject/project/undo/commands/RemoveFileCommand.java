/*
 * Removes files from a project as an undoable step, keeping enough state to restore the files and
 * their labels. When the command is valid, execute snapshots the labels of the requested files
 * plus any child project files that ManagerUtilities adds. It then removes the files and records
 * the ones the manager reports as removed. undo re-adds those files, replaces each file's current
 * labels with the snapshot and copies annotation data back by UUID. Validation builds a new
 * command from copies of this state; it is valid only if the removed files pass the existence
 * check and no requested entry is a directory.
 */
package com.mathworks.toolbox.slproject.project.undo.commands;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.managers.ManagerUtilities;
import com.mathworks.toolbox.slproject.project.metadata.label.FileLabel;
import com.mathworks.toolbox.slproject.project.metadata.label.Label;
import com.mathworks.toolbox.slproject.project.undo.UndoableCommand;
import com.mathworks.toolbox.slproject.project.undo.managers.UndoableProjectManager;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class RemoveFileCommand implements UndoableCommand {
    private final ProjectManager fProjectManager;
    private final Collection<File> fFiles;
    private final Collection<File> fFilesRemoved;
    /**
     * Label snapshot per file, taken by execute and read by undo for every removed file.
     */
    private final Map<File, Collection<FileLabel>> fLabels;
    private final boolean fValid;
    
    private final String fDescription = SlProjectResources.getUndoString("undo.command.removeFile.description"); //$NON-NLS-1$
    /**
     * Replaced wholesale by execute with descriptions of the removed files.
     */
    private Collection<String> fItemDescriptions = null;
    private final ProjectManager.Attribute[] fAttributes;
    
    public RemoveFileCommand(ProjectManager projectManager, Collection<File> files, ProjectManager.Attribute[] attributes) {
        this(projectManager, files,
                new ArrayList<File>(),
                new HashMap<File, Collection<FileLabel>>(),
                true,
                new ArrayList<String>(),
                attributes);
    }
    
    /**
     * Copies every collection, so a validated command never shares state with the command it came
     * from.
     */
    public RemoveFileCommand(ProjectManager projectManager, Collection<File> files, Collection<File> filesRemoved, Map<File, Collection<FileLabel>> labels, boolean valid, Collection<String> itemDescriptions, ProjectManager.Attribute[] attributes) {
        this.fProjectManager = projectManager;
        this.fFiles = new ArrayList<File>(files);
        this.fFilesRemoved = new ArrayList<File>(filesRemoved);
        this.fLabels = new HashMap<File, Collection<FileLabel>>(labels);
        // Any directory among the requested files makes the command invalid, whatever valid says.
        this.fValid = valid && !ManagerUtilities.containsADirectory(fFiles);
        this.fItemDescriptions = new ArrayList<String>(itemDescriptions);
        this.fAttributes = attributes;
    }
    
    public Collection<File> getFilesRemoved() {
        return new ArrayList<File>(this.fFilesRemoved);
    }
    
    public void execute() throws ProjectException {
        // Cleared even when no snapshot is taken, so an earlier snapshot is not reused.
        fLabels.clear();
        if (this.fValid) {
            // Labels are read before remove below, while the files are still in the project.
            for (File file : ManagerUtilities.addAnyChildProjectFiles(this.fProjectManager, this.fFiles)) {
                Collection<FileLabel> fileLabels = this.fProjectManager.getLabels(file);
                fLabels.put(file, fileLabels);
            }
        }
        
        fFilesRemoved.clear();
        fFilesRemoved.addAll(this.fProjectManager.remove(this.fFiles, this.fAttributes));
        
        // Descriptions reflect what was actually removed, not what was requested.
        this.fItemDescriptions = UndoableProjectManager.generateFileDescriptions(this.fFilesRemoved);
    }
    
    public void undo() throws ProjectException {
        this.fProjectManager.add(this.fFilesRemoved);
        
        for (File file : this.fFilesRemoved) {
            Collection<File> fileColl = new ArrayList<File>();
            fileColl.add(file);
            Collection<FileLabel> currentLabels = this.fProjectManager.getLabels(file); 
            // Strips whatever labels the re-added file has now, so after the next line its labels
            // match the snapshot exactly.
            this.fProjectManager.removeLabels(fileColl, RemoveFileCommand.convert(currentLabels) );
            this.fProjectManager.addLabels(fileColl, RemoveFileCommand.convert(this.fLabels.get(file)));
            
            // The labels attached now are fetched again and keyed by UUID, because annotation data
            // must go onto those objects.
            Map<String, FileLabel> labelIDMap = createLabelIDMap( fProjectManager.getLabels(file) ); 
            for (FileLabel originalLabel : this.fLabels.get(file)) {
                Object originalAnnotation = originalLabel.getData();
                if (originalAnnotation == null) { 
                    continue;
                }
                // Restore the label annotation
                FileLabel labelToAnnotate = labelIDMap.get(originalLabel.getUUID());
                // A snapshot UUID no longer on the file is skipped.
                if (labelToAnnotate == null) {
                    continue;
                }
                labelToAnnotate.setData(originalAnnotation);
            }
        }

    }
    
    /**
     * Widens FileLabel to Label, which the removeLabels and addLabels calls take.
     */
    private static Collection<Label> convert(Collection<FileLabel> labels) {
        Collection<Label> newLabels = new ArrayList<Label>();
        for (Label label : labels) {
            newLabels.add(label);
        }
        return newLabels;
    }
    
    /**
     * If two labels share a UUID, the later one wins.
     */
    private static Map<String, FileLabel> createLabelIDMap(Collection<FileLabel> labels) {
        Map<String, FileLabel> labelIDMap = new HashMap<String, FileLabel>(); 
        for (FileLabel label : labels) {
            labelIDMap.put(label.getUUID(), label);
        }
        return labelIDMap; 
    }
    
    public UndoableCommand validateExecute() {
        return validate();
    }
    
    public UndoableCommand validateUndo() {
        return validate();
    }
    
    private UndoableCommand validate() {
        final Collection<String> errId = new LinkedList<String>();
        // The error ids from the existence check become the new command's item descriptions.
        boolean valid = UndoableProjectManager.checkFilesExist(this.fFilesRemoved, errId);
        return new RemoveFileCommand(this.fProjectManager, this.fFiles, this.fFilesRemoved, this.fLabels, valid, errId, this.fAttributes);
    }
    
    public boolean isExecutable() {
        return this.fValid;
    }
    
    public boolean isUndoable() {
        return this.fValid;
    }
    
    public String getDescription() {
        return this.fDescription;
    }
    
    public String getDetailedDescription() {
        return null;
    }
    
    public Collection<String> getAffectedItemDescriptions() {
        return new ArrayList<String>(this.fItemDescriptions);
    }
}
