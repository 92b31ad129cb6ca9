package com.mathworks.toolbox.distcomp.workunit;

import com.mathworks.toolbox.distcomp.distcompobjects.DistcompProxy;
import com.mathworks.toolbox.distcomp.jobmanager.JobManagerProxy;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.service.ExporterFactory;
import com.mathworks.toolbox.distcomp.storage.WorkUnitNotFoundException;
import com.mathworks.toolbox.distcomp.storage.WorkUnitStorage;

import java.rmi.server.ExportException;

import net.jini.export.Exporter;
import net.jini.id.Uuid;

/**
 * The DistcompAccess interface so that RMI objects can encapsulate some
 * standard functionality for accessing Jobs or Tasks.
 * 
 */
public abstract class DistcompAccessImpl implements DistcompAccessRemote {
    /** Maximum number of disruptions allowed when reading Work Units. */
    private static final int MAX_DISRUPTIONS_OF_READ = 20;

    protected DistcompAccessProxy fProxy;
    protected WorkUnitStorage fStorage;
    private String fPersistenceDirName;
    protected long fMinTransferUsingDataStore;
    private final ExporterFactory fExporterFactory;

    /**
     * Constructor.
     * 
     * @param minTransferUsingDataStore
     *            the minimum transfer size for using the data store
     * @param storage
     *            the {@link WorkUnitStorage} object
     * @param persistenceDirName
     *            the persistence directory name
     * @param jobManagerProxy
     *            the <tt>JobManagerProxy</tt> for the {@link JobManager} that
     *            manages the WorkUnit
     * @param exporterFactory the factory for the exporter of this object
     */
    protected DistcompAccessImpl(final long minTransferUsingDataStore,
                                 final WorkUnitStorage storage,
                                 final String persistenceDirName,
                                 final JobManagerProxy jobManagerProxy,
                                 final ExporterFactory exporterFactory) throws ExportException,
                                                                       DistcompProxy.SerializeProxyException {
        fMinTransferUsingDataStore = minTransferUsingDataStore;
        fStorage = storage;
        fPersistenceDirName = persistenceDirName;

        fExporterFactory = exporterFactory;

        fProxy = createProxy(exportAccessObject(), jobManagerProxy);
    }

    /**
     * Run an access invocation over its target work units.
     * 
     * @param invocation object to carry out the actual invocation
     * @return the return value of the invocation
     * @throws MJSException
     *             if the work unit cannot be found or the invocation fails
     */
    protected Object accessInvocation(final AccessInvocation invocation) throws MJSException {
        return invocation.invoke();
    }

    /**
     * Create a proxy object used to represent the
     * {@link DistcompAccessRemote} using an object that actually implements it.
     * 
     * @param access the initialized access object
     * @param jobManagerProxy the proxy of the job manager
     * 
     * @return the proxy object
     */
    protected abstract DistcompAccessProxy createProxy(final DistcompAccess access, final JobManagerProxy jobManagerProxy)
            throws DistcompProxy.SerializeProxyException;

    /**
     * Export this object using the exporter from the factory and get the
     * DistcompAccess proxy object.
     * 
     * @return the proxy
     */
    private DistcompAccess exportAccessObject() throws ExportException {
        final Exporter exporter = fExporterFactory.createExporter();

        return (DistcompAccess) exporter.export(this);
    }
    
    public DistcompAccess getProxy() {
        return fProxy;
    }

    //==================================================================================================
    // Abstract access invocation class
    //==================================================================================================
    
    /**
     * Convenience class for defining a method on a group of {@link WorkUnit}s.
     * Work unit access methods should be defined using inner classes because
     * that will get access to the fields in this class. Each work unit is read
     * from storage and passed to {@link #invoke(WorkUnit, int)} together with
     * its index; if any of them cannot be found a
     * {@link WorkUnitNotFoundException} is thrown after all have been tried.
     * Sub-classes specify what the return value of the method is.
     */
    protected abstract class AccessInvocation {
        protected Uuid[] iTargetIDs;

        protected AccessInvocation(final Uuid[] targetIDs) {
            iTargetIDs = targetIDs;
        }
        
        protected Object invoke() throws MJSException {
            boolean failOnWorkUnitNotFound = false;
            
            for (int i = 0; i < iTargetIDs.length; i++) {
                try {
                    final WorkUnit workUnit = fStorage.readWorkUnit(iTargetIDs[i]);
                    
                    invoke(workUnit, i);
                } catch (final WorkUnitNotFoundException e) {
                    failOnWorkUnitNotFound = true;
                }
            }

            // If we found that any of the work units couldn't be read. 
            if (failOnWorkUnitNotFound) {
                throw new WorkUnitNotFoundException();
            }

            return getReturnValue();
        }

        /**
         * Invoke the method on a work unit.
         *
         * @param workUnit the work unit to call the invoke on
         * @param index the index in the method arguments that corresponds to
         * this work unit
         * 
         * @throws MJSException
         *             on error
         */
        protected abstract void invoke(final WorkUnit workUnit, final int index) throws MJSException;
        
        protected abstract Object getReturnValue();
    }

    /**
     * Convenience class for the common case where the method doesn't have a
     * return value. This class never returns a value.
     */
    protected abstract class AccessInvocationWithoutReturn extends AccessInvocation {
        protected AccessInvocationWithoutReturn(final Uuid[] targetIDs) {
            super(targetIDs);
        }

        protected Object getReturnValue() {
            return null;
        }
    }

    /**
     * Class for commands that return a value with a small memory footprint.
     */
    protected abstract class AccessInvocationSmallReturn extends AccessInvocation {

        protected AccessInvocationSmallReturn(final Uuid[] targetIDs) {
            super(targetIDs);
        }

        protected abstract Object getReturnValue();        
    }
}
