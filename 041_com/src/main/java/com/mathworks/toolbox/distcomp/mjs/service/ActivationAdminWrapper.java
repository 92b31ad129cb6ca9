package com.mathworks.toolbox.distcomp.mjs.service;

import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManager;
import com.mathworks.toolbox.distcomp.mjs.worker.WorkerGroupRemote;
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

/**
 * Wrap the {@link ActivationAdmin}
 * 
 */
public final class ActivationAdminWrapper {
  
  /**
   * Passed to {@link ActivationID#activate(boolean)}: a cached reference is acceptable.
   */
  private static final boolean DO_NOT_FORCE_CONTACTING = false;
  
  /**
   * Handler for finding the activation system remotely.
   */
  private ActivationSystemFinder fSystemFinder = null;

  /**
   * The {@link ActivationAdmin} adapted by this wrapper.
   */
  private ActivationAdmin fAdmin = null;
    
    
  /**
   * Constructor.
   * 
   * @param host
   * @param port
   */
  public ActivationAdminWrapper(final String host, final int port) {
    fSystemFinder = new ActivationSystemFinder(host, port);
  }
  
  /**
   * Verify that the {@link ActivationAdmin} is currently available, trying many times.
   * 
   * @throws DistcompDiagnosticException
   *           If the admin is not available.
   */
  public void verifyAdminTryManyTimes() throws DistcompDiagnosticException {
    // Until this succeeds fAdmin stays null, and every lookup below returns null or false.
    fAdmin = (ActivationAdmin) fSystemFinder.verifySystemTryManyTimes();
  }
    
    
    
  /**
   * Returns null, never an empty array, when nothing could be activated or no activated object is
   * a JobManager. Each call queries the admin and activates objects afresh; nothing is cached.
   */
  public JobManager[] getJobManagers() {
    final Remote[] remote = getRemote();
    if (remote == null) {
      return null;
    }
    final Vector<JobManager> jobManagerServices = new Vector<JobManager>();
    for (Remote r : remote) {
      if (r instanceof JobManager) {
        jobManagerServices.add((JobManager) r);
      }
    }
    if (jobManagerServices.isEmpty()) {
      return null;
    }
    JobManager[] serviceArray = new JobManager[jobManagerServices.size()];
    jobManagerServices.copyInto(serviceArray);
    return serviceArray;
  }
  
  public boolean hasJobManager(String jobManagerName) {
    // A job manager whose getName fails remotely is logged and treated as not matching.
    return hasService(getJobManagers(), jobManagerName);
  }
  
  public JobManager getJobManager(String jobManagerName) {
    return getServiceByName(getJobManagers(), jobManagerName);
  }
  
  public boolean hasLookup() {
    final Remote[] remote = getRemote();
    if (remote == null) {
      return false;
    }
    for (Remote r : remote) {
      if (r instanceof ServiceProxyAccessor) {
        return true;
      }
    }
    return false;
  }
  
  public boolean hasWorkerGroup() {
    // Activates every registered object just to test for presence.
    return (getWorkerGroup() != null);
  }
  
  /**
   * Returns the first WorkerGroupRemote found; any others are ignored.
   */
  public WorkerGroupRemote getWorkerGroup() {
    final Remote[] remote = getRemote();
    if (remote == null) {
      return null;
    }
    for (Remote r : remote) {
      if (r instanceof WorkerGroupRemote) {
        return (WorkerGroupRemote) r;
      }
    }
    return null;
  }
    
  /**
   * Return list (array) of ActivationGroupIDs registered with the ActivationMonitor.
   * 
   * @return list (array) of ActivationGroupIDs
   */
  private ActivationGroupID[] getActivationGroupIDs() {
    if (fAdmin == null) {
      return null;
    }
    final Map<?, ?> groups;
    try {
      // Any failure from the admin is reported as null, the same as having no groups.
      groups = fAdmin.getActivationGroups();
    } catch (Exception e) {
      return null;
    }
    final Object[] gids = groups.keySet().toArray();
    if (gids.length == 0) {
      return null;
    }
    final ActivationGroupID[] aids = new ActivationGroupID[gids.length];
    for (int i = 0; i < gids.length; i++) {
      aids[i] = (ActivationGroupID) gids[i];
    }
    return aids;
  }
  
  /**
   * Return list (array) of ActivationIDs registered with the ActivationMonitor.
   * 
   * @return list (array) of ActivationIDs
   */
  private ActivationID[] getActivationIDs() {
    if (fAdmin == null) {
      return null;
    }
    final ActivationGroupID[] gids = getActivationGroupIDs();
    if (gids == null) {
      return null;
    }
    final Vector<Object> activationObjects = new Vector<Object>();
    for (ActivationGroupID gid : gids) {
      try {
        // A group whose objects cannot be listed is logged and skipped; the remaining groups are
        // still collected.
        final Object[] aids = fAdmin.getActivatableObjects(gid).keySet().toArray();
        if (aids == null) {
          continue;
        }
        Collections.addAll(activationObjects, aids);
      } catch (Exception e) {
        System.err.println(e.getMessage());
        continue;
      }
    }
    if (activationObjects.isEmpty()) {
      return null;
    }
    
    final ActivationID[] aids = new ActivationID[activationObjects.size()];
    activationObjects.copyInto(aids);
    return aids;
  }
  
  /**
   * Return all remote objects registered with the ActivationMonitor.
   * 
   * @return List (array) of remote objects
   */
  private Remote[] getRemote() {
    final ActivationID[] aids = getActivationIDs();
    if (aids == null) {
      return null;
    }
    final Vector<Remote> activationObjects = new Vector<Remote>();
    for (ActivationID id : aids) {
      try {
        // Passing false lets activate return a cached reference instead of contacting the
        // activator each time. An object that fails to activate is logged and left out, so the
        // result may hold fewer entries than aids.
        activationObjects.add(id.activate(DO_NOT_FORCE_CONTACTING));
      } catch (Exception e) {
        System.err.println(e.getMessage());
        continue;
      }
    }
    if (activationObjects.isEmpty()) {
      return null;
    } else {
      final Remote[] rmts = new Remote[activationObjects.size()];
      activationObjects.copyInto(rmts);
      return rmts;
    }
  }
  
  /**
   * Check if list of {@link DistcompService}s has a service with the given name.
   * 
   * @param serviceList
   * @param serviceName
   * @return True if exists
   */
  private boolean hasService(DistcompService[] serviceList, String serviceName) {
    if (serviceList == null) {
      return false;
    }
    if (serviceName == null) {
      return false;
    }
    for (DistcompService serviceItem : serviceList) {
      try {
        // A RemoteException from getName is logged and the search continues with the next item.
        if (!serviceName.equals(serviceItem.getName())) {
          continue;
        } else {
          return true;
        }
      } catch (RemoteException e) {
        System.err.println(e.getMessage());
      }
    }
    return false;
  }
  
  /**
   * Get service object from list of {@link DistcompService}s by name.
   * 
   * @param <T>
   *          the interface to find
   * 
   * @param serviceList
   * @param serviceName
   * @return Service
   */
  @SuppressWarnings("unchecked")
  private <T extends DistcompService> T getServiceByName(T[] serviceList, String serviceName) {
    if (serviceList == null) {
      return null;
    }
    if (serviceName == null) {
      return null;
    }
    for (final T serviceItem : serviceList) {
      try {
        if (!serviceName.equals(serviceItem.getName())) {
          continue;
        } else {
          return serviceItem;
        }
      } catch (RemoteException e) {
        System.err.println(e.getMessage());
      }
    }
    return null;
  }
    
}
