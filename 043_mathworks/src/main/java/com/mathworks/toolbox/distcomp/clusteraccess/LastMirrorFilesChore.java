/*
 * Performs one final mirror pass of a job's files before they are removed. The work is delegated
 * to a mirror helper obtained in one of two ways. Either the first constructor builds the helper
 * at once, or, with the second, it is copied lazily from a running MirrorFilesChore after that
 * chore reaches a safe point. The helper reference is shared with cancel under fLock, so a cancel
 * arriving before, during or after helper creation still stops the helper.
 */
package com.mathworks.toolbox.distcomp.clusteraccess;

import com.mathworks.toolbox.distcomp.remote.ParameterMap;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Chore that mirror the necessary files for the last time before the job files
 * are removed. This chore assumes that no one else is using fHelper.
 */
final class LastMirrorFilesChore extends OneTimeChore {

    /**
     * Stays null with the second constructor until createHelper runs.
     */
    private MirrorFilesHelper fHelper = null;
    /**
     * Null with the first constructor; getJobId uses it when present, otherwise the helper's job
     * info.
     */
    private final MirrorFilesChore fOriginalChore;
    private final Lock fLock = new ReentrantLock();

    /**
     * Used by MirrorManager only. Do not use elsewhere.
     * 
     */
    LastMirrorFilesChore(MirrorFilesInfo aJobFileInfo, String aHostname, ParameterMap aParameterMap,
            FileMirrorControl aFileMirrorControl) {
        super(aHostname, aParameterMap, aFileMirrorControl);
        fHelper = new MirrorFilesHelper(aJobFileInfo, aHostname, aParameterMap);
        fOriginalChore = null;
    }

    /**
     * Used by MirrorFilesChore only. Do not use elsewhere.
     * 
     */
    LastMirrorFilesChore(MirrorFilesChore aMirrorFilesChore, FileMirrorControl aControl) {
        super(aMirrorFilesChore.getHostname(), aMirrorFilesChore.getParameterMap(), aControl);
        fOriginalChore = aMirrorFilesChore;
    }

    /**
     * {@link RemoteMachineChore#cancel()}
     */
    @Override
    public void cancel() {
        try {
            fLock.lock();
            // Done under the lock so that setHelper either sees the cancelled state or cancel sees
            // the stored helper; a helper therefore cannot escape cancellation.
            super.cancel();
            MirrorFilesHelper helper = getHelper();
            if (helper != null) {
                helper.cancel();
            }
        } finally {
            fLock.unlock();
        }

        Logger.LOGGER.fine(logPrefix() + "Canceled");
    }

    @Override
    public boolean runChore() throws JobNotMirroredException {
        if (!hasBeenCanceled()) {
            final MirrorFilesHelper helper = getAndPossiblyCreateHelper();
            // The helper can still be null if a cancel arrives after the check above, because
            // createHelper then skips creation; in that case the result is false.
            return helper != null && helper.runChore();
        }
        return false;
    }

    private MirrorFilesHelper getAndPossiblyCreateHelper() throws JobNotMirroredException {
        MirrorFilesHelper helper = getHelper();
        // Only the second constructor reaches this point, since the first one always stores a
        // helper.
        if (helper == null) {
            createHelper();
            helper = getHelper();
        }
        return helper;
    }

    private MirrorFilesHelper getHelper() {
        try {
            fLock.lock();
            return fHelper;
        } finally {
            fLock.unlock();
        }
    }

    private void setHelper(MirrorFilesHelper aHelper) {
        try {
            fLock.lock();
            fHelper = aHelper;
            // Checking the cancel flag under the same lock that cancel holds closes the gap where
            // a cancel lands while copyHelper is still waiting.
            if (aHelper != null && hasBeenCanceled()) {
                aHelper.cancel();
            }
        } finally {
            fLock.unlock();
        }
    }

    private void createHelper() throws JobNotMirroredException {
        assert (null != fOriginalChore) : "Can not initialize a helper without a chore, but fOriginalChore is null";
        if (!hasBeenCanceled()) {
            try {
                // copyHelper blocks until the original chore is not mid-run, or has been
                // cancelled, and then copies its helper.
                setHelper(fOriginalChore.copyHelper());
            } catch (InterruptedException ex) {
                // The interrupt is wrapped with the original chore's job id so callers receive the
                // chore's declared exception type.
                throw new JobNotMirroredException("Interrupted while waiting for a safe copy of job file state",
                        fOriginalChore.getJobId(), ex);
            }
        }
    }

    private int getJobId() {
        if (null != fOriginalChore) {
            return fOriginalChore.getJobId();
        }
        // Reached only with the first constructor, where the helper is set in the constructor.
        return getHelper().getJobFileInfo().getJobId();
    }

    @Override
    public String logPrefix() {
        // The job id is resolved through getJobId because which field is available depends on the
        // constructor used.
        return "Last mirror files" + " for job " + getJobId() + " on " + getHostname() + ": ";
    }
}
