package com.mathworks.toolbox.distcomp.ui.jobmonitor;

import com.mathworks.toolbox.distcomp.mjs.core.util.ConcurrencyUtil;
import com.mathworks.toolbox.distcomp.ui.PackageInfo;
import com.mathworks.toolbox.distcomp.ui.model.Destroyable;
import com.mathworks.toolbox.distcomp.ui.profile.model.Profile;
import com.mathworks.toolbox.distcomp.ui.profile.model.ProfileManager;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Manage the creation, deletion and updating of JobMonitorProfile objects.
 *
 * The List<JobTableRowModel> data calculated in a JobMonitorProfile is completely
 * independent of the GUI.  Queue global and job updates via the JobMonitorProfileManager,
 * the results of which can then be accessed using getAllUsersJobTableRows,
 * getIndividualUserJobTableRows, getErrorId and getErrorMessage.
 */
public abstract class JobMonitorProfileManager<P extends JobMonitorProfile> implements Destroyable
{
    private final ProfileManager fProfileManager;
    private final PropertyChangeListener fPropertyChangeListener;
    /**
     * Keyed by profile name. Each value owns one profile and that profile's executor. Whoever
     * removes an entry from this map is the one that destroys it.
     */
    private final ConcurrentHashMap<String,AsynchronousProfile> fProfileMap =
                                        new ConcurrentHashMap<String,AsynchronousProfile>();

    /**
     * Instantiate a new JobMonitorProfileManager
     */
    protected JobMonitorProfileManager(ProfileManager profileManager)
    {
        fProfileManager = profileManager;
        // The listener is built here but registered only in init(). That keeps profile events from
        // calling the abstract createProfile before the subclass is constructed.
        fPropertyChangeListener = new ProfilePropertyChangeListener();
    }

    /**
     * Initialise the profile manager
     */
    protected void init()
    {
        // The listener is registered before the initial scan, so a profile added during the scan
        // is not missed. A name seen twice is harmless because addProfile keeps the first entry.
        fProfileManager.addPropertyChangeListener(fPropertyChangeListener);
        initialiseAllProfiles();
    }

    @Override
    public void destroy()
    {
        // The listener is detached first so that no event can add a profile after the map has been
        // cleared.
        fProfileManager.removePropertyChangeListener(fPropertyChangeListener);
        // Copy the values, as the map's view is emptied by clear()
        Collection<AsynchronousProfile> profiles = new ArrayList<AsynchronousProfile>(fProfileMap.values());
        fProfileMap.clear();
        for (AsynchronousProfile profile : profiles) {
            profile.destroy();
        }
    }

    /**
     * This may be called for a name that is already mapped. The extra profile is then destroyed
     * without ever being used.
     */
    protected abstract P createProfile(String profileName);

    P getProfile(String profileName)
    {
        AsynchronousProfile asyncProfile = fProfileMap.get(profileName);
        return asyncProfile == null ? null : asyncProfile.getProfile();
    }

    /**
     * Add a profile with the given name to this profile manager. If a profile with 
     * this name exists, the existing profile will continue to be used.
     * 
     * @param profileName name of the profile to add
     * 
     */
    private void addProfile(String profileName)
    {
        // The profile is created before putIfAbsent. If two adds of the same name race, both
        // create a profile, only one is kept, and the other is destroyed.
        P profile = createProfile(profileName);
        AsynchronousProfile asyncProfile = new AsynchronousProfile(profile);
        // If there was an existing profile then destroy the new one we've created
        AsynchronousProfile oldProfile = fProfileMap.putIfAbsent(profileName, asyncProfile);
        if (oldProfile != null) {
            asyncProfile.destroy();
        }
    }

    /**
     * Remove the profile with the given name from this profile manager
     * 
     * @param profileName The existing profile name
     */
    private void removeProfile(String profileName)
    {
        AsynchronousProfile profile = fProfileMap.remove(profileName);
        if (profile != null) {
            profile.destroy();
        }
    }

