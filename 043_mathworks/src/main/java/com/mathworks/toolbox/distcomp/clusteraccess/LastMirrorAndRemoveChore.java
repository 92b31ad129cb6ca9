/*
 * Runs a final mirror of one job's files from a host and then removes those files, strictly in
 * that order, while allowing another thread to cancel at any point. A shared lock guards the
 * creation of each sub-chore and the cancel path. Because of this, a cancel either happens before
 * a sub-chore is stored, or sees the stored sub-chore and cancels it.
 */
package com.mathworks.toolbox.distcomp.clusteraccess;

import com.mathworks.toolbox.distcomp.remote.ParameterMap;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Wrapper for a chore that provides an API for doing a last mirror followed by
 * a remove.
 */
class LastMirrorAndRemoveChore extends OneTimeChore {

    private final MirrorFilesInfo fMirrorFilesInfo;
    private final Lock fLock = new ReentrantLock();
    /**
     * Both sub-chore fields are null until their step begins; they are written only under fLock
     * and read by cancel under the same lock.
     */
    private LastMirrorFilesChore fLastMirrorFilesChore = null;
    private RemoveFilesChore fRemoveFilesChore = null;
    /**
     * Volatile because runChore reads it without taking fLock.
     */
    private volatile boolean fCanceled = false;

    LastMirrorAndRemoveChore(MirrorFilesInfo aMirrorFilesInfo, String aHostname, ParameterMap aParameterMap,
            FileMirrorControl aControl) {
        super(aHostname, aParameterMap, aControl);
        fMirrorFilesInfo = aMirrorFilesInfo;
    }

    /**
     * {@link RemoteMachineChore#runChore()}
     * 
     * @throws JobNotMirroredException
     * @throws CouldNotRemoveJobFilesException
     */
    @Override
    public boolean runChore() throws JobNotMirroredException, CouldNotRemoveJobFilesException {
        // Mirroring must finish before removal starts, so the last copy is taken before the files
        // go. A cancel stops the remove step from creating its chore.
        doLastMirror();
        doRemove();
        // Reports failure if the chore was cancelled through either the inherited flag or this
        // class's own flag.
        return !hasBeenCanceled() && !fCanceled;
    }

    private void doLastMirror() throws JobNotMirroredException {
        try {
            fLock.lock();
            fLastMirrorFilesChore = getFileMirrorControl().createLastMirrorForJob(fMirrorFilesInfo);
            // The regular mirror is stopped only after the last-mirror chore exists, and both
            // steps run under the lock so cancel cannot see a half-set state.
            getFileMirrorControl().stopMirrorBeforeLastMirror(fMirrorFilesInfo);
        } finally {
            fLock.unlock();
        }
        // Run outside the lock so that cancel can take the lock and cancel this chore while it is
        // working.
        fLastMirrorFilesChore.runChore();
    }

    private void doRemove() throws CouldNotRemoveJobFilesException {
        try {
            fLock.lock();
            // If cancel already ran, no remove chore is created and no files are removed. If
            // cancel runs later, it finds fRemoveFilesChore set and cancels it.
            if (fCanceled) {
                return;
            }
            fRemoveFilesChore = new RemoveFilesChore(fMirrorFilesInfo, getHostname(), getParameterMap(),
                    getFileMirrorControl());
        } finally {
            fLock.unlock();
        }
        fRemoveFilesChore.runChore();
    }

    /**
     * {@link RemoteMachineChore#cancel()}
     */
    @Override
    public void cancel() {
        try {
            fLock.lock();
            fCanceled = true;
            if (null != fRemoveFilesChore) {
                fRemoveFilesChore.cancel();
            }
            if (null != fLastMirrorFilesChore) {
                fLastMirrorFilesChore.cancel();
            }
        } finally {
            fLock.unlock();
        }
    }

    @Override
    public String logPrefix() {
        return "LastMirrorAndRemoveChore files" + " for job " + fMirrorFilesInfo.getJobId() + " from " + getHostname()
                + ": ";
    }
}
