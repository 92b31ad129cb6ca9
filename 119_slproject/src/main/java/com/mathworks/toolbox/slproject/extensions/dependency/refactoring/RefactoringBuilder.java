package com.mathworks.toolbox.slproject.extensions.dependency.refactoring;

import com.mathworks.mvm.context.MvmContext;
import com.mathworks.mvm.exec.MatlabFevalRequest;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.extensions.dependency.DependencyExtension;
import com.mathworks.toolbox.slproject.extensions.dependency.DependencyManager;
import com.mathworks.toolbox.slproject.extensions.dependency.GUI.util.DependencyProgressDialogBuilder;
import com.mathworks.toolbox.slproject.extensions.dependency.analysis.DependencyAnalysisOption;
import com.mathworks.toolbox.slproject.extensions.dependency.analysis.DependencyAnalysisRequest;
import com.mathworks.toolbox.slproject.extensions.dependency.analysis.RequestBuilder;
import com.mathworks.toolbox.slproject.extensions.dependency.refactoring.engine.SimpleEngine;
import com.mathworks.toolbox.slproject.extensions.dependency.refactoring.gui.RefactoringDialog;
import com.mathworks.toolbox.slproject.extensions.dependency.refactoring.refactorings.roots.AddToProjectRefactoring;
import com.mathworks.toolbox.slproject.extensions.dependency.refactoring.refactorings.roots.FolderMoveRefactoring;
import com.mathworks.toolbox.slproject.extensions.dependency.refactoring.refactorings.roots.FolderRenameRefactoring;
import com.mathworks.toolbox.slproject.extensions.dependency.refactoring.refactorings.roots.PackageRenameRefactoring;
import com.mathworks.toolbox.slproject.extensions.dependency.refactoring.refactorings.roots.RemoveFromProjectRefactoring;
import com.mathworks.toolbox.slproject.extensions.dependency.refactoring.refactorings.roots.RenameRefactoring;
import com.mathworks.toolbox.slproject.extensions.dependency.refactoring.refactorings.roots.RootRefactoring;
import com.mathworks.toolbox.slproject.extensions.dependency.resources.DependencyResources;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.matlab.MatlabUtils;
import com.mathworks.toolbox.slproject.project.prefs.global.project.RefactoringPreference;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectThreadUtils;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

/**
 * The refactoring builder is mostly a fluent way to build a refactoring.
 *
 */
public class RefactoringBuilder {

    private static final String PROGRESS_BAR_DESCRIPTION = DependencyResources.getString("refactor.progressDialog.description");
    /**
     * Process-wide switch shared by all builders. When true, remove, delete, rename and move go
     * through MATLAB functions. Add-to-project always stays in Java.
     */
    private static final AtomicBoolean DECAF = new AtomicBoolean(false);

    private final RootRefactoring.Action fAction;
    private final ProjectManagementSet fProjectSet;
    private final DependencyManager fDependencyManager;

    /**
     * Volatile because the setters may run on one thread while the dialog lambda reads these
     * labels on the event dispatch thread.
     */
    private volatile String fTitle = DependencyResources.getString("refactor.refactor");
    private volatile String fRefactor = DependencyResources.getString("refactor.refactor");
    private volatile String fIgnore = DependencyResources.getString("refactor.continue");

    /**
     * The dependency manager is only used when the dependency extension is present
     * and refactoring is enabled.
     *
     * @param projectSet the project whose dependency extension is used
     * @param action is the action performed in case the refactoring is ignored.
     */
    public RefactoringBuilder(ProjectManagementSet projectSet,
                              RootRefactoring.Action action) {
        fProjectSet = projectSet;
        fAction = action;
        final DependencyExtension extension = fProjectSet.getExtension(DependencyExtension.class);
        // The preference is read once, here. A null manager makes every display method just run
        // the action with false.
        fDependencyManager = extension != null && isEnabled() ? extension.getDependencyManager() : null;
    }

    /**
     * Set a different refactoring title for the refactoring dialog.
     *
     * @param title dialog title.
     * @return this object reference.
     */
    public RefactoringBuilder setTitle(String title) {
        fTitle = title;
        return this;
    }

    /**
     * Set another label for the next refactor button.
     *
     * @param label refactoring label
     * @return this object reference
     */
    public RefactoringBuilder setRefactor(String label) {
        fRefactor = label;
        return this;
    }

    /**
     * Set another label for the ignore refactor button.
     *
     * @param label refactoring label
     * @return this object reference.
     */
    public RefactoringBuilder setIgnore(String label) {
        fIgnore = label;
        return this;
    }

