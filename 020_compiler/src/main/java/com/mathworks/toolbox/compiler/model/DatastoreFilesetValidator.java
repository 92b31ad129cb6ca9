package com.mathworks.toolbox.compiler.model;

import com.mathworks.deployment.model.DefaultFilesetValidator;
import com.mathworks.mvm.context.MvmContext;
import com.mathworks.mvm.exec.FutureFevalResult;
import com.mathworks.mvm.exec.MatlabFevalRequest;
import com.mathworks.mvm.exec.MvmSwingWorker;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.model.FileSetInstance;
import com.mathworks.project.impl.model.MessageHandler;
import com.mathworks.toolbox.compiler.CompilerResourceUtils;

import java.io.File;
import java.io.StringWriter;
import java.util.Set;

/**
 * DatastoreFilesetValidator checks whether a MAT file specified in the file install paths is a datastore. When
 * a file is found that is not a datastore, it issues a post action and shows an error message.
 *
 */
public class DatastoreFilesetValidator extends DefaultFilesetValidator {

    private FutureFevalResult<Object[]> fResult;
    private Configuration fConfiguration;

    /**
     * Constructs a new DatastoreFilesetValidator.
     * 
     * @param configuration the configuration
     *
     * @param errorHandler the error handler
     */
    public DatastoreFilesetValidator(Configuration configuration, MessageHandler errorHandler) {
        super(errorHandler);
        fConfiguration = configuration;
    }

    /**
     * The set must not be empty. Only the first file's path goes into the message, so this suits a
     * single-file set.
     */
    private void invalidateAndRemoveFile(final Set<File> matFileSet) {
        // Notify that a file has been removed and display an error message.
        firePostActionForInvalidFiles(matFileSet);
        String message = CompilerResourceUtils.getString("error.invalid.data.store.prologue") + "\n"
                + matFileSet.iterator().next().getAbsolutePath() + "\n" + "\n"
                + CompilerResourceUtils.getString("error.invalid.data.store");
        getErrorHandler().showMessage(0,
                CompilerResourceUtils.getString("error.invalid.data.store.title"), message, -1);
    }

    /** {@inheritDoc} */
    @Override
    public void determineInvalidFiles(final FileSetInstance instance) {
            // Cancels any earlier pending check first.
            cancel();
            // Only perform the check when a single MAT file is added.
            if (instance.getCurrentCount() == 1) {
                final Set<File> matFileSet = instance.getFiles();
                // This holds the files that fail the definition. A size of 1 means the single
                // added file was refused, so MATLAB is not asked.
                final Set<File> matFileList = validateFilesAgainstDefinition(instance,
                        instance.getFiles());
                // If a file is not validated against the configuration, we instantly refuse it.
                if (matFileList.size() == 1) {
                    invalidateAndRemoveFile(matFileSet);
                } else {
                    // Check if the file is a datastore
                    final File file = matFileSet.iterator().next();
                    final StringWriter writer = new StringWriter();
                    // Calls compiler.internal.isaDatastore with one output on the file's absolute
                    // path. Output and error text both go to the same writer.
                    final MatlabFevalRequest request = new MatlabFevalRequest(
                            "compiler.internal.isaDatastore", Integer.valueOf(1),
                            writer, writer, file.getAbsolutePath());
                    final FutureFevalResult result = MvmContext.get()
                            .getExecutor().submit(request);
                    fResult = result;

                    // done() runs once the MATLAB call has finished. Only the first element of the
                    // returned boolean array decides the outcome.
                    new MvmSwingWorker<boolean[]>(result) {
                        @Override
                        protected void done() {
                            if (result.isCancelled()) {
                                return;
                            }
                            try {
                                // Any exception here, including a failed cast, reaches the catch
                                // below, and the file is refused.
                                boolean[] fileIsDatastore = (boolean[]) result.get();
                                if (!fileIsDatastore[0]) {
                                    // A non datastore file: show error message and remove the file.
                                    invalidateAndRemoveFile(matFileSet);
                                }
                            } catch (Exception ex) {
                                // The check on the datastore was inconclusive. Assume that it indicates a problem
                                // with the file and refuse it.
                                invalidateAndRemoveFile(matFileSet);
                            }
                        }
                    }.runWhenReady();
                }
            }
    }

    /**
     * Cancel any pending files to check
     */
    public void cancel() {
        // Only a check that is still pending is cancelled. A null or finished result is left
        // alone.
        if (fResult != null && !fResult.isDone()) {
            fResult.cancel(true);
        }
    }
}
