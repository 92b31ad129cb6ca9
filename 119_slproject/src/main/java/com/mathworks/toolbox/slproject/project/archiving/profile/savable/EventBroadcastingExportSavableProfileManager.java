/*
 * Wraps a SavableExportProfileManager and tells registered listeners whenever profiles change in
 * memory, are saved or are discarded. Create and delete go to the decorated manager first and then
 * fire profilesChanged. Profiles returned by getProfiles are wrapped, so adding, removing or
 * renaming through them fires the same event. save, discard and needsSave call the wrapped manager
 * directly. While a save runs, discard requests are ignored.
 */
package com.mathworks.toolbox.slproject.project.archiving.profile.savable;

import com.mathworks.toolbox.cmlinkutils.types.Savable;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.archiving.profile.ExportProfile;
import com.mathworks.toolbox.slproject.project.archiving.profile.ExportProfileDecorator;
import com.mathworks.toolbox.slproject.project.archiving.profile.ExportProfileManagerDecorator;
import com.mathworks.toolbox.slproject.project.archiving.profile.ExportProfileSpecification;
import com.mathworks.toolbox.slproject.project.archiving.profile.ExportStrategyItem;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventBroadcastingExportSavableProfileManager extends ExportProfileManagerDecorator
    implements Savable<ProjectException> {

    private final SavableExportProfileManager fProfileManager;
    /**
     * Copy-on-write list, so dispatchChange iterates over a snapshot and listeners may add or
     * remove listeners during a notification.
     */
    private Collection<Listener> fListeners = new CopyOnWriteArrayList<Listener>();
    /**
     * Cleared only while save runs; discard returns without doing anything while it is false.
     */
    private volatile boolean fDiscardEnabled = true;

    public interface Listener{
        void profilesChanged();
    }

    public EventBroadcastingExportSavableProfileManager(final SavableExportProfileManager profileManager) {
       super(profileManager);
        fProfileManager = profileManager;
    }

    @Override
    public void createProfile(ExportProfileSpecification profile) throws ProjectException {
        // The change is made before listeners are told, so they read the new state; if the call
        // throws, no event fires.
        super.createProfile(profile);
        dispatchChange();
    }

    @Override
    public void deleteProfile(ExportProfile profile) throws ProjectException {
        super.deleteProfile(profile);
        dispatchChange();
    }

    @Override
    public Collection<ExportProfile> getProfiles() throws ProjectException {
        // Each call returns fresh wrappers around the profiles, so edits made through a returned
        // profile notify this manager's listeners.
        return ListTransformer.transform(super.getProfiles(), new SafeTransformer<ExportProfile, ExportProfile>() {
            @Override
            public ExportProfile transform(final ExportProfile profile) {
                return new EventBroadcastingExportProfile(profile);
            }
        });
    }

    private class EventBroadcastingExportProfile extends ExportProfileDecorator {

        private EventBroadcastingExportProfile(final ExportProfile profile) {
            super(profile);
        }

        @Override
        public void add(Collection<ExportStrategyItem> filter) throws ProjectException {
            super.add(filter);
            dispatchChange();
        }

        @Override
        public void remove(Collection<ExportStrategyItem> filter) throws ProjectException {
            super.remove(filter);
            dispatchChange();
        }

        @Override
        public void setName(String name) throws ProjectException {
            super.setName(name);
            dispatchChange();
        }
    }

    public void discard() throws ProjectException{
        if (!fDiscardEnabled){
            return;
        }
        fProfileManager.discard();
        dispatchChange();
    }

    public void save() throws ProjectException {
        // Discards triggered by listeners while saving are ignored.
        try {
            // A listener reacting to the notification below may call discard; with the flag off
            // that call returns at once instead of reloading state mid-save. The finally block
            // restores the flag even if saving or a listener throws.
            fDiscardEnabled = false;
            fProfileManager.save();
            dispatchChange();
        } finally {
            fDiscardEnabled = true;
        }

    }

    public boolean needsSave() {
        return fProfileManager.needsSave();
    }

    public void add(Listener listener){
        fListeners.add(listener);
    }

    public void remove(Listener listener){
        fListeners.remove(listener);
    }

    private void dispatchChange(){
        // Listeners run on the calling thread in registration order; one that throws stops the
        // rest, and the exception reaches the caller after the change has already been applied.
        for (Listener listener : fListeners) {
            listener.profilesChanged();
        }
    }
}