    /**
     * Rename a profile in this profile manager.
     * 
     * @param oldProfileName The existing profile name
     * @param newProfileName The new profile name
     */
    private void renameProfile(String oldProfileName, String newProfileName)
    {
        // The same object, with its executor and any queued updates, moves to the new key. It is
        // renamed before reinsertion so a lookup by the new name sees the new name.
        AsynchronousProfile profile = fProfileMap.remove(oldProfileName);
        if (profile != null) {
            profile.setName(newProfileName);
            // If newProfileName is already mapped, that entry is kept and this one is not put
            // back, so it is destroyed here.
            if (fProfileMap.putIfAbsent(newProfileName, profile) != null) {
                profile.destroy();
            }
        }
    }

    /**
     * Cancel the updates queued for the given profile
     * 
     * @param profileName profile name
     */
    void cancelUpdates(String profileName)
    {
        AsynchronousProfile profile = fProfileMap.get(profileName);
        if (profile != null) {
            profile.cancelUpdates();
        }
    }

    /**
     * Queue a global update for the specified profile.  If there is already a global update
     * in the queue, then this update is ignored.  The supplied JobMonitorUpdateListener
     * is passed on to the profile's global update.
     * 
     * @param profileName The name of the profile to update
     * @param listener An object to be notified about the update
     * 
     * @return The Future associated with this task, or null if no update was queued 
     */
    public Future<?> queueGlobalUpdate(String profileName, JobMonitorUpdateListener listener)
    {
        // Null means either that the profile name is unknown or that the update was not queued.
        AsynchronousProfile asyncProfile = fProfileMap.get(profileName);
        return asyncProfile == null ? null : asyncProfile.queueGlobalUpdate(listener);
    }

    /**
     * Queue an update of the specified jobs for the specified profile.  If there is already a global
     * update in the queue, then this update is ignored.
     * 
     * @param profileName The name of the profile to update
     * @param jobsToUpdate An identifier containing the job IDs to update
     * 
     * @return The Future associated with this task, or null if no update was queued 
     */
    public Future<?> queueJobUpdate(String profileName, JobIdentifier jobsToUpdate)
    {
        AsynchronousProfile asyncProfile = fProfileMap.get(profileName);
        return asyncProfile == null ? null : asyncProfile.queueJobUpdate(jobsToUpdate);
    }

    /**
     * Queue a removal of the specified jobs for the specified profile.  If there is already a global
     * update in the queue, then this removal is ignored.
     * 
     * @param profileName The name of the profile to update
     * @param jobsToRemove An identifier containing the job IDs to remove
     * 
     * @return The Future associated with this task, or null if no removal was queued 
     */
    public Future<?> queueJobRemoval(String profileName, JobIdentifier jobsToRemove)
    {
        AsynchronousProfile asyncProfile = fProfileMap.get(profileName);
        return asyncProfile == null ? null : asyncProfile.queueJobRemoval(jobsToRemove);
    }

    /*
     * Private classes and methods
     */

    private final class AsynchronousProfile implements Destroyable
    {
        /**
         * 1800000 ms is 30 minutes of idle time before the worker thread is released.
         */
        private static final long THREAD_TIMEOUT_MILLIS = 1800000l;
        private final P fProfile;
        /**
         * Guards fExecutorService. Submitting under this lock stops cancelUpdates from nulling the
         * executor between getExecutorService() and submit().
         */
        private final Object fExecutorLock = new Object();
        private ExecutorService fExecutorService = null;
        private AtomicLong fGlobalUpdateCount = new AtomicLong(0);
        private AtomicBoolean fGlobalUpdateQueued = new AtomicBoolean(false);

        AsynchronousProfile(P profile)
        {
            fProfile = profile;
        }

        P getProfile()
        {
            return fProfile;
        }

        void setName(String newProfileName)
        {
            fProfile.setName(newProfileName);
        }

        void cancelUpdates()
        {
            synchronized (fExecutorLock) {
                if (fExecutorService != null) {
                    PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Cancelling updates for " + fProfile.getName());
                    // shutdownNow interrupts the running task and discards any queued ones. The
                    // next queue call creates a fresh pool.
                    fExecutorService.shutdownNow();
                    fExecutorService = null;
                    // A discarded global update never reaches its finally block, so clear the flag here.
                    fGlobalUpdateQueued.set(false);
                }
            }
        }

