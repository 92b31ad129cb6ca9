/*
 * Locates an activation system on a given host and port and inspects the services registered in
 * it. A find or verify method must set the admin handle first; until then every query returns null
 * or false. Each query walks a chain: the group IDs from the admin, the activatable object IDs in
 * each group, then a proxy for each ID. It filters these by type into workers, job managers or
 * lookup services and matches them by name. Empty results come back as null rather than as empty
 * arrays.
 */
package com.mathworks.toolbox.distcomp.mjs.service;

import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManager;
import com.mathworks.toolbox.distcomp.mjs.worker.Worker;
import com.mathworks.toolbox.distcomp.util.ActivationSystemFinder;
import com.mathworks.toolbox.distcomp.util.DistcompDiagnosticException;
import com.sun.jini.phoenix.ActivationAdmin;
import com.sun.jini.start.ServiceProxyAccessor;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.activation.ActivationGroupID;
import java.rmi.activation.ActivationID;
import java.util.Collections;
import java.util.Map;
import java.util.Vector;

public class ActivationAdminWrapper {
    /**
     * Passed to ActivationID.activate; false lets it return a cached proxy rather than always
     * contacting the activator.
     */
    private static final boolean DO_NOT_FORCE_CONTACTING = false;

    private ActivationSystemFinder fSystemFinder = null;
    /**
     * Set by each find or verify call; a find that locates nothing sets it back to null, which
     * makes the queries report nothing.
     */
    private ActivationAdmin fAdmin               = null;
    
    public ActivationAdminWrapper(String hostname, 
                                  int activationSystemPort) {
        fSystemFinder = new ActivationSystemFinder(hostname, activationSystemPort);
    }
    
    
    /**
     * Tests to see if there is a running activation system. If it finds one 
     * it access it and returns true. If it cannot find one it returns false.
     * @return true if it finds a system, false otherwise.
     */
    public boolean findAdminTryManyTimes() {
        fAdmin = (ActivationAdmin) fSystemFinder.findSystemTryManyTimes();
        return fAdmin != null;
    }

    public boolean findAdminTryOnce() {
        fAdmin = (ActivationAdmin) fSystemFinder.findSystemTryOnce();
        return fAdmin != null;
    }
    
    /**
     * Checks to see if an activation system considered active by the ActivationSystemFinder
     * is actually running, and is a listening for connections.
     * @throws DistcompDiagnosticException if the activation system is not running.
     */
    public void verifyAdminTryOnce() throws DistcompDiagnosticException {
        // Unlike the find methods, this reports failure through the finder's exception, leaving
        // the previous handle in place.
        fAdmin = (ActivationAdmin) fSystemFinder.verifySystemTryOnce();
    }
    
    public void verifyAdminTryManyTimes() throws DistcompDiagnosticException {
        fAdmin = (ActivationAdmin) fSystemFinder.verifySystemTryManyTimes();
    }
    
    
    /**
     * Queries the activation system registry to see if there is a running worker service,
     * and if it is so returns the worker object.
     * @return a Worker[] of all active worker activated objects
     */
    public Worker[] getWorkers() {
        // Activates every registered object and keeps only Worker proxies; e.g. three remotes of
        // which one is a Worker yield a one-element array, and none yield null.
        Remote[] remotes = getRemote();
        if (remotes == null) {
            return null;
        }
        
        Vector v = new Vector();
        for (Remote remote : remotes) {
            if (remote instanceof Worker) {
                v.add((Worker) remote);
            }
        }
        
        if (v.isEmpty()) {
            return null;
        }
        
        Worker[] workers = new Worker[v.size()];
        v.copyInto(workers);
        return workers;
    }
    
    
    
