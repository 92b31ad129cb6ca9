/*
 * Lists services registered with an RMI activation system at a given host and port. A find or
 * verify call must run first to set fAdmin; until then every query returns null or false. Queries
 * go from activation group IDs to the activatable IDs in each group, activate each ID, and filter
 * the results by type (Worker, JobManager, or lookup proxy accessor), with name lookups matching
 * on getName. Failures at each step are swallowed and skipped, and an empty result comes back as
 * null rather than an empty array.
 */
package com.mathworks.toolbox.distcomp.util;

import com.mathworks.toolbox.distcomp.jobmanager.JobManager;
import com.mathworks.toolbox.distcomp.service.DistcompService;
import com.mathworks.toolbox.distcomp.worker.Worker;
import com.sun.jini.phoenix.ActivationAdmin;

import java.rmi.Remote;
import java.util.Map;
import java.util.Vector;

public class ActivationAdminWrapper {
    /**
     * The finder turns a null host into an empty string and a port of zero or less into the
     * default activation system port.
     */
    private ActivationSystemFinder fSystemFinder = null;
    /**
     * Stays null until a find or verify call succeeds; a failed find call sets it back to null.
     */
    private ActivationAdmin fAdmin = null;
    /**
     * Passing false to activate lets it return a cached reference instead of forcing the group to
     * provide a fresh one.
     */
    private final static boolean sDoNotForceContacting = false; 
    
    public ActivationAdminWrapper(String host, int port) {
        fSystemFinder = new ActivationSystemFinder(host, port);
    }
    
    public boolean findAdminTryManyTimes() {
        // The finder retries every 5 seconds while the elapsed time plus 5 seconds stays within 60
        // seconds, then returns null.
        fAdmin = (ActivationAdmin)fSystemFinder.findSystemTryManyTimes();
        return (fAdmin != null);
    }
    public boolean findAdminTryOnce() {
        fAdmin = (ActivationAdmin)fSystemFinder.findSystemTryOnce();
        return (fAdmin != null);
    }
    
    public void verifyAdminTryOnce() throws DistcompDiagnosticException {
        // Unlike the find methods, this throws DistcompDiagnosticException when nothing is found,
        // and fAdmin keeps its previous value.
        fAdmin = (ActivationAdmin)fSystemFinder.verifySystemTryOnce();
    }
    
    public void verifyAdminTryManyTimes() throws DistcompDiagnosticException {
        fAdmin = (ActivationAdmin)fSystemFinder.verifySystemTryManyTimes();
    }
    
    /**
     * Returns null when nothing could be activated or none of the activated objects is a Worker.
     */
    public Worker[] getWorkers() {
        Remote[] r = getRemote();
        if (r == null)
            return null;
        Vector v = new Vector();
        for (int i = 0; i < r.length; i++) {
            if (r[i] instanceof Worker)
                v.add((Worker)r[i]);
        }
        
        // For example, three activated objects that are all JobManagers leave v empty, so the
        // method returns null.
        if (v.size() == 0)
            return null;
        
        Worker[] w = new Worker[v.size()];
        v.copyInto(w);
        return w;
    }
    
    public JobManager[] getJobManagers() {
        Remote[] r = getRemote();
        if (r == null)
            return null;
        Vector v = new Vector();
        for (int i = 0; i < r.length; i++) {
            if (r[i] instanceof JobManager)
                v.add((JobManager)r[i]);
        }
        
        if (v.size() == 0)
            return null;
        
        JobManager[] w = new JobManager[v.size()];
        v.copyInto(w);
        return w;
    }
    
    public boolean hasJobManager(String jobManagerName) {
        JobManager[] j = getJobManagers();
        return hasService(j, jobManagerName);
    }

    /**
     * Returns the first job manager whose name matches, or null when there is none.
     */
    public DistcompService getJobManager(String jobManagerName) {
        JobManager[] j = getJobManagers();
        return getServiceByName(j, jobManagerName);
    }