        private ExecutorService getExecutorService()
        {
            synchronized (fExecutorLock) {
                if (fExecutorService == null) {
                    // With a single thread, the updates for one profile run one at a time in
                    // submission order.
                    fExecutorService = ConcurrencyUtil.createThreadPool("JobMonitorProfileManager: " + fProfile.getName(),
                            1, THREAD_TIMEOUT_MILLIS);
                }
                return fExecutorService;
            }
        }

        Future<?> queueGlobalUpdate(final JobMonitorUpdateListener listener)
        {
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Queueing global update for " + fProfile.getName());
            // compareAndSet allows at most one global update to be pending or running. The flag is
            // cleared in finally, so an exception still lets later global updates through.
            if (fGlobalUpdateQueued.compareAndSet(false, true)) {
                synchronized (fExecutorLock) {
                    return getExecutorService().submit(new Runnable() {
                        @Override
                        public void run() {
                            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Running global update for " + fProfile.getName());
                            try {
                                fProfile.doGlobalUpdate(listener);
                            } finally {
                                fGlobalUpdateQueued.set(false);
                                PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Completed global update for " + fProfile.getName());
                            }
                        }
                    });
                }
            } else {
                return null;
            }
        }

        Future<?> queueJobUpdate(final JobIdentifier jobIdentifier)
        {
            // Job updates are skipped while a global update is pending. The check is not atomic
            // with submit, but the single thread still runs tasks in order.
            boolean doUpdate = !fGlobalUpdateQueued.get();
            if (doUpdate) {
                synchronized (fExecutorLock) {
                    return getExecutorService().submit(new Runnable() {
                        @Override
                        public void run() {
                            fProfile.doJobUpdate(jobIdentifier);
                        }
                    });
                }
            } else {
                return null;
            }
        }

        Future<?> queueJobRemoval(final JobIdentifier jobIdentifier)
        {
            // Removals follow the same rule as job updates.
            boolean doUpdate = !fGlobalUpdateQueued.get();
            if (doUpdate) {
                synchronized (fExecutorLock) {
                    return getExecutorService().submit(new Runnable() {
                        @Override
                        public void run() {
                            fProfile.doJobRemoval(jobIdentifier);
                        }
                    });
                }
            } else {
                return null;
            }
        }

        @Override
        public void destroy() {
            // Queued work is stopped before the profile it runs against is destroyed.
            cancelUpdates();
            fProfile.destroy();
        }
    }

    /**
     * Add a job monitor profile for every profile in the ProfileManager.
     */
    private void initialiseAllProfiles()
    {
        for (Profile profile : fProfileManager.getProfiles()) {
            addProfile(profile.getName());
        }
    }

    /**
     * A PropertyChangeListener which listens for events on the fProfileManager
     */
    private final class ProfilePropertyChangeListener implements PropertyChangeListener
    {
        @Override
        public void propertyChange(PropertyChangeEvent evt)
        {
            switch (evt.getPropertyName()) {
                case "ProfileAdded": {
                    final Profile newProfile = (Profile)evt.getNewValue();
                    addProfile(newProfile.getName());
                    break;
                }
                case "ProfileRemoved": {
                    // ProfileRemoved carries the removed profile as its new value, not its old
                    // value.
                    final Profile newProfile = (Profile)evt.getNewValue();
                    removeProfile(newProfile.getName());
                    break;
                }
                case "ProfileRenamed": {
                    final String oldProfileName = (String)evt.getOldValue();
                    final Profile newProfile = (Profile)evt.getNewValue();
                    renameProfile(oldProfileName, newProfile.getName());
                    break;
                }
                case "Initialized":
                    // A rescan is harmless for names already mapped, because addProfile keeps the
                    // existing entries.
                    initialiseAllProfiles();
                    break;
                default:
                    // Ignore other properties
                    break;
            }
        }
    }
}