    /**
     * Same filtering as getWorkers, keeping JobManager proxies; null when there are none.
     */
    public JobManager[] getJobManagers() {
        Remote[] remotes = getRemote();
        if (remotes == null) {
            return null;
        }
        
        Vector v = new Vector();
        for (Remote remote : remotes) {
            if (remote instanceof JobManager) {
                v.add((JobManager) remote);
            }
        }
        
        if (v.isEmpty()) {
            return null;
        }
        
        JobManager[] jobManagers = new JobManager[v.size()];
        v.copyInto(jobManagers);
        return jobManagers;
    }
    
    
    /**
     * Checks to see if there is a running JobManager service active in the Activation System.
     * @return a boolean indicating whether there is a job manager active
     */
    public boolean hasJobManager(final String name) {
        // Rebuilds the full job manager list on each call, so each check activates every
        // registered object again.
        return hasService(getJobManagers(), name);
    }
    
    
    public JobManager getJobManager(final String name) {
        return getServiceByName(getJobManagers(), name); 
    }

    
    /**
     * Checks whether a lookup service is among the activated objects.
     * @return true if a lookup service is active.
     */
    public boolean hasLookup() {
        Remote[] remotes = getRemote();
        if (remotes == null) {
            return false;
        }
        
        for (Remote remote : remotes) {
            // A lookup service shows up as a ServiceProxyAccessor; the first one found ends the
            // scan.
            if (remote instanceof ServiceProxyAccessor) {
                return true;
            }
        }
        
        return false;
    }

    
    public boolean hasWorker(final String name) {
        return hasService(getWorkers(), name);
    }
       
    
    public Worker getWorker(final String name) {
        return getServiceByName(getWorkers(), name);
    }
    
    
    private ActivationGroupID[] getActivationGroupIDs() {
        if (fAdmin == null) {
            return null;
        }
        
        Map activationGroups = null;
        try {
            // Any failure of this remote call is handled silently, like a system with no groups.
            activationGroups = fAdmin.getActivationGroups();
        } catch (Exception e) {
            return null;
        }
        
        // Only the map's keys, the group IDs, are used; a system with no groups yields null.
        Object[] activationGroupIDobjects = activationGroups.keySet().toArray();
        if (activationGroupIDobjects.length == 0) {
            return null;
        }
        
        ActivationGroupID[] agids = new ActivationGroupID[activationGroupIDobjects.length];
        for (int i = 0; i < activationGroupIDobjects.length; i++) {
            agids[i] = (ActivationGroupID) activationGroupIDobjects[i];
        }
        
        return agids;
    }
    
    
    private ActivationID[] getActivationIDs() {
        if (fAdmin == null) {
            return null;
        }
        
        ActivationGroupID[] agids = getActivationGroupIDs();
        if (agids == null) {
            return null;
        }

        Vector v = new Vector();
        
        for (ActivationGroupID id : agids) {
            Map aobjs = null;
            try {
                // The keys of this map are the activation IDs in the group; a group that fails is
                // printed and skipped, so the other groups are still listed.
                aobjs = fAdmin.getActivatableObjects(id);
                Object[] aidobjects = aobjs.keySet().toArray();
                if (aidobjects != null) {
                    Collections.addAll(v, aidobjects);
                } 
            } catch (Exception e) {
                System.err.println(e.getMessage());
            }
        }
        
        // Null both when the groups hold no objects and when every group failed.
        if (v.isEmpty()) {
            return null;
        }
        
        ActivationID[] aids = new ActivationID[v.size()];
        v.copyInto(aids);
        return aids;
    }

    
    private Remote[] getRemote() {
        ActivationID[] aids = getActivationIDs();
        if (aids == null) {
            return null;
        }
        
        Vector v = new Vector();
        for (ActivationID id : aids) {
            try {
                // An object that cannot be activated is printed and left out, so the result can be
                // shorter than the ID list.
                Remote obj = id.activate(DO_NOT_FORCE_CONTACTING);
                v.add(obj);
            } catch (Exception e) {
                System.err.println(e.getMessage());
            }
        }
        
        if (v.isEmpty()) {
            return null;
        }
        
        Remote[] remotes = new Remote[v.size()];
        v.copyInto(remotes);
        return remotes;
    }
    

    /**
     * False for a null list or name; a service whose getName call fails remotely is printed and
     * counted as not matching, and the scan goes on.
     */
    private boolean hasService(DistcompService[] services, final String name) {
        if (services == null) {
            return false;
        }
        if (name == null) {
            return false;
        }
        
        for (DistcompService service : services) {
            try {
                if (name.equals(service.getName())) {
                    return true;
                }
            } catch (RemoteException e) {
                System.err.println(e.getMessage());
            }
        }
        
        return false;
    }
    
    
    /**
     * Returns the first service in activation order whose name matches, with the same null and
     * remote-failure handling as hasService, returning null where that returns false.
     */
    private <T extends DistcompService> T getServiceByName(T[] services, final String name) {
        if (services == null) {
            return null;
        }
        if (name == null) {
            return null;
        }
        
        for (T service : services) {
            try {
                if (name.equals(service.getName())) {
                    return service;
                }
            } catch (RemoteException e) {
                System.err.println(e.getMessage());
            }
        }
        
        return null;
    }
}
