package com.mathworks.toolbox.compiler.plugin;

import com.mathworks.deployment.widgets.SupportPackageData;
import com.mathworks.mvm.context.MvmContext;
import com.mathworks.mvm.exec.FutureFevalResult;
import com.mathworks.mvm.exec.FutureResult;
import com.mathworks.mvm.exec.MatlabEvalRequest;
import com.mathworks.mvm.exec.MatlabFevalRequest;
import com.mathworks.mvm.exec.MvmExecutionException;
import com.mathworks.mvm.exec.MvmSwingWorker;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the call to the pruneAndCopySupportPackageFiles function
 */
public class PackageSupportPacks {

    private List<String> enabledSupportPackNames;
    private List<String> includeDirectories;
    private String errMessage = null;
    /**
     * Shared by every instance, so only one copy is tracked at a time across the process; read and
     * written only while holding sCopyIsFinishedObject.
     */
    private static boolean bCopyIsActive = false;
    public static final Object sCopyIsFinishedObject = new Object();

    /**
     * Creates the wrapper for copying support pack files and directories.
     * 
     * @param supportPacks the list of supportPacks
     */
    public PackageSupportPacks(final List<SupportPackageData> supportPacks) {
        // Only enabled packs are kept, in input order; these names are what the MATLAB function
        // receives.
        enabledSupportPackNames = new ArrayList<String> ();

        for (SupportPackageData data : supportPacks) {
            if (data.getEnabled()) {
                enabledSupportPackNames.add(data.getName());
            }
        }
    }

    /**
     * Check whether there are enabled support packages
     * 
     * @return true if there is at least one enabled support package
     */
    public boolean hasEnabledSupportPacks() {
        return !enabledSupportPackNames.isEmpty();
    }

    /**
     * Copy the enabled support packages files and directories, and store the support package
     * directories to be included in the mcc options
     * 
     * @param filesToCopy array of file and directory full paths to be processed
     * using enabled support pack(s) information
     * @param copyPath full path where the selected support pack files and
     * directories will be copied
     * @return error message, or {@code null} if everything was OK
     */
    public String copyEnabledSupportPacks(final List<String> filesToCopy, String copyPath) {
        // Reset first so that after an error or an empty result, getIncludeDirectories returns
        // null rather than an earlier call's directories.
        includeDirectories = null;
        errMessage = null;

        // Prepare the arguments and call pruneAndCopySupportPackageFiles
        final String[] filesToCopyArray =  filesToCopy.toArray(new String[ filesToCopy.size() ]);
        final String[] enabledSupportPackNamesArray =  enabledSupportPackNames.toArray(
            new String[enabledSupportPackNames.size()]);
        final StringBuffer diagnostics = new StringBuffer();
        // One output is requested and both output streams are discarded; the arguments are the
        // file paths, the pack names and the destination.
        MatlabFevalRequest request =
            new MatlabFevalRequest("pruneAndCopySupportPackageFiles",
                new Integer(1),
                MatlabEvalRequest.NULL_WRITER,
                MatlabEvalRequest.NULL_WRITER,
                new Object[] {
                    filesToCopyArray,
                    enabledSupportPackNamesArray,
                    copyPath}
                    );

        // Execute the request and return the result
        final FutureFevalResult result = MvmContext.get().getExecutor().submit(request);

        // done() runs once the future completes; it fills includeDirectories or errMessage and
        // always clears the active flag in finally, which releases the caller blocked below.
        MvmSwingWorker findTypes =
            new MvmSwingWorker<Object[]>(result) {
                private Object[] iAns;

                @Override
                protected void done() {

                    try {
                        Object[] output = (Object[]) result.get();

                        if (output != null) {
                            // An empty MATLAB value arrives as a zero-length double[]; then
                            // nothing is recorded and includeDirectories stays null.
                            if (!isMatlabNull(output[0])) {
                                //pruneAndCopySupportPackageFiles can return a message and just
                                //nulls for the other outputs
                                String[] dirs = (String[])output;
                                includeDirectories = new ArrayList<String>(dirs.length);
                                for (String dir : dirs) {
                                    includeDirectories.add(dir);
                                }
                            }
                        }
                    }
                    catch (MvmExecutionException e) {
                        Throwable cause = e.getMvmCause();
                        errMessage = cause.getLocalizedMessage();
                    }
                    catch (InterruptedException ce) {
                        errMessage= ce.getLocalizedMessage();
                    }
                    finally {
                        setCopyInProcess(false);
                    }
                }
            };
            // The flag must be set before the worker starts: if set after, a quick done() could
            // clear it first, the flag would end up true and the wait below would never be woken.
            setCopyInProcess(true);
            findTypes.runWhenReady();
            // The flag is tested under the same monitor setCopyInProcess holds, so a notifyAll
            // cannot fall between the test and wait(); the caller blocks until done() has run.
            synchronized(sCopyIsFinishedObject) {
                boolean interrupted = false;
                while (bCopyIsActive) {
                    try {
                        sCopyIsFinishedObject.wait();
                    }catch (InterruptedException intEx) {
                        interrupted = true;
                    }
                }
                if (interrupted) {
                    Thread.currentThread().interrupt();
                }
            }
            // Null means success; it is read after done() has finished writing it.
            return errMessage;
    }

    /**
     * True only for a zero-length double[]; any other value, null included, gives false.
     */
    private boolean isMatlabNull(Object o) {
        return o instanceof double[] ?
                0 == ((double[])o).length :
                    false;
    }

    /**
     * Setting false wakes every thread waiting on sCopyIsFinishedObject.
     */
    private synchronized void setCopyInProcess(boolean val) {

        //locks the shared mutex before changing value
        synchronized(sCopyIsFinishedObject) {

            //The behaviour is coded as this due to the fact that we can't depend on
            //the timing of future calls.  E.g. If the function returns quickly.
            bCopyIsActive = val;

            if (!bCopyIsActive) {
                //notifies anyone waiting on the mutex.
                sCopyIsFinishedObject.notifyAll();
            }
        }
    }

    /**
     * Returns the directories returned from calling pruneAndCopySupportPackageFiles
     * 
     * @return includeDirectories: a list of directories to include to the mcc command line, this 
     * is null if copyEnabledSupportPacks has not been called or if there were any errors. 
     */
    public List<String> getIncludeDirectories() {
        return includeDirectories;
    }
}
