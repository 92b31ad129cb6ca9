/*
 * Locks the node down for the current run ID and registers itself with the command set's cleanup
 * manager, so that cleanup can release the same lock later.
 */
package com.mathworks.toolbox.distcomp.admincenter.testing.infra.test;

import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.util.CleanupFailureException;
import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.util.LockingException;

/**
 * 
 * Put the node on lock down for testing; the lock is released again in
 * cleanup().
 * 
 */
class LockDown extends RunnableTest<LockDownResult> implements CleanableTest {

    public LockDown() {
        super();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.mathworks.toolbox.distcomp.admincenter.testing.infra.test.RunnableTest
     * #createResult()
     */
    @Override
    protected LockDownResult createResult() {
        return new LockDownResult();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.mathworks.toolbox.distcomp.admincenter.testing.infra.test.RunnableTest
     * #run()
     */
    @Override
    protected void run() {
        LockDownResult result = createResult();

        try {
            getCommandSet().lockDownForTesting(getRunID());
            // Registration happens only after the lock call returned, so the cleanup manager is
            // never handed a lock that was not taken.
            getCommandSet().addTestToCleanupManager(this, getRunID());
            result.setSuccess();
        } catch (final Exception e) {
            try {
                // On any failure the lock is released right away, since the cleanup manager may
                // not hold this test yet. A cleanup error is dropped so that the original
                // exception is the one reported.
                cleanup();
            } catch (CleanupFailureException e1) {
            }
            result.setFailure(e);
        } finally {
            setResult(result);
        }

    }

    @Override
    public void cleanup() throws CleanupFailureException {
        try
        {
            getCommandSet().releaseLockDownForTesting(getRunID());
        }
        catch (LockingException ex)
        {
            // The message names this test through toString and keeps the locking exception as the
            // cause.
            final String errorMessage = "Failed to clean up " + this + " because " + ex.getMessage();
            throw new CleanupFailureException(errorMessage, ex);
        }
    }
}
