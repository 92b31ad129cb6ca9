package com.mathworks.toolbox.shared.computils.file;

import com.mathworks.toolbox.shared.computils.progress.Cancellable;
import com.mathworks.toolbox.shared.computils.progress.DefinitionBuilder;
import com.mathworks.toolbox.shared.computils.progress.MutableProgressTask;
import com.mathworks.toolbox.shared.computils.progress.ProgressController;
import com.mathworks.toolbox.shared.computils.progress.ProgressTaskDefinition;
import com.mathworks.toolbox.shared.computils.progress.ProgressTaskState;
import com.mathworks.util.Disposable;

import java.io.File;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.IOFileFilter;

/**
 * Lists files while reporting a progress task to a ProgressController.
 */
public class BroadcastingFileLister
    implements Disposable
{
    private final ProgressController fProgressController;
    private final Cancellable fCancellable;
    private final AtomicBoolean fCancelled
        = new AtomicBoolean(false);
    private final AtomicReference<MutableProgressTask> fTask;
    private final String fCancelMessage;

    /**
     * Construct
     * @param controller The ProgressController to broadcast to
     * @param cancelMessage The message set on the task when disposed
     */
    public BroadcastingFileLister(ProgressController controller,
                                  String cancelMessage)
    {
        fProgressController = controller;
        fCancelMessage = cancelMessage;
        // Cancelling through the controller only sets fCancelled; isCancelled reports the task
        // state instead.
        fCancellable = new Cancellable()
        {
            public void cancel()
            {
                fCancelled.set(true);
            }
        };
        fTask = new AtomicReference<MutableProgressTask>();
    }

    /**
     * Prepare providing feedback on the processing of lists.
     */
    public void initializing(String title)
    {
        // A definite, reported task that runs in the background.
        ProgressTaskDefinition def = new DefinitionBuilder("ListFiles").setReported(true).setIndefinite(false).
            setBackground(true).create();
        MutableProgressTask task = fProgressController.startTask(def, fCancellable);
        task.setMessage(title);
        // Held atomically so isCancelled and dispose on other threads see the task. Before
        // initializing, isCancelled is false and dispose does nothing.
        fTask.set(task);
    }

    /**
     * Get a listing of files using FileUtils.listFiles().
     *
     * @param rootDir The root directory
     * @param fileFilter The file filter
     * @param dirFilter The directory filter
     * @return Collection of files
     */
    public Collection<File> getFileList(File rootDir,
                                        final IOFileFilter fileFilter,
                                        final IOFileFilter dirFilter)
    {
        // Does not check cancellation or update the task. With commons-io, a null dirFilter means
        // subdirectories are not searched.
        return FileUtils.listFiles(rootDir, fileFilter, dirFilter);
    }

    /**
     * Returns whether the process has been cancelled by the progress controller.
     */
    public boolean isCancelled()
    {
        MutableProgressTask task = fTask.get();
        if (task != null) {
            return task.getState() == ProgressTaskState.CANCELLED;
        }
        return false;
    }

    @Override
    public void dispose()
    {
        MutableProgressTask task = fTask.get();
        if (task != null) {
            // The message is set before closing so the closed task shows the cancel message.
            task.setMessage(fCancelMessage);
            task.close();
        }
    }
}