    /**
     * Display the refactoring for adding files to the project.
     *
     * @param scope selected files paths or folder paths
     * @param component parent component for the refactoring dialog
     * @throws ProjectException in case of model error
     */
    public void displayAddToProject(Collection<File> scope, Component component) throws ProjectException {
        // Paths ending in "~" are dropped first. If only those remain, or there is no manager, the
        // action runs without refactoring.
        final Collection<File> actionableFiles = removeBackupFiles(scope);
        if (thereIsNoActionableFile(actionableFiles)) {
            fAction.run(false);
        } else {
            display(new AddToProjectRefactoring(fAction, fProjectSet.getProjectManager(), actionableFiles), component);
        }
    }

    /**
     * Remove from project will take care of the references to the removed files.
     *
     * @param scope is a list of paths in project or folder paths. Empty folders
     *              are not considered.
     * @param component where to attach the refactoring dialog
     * @throws ProjectException if the action or the refactoring fails
     */
    public void displayRemoveFromProject(Collection<File> scope, Component component) throws ProjectException {
        // Checked on the unfiltered scope. Empty folders, or folders holding only backup files,
        // skip refactoring entirely.
        if (fDependencyManager != null && isListOfFilesOrContainsNonEmptyFolder(scope)) {
            final Collection<File> files = removeBackupFiles(scope);
            if (isDecaf()) {
                final CountDownLatch latch = new CountDownLatch(1);
                updateGraph(component, files);
                displayDecafRefactoring(component, "runRemoveFromProjectFromJava", files);
                latch.countDown();
            } else {
                // The graph is re-analysed with the affected files excluded before the refactoring
                // is built from it.
                updateGraph(component, files);
                display(new RemoveFromProjectRefactoring(fAction, fDependencyManager, files, "refactor.removeFromProject"), component);
            }
        } else {
            fAction.run(false);
        }
    }

    /**
     * Delete from project will take care of the references to the deleted files.
     *
     * @param scope is a list of paths in project or folder paths. Empty folders
     *              are not considered.
     * @param component where to attach the refactoring dialog
     * @throws ProjectException if the action or the refactoring fails
     */
    public void displayDeleteFromProject(Collection<File> scope, Component component) throws ProjectException {
        if (fDependencyManager != null && isListOfFilesOrContainsNonEmptyFolder(scope)) {
            final Collection<File> files = removeBackupFiles(scope);
            if (isDecaf()) {
                final CountDownLatch latch = new CountDownLatch(1);
                updateGraph(component, files);
                displayDecafRefactoring(component, "runDeleteFromJava", files);
                latch.countDown();
            } else {
                updateGraph(component, files);
                display(new RemoveFromProjectRefactoring(fAction, fDependencyManager, files, "refactor.deleteFromProject"), component);
            }
        } else {
            fAction.run(false);
        }
    }

    /**
     * Display the refactoring for a rename.
     *
     * @param oldFile the file before the rename.
     * @param newFile the location where oldFile has been moved/renamed.
     * @param component where to attach the refactoring dialog.
     * @throws ProjectException if the action or the refactoring fails.
     */
    public void displayRename(File oldFile, File newFile, Component component) throws ProjectException {
        // Branch order matters. Non-actionable scope comes first, then MATLAB mode, then plain
        // files, then + and @ folders, then other non-empty folders. Anything else runs the action
        // unrefactored.
        if (isNotActionable(oldFile)) {
            fAction.run(false);
        } else if (isDecaf()) {
            // The progress dialog built in updateGraph waits on this latch, showing the finishing
            // message, until the MATLAB call below has returned.
            final CountDownLatch latch = new CountDownLatch(1);
            final boolean brokenEditors = updateGraph(component, Collections.singleton(oldFile), latch) && !isAtClassConstructor(oldFile);
            displayDecafRefactoring(component, "runRenameFromJava", oldFile, newFile, brokenEditors);
            latch.countDown();
        } else if (oldFile.isFile()) {
            // True only when the analysis was not terminated and the file is not the constructor
            // of its @ class folder.
            final boolean brokenEditors = updateGraph(component, Collections.singleton(oldFile)) && !isAtClassConstructor(oldFile);
            display(new RenameRefactoring(fAction, fDependencyManager, oldFile, newFile, brokenEditors), component);
        } else if (isAPackageOrClass(oldFile)) {
            updateGraph(component, Collections.singleton(oldFile));
            // Package and class folders get neither a new location nor a broken-editors flag.
            display(new PackageRenameRefactoring(fAction, fDependencyManager, oldFile), component);
        } else if (isANonEmptyFolder(oldFile)) {
            final boolean brokenEditors = updateGraph(component, Collections.singleton(oldFile));
            display(new FolderRenameRefactoring(fAction, fDependencyManager, oldFile, newFile, brokenEditors), component);
        } else {
            fAction.run(false);
        }
    }

