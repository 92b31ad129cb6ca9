/*
 * Builds a Transferable that carries the dragged explorer entries as a CopiedProjectFileSet tagged
 * with the project root. The root is read once, when the provider is constructed. The transfer
 * handler combines this transferable with the standard file data.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.treeview.draganddrop;

import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.ProjectManager;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.List;

public class ProjectFileTransferableProvider {

    private final File fRoot;

    /**
     * isDataFlavorSupported accepts any flavor whose representation class is CopiedProjectFileSet.
     */
    public static final DataFlavor DATA_FLAVOUR = new DataFlavor(CopiedProjectFileSet.class, "Project Files");

    public ProjectFileTransferableProvider(ProjectManagementSet projectManagementSet) {
        final ProjectManager projectManager = projectManagementSet.getProjectManager();
        this.fRoot = projectManager.getProjectRoot();
    }

    Transferable provide(List<FileSystemEntry> draggedItems) {
        final Collection<File> files = ListTransformer.transform(draggedItems, new SafeTransformer<FileSystemEntry, File>() {
            public File transform(FileSystemEntry input) {
                // Each entry is mapped to the file at its location.
                return input.getLocation().toFile();
            }
        });

        final CopiedProjectFileSet copiedProjectFileSet = new CopiedProjectFileSet(fRoot, files);

        return new Transferable() {

            public DataFlavor[] getTransferDataFlavors() {
                return new DataFlavor[]{DATA_FLAVOUR};
            }

            public boolean isDataFlavorSupported(DataFlavor flavor) {
                return flavor.getRepresentationClass().equals(CopiedProjectFileSet.class);
            }

            // Returns the same set for any flavor requested, without checking the flavor.
            public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
                return copiedProjectFileSet;
            }
        };
    }
}
