/*
 * Static helpers that apply dragged project labels or entry point groups to the file they were
 * dropped on. Each public method reads a collection from the Transferable by its flavor, and a
 * private method then updates the project. A ProjectException goes to the given handler, while
 * flavor and IO errors from reading the data are thrown to the caller.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.treeview.draganddrop;

import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPoint;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointDefinition;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointGroup;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointManager;
import com.mathworks.toolbox.slproject.project.hierarchy.treeNodes.drag.EntryPointGroupLabelTransferProvider;
import com.mathworks.toolbox.slproject.project.hierarchy.treeNodes.drag.LabelTransferableProvider;
import com.mathworks.toolbox.slproject.project.labels.ProjectLabelInformationProvider;
import com.mathworks.toolbox.slproject.project.metadata.label.Label;

import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;

public class ProjectFileTransferUtils {

    private ProjectFileTransferUtils() {
    }

    @SuppressWarnings("unchecked")
    public static void applyLabels(final Transferable transferable, final File target, final ProjectManager projectManager, final ExceptionHandler exceptionHandler) throws IOException, UnsupportedFlavorException {
        // The unchecked cast relies on the label flavor carrying a Collection of Label.
        applyLabel((Collection<Label>) transferable.getTransferData(LabelTransferableProvider.DATA_FLAVOUR), target, projectManager, exceptionHandler);
    }

    /**
     * Returns false for an empty label collection. Errors from reading the data pass to the
     * caller.
     */
    public static boolean containsLabels(final Transferable transferable) throws IOException, UnsupportedFlavorException {
        return !getLabels(transferable).isEmpty();
    }

    @SuppressWarnings("unchecked")
    private static Collection<Label> getLabels(final Transferable transferable) throws IOException, UnsupportedFlavorException {
        return (Collection<Label>) transferable.getTransferData(LabelTransferableProvider.DATA_FLAVOUR);
    }

    private static void applyLabel(final Collection<Label> labels, final File target, final ProjectManager projectManager, final ExceptionHandler exceptionHandler) {
        try {
            // Runs before addLabels, so if this check throws, no labels are added.
            ProjectLabelInformationProvider.ensureLabelSetRespectsSingleValueStatus(labels);
            projectManager.addLabels(Arrays.asList(target), labels);
        } catch (ProjectException aE) {
            exceptionHandler.handle(aE);
        }
    }

    @SuppressWarnings("unchecked")
    public static void applyGroups(final Transferable transferable, final File target, final ProjectManager projectManager, final ExceptionHandler exceptionHandler) throws IOException, UnsupportedFlavorException {
        // The unchecked cast relies on the group flavor carrying a Collection of EntryPointGroup.
        applyGroup((Collection<EntryPointGroup>) transferable.getTransferData(EntryPointGroupLabelTransferProvider.DATA_FLAVOUR), target, projectManager, exceptionHandler);
    }

    private static void applyGroup(final Collection<EntryPointGroup> groups, final File target, final ProjectManager projectManager, final ExceptionHandler exceptionHandler) {
        try {
            final EntryPointManager entryPointManager = projectManager.getEntryPointManager();

            // Don't want to overwrite entry point settings completely when dragging to a groups folder, so preserve context
            final EntryPoint existingEntryPoint = entryPointManager.getEntryPoint(target);

            final EntryPointDefinition newEntryPoint;
            // A file with no entry point yet gets a fresh definition for that file.
            if (existingEntryPoint == null) {
                newEntryPoint = new EntryPointDefinition(target);
            } else {
                newEntryPoint = new EntryPointDefinition(existingEntryPoint);
            }

            // Only the first group is applied. An empty collection throws NoSuchElementException,
            // which the ProjectException catch does not handle.
            newEntryPoint.setGroup(groups.iterator().next());

            entryPointManager.setEntryPoint(newEntryPoint);
        } catch (ProjectException aE) {
            exceptionHandler.handle(aE);
        }
    }
}