    /**
     * Returns true as soon as any activated object is a com.sun.jini.start.ServiceProxyAccessor.
     */
    public boolean hasLookup() {
        Remote[] r = getRemote();
        if (r == null)
            return false;
        for (int i = 0; i < r.length; i++) 
            if  (r[i] instanceof com.sun.jini.start.ServiceProxyAccessor)
                return true;
        return false;
    }
    
    public boolean hasWorker(String workerName) {
        Worker[] w = getWorkers();
        return hasService(w, workerName);
    }
    
    public DistcompService getWorker(String workerName) {
        Worker[] w = getWorkers();
        return getServiceByName(w, workerName);
    }
    
    private java.rmi.activation.ActivationGroupID[] getActivationGroupIDs() {
        if (fAdmin == null)
            return null;
        Map m = null;
        try {
            // Any failure, including a remote one, is treated the same as having no groups.
            m = fAdmin.getActivationGroups();
        } catch (Exception e) {
            return null;
        }

        // The keys of the returned map are the group IDs; the map values are not used.
        Object[] o = m.keySet().toArray();
        if (o.length == 0) {
            return null;
        }

        java.rmi.activation.ActivationGroupID[] ids = new java.rmi.activation.ActivationGroupID[o.length];
        for (int i = 0; i < o.length; i++) {
            ids[i] = (java.rmi.activation.ActivationGroupID)o[i];
        }
        
        return ids;
    }

    private java.rmi.activation.ActivationID[] getActivationIDs() {
        if (fAdmin == null)
            return null;
        // Returns null on an empty or failed group list, so the loop below always gets a non-empty
        // array.
        java.rmi.activation.ActivationGroupID[] g = getActivationGroupIDs();
        if (g == null)
            return null;
        
        Vector v = new Vector();
        for (int i = 0; i < g.length; i++) {
            try {
                // A group whose query throws is skipped, so the result may cover only some of the
                // groups.
                Map m = fAdmin.getActivatableObjects(g[i]);
                Object[] o = m.keySet().toArray();
                if (o != null)
                    for (int j = 0; j < o.length; j++) {
                        v.add(o[j]);
                    }
            } catch (Exception e) {
            }
        }
        if (v.size() == 0)
            return null;

        java.rmi.activation.ActivationID[] a = new java.rmi.activation.ActivationID[v.size()];
        v.copyInto(a);
        return a;
    }
    
    private Remote[] getRemote() {
        java.rmi.activation.ActivationID[] a = getActivationIDs();
        if (a == null)
            return null;
        
        Vector v = new Vector();
        for (int i = 0; i < a.length; i++) { 
            try {
                // An ID that fails to activate is dropped silently, so the result can be shorter
                // than the ID array.
                Remote r = a[i].activate(sDoNotForceContacting);
                v.add(r);
            } catch (Exception e) {
            }
        }
        
        if (v.size() == 0)
            return null;
        
        Remote[] r = new Remote[v.size()];
        v.copyInto(r);
        return r;
    }
    
    /**
     * Returns false for a null array or a null name; a service whose getName call throws
     * RemoteException is skipped, not treated as fatal.
     */
    private boolean hasService(DistcompService[] services, String name) {
        if (services == null)
            return false;
        if (name == null)
            return false;
        
        for (int i = 0; i < services.length; i++) {
            try {
                if (name.equals(services[i].getName()))
                    return true;
            } catch (java.rmi.RemoteException e) {
            }
        }
        return false;
    }
    
    /**
     * Works like hasService but returns the first service whose name matches.
     */
    private DistcompService getServiceByName(DistcompService[] services, String name) {
        if (services == null)
            return null;
        if (name == null)
            return null;
        
        for (int i = 0; i < services.length; i++) {
            try {
                if (name.equals(services[i].getName()))
                    return services[i];
            } catch (java.rmi.RemoteException e) {
            }
        }
        return null;
    }
}
