package com.mathworks.toolbox.distcomp.mjs.workunit;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.storage.WorkUnitNotFoundException;
import com.mathworks.toolbox.distcomp.mjs.storage.WorkUnitStorage;

import net.jini.id.Uuid;

/**
 * Base implementation of {@link DistcompAccessRemote} that cuts down on boilerplate code
 * for operations performed against work units held in storage.
 */
public abstract class DistcompAccessImpl implements DistcompAccessRemote {

    /**
     * Template for running one operation over a batch of work units: subclasses supply the
     * per-unit step, indexed by position in iTargetIDs, and the final result.
     */
    abstract class WorkUnitInvocation {
        protected Uuid[] iTargetIDs;

        protected WorkUnitInvocation(Uuid[] aTargetIDs) {
            this.iTargetIDs = aTargetIDs;
        }

        /**
         * Invoke this instance. The return value from this method should be provided via
         * {@link #getReturnValue}.
         */
        protected abstract Object invoke() throws MJSException;

        /**
         * Implement this to change what happens when an individual work unit has been read from storage.
         *
         * @param workUnit the work unit that has been read from storage.
         * @param index    the index of the work unit that we are operating on.
         */
        protected abstract void invoke(WorkUnit workUnit, int index) throws MJSException;

        /**
         * @return the object that should be returned from {@link #invoke}
         */
        protected abstract Object getReturnValue();
    }

    private static final int MAX_DISRUPTIONS_OF_READ = 20;

    protected long fMinTransferUsingDataStore;
    protected WorkUnitStorage fStorage;

    abstract class AccessInvocation extends WorkUnitInvocation {

        protected AccessInvocation(Uuid[] targetIDs) {
            super(targetIDs);
        }

        /**
         * @throws WorkUnitNotFoundException if a workunit is missing
         */
        @Override
        protected Object invoke() throws MJSException {
            // Every target is still visited when one is missing. The not-found error is raised
            // once, after the loop, and no return value is produced.
            boolean isMissingWorkUnit = false;
            for (int i = 0; i < iTargetIDs.length; i++) {
                try {
                    // Any other MJSException from reading or from invoke(workUnit, i) stops the
                    // loop at once. Earlier units have already been processed by then.
                    WorkUnit workUnit = fStorage.readWorkUnit(iTargetIDs[i]);
                    invoke(workUnit, i);
                } catch (WorkUnitNotFoundException wunf) {
                    isMissingWorkUnit = true;
                }
            }

            if (isMissingWorkUnit) {
                // The exception does not say which IDs were missing.
                throw new WorkUnitNotFoundException();
            }

            return getReturnValue();
        }
    }

    abstract class RobustAccessInvocation extends WorkUnitInvocation {

        protected RobustAccessInvocation(Uuid[] aTargetIDs) {
            super(aTargetIDs);
        }

        @Override
        protected Object invoke() throws MJSException {
            // An empty ID array skips the loop and goes straight to getReturnValue.
            for (int i = 0; i < iTargetIDs.length; i++) {
                try {
                    WorkUnit workUnit = fStorage.readWorkUnit(iTargetIDs[i]);
                    // Missing units are logged and passed to handleMissingWorkUnit, and the loop
                    // continues. Other exceptions still propagate immediately.
                    invoke(workUnit, i);
                } catch (WorkUnitNotFoundException wunf) {
                    // Failed to find the specified work unit.
                    // In this case, just skip.
                    PackageInfo.LOGGER.warning("Failed to find workunit " + iTargetIDs[i] + " in storage." + wunf);
                    // Allow subclasses to handle missing work units
                    handleMissingWorkUnit(i);
                }
            }
            return getReturnValue();
        }

        /**
         * Receives the position in iTargetIDs, so subclasses can keep results aligned with the
         * input array.
         */
        protected abstract void handleMissingWorkUnit(int index);
    }

    protected abstract class AccessInvocationSmallReturn extends AccessInvocation {
        protected AccessInvocationSmallReturn(Uuid[] aTargetIDs) {
            super(aTargetIDs);
        }

        @Override
        protected abstract Object getReturnValue();
    }

    /**
     * For operations with side effects only. invoke() returns null once every unit has been
     * handled.
     */
    protected abstract class AccessInvocationWithoutReturn extends AccessInvocation {
        protected AccessInvocationWithoutReturn(Uuid[] aTargetIDs) {
            super(aTargetIDs);
        }

        @Override
        protected Object getReturnValue() {
            return null;
        }
    }

    protected DistcompAccessImpl(long aMinTransferUsingDataStore,
                                 WorkUnitStorage aStorage) {
        this.fMinTransferUsingDataStore = aMinTransferUsingDataStore;
        this.fStorage = aStorage;
    }

    /**
     * Exceptions from the invocation propagate unchanged to the caller.
     */
    protected Object accessInvocation(WorkUnitInvocation invocation)
        throws MJSException {
        return invocation.invoke();
    }
}
