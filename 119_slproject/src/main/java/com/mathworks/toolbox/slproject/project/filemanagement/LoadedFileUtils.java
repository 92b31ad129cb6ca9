/*
 * Answers questions about files loaded into the session and shows the dialogs for unsaved and
 * shadowed project files, choosing between two paths on each call by DecafFeatureFlag. With the
 * flag on, each method runs a MATLAB function through feval, which makes the given
 * ProjectManagementSet the current API context only for that call; dialog calls then block on a
 * Latch until MATLAB calls release. With it off, each method builds a short-lived
 * ProjectFilesFileManager with a dirty or shadowed converter factory, closes it by
 * try-with-resources, and uses it or a Swing dialog directly.
 */
package com.mathworks.toolbox.slproject.project.filemanagement;

import com.mathworks.mvm.context.MvmContext;
import com.mathworks.mvm.exec.MatlabFevalRequest;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.dialogs.DirtyFileManagementDialog;
import com.mathworks.toolbox.slproject.project.GUI.dialogs.DirtyFileProjectCheckDialog;
import com.mathworks.toolbox.slproject.project.GUI.dialogs.ShadowedFileManagementDialog;
import com.mathworks.toolbox.slproject.project.GUI.dialogs.UnsavedChangesFileManagementDialog;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.controlset.ProjectControlSet;
import com.mathworks.toolbox.slproject.project.controlset.store.implementations.SingletonProjectStore;
import com.mathworks.toolbox.slproject.project.entrypoint.actions.ProjectFileDroolEntryPointRunnable;
import com.mathworks.toolbox.slproject.project.matlab.MatlabUtils;
import com.mathworks.toolbox.slproject.project.matlab.api.MatlabAPICurrentContext;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectThreadUtils;

import java.awt.Component;
import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

public class LoadedFileUtils {

    private LoadedFileUtils() {
    }

    public static Collection<File> getLoadedFiles() throws ProjectException {
        if (DecafFeatureFlag.isEnabled()) {
            // Requests one output, expected as a String array of paths; each path becomes a File
            // in a set, so duplicate paths collapse, and null is passed as the context set.
            return toFile((String[]) feval(null, "Simulink.ModelManagement.Project.FileHandler.getLoadedFiles", 1));
        }
        return SingletonProjectStore.getLoadedFileList()
                .refresh()
                .stream()
                .map(LoadedFile::toFile)
                .collect(Collectors.toSet());
    }

    public static boolean hasUnsavedFiles(final ProjectManagementSet pms) throws ProjectException {
        if (DecafFeatureFlag.isEnabled()) {
            // The single output arrives as a boolean array; toBoolean reads its first element, and
            // an empty array counts as false.
            return toBoolean((boolean[]) feval(pms, "matlab.internal.project.unsavedchanges.util.hasUnsavedProjectFiles", 1));
        }
        // Any file left after grouping by project counts as unsaved; the manager is closed on
        // exit, ending its polling.
        try(final ProjectFilesFileManager fileManager = ProjectFilesFileManager.createDirtyFileManager(pms)) {
            return !fileManager.getFilesGroupedByProject().isEmpty();
        }
    }

    public static boolean hasShadowedFiles(final ProjectManagementSet pms) throws ProjectException {
        if (DecafFeatureFlag.isEnabled()) {
            // The output may be null, one String or a String array; a lone String means one
            // shadowing file, and any other type counts as none.
            final Object result = feval(pms, "matlab.internal.project.unsavedchanges.util.getShadowingFiles", 1);
            if (result == null) {
                return false;
            }
            else if (result instanceof String) {
                return true;
            }
            else if (result instanceof String[]) {
                return ((String[]) result).length > 0;
            }
            else {
                return false;
            }
        }
        try(final ProjectFilesFileManager fileManager = ProjectFilesFileManager.createShadowedFileManager(pms)) {
            return !fileManager.getFilesGroupedByProject().isEmpty();
        }
    }

    public static void closeSavedFiles(final ProjectManagementSet pms) throws ProjectException {
        if (DecafFeatureFlag.isEnabled()) {
            // Asks for no outputs, so whatever the MATLAB function returns is dropped.
            feval(pms, "matlab.internal.project.unsavedchanges.util.closeProjectFiles", 0);
        }
        else {
            final ProjectFileDroolEntryPointRunnable closeRunnable = new ProjectFileDroolEntryPointRunnable(pms);
            closeRunnable.findAndClose();
        }
    }

