/*
 * Holds a pending on/off choice for each environment customization the project offers, alongside
 * the last active state read from the project. The constructor creates one ApplyableEntry per
 * customization and also passes each entry to the inherited add. update rereads every entry, drops
 * pending choices and then notifies Listener objects; newInstance connects update to the project's
 * environment-customization events. While apply runs, update returns at once, so such events
 * cannot wipe choices partway through. Listeners are also notified whenever an entry's state is
 * set.
 */
package com.mathworks.toolbox.slproject.project.GUI.entrypoint.initialization.customization;

import com.mathworks.toolbox.cmlinkutils.widgets.apply.BroadcastingApplyable;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.NotEDT;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.AbstractProjectEventsListener;
import com.mathworks.toolbox.slproject.project.GUI.widgets.AggregateApplyable;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.extensions.customization.EnvironmentCustomization;
import com.mathworks.toolbox.slproject.project.matlab.environment.extension.ProjectEnvironmentCustomizationList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Provides an {@link com.mathworks.toolbox.cmlinkutils.widgets.apply.Applyable} view on the status of project initiated 
 * {@link EnvironmentCustomization}s.
 */
public class ApplyableEnvironmentCustomizationSpecification extends AggregateApplyable {

    private final ProjectEnvironmentCustomizationList fProjectCustomizationList;
    /**
     * Copy-on-write lists let update and the broadcast iterate while other threads add entries or
     * listeners; entries are added only in the constructor.
     */
    private final Collection<ApplyableEntry> fEntries = new CopyOnWriteArrayList<ApplyableEntry>();
    private final Collection<Listener> fListeners = new CopyOnWriteArrayList<Listener>();
    /**
     * Volatile because apply and update can run on different threads; it is false only while apply
     * runs.
     */
    private volatile boolean fAllowUpdates = true;

    /**
     * Without newInstance, an instance does not follow project events and only changes through
     * setState, update or apply.
     */
    public ApplyableEnvironmentCustomizationSpecification(ProjectManager projectManager) {
        this.fProjectCustomizationList = new ProjectEnvironmentCustomizationList(projectManager);
        for (EnvironmentCustomization customization : fProjectCustomizationList.getAllCustomizations()) {
            final ApplyableEntry applyable = new ApplyableEntry(customization);
            fEntries.add(applyable);
            add(applyable);
        }
    }

    public void add(Listener listener) {
        fListeners.add(listener);
    }

    /**
     * Called once after update has reset all entries, and once after every setState.
     */
    private void broadCastEntryStateChange() {
        for (Listener entryListener : fListeners) {
            entryListener.entryChanged();
        }
    }

    /**
     * Returns a fresh list in construction order, so callers cannot add to or remove from
     * fEntries, but the Entry objects in it are the live entries.
     */
    public Collection<Entry> getCustomizations() {
        return new ArrayList<Entry>(fEntries); //cast to super interface
    }

    /**
     * Creates a new instance and registers listeners for potential
     * modifications of the state from other sources.
     */
    public static ApplyableEnvironmentCustomizationSpecification newInstance(ProjectManager projectManager) {
        final ApplyableEnvironmentCustomizationSpecification customizationSpecification =
                new ApplyableEnvironmentCustomizationSpecification(projectManager);

        // An exception from update inside the event callback is logged rather than propagated to
        // the project manager.
        projectManager.addListener(new AbstractProjectEventsListener() {
            @Override
            public void environmentCustomizationChanged() {
                try {
                    customizationSpecification.update();
                } catch (ProjectException pe) {
                    ProjectExceptionHandler.logException(pe);
                }
            }
        });

        return customizationSpecification;
    }

    public interface Listener {
        void entryChanged();
    }

    /*
    * Updates the state of all entries if state modifications from other sources are allowed.
    * */
    @ThreadCheck(access = NotEDT.class)
    public void update() throws ProjectException {
        // Each entry's apply already calls reset, so skipping here loses nothing for entries that
        // apply reaches.
        if (!fAllowUpdates) {
            return;
        }
        // Every entry is reset first, so listeners get a single notification after all the states
        // are current.
        for (ApplyableEntry applyableCustomization : fEntries) {
            applyableCustomization.reset();
        }
        broadCastEntryStateChange();
    }

    /*
     * Upon apply, any update operation is canceled.
     */
    @Override
    public void apply() throws ProjectException {
        // The finally block restores the flag, so a failed apply does not block later updates.
        fAllowUpdates = false;
        try {
            super.apply();
        } finally {
            fAllowUpdates = true;
        }
    }

    /**
     * fState holds the last value read from the project and is null until the first reset;
     * fCachedState holds the user's pending choice and is null when there is none.
     */
    private class ApplyableEntry extends BroadcastingApplyable<ProjectException> implements Entry {

        private final EnvironmentCustomization fCustomization;
        private volatile Boolean fState = null;
        private volatile Boolean fCachedState = null;

        ApplyableEntry(EnvironmentCustomization customization) {
            this.fCustomization = customization;
        }

        @Override
        public void setState(boolean state) {
            // A pending value is kept only if it differs from the known state. For example, with
            // fState true, setState(false) stores false, and a later setState(true) stores null,
            // so hasChanges becomes false again.
            fCachedState = fState == state ? null : state;
            broadcastChange();
            broadCastEntryStateChange();
        }

        /**
         * Reads the active flag from the project list and discards any pending choice.
         * broadcastChange notifies Applyable listeners only; Entry listeners are notified by
         * update.
         */
        void reset() throws ProjectException {
            fState = fProjectCustomizationList.isActive(fCustomization);
            fCachedState = null;
            broadcastChange();
        }

        /**
         * @return if the state equals null, no project initiated customization is available.
         */
        @Override
        public Boolean getState() {
            // Reads the field once, so a concurrent setState cannot change it between the null
            // check and the return.
            Boolean cachedState = fCachedState;
            return cachedState == null ? fState : cachedState;
        }

        @Override
        public boolean hasChanges() {
            return fCachedState != null;
        }

        @Override
        public String getDescription() {
            return fCustomization.getDescription();
        }

        @Override
        public String getID() {
            return fCustomization.getKey();
        }

        @Override
        public void apply() throws ProjectException {
            // Writes the pending value, if any, then reset rereads the project state and clears
            // it. If setActive throws, reset is skipped and the pending choice stays.
            Boolean cachedState = fCachedState;
            if (cachedState != null) {
                fProjectCustomizationList.setActive(fCustomization, cachedState);
            }
            reset();
        }

        /**
         * @return the appropriate relative position of this entry in a set.
         */
        @Override
        public int compareTo(Entry other) {
            // Sorts by ascending priority: priorities 2 and 5 give -3, so the priority-2 entry
            // comes first.
            return fCustomization.getPriority() - ((ApplyableEntry) other).fCustomization.getPriority();
        }
    }

    public interface Entry extends Comparable<Entry> {

        /**
         * Updates the state of this entry.
         *
         * @param isActive if true, this entry is activated.
         */
        void setState(boolean isActive);

        /**
         * If this entry cannot be updated, null will be returned. Otherwise the
         * current state will be returned.
         */
        Boolean getState();

        String getDescription();

        String getID();
    }
}