    /**
     * Move will take care of the references to the moved files.
     *
     * @param scope is a list of paths in project or folder paths.
     * @param target where the scope is going to be moved.
     * @param component where to attach the refactoring dialog.
     * @throws Exception if the action or the refactoring fails.
     */
    public void displayMove(Collection<File> scope, File target, Component component) throws Exception {
        final Collection<File> files = removeBackupFiles(scope);
        if (thereIsNoActionableFile(files)) {
            fAction.run(false);
        } else {
            if (isDecaf()) {
                final CountDownLatch latch = new CountDownLatch(1);
                final boolean brokenEditors = updateGraph(component, files, latch);
                displayDecafRefactoring(component, "runMoveFromJava", files, target, brokenEditors);
                latch.countDown();
            } else {
                final boolean brokenEditors = updateGraph(component, files);
                display(new FolderMoveRefactoring(fAction, fDependencyManager, files, target, brokenEditors, fProjectSet.getProjectManager()), component);
            }
        }
    }

    // Calls the MATLAB refactoring function with the action prepended to the arguments.
    private void displayDecafRefactoring(Component component, String methodName, Object... args) throws ProjectException {
        // For example, "runMoveFromJava" calls
        // "Simulink.ModelManagement.Project.Refactoring.runMoveFromJava".
        final String className = "Simulink.ModelManagement.Project.Refactoring."+methodName;
        // Wrapped so an exception raised when MATLAB calls the action back is shown to the user
        // rather than thrown into MATLAB.
        final SafeRefactoringAction action = new SafeRefactoringAction(fAction, component);
        // The action goes first. For example, (files, target, flag) becomes [action, files,
        // target, flag].
        final Object[] actionAndArguments = new Object[args.length + 1];
        actionAndArguments[0] = action;
        System.arraycopy(args, 0, actionAndArguments, 1, args.length);
        final MatlabFevalRequest request = new MatlabFevalRequest(className, Integer.valueOf(0), actionAndArguments);
        MatlabUtils.getUserMVMResult(MvmContext.get().getExecutor().submit(request));
    }

    /**
     * @param component parent for the progress dialog.
     * @param excludedFiles are the files that will be excluded from the analysis.
     * @param latch the progress dialog waits on it if not null.
     * @return true if the analysis was not terminated
     */
    private boolean updateGraph(Component component, Collection<File> excludedFiles, CountDownLatch latch) {
        // Partial background analysis excluding the listed files.
        final File projectRoot = fProjectSet.getProjectManager().getProjectRoot();
        // Partial background analysis that leaves out the files about to change.
        final DependencyAnalysisRequest request = new RequestBuilder()
                .setExcludedFiles(excludedFiles)
                .setOption(DependencyAnalysisOption.PARTIAL_ANALYSIS, true)
                .setOption(DependencyAnalysisOption.BACKGROUND_ANALYSIS, true)
                .create();
        DependencyProgressDialogBuilder  builder = DependencyProgressDialogBuilder.createProgressDialogFor(fDependencyManager)
                .withProjectRoot(projectRoot)
                .withDescription(PROGRESS_BAR_DESCRIPTION)
                .withParent(component);
        // Only the MATLAB paths pass a latch. Without one, the dialog does not wait.
        if (latch != null) {
            builder = builder.whichWaitWithMessage(latch, DependencyResources.getString("analysis.finishing"));
        }
        builder.andRun(request);
        // Read after andRun. A cancelled analysis returns false.
        return !fDependencyManager.getAnalysisTerminator().isTerminated();
    }

    /**
     * Action passed to MATLAB; failures are reported through the project exception handler.
     */
    private static class SafeRefactoringAction {

        private final RootRefactoring.Action fAction;
        private final Component fComponent;

        public SafeRefactoringAction(RootRefactoring.Action action, Component component) {
            fAction = action;
            fComponent = component;
        }

        /**
         * Catches every exception and reports it against the component, so callers never see it.
         */
        public void run(boolean refactor) {
            try {
                fAction.run(refactor);
            } catch (Exception any) {
                ProjectExceptionHandler.handle(any, fComponent);
            }
        }
    }

    /**
     * @see #updateGraph(Component, Collection, CountDownLatch)
     * @param scope A list of files
     * @param component for the progress dialog
     * @return true if the analysis was not terminated.
     */
    private boolean updateGraph(Component component, Collection<File> scope) {
        return updateGraph(component, scope, null);
    }

