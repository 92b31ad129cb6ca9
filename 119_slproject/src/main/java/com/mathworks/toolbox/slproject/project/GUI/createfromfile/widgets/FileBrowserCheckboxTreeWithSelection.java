/*
 * Shows a checkbox file tree built from a selection model inside a scroll pane. The tree is
 * rebuilt off the Swing thread on every refresh. Each refresh runs on the project executor and
 * first reads the selected files. It then builds a new palette on the Swing thread and swaps it
 * into the shared atomic reference, disposing the palette it replaces. Next it shows the new
 * palette's tree in the viewport and expands the tree to each selected file. The disposed flag and
 * the atomic reference together let dispose run while a rebuild is still in progress.
 */
package com.mathworks.toolbox.slproject.project.GUI.createfromfile.widgets;

import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.GUI.widgets.filepalette.FileCheckBoxPalette;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.util.Disposable;
import com.mathworks.util.ResolutionUtils;
import com.mathworks.widgets.ComponentBuilder;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

public class FileBrowserCheckboxTreeWithSelection implements ComponentBuilder, Disposable {

    private final JScrollPane fPane = new MJScrollPane();

    private final AtomicReference<FileCheckBoxPalette> fFileCheckBoxPaletteAtomicReference = new AtomicReference<>();

    private final SelectedFilesNodePickerFactory fSelectedFilesNodePickerFactory;

    /**
     * Volatile, so the executor thread sees a dispose made on another thread.
     */
    private volatile boolean fDisposed = false;

    public FileBrowserCheckboxTreeWithSelection(final SelectionModel<File> selectionModel,
                                                final ExceptionHandler exceptionHandler)
            throws ProjectException {

        fSelectedFilesNodePickerFactory = new SelectedFilesNodePickerFactory(selectionModel, exceptionHandler);
        // The first build is only queued, so the viewport can still be empty when the constructor
        // returns.
        refresh(selectionModel);
    }

    public void refresh(final SelectionModel<File> selectionModel) {
        ProjectExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                refreshLater(selectionModel);
            }
        });
    }

    private void refreshLater(final SelectionModel<File> selectionModel) {
        // The selection is read once, before the palette exists, and this snapshot decides which
        // nodes are expanded.
        final Collection<File> selectedFiles = selectionModel.getSelectedEntities();

        try {
            final FileCheckBoxPalette newFileCheckBoxPalette =
                    createFileCheckBoxPaletteOnSwingThread(selectionModel);

            // The palette is registered before it is shown, so a concurrent dispose can find it.
            updateCheckBoxPaletteAtomicReference(newFileCheckBoxPalette);

            SwingUtilities.invokeAndWait(new Runnable() {

                @Override
                public void run() {
                    fPane.setViewportView(newFileCheckBoxPalette.getJTree());
                    newFileCheckBoxPalette.getJTree().setBorder(new EmptyBorder(0, ResolutionUtils.scaleSize(3), 0, 0));
                    fPane.revalidate();
                }
            });

            // Expansion runs on the executor thread after the tree is shown, and a failure is only
            // logged, so the tree stays visible even if some nodes could not be expanded.
            try {
                for (final File selectedFile : selectedFiles) {
                    newFileCheckBoxPalette.expandToNode(selectedFile);
                }
            }
            catch (final ProjectException e) {
                ProjectExceptionHandler.logException(e);
            }
        }
        catch (final InterruptedException | InvocationTargetException e) {
            // Covers an interrupted wait or an exception thrown inside either Swing-thread
            // runnable, reported against the scroll pane.
            ProjectExceptionHandler.handle(e, getComponent());
        }
    }

    private void updateCheckBoxPaletteAtomicReference(final FileCheckBoxPalette newFileCheckBoxPalette) {
        // getAndSet swaps the palette atomically, so when refreshes overlap, each replaced palette
        // is disposed exactly once, by the refresh that replaced it.
        final FileCheckBoxPalette oldPalette = fFileCheckBoxPaletteAtomicReference.getAndSet(newFileCheckBoxPalette);
        if (oldPalette != null) {
            oldPalette.dispose();
        }
        // If dispose ran while this palette was being built, dispose found nothing to release, so
        // the new palette is taken back out and disposed here. For example, dispose sees null and
        // sets the flag, then this refresh stores its palette, sees the flag and releases it.
        if (fDisposed) {
            final FileCheckBoxPalette current = fFileCheckBoxPaletteAtomicReference.getAndSet(null);
            if (current != null) {
                current.dispose();
            }
        }
    }

    private FileCheckBoxPalette createFileCheckBoxPaletteOnSwingThread(final SelectionModel<File> selectionModel) throws InvocationTargetException, InterruptedException {
        // Carries the palette out of the Swing-thread runnable; invokeAndWait blocks until the
        // runnable finishes, so get sees the value. invokeAndWait throws if it is called on the
        // Swing thread itself, so this method must run on the executor thread.
        final AtomicReference<FileCheckBoxPalette> atomicReference = new AtomicReference<>();

        SwingUtilities.invokeAndWait(new Runnable() {

            @Override
            public void run() {
                atomicReference.set(FileCheckBoxPalette.create(selectionModel,
                        fSelectedFilesNodePickerFactory,
                        ProjectExceptionHandler.generateCompUtilsHandler()));
            }
        });

        return atomicReference.get();
    }

    @Override
    public JComponent getComponent() {
        return fPane;
    }

    @Override
    public void dispose() {
        // The palette is created asynchronously and may not exist yet.
        fDisposed = true;
        // getAndSet(null) takes the palette atomically, so it is disposed once even if a refresh
        // swaps at the same moment.
        final FileCheckBoxPalette palette = fFileCheckBoxPaletteAtomicReference.getAndSet(null);
        if (palette != null) {
            palette.dispose();
        }
    }
}
