/*
 * Keeps three table models (hosts, job managers and workers) filled with service information,
 * fetched through a ServiceManager bound to a base port. It tells registered listeners when an
 * update starts, when it is about to be applied and when it finishes. Callers add or remove host
 * names, start refreshes or import stored data, and each of these paths ends in a call on the
 * current ServiceUpdateRequester. That requester asks the ServiceManager for an update and applies
 * the returned ServiceInfo to the tables on the event dispatch thread. Closing a requester makes
 * it drop pending results, and a fresh one is installed once an update finishes or updates are
 * allowed again.
 */
package com.mathworks.toolbox.distcomp.admincenter.services.model;

import com.mathworks.toolbox.distcomp.admincenter.services.infra.ServiceManager;
import com.mathworks.toolbox.distcomp.admincenter.services.infra.ServiceUpdate;
import com.mathworks.toolbox.distcomp.admincenter.services.infra.ServiceUpdateObserver;
import com.mathworks.toolbox.distcomp.control.serviceinfo.JobManagerServiceInfo;
import com.mathworks.toolbox.distcomp.control.serviceinfo.MDCSServiceInfo;
import com.mathworks.toolbox.distcomp.control.serviceinfo.ServiceInfo;
import com.mathworks.toolbox.distcomp.control.serviceinfo.WorkerServiceInfo;
import com.mathworks.toolbox.distcomp.control.servicerequest.Host;
import com.mathworks.toolbox.distcomp.control.servicerequest.ServiceRequest;
import com.mathworks.toolbox.distcomp.control.servicerequest.ServiceRequestResponse;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ClientMonitor {
    /**
     * Each table model holds service info of one kind; setServiceInfo splits incoming data among
     * the three, and getServiceInfo joins them back in host, job manager, worker order.
     */
    private final HostTableModel fHostTableModel = new HostTableModel();
    private final JobManagerTableModel fJobManagerTableModel = new JobManagerTableModel();
    private final WorkerTableModel fWorkerTableModel = new WorkerTableModel();
    
    /**
     * Replaced when the base port changes or data is imported; update requests and service
     * requests always go to whichever instance is current at the time of the call.
     */
    private ServiceManager fServiceManager;
    /**
     * Guarded by synchronizing on the list itself; firing methods iterate over a copied array, so
     * a listener may add or remove listeners during a callback.
     */
    private final List<UpdateProgressListener> fUpdateListeners =
        new ArrayList<UpdateProgressListener>();
    
    /**
     * Current update requester; closing it makes its pending and later results be ignored, and
     * resetServiceUpdateRequester swaps in a new one only when it is closed.
     */
    private ServiceUpdateRequester fServiceUpdateRequester = new ServiceUpdateRequester();
    
    public ClientMonitor() throws ServiceRequestException {
        // An IllegalArgumentException from the ServiceManager constructor is rewrapped as the
        // checked ServiceRequestException, so callers handle a single exception type.
        try {
            // Create default ServiceManager with default base port.
            fServiceManager = new ServiceManager();
        } catch (IllegalArgumentException e) {
            throw new ServiceRequestException(e);
        }
    }
    
    public void addUpdateProgressListener(final UpdateProgressListener listener) {
        synchronized (fUpdateListeners) {
            fUpdateListeners.add(listener);
        }
    }
    
    public void removeUpdateProgressListener(final UpdateProgressListener listener) {
        synchronized (fUpdateListeners) {
            fUpdateListeners.remove(listener);
        }
    }
    
    /**
     * If the port is unchanged this returns at once and leaves the tables alone. Otherwise a new
     * ServiceManager is made for the port, and then either every host is removed (clear true) or
     * the known hosts are refreshed against the new port with the UI frozen. Synchronized like
     * getBaseport and setServiceInfo, so the ServiceManager field is not swapped while one of them
     * runs.
     */
    public synchronized void setBaseport(final int basePort, final boolean clear)
        throws ServiceRequestException
    {
        assert EventQueue.isDispatchThread() : "Must be called from dispatch thread.";
        
        if (basePort == fServiceManager.getBasePort()) {
            // No change required; do nothing.
            return;
        } else {
            try {
                fServiceManager = new ServiceManager(basePort);
            } catch (IllegalArgumentException e) {
                throw new ServiceRequestException(e);
            }
            if (clear) {
                // Clear UI.
                clearInfo();
            } else {
                // Immediately start updating knowledge for this basePort
                startUpdate(true);
            }
        }
    }
    
    public synchronized int getBaseport() {
        return fServiceManager.getBasePort();
    }
    
    public HostTableModel getHostTableModel() {
        return fHostTableModel;
    }
    
    public JobManagerTableModel getJobManagerTableModel() {
        return fJobManagerTableModel;
    }
    
    public WorkerTableModel getWorkerTableModel() {
        return fWorkerTableModel;
    }
    
    /**
     * Remove all hosts and their services from the UI.
     */
    public void clearInfo() throws ServiceRequestException {
        assert EventQueue.isDispatchThread() : "Must be called from dispatch thread.";
        
        // Remove all hosts and their services from the ClientMonitor.
        final Set<String> hostnames = new HashSet<String>();
        // Collects every known host name and hands the set to removeHosts, which then requests an
        // update for no hosts at all.
        for (final Host host : fHostTableModel.getHosts()) {
            hostnames.add(host.getHostname());
        }
        removeHosts(hostnames);
    }

    /**
     * Import model data asynchronously using the specified importer to
     * retrieve data.
     */
    public void importData(final ModelImporter importer) {
        importData(importer, false);
    }
    
    /**
     * @param synchronous true if this method should wait for the import to
     * finish before returning, false otherwise.
     */
    public void importData(final ModelImporter importer, final boolean synchronous) {
        // Closes the current requester first, so a live update cannot overwrite the imported data,
        // then fires updateStarted with freeze true. The import runs on a new thread unless
        // synchronous is true. The data is applied on the dispatch thread, the importer's base
        // port replaces the ServiceManager, and updateFinished(true) fires after success or
        // failure; that call also installs a new requester in place of the one closed here.
        assert EventQueue.isDispatchThread() : "Must be called from dispatch thread.";
        assert importer != null : "Impoerter object must not be null.";

        // Discard any previous attempts to start an update.
        fServiceUpdateRequester.close();
        
        // Freeze the UI during import.
        final boolean freeze = true;
        fireUpdateStarted(freeze);
        
        final Runnable importDataRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // Both importer calls run off the dispatch thread in asynchronous mode; an
                    // exception from either goes to the catch below, which reports it through the
                    // importer and still ends the update on the dispatch thread.
                    final int baseport = importer.getBaseport();
                    final Collection<ServiceInfo> info = importer.getServiceInfo();
                    
                    // Apply the imported data on the dispatch thread.
                    final Runnable applyInfoRunnable = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                setServiceInfo(info, baseport);
                            } catch (ServiceRequestException e) {
                                importer.handleException(e);
                                return;
                            } finally {
                                // Runs even when setServiceInfo throws and the catch returns, so
                                // listeners see a finish matching the start fired above.
                                fireUpdateFinished(true);
                            }
                        }
                    };
                    
                    // In synchronous mode this code is already on the dispatch thread, because
                    // importData asserts it, so the data is applied directly; otherwise the work
                    // is queued.
                    if (!EventQueue.isDispatchThread()) {
                        EventQueue.invokeLater(applyInfoRunnable);
                    } else {
                        applyInfoRunnable.run();
                    }
                } catch (Exception e) {
                    importer.handleException(e);
                    EventQueue.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            fireUpdateFinished(true);
                        }
                    });
                }
            }
        };
        
        if (!synchronous) {
            new Thread(importDataRunnable).start(); 
        } else {
            importDataRunnable.run();
        }
    }
    
    public void startUpdate(final boolean freeze) throws ServiceRequestException {
        assert EventQueue.isDispatchThread() : "Must be called from dispatch thread.";
        
        // Refreshes every host currently in the host table; the call does nothing if the current
        // requester is closed.
        fServiceUpdateRequester.requestUpdate(fHostTableModel.getHosts(), freeze);
    }
     
    public boolean isUpdating() {
        // True from a request until its result is dispatched for applying or the requester is
        // closed.
        return fServiceUpdateRequester.isUpdating();
    }
    
    /**
     * Add the specified hosts to ClientMonitor.
     */
    public void addHosts(final Collection<String> hostnames,
                         final UpdateVetoer vetoer)
        throws ServiceRequestException
    {
        assert EventQueue.isDispatchThread() : "Must be called from dispatch thread.";

        // With a vetoer, the current requester is closed and a new one carrying the vetoer sends
        // the request, so the vetoer can reject the result before it reaches the tables. The new
        // requester is not stored in the field. Until the update finishes, startUpdate goes to the
        // closed field requester and is ignored; fireUpdateFinished then stores a fresh requester
        // without the vetoer.
        ServiceUpdateRequester updateRequester = fServiceUpdateRequester;
        if (vetoer != null) {
            // Create new update requester.
            fServiceUpdateRequester.close();
            updateRequester = new ServiceUpdateRequester(vetoer);
        }
        
        // Add new hosts to existing hosts.
        final Set<Host> newHosts = new HashSet<Host>(fHostTableModel.getHosts());
        for (final String hostname : hostnames) {
            newHosts.add(new Host(hostname, null));
        }
        
        // Request updates for all hosts then put Host information into the tables.
        final boolean freeze = true;
        updateRequester.requestUpdate(newHosts, freeze);
    }
    
    /**
     * Remove host from ClientMonitor.
     */
    public void removeHosts(final Collection<String> hostnames) throws ServiceRequestException {
        // Closes the requester so results already in flight are dropped, filters the known hosts
        // by exact host name, then installs a fresh requester and requests an update for the hosts
        // left. Names that are not in the table have no effect.
        assert EventQueue.isDispatchThread() : "Must be called from dispatch thread.";
        
        // Prevent any future updates while hosts are being removed.
        setIgnoreUpdates(true);
        
        // Remove specified hosts.
        final Set<Host> newHosts = new HashSet<Host>(fHostTableModel.getHosts());
        for (final Iterator<Host> i = newHosts.iterator(); i.hasNext();) {
            final Host host = i.next();
            
            if (hostnames.contains(host.getHostname())) {
                i.remove();
            }
        }
        
        // Allow updates to be made again
        setIgnoreUpdates(false);

        // Request update for remaining hosts.
        final boolean freeze = true;
        fServiceUpdateRequester.requestUpdate(newHosts, freeze);
    }

    
    protected void fireUpdateStarted(final boolean freeze) {
        assert EventQueue.isDispatchThread() : "Must be called from dispatch thread.";
        
        // Listeners are called in registration order, on a copy of the list.
        for (final UpdateProgressListener listener : getUpdateListeners()) {
            listener.updateStarted(freeze);
        }
    }
    
    protected void fireUpdateFinished(final boolean freeze) {
        assert EventQueue.isDispatchThread() : "Must be called from dispatch thread.";

        // Resetting first means a requester closed by importData or by addHosts with a vetoer is
        // replaced before listeners react, so a listener can start a new update right away.
        resetServiceUpdateRequester();
        
        for (final UpdateProgressListener listener : getUpdateListeners()) {
            listener.updateFinished(freeze);
        }
    }
    
    /** Update finished but service info not yet applied */
    protected void fireUpdateFinishing() {
        assert EventQueue.isDispatchThread() : "Must be called from dispatch thread.";

        for (final UpdateProgressListener listener : getUpdateListeners()) {
            listener.updateFinishing();
        }
    }

    /**
     * True closes the current requester so its results are dropped; false installs a new requester
     * if the current one is closed. Callers pair true and false around work that an update must
     * not overwrite.
     */
    private void setIgnoreUpdates(final boolean ignoreUpdates) {
        if (ignoreUpdates) {
            fServiceUpdateRequester.close();
        } else {
            resetServiceUpdateRequester();
        }
    }
    
    private void resetServiceUpdateRequester() {
        if (fServiceUpdateRequester == null || fServiceUpdateRequester.isClosed()) {
            fServiceUpdateRequester = new ServiceUpdateRequester();
        }
    }
    
    private UpdateProgressListener[] getUpdateListeners() {
        // Copies under the list lock, so the firing loops iterate outside the lock.
        synchronized (fUpdateListeners) {
            return fUpdateListeners.toArray(new UpdateProgressListener[fUpdateListeners.size()]);
        }
    }

    /**
     * Sorts each ServiceInfo by its concrete type into the three tables, and drops any other type.
     * A host entry that carries an exception is still shown, and the exception is logged at level
     * FOUR. Each table's updateInfo receives a list even when that list is empty.
     */
    protected synchronized void setServiceInfo(final Collection<ServiceInfo> info) {
        assert EventQueue.isDispatchThread() : "Must be called from dispatch thread.";
        
        List<MDCSServiceInfo> hosts = new ArrayList<MDCSServiceInfo>();
        List<JobManagerServiceInfo> jobManagers =
            new ArrayList<JobManagerServiceInfo>();
        List<WorkerServiceInfo> workers = new ArrayList<WorkerServiceInfo>();

        for (final ServiceInfo serviceInfo : info) {
            if (serviceInfo instanceof MDCSServiceInfo) {
                hosts.add((MDCSServiceInfo)serviceInfo);
                Throwable t = ((MDCSServiceInfo)serviceInfo).getException();
                if (t != null) {
                    PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Host info contains an exception", t);
                }
            } else if (serviceInfo instanceof JobManagerServiceInfo) {
                jobManagers.add((JobManagerServiceInfo)serviceInfo);
            } else if (serviceInfo instanceof WorkerServiceInfo) {
                workers.add((WorkerServiceInfo)serviceInfo);
            }
        }
        
        getHostTableModel().updateInfo(hosts);
        getJobManagerTableModel().updateInfo(jobManagers);
        getWorkerTableModel().updateInfo(workers);
    }
    
    protected synchronized void setServiceInfo(final Collection<ServiceInfo> info,
                                               final int baseport)
        throws ServiceRequestException
    {
        assert EventQueue.isDispatchThread() : "Must be called from dispatch thread.";
        
        try {
            // Rebinds to the data's base port before applying it, so later requests go to the port
            // the data came from; if the port is rejected, the exception leaves the tables
            // untouched.
            fServiceManager = new ServiceManager(baseport);
        } catch (IllegalArgumentException e) {
            throw new ServiceRequestException(e);
        }
        
        setServiceInfo(info);
    }
    
    public synchronized Collection<ServiceInfo> getServiceInfo() {
        // A new list on each call, holding host entries first, then job managers, then workers.
        final List<ServiceInfo> result = new ArrayList<ServiceInfo>();
        result.addAll(getHostTableModel().getInfoList());
        result.addAll(getJobManagerTableModel().getInfoList());
        result.addAll(getWorkerTableModel().getInfoList());
        return result;
    }

    /**
     * Submit the specified service requests to the service manager.
     */
    public synchronized Collection<ServiceRequestResponse> submitServiceRequests(
        final Collection<ServiceRequest> serviceRequests)
    {
        // Prevent any further update requests while the service requests are submitted.
        setIgnoreUpdates(true);
        // Updates are ignored around the submit, so a refresh in flight is discarded; the finally
        // allows updates again even when submitRequests throws.
        try {
            return fServiceManager.submitRequests(serviceRequests);
        } finally {
            // Allow updates to be made again
            setIgnoreUpdates(false);
        }
    }  
    
    /**
     * Observer for one stream of updates. requestUpdate records when a request was made,
     * updateCompleted records a finished update, and checkStatus applies the result only if that
     * update started no earlier than the last request. Once closed, it ignores both calls and is
     * never reopened; ClientMonitor replaces it instead.
     */
    private class ServiceUpdateRequester implements ServiceUpdateObserver {
        /**
         * Null means no request is outstanding; isUpdating tests this.
         */
        private Date fLastRequested = null;
        /**
         * ORed across requests until an update is applied. For example, requestUpdate(hosts, true)
         * followed by requestUpdate(hosts, false) fires updateStarted(true) both times.
         */
        private boolean fFreezeUI = false;
        /**
         * Latest completed update not yet applied; cleared when it is applied or found stale.
         */
        private ServiceUpdate fLastUpdate = null;
        private boolean fClosed = false;

        /**
         * May be null; when present it can reject an update's info, and the tables then keep their
         * contents.
         */
        private final UpdateVetoer fVetoer;
        
        ServiceUpdateRequester() {
            this(null);
        }
        
        ServiceUpdateRequester(final UpdateVetoer vetoer) {
            fVetoer = vetoer;
        }

        /**
         * Request that an update be applied to the specified hosts.
         */
        public synchronized void requestUpdate(final Collection<Host> hosts,
                                               final boolean freeze)
            throws ServiceRequestException
        {
            assert EventQueue.isDispatchThread() : "Must be called from dispatch thread.";

            if (isClosed()) {
                // Only process this update if the requester is not closed.
                return;
            }

            // Any exception, whether from fireUpdateStarted or from the ServiceManager, is
            // rethrown as a ServiceRequestException.
            try {
                fFreezeUI |= freeze;
                fireUpdateStarted(fFreezeUI);
                // The returned Date marks this request, and checkStatus compares it with the start
                // time of completed updates. Checking right after the assignment covers an update
                // that was recorded before fLastRequested was set.
                fLastRequested = fServiceManager.requestUpdate(hosts, this);

                // Update was requested; check whether this update finished.
                checkStatus();
            } catch (Exception e) {
                throw new ServiceRequestException(e);
            }
        }

        /**
         * Set the status of the last requested update.
         */
        public synchronized void updateCompleted(final ServiceUpdate serviceUpdate) {
            if (isClosed()) {
                // Only process this update if the requester is not closed.
                return;
            }

            // May run on any thread; checkStatus hands the apply step to the dispatch thread when
            // needed.
            fLastUpdate = serviceUpdate;
            checkStatus();
        }

        public synchronized void close() {
            // Clearing both fields makes isUpdating false and any later checkStatus a no-op.
            fClosed = true;
            fLastRequested = null;
            fLastUpdate = null;
        }
        
        public synchronized boolean isUpdating() {
            return fLastRequested != null;
        }

        /**
         * Callers hold the requester lock. Example: a request is made at t=10 and an update that
         * started at t=5 completes; 10 is after 5, so the update is discarded and the requester
         * keeps waiting, while a later update that starts at t=12 is applied.
         */
        private void checkStatus() {
            if (fLastUpdate == null) {
                // The last update still isn't completed; do nothing.
                return;
            } else if (fLastRequested == null) {
                // There is no update to process at the moment; do nothing.
                return;
            } else if (fLastRequested.after(fLastUpdate.getStartTime())) {
                // The last request started after the last update. Wait for updated service info to be fetched.
                fLastUpdate = null;
                return;
            }

            // Copied to a final local because the fields are cleared below, possibly before a
            // queued runnable runs.
            final ServiceUpdate lastUpdate = fLastUpdate;
            final Runnable applyInfoRunnable = new Runnable() {
                @Override
                public void run() {
                    fireUpdateFinishing();

                    final Collection<ServiceInfo> info = lastUpdate.getServiceInfoList();
                    // A rejected update still fires the finishing and finished events, so
                    // listeners leave the updating state either way.
                    if (fVetoer == null || fVetoer.isUpdateOkay(info)) {
                        setServiceInfo(info);
                    }
                    fireUpdateFinished(false);
                }
            };
            
            if (EventQueue.isDispatchThread()) {
                applyInfoRunnable.run();
            } else {
                EventQueue.invokeLater(applyInfoRunnable);
            }
            
            // Cleared right after dispatch, so isUpdating turns false even while the apply step
            // still waits in the event queue.
            fLastRequested = null;
            fLastUpdate = null;
            fFreezeUI = false;
        }
        
        synchronized boolean isClosed() { return fClosed; }
    }
}