    /**
     * @param refactoring to be displayed in the refactoring dialog
     * @param component containing dialog refactoring
     */
    private void display(Refactoring refactoring, Component component) throws ProjectException {
        // A dialog is shown only if there is a manager and something to refactor. Otherwise the
        // action runs with false.
        if (fDependencyManager != null && !refactoring.getChildren().isEmpty()) {
            final Engine.Task task = new SimpleEngine().create(refactoring);
            // The task is created on the calling thread. The dialog is built and shown on the
            // event dispatch thread.
            ProjectThreadUtils.callOnEDT(() -> new RefactoringDialog(fTitle, task, fProjectSet, component).setRefactorText(fRefactor).setIgnoreText(fIgnore).setVisible(true));
        } else {
            fAction.run(false);
        }
    }

    /**
     * @param file the file to check
     * @return true if the file is the constructor of the "@folder" class it is in
     */
    private static boolean isAtClassConstructor(File file) {
        // "@Foo/Foo.m" gives true and "@Foo/bar.m" gives false. A file with no parent gives false.
        final String baseName = FilenameUtils.getBaseName(file.getPath());
        final File parent = file.getParentFile();
        return parent != null && parent.getName().startsWith("@") && parent.getName().substring(1).equals(baseName);
    }

    /**
     * @return true if refactorings are run through MATLAB.
     */
    public static boolean isDecaf() {
        return DECAF.get();
    }

    /**
     * @param value to be setup
     * @return previous value for restoring it.
     */
    public static boolean setDecaf(boolean value) {
        // Returns the old value so callers can restore it: prev = setDecaf(true); then later
        // setDecaf(prev).
        return DECAF.getAndSet(value);
    }

    /**
     * @return whether refactoring is enabled.
     */
    public static boolean isEnabled() {
        // Reads the preference anew on every call.
        return new RefactoringPreference().getValue();
    }

    /**
     * @param files to be checked
     * @return true means that the user cannot refactor
     */
    private boolean thereIsNoActionableFile(Collection<File> files) {
        // Without a manager nothing is actionable, even for a non-empty list.
        return  fDependencyManager == null || files.isEmpty();
    }

    /**
     * @param file user selected scope
     * @return true if the scope is not a refactoring candidate
     */
    private boolean isNotActionable(File file) {
        return thereIsNoActionableFile(removeBackupFiles(Collections.singleton(file)));
    }

    /**
     * @param file source marked for rename
     * @return true if the source is a folder whose name starts with + or @
     */
    private static boolean isAPackageOrClass(File file) {
        // For example, "+pkg" or "@Cls" folders.
        return file.isDirectory() && (file.getName().startsWith("+") || file.getName().startsWith("@"));
    }

    /**
     * Check if the folder is not empty
     * @param file source path to check
     * @return true if it is a folder containing a non-backup file
     */
    private static boolean isANonEmptyFolder(File file) {
        return file.isDirectory() && isListOfFilesOrContainsNonEmptyFolder(Collections.singleton(file));
    }

    /**
     * @param files to be included into the scope
     * @return the filtered collection without backup files
     */
    private static Collection<File> removeBackupFiles(Collection<File> files) {
        // Collected into a Set, so duplicates go and input order is not kept.
        return files.stream().filter(RefactoringBuilder::isNotBackUp).collect(Collectors.toSet());
    }

    /**
     * Returns true if the files contain a non-backup file, or a folder
     * that contains one at any depth.
     */
    private static boolean isListOfFilesOrContainsNonEmptyFolder(Collection<File> files) {
        // Plain files are checked first. Folders are walked recursively only if no plain file is
        // valid. For example, a folder holding only "sub/a.m~" gives false, and one with "sub/c.m"
        // gives true.
        final Collection<File> flatFiles = new ArrayList<>();
        final Collection<File> paths = new ArrayList<>();
        for (File file: files) {
            if (file.isDirectory()) {
                paths.add(file);
            } else {
                flatFiles.add(file);
            }
        }
        if (containsValidFiles(flatFiles)) {
            return true;
        } else {
            for (File path: paths) {
                if (containsValidFiles(FileUtils.listFiles(path, null, true))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * @param files to be tested
     * @return true if at least one is valid
     */
    private static boolean containsValidFiles(Collection<File> files) {
        return files.stream().anyMatch(RefactoringBuilder::isNotBackUp);
    }

    /**
     * @param file path to check.
     * @return true if the path does not end with "~".
     */
    private static boolean isNotBackUp(File file) {
        // Only a trailing "~" counts. "a.m~" is a backup, while "a~b.m" is not.
        return !file.getPath().endsWith("~");
    }
}
