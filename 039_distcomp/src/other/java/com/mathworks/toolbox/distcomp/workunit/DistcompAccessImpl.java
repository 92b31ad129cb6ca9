package com.mathworks.toolbox.distcomp.workunit;

import com.mathworks.toolbox.distcomp.distcompobjects.DistcompProxy;
import com.mathworks.toolbox.distcomp.jobmanager.JobManagerProxy;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.service.ExporterFactory;
import com.mathworks.toolbox.distcomp.storage.StorageCache;
import com.mathworks.toolbox.distcomp.storage.WorkUnitNotFoundException;

import java.rmi.server.ExportException;

import net.jini.export.Exporter;
import net.jini.id.Uuid;

/**
 * Abstract implementation of DistcompAccess.
 */
public abstract class DistcompAccessImpl implements DistcompAccessRemote {
    
    private static final int MAX_DISRUPTIONS_OF_READ = 20;

    /** The minimum size for a distcomp object to be transferred using the data store */
    protected long fMinTransferUsingDataStore;
    
    /**
     * Built in the constructor around the exported remote reference to this object, not around
     * this object itself.
     */
    protected DistcompAccessProxy fProxy;
    
    /** The storage. */
    protected StorageCache fStorage;

    /** The directory to persist storage in. */
    private String fPersistenceDirName;

    private final ExporterFactory fExporterFactory;

    protected DistcompAccessImpl(final long minTransferUsingDataStore,
                                 final StorageCache storage,
                                 final String persistenceDirName,
                                 final JobManagerProxy jobManager,
                                 final ExporterFactory exporterFactory)
            throws ExportException, DistcompProxy.SerializeProxyException {
        fMinTransferUsingDataStore = minTransferUsingDataStore;
        fStorage = storage;
        fPersistenceDirName = persistenceDirName;
        // Must be assigned before exportAccessObject below, which uses it.
        fExporterFactory = exporterFactory;
        
        // Create the proxy.
        DistcompAccess access = exportAccessObject();
        // createProxy runs inside this constructor, before any subclass constructor body. An
        // override therefore cannot rely on fields the subclass sets itself.
        fProxy = createProxy(access, jobManager);
    }

    protected Object accessInvocation(final AccessInvocation invocation) throws MJSException {
        // Runs the invocation on the calling thread. Subclasses may override this to wrap every
        // accessor call.
        return invocation.invoke();
    }

    protected abstract DistcompAccessProxy createProxy(DistcompAccess iAccess, JobManagerProxy iJobManager) throws DistcompProxy.SerializeProxyException;

    // Exports this object and returns the exported remote reference.
    private DistcompAccess exportAccessObject() throws ExportException {
    Exporter exporter = fExporterFactory.createExporter();
    // Returns the exported stub from the exporter, and the proxy is built around that stub.
    return (DistcompAccess) exporter.export(this);
    }

    public DistcompAccess getProxy() {
	return fProxy;
    }

    //---------------------------------------------------------------------------------
    // Utilities to support accessor invocations. These providide a skeletal
    // implementation, delegating to concrete subclasses for the parts that
    // differ for each accessor method.
    //---------------------------------------------------------------------------------

    /**
     * Reads the target work units and collects return values from accessor methods.
     * Concrete subclasses define the method to be performed and the type of return
     * desired.
     * @see AccessInvocationSmallReturn
     * @see AccessInvocationWithoutReturn
     */
    protected abstract class AccessInvocation {
        /**
         * Positions matter: the index passed to invoke(unit, index) is the position in this array.
         * Accessors use it to pick matching entries from parallel argument arrays.
         */
        protected Uuid[] iTargetIDs;

        /**
         * @param iTargetIDs
         */
        protected AccessInvocation(Uuid[] iTargetIDs) {
            this.iTargetIDs = iTargetIDs;
        }

        /**
         * Execute the method to be invoked.
         * @throws MJSException if an error occurs.
         */
        protected Object invoke() throws MJSException {
            boolean anyFilesWereNotFound = false;
            // Every target is attempted even when some are missing, so each found unit is
            // processed. For example, with IDs {a, b, c} where b is missing, a and c are still
            // invoked before the exception is thrown.
            for (int i = 0; i < iTargetIDs.length; ++i) {
                try {
                    // Any exception other than WorkUnitNotFoundException ends the loop at once and
                    // skips the remaining targets.
                    WorkUnit uw = fStorage.readWorkUnit(iTargetIDs[i]);
                    invoke(uw, i);
                } catch (WorkUnitNotFoundException e) {
                    // Note, but don't do anything just yet
                    anyFilesWereNotFound
                            = true;
                }
            }

            // If any of the work units were not found, then consider this event exceptional
            if (anyFilesWereNotFound) {
                // Thrown after the loop, so work already done on found units is kept, and
                // getReturnValue is not reached.
                throw new WorkUnitNotFoundException();
            }
            
            return getReturnValue();
        }

        /**
         * Execute the method to be invoked. The implementation of this method
         * should catch individual exceptions for each method.
         */
        protected abstract void invoke(WorkUnit unit, int index) 
                throws MJSException;

        /**
         * Get the value to return as a result of the method.
         */
        protected abstract Object getReturnValue();
    }

    /**
     * Default implementation for {@link AccessInvocation} where the return value
     * is null. Subclasses do not need to provide implementations of getReturnValue().
     */
    protected abstract class AccessInvocationWithoutReturn extends AccessInvocation {
        /**
         * @param iTargetIDs
         */
        protected AccessInvocationWithoutReturn(Uuid[] iTargetIDs) {
            super(iTargetIDs);
        }

        protected Object getReturnValue() {
            // For accessors with no result, invoke() then returns null.
            return null;
        }
    }

    /**
     * Default implementation for {@link AccessInvocation} where the return value
     * is a single item. Subclasses must provide an implementation of getReturnValue().
     */
    protected abstract class AccessInvocationSmallReturn extends AccessInvocation {
        /**
         * @param iTargetIDs
         */
        protected AccessInvocationSmallReturn(Uuid[] iTargetIDs) {
            super(iTargetIDs);
        }

        protected abstract Object getReturnValue();
    }
}
