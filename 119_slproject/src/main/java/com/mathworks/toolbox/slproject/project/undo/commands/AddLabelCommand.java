/*
 * Attaches labels to files as an undoable step. The constructor drops files that already carry
 * every requested label. execute adds the labels to the remaining files and keeps the FileLabel
 * objects that addLabels returns. undo removes the labels from those files, then re-attaches each
 * kept FileLabel and copies its data back by UUID. The descriptions are fixed at construction.
 */
package com.mathworks.toolbox.slproject.project.undo.commands;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.labels.ProjectLabelInformationProvider;
import com.mathworks.toolbox.slproject.project.metadata.label.FileLabel;
import com.mathworks.toolbox.slproject.project.metadata.label.Label;
import com.mathworks.toolbox.slproject.project.undo.managers.UndoableProjectManager;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

public class AddLabelCommand extends ValidCommand {

    private final Collection<File> fFiles;
    private final Collection<Label> fLabels;
    private final ProjectManager fProjectManager;
    /**
     * Holds what addLabels returned on the last execute; undo re-attaches each of these.
     */
    private final Collection<FileLabel> fRemovedLabels = new ArrayList<FileLabel>();
    
    public AddLabelCommand(ProjectManager projectManager, Collection<File> files, Collection<Label> labels) throws ProjectException {
        // Item descriptions come from the unfiltered files argument, so they still list files that
        // the filtering below drops.
        super(createDescription(), getDetailedDescription(labels), UndoableProjectManager.generateFileDescriptions(files));
        fProjectManager = projectManager;
        fLabels = new ArrayList<Label>(labels);
        // A copy, so the filtering below never changes the caller's collection.
        fFiles = new ArrayList<File>(files);
        

        ProjectLabelInformationProvider informationProvider = new ProjectLabelInformationProvider(projectManager);
        // Iterates the original argument while removing from the copy, which avoids modifying the
        // collection being iterated.
        for (File file : files) {
            boolean allLabelsContained = true;
            for (Label label : labels) {
                // &= evaluates every label. For example, if a file has A and B and the request is
                // {A, C}, the result is false and the file stays; with an empty labels collection
                // every file is dropped.
                allLabelsContained &= informationProvider.isLabelAttachedToFile(file, label);
                
            }
            if (allLabelsContained) {
                fFiles.remove(file); 
            }
            
        }

    }
    
    public Collection<FileLabel> getRemovedLabels() {
        return new ArrayList<FileLabel>(this.fRemovedLabels);
    }
    
    public void execute() throws ProjectException {
        fRemovedLabels.clear();
        Collection<FileLabel> labels = fProjectManager.addLabels(fFiles, fLabels);
        fRemovedLabels.addAll(labels);
    }
    
    public void undo() throws ProjectException {
        // Acts on the filtered files only, the same set execute labelled.
        fProjectManager.removeLabels(fFiles, fLabels);
        
        for (FileLabel removed : this.fRemovedLabels) {
            File file = removed.getFile();
            // Each kept label is re-attached to its own file, one at a time.
            fProjectManager.addLabels(Collections.<File>singleton(file), Collections.<Label>singleton(removed));
            // When the kept label carried data, that data is copied onto the label with the same
            // UUID now on the file.
            if (removed.getData() != null) {
                //annotation was also removed
                Collection<FileLabel> labels = fProjectManager.getLabels(file);
                for (FileLabel label : labels) {
                    if (label.getUUID().equals(removed.getUUID())) {
                        label.setData(removed.getData());
                    }
                    
                }
            }
            
        }
    }
    
    private static String getDetailedDescription(Collection<Label> labels) {
        StringBuilder description = new StringBuilder();
        
        // The explicit iterator lets hasNext decide the separator, so two labels give "first,
        // second" with no trailing comma.
        for (Iterator<Label> iter = labels.iterator(); iter.hasNext();) {
            Label label = iter.next();
            String labelDescription = SlProjectResources.getString("label.labelDescription", label.getCategory().getName(), label.getName()); //$NON-NLS-1$
            description.append(labelDescription);
            if (iter.hasNext()) {
                description.append(", "); //$NON-NLS-1$
            }
        }
        return description.toString();
    }
    
    private static String createDescription() {
        return SlProjectResources.getUndoString("undo.command.addLabel.description"); //$NON-NLS-1$
    }
    
}
