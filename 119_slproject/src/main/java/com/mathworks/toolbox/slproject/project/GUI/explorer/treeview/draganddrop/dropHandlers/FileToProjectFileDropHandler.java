/*
 * Handles drops of files onto folders or the project root by turning them into copy or move
 * actions. accept allows a null entry or a folder when the transfer carries a project file set, an
 * explorer file group, a Java file list or URIs. generateTransferAction resolves the target folder
 * and source files up front. It then returns a plain copy for non-move drops, a BetweenProjectMove
 * when the dragged set comes from a project with a different root, and otherwise a
 * WithinProjectMove that goes through the refactoring dialog. Both move kinds work through the
 * shared project manager, and the cross-project move also removes the files from their source
 * project.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.treeview.draganddrop.dropHandlers;

import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mlwidgets.explorer.extensions.basic.FileTransferHandler;
import com.mathworks.mlwidgets.explorer.extensions.basic.TransferFileGroup;
import com.mathworks.mwswing.datatransfer.MJDataFlavor;
import com.mathworks.toolbox.shared.computils.ExceptionThrowingRunnable;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeListFilter;
import com.mathworks.toolbox.shared.computils.file.FileUtil;
import com.mathworks.toolbox.slproject.Exceptions.DeferredComponentExceptionHandler;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.extensions.dependency.refactoring.RefactoringBuilder;
import com.mathworks.toolbox.slproject.extensions.dependency.refactoring.refactorings.roots.RootRefactoring;
import com.mathworks.toolbox.slproject.project.GUI.canvas.ProjectCanvasController;
import com.mathworks.toolbox.slproject.project.GUI.canvas.factory.ProjectCanvasFactorySingleton;
import com.mathworks.toolbox.slproject.project.GUI.explorer.treeview.draganddrop.CopiedProjectFileSet;
import com.mathworks.toolbox.slproject.project.GUI.explorer.treeview.draganddrop.ProjectFileTransferHandlerMoveHandler;
import com.mathworks.toolbox.slproject.project.GUI.explorer.treeview.draganddrop.ProjectFileTransferableProvider;
import com.mathworks.toolbox.slproject.project.GUI.references.view.LoadedProjectResolver;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.controlset.ProjectControlSet;
import com.mathworks.toolbox.slproject.project.controlset.store.LoadedProject;
import com.mathworks.toolbox.slproject.project.controlset.store.implementations.ProjectStoreManager;
import com.mathworks.toolbox.slproject.project.controlset.store.implementations.SingletonProjectStore;
import com.mathworks.toolbox.slproject.project.managers.PathAwareProjectManager;
import com.mathworks.toolbox.slproject.project.util.file.ProjectFolderUtils;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.widgets.grouptable.GroupingTable;
import com.mathworks.widgets.grouptable.transfer.Transfer;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Objects;
import java.util.stream.Collectors;

public class FileToProjectFileDropHandler implements AsynchronousProjectFileDropHandler {
    /**
     * Performs the actual copy and within-project move; this class only decides which one to call
     * and with what.
     */
    private final ProjectFileTransferHandlerMoveHandler fMoveHandler;
    private final ProjectManagementSet fProjectSet;
    private final ProjectManager fProjectManager;

    public FileToProjectFileDropHandler(final ProjectFileTransferHandlerMoveHandler moveHandler,
                                        final ProjectManagementSet projectSet) {
        fMoveHandler = moveHandler;
        fProjectSet = projectSet;
        // Taken once from the set; its project root is the default drop target and the root
        // compared against a dragged file set's root.
        fProjectManager = projectSet.getProjectManager();
    }

    @Override
    public boolean accept(FileSystemEntry entry, Transfer transfer) {
        try {
            // A null entry means a drop on empty space, which targets the project root; drops onto
            // a file entry are refused.
            final boolean isDropValid = entry == null || entry.isFolder();
            final boolean isFileTransfer =
                    isProjectFileSet(transfer) ||
                            transfer.isDataFlavorAvailable(FileTransferHandler.sTransferDocumentGroupFlavor) ||
                            transfer.isDataFlavorAvailable(DataFlavor.javaFileListFlavor) ||
                            transfer.isDataFlavorAvailable(MJDataFlavor.URI_DATA_FLAVOR);

            return isDropValid && isFileTransfer;
        } catch (Exception e) {
            // Any failure while probing flavors rejects the drop instead of propagating.
            return false;
        }
    }

    /**
     * Flavor of file sets dragged from a project view; such sets also carry the root of their
     * source project.
     */
    private static boolean isProjectFileSet(Transfer transfer) {
        return transfer.isDataFlavorAvailable(ProjectFileTransferableProvider.DATA_FLAVOUR);
    }

    @Override
    public ExceptionThrowingRunnable generateTransferAction(GroupingTable<FileSystemEntry> table,
                                                            FileSystemEntry entry,
                                                            Transfer transfer,
                                                            boolean isMove,
                                                            boolean isCancel,
                                                            boolean isAsynchronous) {
        // Resolved outside the try so the copy and move actions can capture it.
        File targetDir = getTargetDirFrom(entry);

        try {
            // Read now, when the action is built, not when the returned runnable runs.
            Collection<File> sourceFiles = getFilesFrom(transfer);

            // Copies skip the project-boundary check and the refactoring prompt.
            if (!isMove) {
                return new ExceptionThrowingRunnable() {
                    @Override
                    public void run() throws Exception {
                        fMoveHandler.copy(targetDir, sourceFiles);
                    }
                };
            }

            // Null when the transfer has no project file set, for example a plain Java file list,
            // and that case always takes the within-project path.
            CopiedProjectFileSet projectFileSet = getProjectFileSet(transfer);

            // Example: files dragged from a project with root A onto a project with root B take
            // the between-project path; the same root, or no project set, takes the within-project
            // path.
            if (projectFileSet != null && !fProjectManager.getProjectRoot().equals(projectFileSet.getProjectRoot())) {
                return new BetweenProjectMove(targetDir, projectFileSet);
            } else {
                return new WithinProjectMove(targetDir, sourceFiles);
            }

        } catch (IOException | UnsupportedFlavorException ignored) {
            // A failure to read the transfer is only logged.
            ProjectExceptionHandler.logException(ignored);
        }

        // Reached only after a logged read failure; no action is produced for this drop.
        return null;
    }

    /**
     * Returns null unless the transfer carries the project file set flavor.
     */
    private CopiedProjectFileSet getProjectFileSet(Transfer transfer) throws IOException, UnsupportedFlavorException {
        if (!isProjectFileSet(transfer)) {
            return null;
        }
        return (CopiedProjectFileSet) transfer.getData().getTransferData(ProjectFileTransferableProvider.DATA_FLAVOUR);
    }

    /**
     * A null entry falls back to the project root, matching accept, which allows null entries.
     */
    private File getTargetDirFrom(FileSystemEntry entry) {
        if (entry == null) {
            return fProjectManager.getProjectRoot();
        }
        return entry.getLocation().toFile();
    }

    /**
     * Flavors are tried in a fixed order: project file set, explorer file group, then file list or
     * URI; the first match wins, and if none matches the list is empty.
     */
    private static Collection<File> getFilesFrom(Transfer transfer) throws IOException, UnsupportedFlavorException {
        if (isProjectFileSet(transfer)) {
            return ((CopiedProjectFileSet) transfer.getData().getTransferData(ProjectFileTransferableProvider.DATA_FLAVOUR)).getFiles();
        } else if (transfer.isDataFlavorAvailable(FileTransferHandler.sTransferDocumentGroupFlavor)) {
            // Explorer entries are turned into java.io.File values through their locations.
            return ((TransferFileGroup) transfer.getData().getTransferData(FileTransferHandler.sTransferDocumentGroupFlavor))
                    .getFiles()
                    .stream()
                    .map(fileSystemEntry -> fileSystemEntry.getLocation().toFile())
                    .collect(Collectors.toList());
        } else if (transfer.isDataFlavorAvailable(DataFlavor.javaFileListFlavor) || transfer.isDataFlavorAvailable(MJDataFlavor.URI_DATA_FLAVOR)) {
            // Null entries in the transferred file list are dropped.
            return transfer.getFileTransferList().stream().filter(Objects::nonNull).collect(Collectors.toList());
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Finds the canvas controller for this project's root and takes its component through
     * DeferredComponentExceptionHandler; the result is passed as the view component for the move
     * dialog.
     */
    private Component getViewContextComponent() {
        final File projectRoot = fProjectManager.getProjectRoot();
        ProjectCanvasController
                viewController = ProjectCanvasFactorySingleton.getInstance().provideFor(projectRoot.getAbsolutePath());
        return new DeferredComponentExceptionHandler(viewController.getComponent()).getComponent();
    }

    /**
     * Moves files inside the current project by having RefactoringBuilder show a move dialog for
     * the files and target, with fAction carrying out the move.
     */
    private class WithinProjectMove implements ExceptionThrowingRunnable {

        private final RootRefactoring.Action fAction;
        private final File fTargetDir;
        private final Collection<File> fSourceFiles;

        WithinProjectMove(final File targetDir, final Collection<File> sourceFiles) {
            fTargetDir = targetDir;
            fSourceFiles = sourceFiles;
            // The action ignores refactorRoots, so the move handler gets the same target and files
            // whatever choice that flag carries.
            fAction = new RootRefactoring.Action() {
                @Override
                public void run(final boolean refactorRoots) throws ProjectException {
                    fMoveHandler.move(fTargetDir, fSourceFiles);
                }
            };
        }

        @Override
        public void run() throws Exception {
            // Title and button texts come from resource keys, and the view component is looked up
            // each time run is called.
            new RefactoringBuilder(fProjectSet, fAction)
                    .setTitle(SlProjectResources.getString("refactor.move"))
                    .setRefactor(SlProjectResources.getString("refactor.move.refactor"))
                    .setIgnore(SlProjectResources.getString("refactor.move.ignore"))
                    .displayMove(fSourceFiles,
                            fTargetDir,
                            getViewContextComponent());

        }
    }

    /**
     * Moves files from another loaded project into this one: each file is moved into the target
     * folder and added here, and afterwards the source project drops them.
     */
    private class BetweenProjectMove implements ExceptionThrowingRunnable {
        private final File fTargetDir;
        private final CopiedProjectFileSet fCopiedProjectFileSet;

        public BetweenProjectMove(File targetDir, CopiedProjectFileSet copiedProjectFileSet) {
            fTargetDir = targetDir;
            fCopiedProjectFileSet = copiedProjectFileSet;
        }

        @Override
        public void run() throws Exception {
            // The source project is found by its root among the projects in the singleton store.
            LoadedProject otherLoadedProject = new LoadedProjectResolver(SingletonProjectStore.getInstance())
                    .lookup(fCopiedProjectFileSet.getProjectRoot());

            // Ends without moving anything if the source project is not loaded or did not load
            // successfully.
            if (otherLoadedProject == null || !otherLoadedProject.successfullyLoaded()) {
                return;        // Technically an exception, but do not inform the user
            }
            ProjectControlSet otherProjectControlSet = otherLoadedProject.getProjectControlSet();
            // Only a top-level source project is handled; for any other the method returns before
            // moving files.
            if (!otherProjectControlSet.isTopLevel()) {
                return;        // Technically an exception, but there's not much we can do
            }
            Collection<File> files = fCopiedProjectFileSet.getFiles();
            for (File f : files) {
                String fileName = f.getName();
                // Each file keeps its name, so foo.m dropped on folder T becomes T/foo.m; two
                // sources with the same name map to the same target.
                File targetFile = FileUtil.fullFile(fTargetDir, fileName);
                fProjectManager.getFileRenamer().moveFile(f, targetFile);
                // A moved folder brings its contents, so the new location is scanned recursively
                // and every file not yet managed is added to this project.
                Collection<File> unmanagedFiles = ProjectFolderUtils.listUnmanagedFilesRecursively(fProjectManager, Collections.singleton(targetFile));
                fProjectManager.add(unmanagedFiles);
            }

            final ProjectManager otherProjectManager = otherProjectControlSet.getProjectManager();
            // Keeps only files the source project still reports as its own; a lookup error is
            // logged and leaves that file out of the removal.
            Collection<File> reducedFileList = ListTransformer.transform(files, new SafeListFilter<File>() {
                @Override
                public boolean accept(File file) {
                    try {
                        return otherProjectManager.isFileInProject(file);
                    } catch (ProjectException e) {
                        ProjectExceptionHandler.logException(e);
                        return false;
                    }
                }
            });

            // Runs only after every move and add in the loop has completed, since an exception
            // there ends run first.
            otherProjectControlSet.getProjectManager().remove(reducedFileList, PathAwareProjectManager.forcePathRemoval());
        }
    }
}