    public static boolean showUnsavedFilesOnProjectCloseDialog(final ProjectManagementSet pms, final Component dialogParent) throws ProjectException {
        if (DecafFeatureFlag.isEnabled()) {
            // Blocks until MATLAB releases the latch and returns the boolean it passed;
            // dialogParent is not used on this path.
            return show(pms, "Simulink.ModelManagement.Project.FileHandler.showUnsavedFilesOnProjectCloseDialog");
        }
        try(final ProjectFilesFileManager dirtyFileManager = ProjectFilesFileManager.createDirtyFileManager(pms)) {
            // The dialog is built and shown on the event dispatch thread through callOnEDT, and
            // its dialogClosedByWidget value becomes the result; the file manager stays open until
            // that call returns.
            return ProjectThreadUtils.callOnEDT(() -> {
                final DirtyFileManagementDialog dirtyFileManagementDialog = new DirtyFileManagementDialog(dirtyFileManager, dialogParent);
                dirtyFileManagementDialog.setVisible(true);
                return dirtyFileManagementDialog.dialogClosedByWidget();
            });
        }
    }

    public static void showUnsavedFilesInfoDialog(final ProjectManagementSet pms, final Component dialogParent) throws ProjectException {
        if (DecafFeatureFlag.isEnabled()) {
            show(pms, "Simulink.ModelManagement.Project.FileHandler.showUnsavedFilesInfoDialog");
        } else {
            try(final ProjectFilesFileManager fileManager = ProjectFilesFileManager.createDirtyFileManager(pms)) {
                UnsavedChangesFileManagementDialog.create(fileManager, dialogParent);
            }
        }
    }

    public static void showUnsavedFilesWarningDialog(final ProjectManagementSet pms, final Component dialogParent) throws ProjectException {
        if (DecafFeatureFlag.isEnabled()) {
            show(pms, "Simulink.ModelManagement.Project.FileHandler.showUnsavedFilesWarningDialog");
        }
        else {
            try(final ProjectFilesFileManager fileManager = ProjectFilesFileManager.createDirtyFileManager(pms)) {
                DirtyFileProjectCheckDialog.create(fileManager, dialogParent);
            }
        }
    }

    public static void showShadowedFilesWarningDialog(final ProjectManagementSet pms, final Component dialogParent) throws ProjectException {
        if (DecafFeatureFlag.isEnabled()) {
            show(pms, "Simulink.ModelManagement.Project.FileHandler.showShadowedFilesWarningDialog");
        }
        else {
            try(final ProjectFilesFileManager fileManager = ProjectFilesFileManager.createShadowedFileManager(pms)) {
                ShadowedFileManagementDialog.create(fileManager, dialogParent);
            }
        }
    }

    private static <T> T feval(final ProjectManagementSet pms,
                               final String function,
                               final int numArgsOut,
                               final Object... fevalArg) throws ProjectException {
        // pms must be a ProjectControlSet or this cast throws ClassCastException; the previous
        // context is kept so finally can restore it, even when the request fails.
        final ProjectControlSet previousSet = MatlabAPICurrentContext.set((ProjectControlSet) pms);
        try {
            final MatlabFevalRequest request = new MatlabFevalRequest(function, numArgsOut, fevalArg);
            // Submits the request to the MVM executor and unwraps the result; the unchecked cast
            // to T defers any type mismatch to the caller's own cast, where it throws
            // ClassCastException.
            return (T) MatlabUtils.getUserMVMResult(MvmContext.get().getExecutor().submit(request));
        }
        finally {
            MatlabAPICurrentContext.set(previousSet);
        }
    }

    private static boolean show(final ProjectManagementSet pms,
                                final String function) throws ProjectException {
        // The latch is passed as the only argument so the MATLAB function can later call release
        // on it.
        final Latch latch = new Latch();
        LoadedFileUtils.feval(pms, function, 0, latch);
        try {
            // Waits with no timeout, so the calling thread stays blocked until release runs.
            return latch.await();
        }
        catch (InterruptedException ex) {
            // An interrupt while waiting surfaces as a CoreProjectException carrying
            // "MATLAB.Cancelled".
            throw new CoreProjectException("MATLAB.Cancelled", ex);
        }
    }

    private static Collection<File> toFile(final String[] logicalPaths) {
        return Arrays.stream(logicalPaths)
                .map(File::new)
                .collect(Collectors.toSet());
    }

    private static boolean toBoolean(final boolean[] result) {
        return result.length > 0 && result[0];
    }

    /**
     * One-shot hand-off of a boolean from MATLAB to the thread waiting in show: the count of one
     * opens on the first release, and later releases only overwrite the stored result.
     */
    private static class Latch {
        private final CountDownLatch fLatch = new CountDownLatch(1);
        private final AtomicBoolean fResult = new AtomicBoolean(false);

        // Called by MATLAB
        @SuppressWarnings("WeakerAccess")
        public void release(final boolean result) {
            // The result is stored before countDown, and CountDownLatch ordering makes it visible
            // to a thread returning from await.
            fResult.set(result);
            fLatch.countDown();
        }

        public boolean await() throws InterruptedException {
            fLatch.await();
            return fResult.get();
        }
    }
}
