package com.mathworks.toolbox.distcomp.mjs.workunit;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.storage.WorkUnitNotFoundException;
import com.mathworks.toolbox.distcomp.mjs.storage.WorkUnitStorage;

import net.jini.id.Uuid;

/**
 * Server-side base that looks up work units by id in storage and applies an operation to each one.
 */
public abstract class DistcompAccessImpl implements DistcompAccessRemote {

    /** Threshold longer than which data is always stored in the data store */
    protected long fMinTransferUsingDataStore;
    
    /** Storage engine for retrieving work units */
    protected WorkUnitStorage fStorage;
    
    /** The maximum number of times the server tries to read data on work unit */
    private static final int MAX_DISRUPTIONS_OF_READ = 20;
    
    protected DistcompAccessImpl(long minDS, WorkUnitStorage storage) {
        fMinTransferUsingDataStore = minDS;
        fStorage = storage;
    }
    
    /**
     * Abstract framework class for invoking a method that reads/modifies 
     * multiple work units at once. Logic is implemented in the invoke method -
     * calling invoke on this class causes the logic running for each work found 
     * from the specified Id's. If any of the work units cannot be found then
     * an exception is thrown. The method can return a status 
     * by overriding getReturnValue().
     */
    protected abstract class AccessInvocation {
        
        protected Uuid[] iTargetIDs;
        
        protected AccessInvocation(Uuid[] targetIDs) {
            iTargetIDs = targetIDs;
        }
        
        /**
         * An empty id array skips storage entirely and just returns getReturnValue().
         */
        protected Object invoke() throws MJSException {
            boolean unableToAccess = false;
            
            // A missing work unit does not stop the loop. The remaining ids are still processed,
            // so the operation may already have been applied to some units when the exception is
            // thrown.
            for (int i = 0; i < iTargetIDs.length; i++) {
                try {
                    WorkUnit w = fStorage.readWorkUnit(iTargetIDs[i]);
                    // The index is the position of the id in iTargetIDs. Any parallel arrays a
                    // subclass reads must line up with that order.
                    invoke(w,i);
                } catch (WorkUnitNotFoundException nsoe) {
                    unableToAccess = true;
                }
            }
            
            // if any work units could not be found throw an exception
            if (unableToAccess) {
                // The exception carries no detail of which ids were missing.
                throw new WorkUnitNotFoundException();
            }
            
            return getReturnValue();
        }
        
        protected abstract void invoke(WorkUnit w, int index) throws MJSException;
        protected abstract Object getReturnValue();
    }
    
    protected abstract class AccessInvocationWithoutReturn extends AccessInvocation {

        protected AccessInvocationWithoutReturn(Uuid[] targetIDs) {
            super(targetIDs);
        }
        
        protected Object getReturnValue() { return null; };
    }
    
    protected abstract class AccessInvocationSmallReturn extends AccessInvocation {

        protected AccessInvocationSmallReturn(Uuid[] targetIDs) {
            super(targetIDs);
        }
    
        protected abstract Object getReturnValue();
    }
    
    protected Object accessInvocation(AccessInvocation invocation) throws MJSException {
        return invocation.invoke();
    }
}
