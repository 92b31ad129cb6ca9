package com.mathworks.toolbox.distcomp.clusteraccess;

import com.mathworks.toolbox.distcomp.remote.ParameterMap;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * This class allocates a {@link MirrorFilesHelper} from a currently running {@link MirrorFilesChore}, or if there
 * is no running {@link MirrorFilesChore}, allocates a new {@link MirrorFilesHelper}.
 *
 */
final class LastMirrorFilesChore extends OneTimeChore {

    /**
     * Wraps an interrupt raised while copying the helper from the original chore. createHelper
     * always passes the caught exception, so getCause() is non-null in getMessageArguments.
     */
    private static final class JobStateRetrievalInterruptedException extends JobNotMirroredException {
        /**
         * Exception that occurs when the job state retrieval was interrupted
         * 
         * @param aJobId
         * @param aCause the exception that caused the job state retrieval to be interrupted.
         */
        JobStateRetrievalInterruptedException(final int aJobId, final InterruptedException aCause) {
            super(ClusterAccessErrorCode.JobStateRetrievalInterrupted, aJobId, aCause);
        }

        @Override
        protected Object[] getMessageArguments() {
            return new Object[] {getJobId(), getCause().getLocalizedMessage()};
        }
    }

    /**
     * Set in the job-info constructor. When built from a running mirror, it stays null until
     * createHelper runs.
     */
    private MirrorFilesHelper fHelper = null;
    
    /**
     * Null when built from job info. Exactly one of fHelper and fOriginalChore is set at
     * construction.
     */
    private final MirrorFilesChore fOriginalChore;
    /* Must be held when changing/accessing fHelper */
    private final Lock fLock = new ReentrantLock();

    LastMirrorFilesChore(final MirrorFilesInfo aMirrorFilesInfo, final String aHostname, 
            final ParameterMap aParameterMap, final FileMirrorControl aFileMirrorControl) {
        super(aHostname, aParameterMap, aFileMirrorControl);
        fHelper = new MirrorFilesHelper(aMirrorFilesInfo, aHostname, aParameterMap);
        fOriginalChore = null;
        
    }

    /**
     * Allocates a new LastMirrorFilesChore from an existing mirror chore. This chore will then be able to get the
     * information from the original mirror's helper after the mirror is stopped. 
     * @param aMirrorChore
     */
    LastMirrorFilesChore(final MirrorFilesChore aMirrorChore, final FileMirrorControl aFileMirrorControl) {
        super(aMirrorChore.getHostname(), aMirrorChore.getParameterMap(), aFileMirrorControl);
        fOriginalChore = aMirrorChore;
    }

    @Override
    public void cancel() {
        fLock.lock();
        try {
            // Holding fLock keeps fHelper fixed while it is read and cancelled. getHelper takes
            // the same lock again, which the reentrant lock allows.
            super.cancel();
            final MirrorFilesHelper helper = getHelper();
            if (helper != null) {
                helper.cancel();
            }
        } finally {
            fLock.unlock();
        }
        Logger.LOGGER.fine(logPrefix() + "Canceled");

    }

    /**
     * Runs the last mirror through the helper, unless this chore has been canceled.
     * {@inheritDoc}
     */
    @Override
    public boolean runChore() throws JobNotMirroredException {
        // A cancelled chore returns false without creating a helper.
        if (!hasBeenCanceled()) {
            final MirrorFilesHelper helper = getAndPossiblyCreateHelper();
            return helper != null && helper.runChore();
        }
        return false;
    }

    /**
     * Allocates a {@link MirrorFilesHelper} for this chore if needed.
     * @return 
     * @throws JobNotMirroredException 
     */
    private MirrorFilesHelper getAndPossiblyCreateHelper() throws JobNotMirroredException {
        MirrorFilesHelper mirrorFilesHelper = getHelper();                
        // Only reached when the chore was built from a running mirror and this is its first run.
        if (mirrorFilesHelper == null) {
            createHelper();
            mirrorFilesHelper = getHelper();
        }
        return mirrorFilesHelper;
    }
    
    private MirrorFilesHelper getHelper() {
        fLock.lock();
        try {
            return fHelper;
        } finally {
            fLock.unlock();
        }
    }
    
    private void setHelper(final MirrorFilesHelper aHelper) {
        fLock.lock();
        try {
            fHelper = aHelper;
            if (aHelper != null && hasBeenCanceled()) {
                aHelper.cancel();
            }
        } finally {
            fLock.unlock();
        }
    }    

    /**
     * Creates the helper by copying it from the original mirror chore.
     * @throws JobNotMirroredException
     */
    private void createHelper() throws JobNotMirroredException {
        // The job-info constructor always sets fHelper. Reaching here with no original chore means
        // that invariant was broken.
        if (null == fOriginalChore) {
            throw new IllegalStateException(
                    "Can not initialize a helper without a chore, but fOriginalChore is null");
        }
        if (!hasBeenCanceled()) {
            
            try {
                // The copy is taken when the chore runs, after the original mirror has been
                // stopped.
                setHelper(fOriginalChore.copyHelper());
            } catch (InterruptedException e) {
                throw new JobStateRetrievalInterruptedException(fOriginalChore.getJobId(), e);
            }
        }
    }

    /**
     * Returns the jobId being mirrored by this chore
     * @return 
     */
    private int getJobId() {
        if (fOriginalChore != null) {
            return fOriginalChore.getJobId();
        } else {
            // Without an original chore, the job id comes from the helper set in the constructor.
            return getHelper().getJobFileInfo().getJobId();
        }
    }

    @Override
    public String logPrefix() {
        // For example, job 7 on node01 gives "Last mirror files for job 7 on node01: ".
        return "Last mirror files for job " + getJobId() + " on " + getHostname() + ": ";
    }

}
