/*
 * Owns the peer model in the "/parallel/profile" namespace and keeps it matched to the
 * ProfileManager's profiles and the default profile name. The constructor only registers one
 * listener with both the ProfileManager and SettingsDefaultProfileName. initialize then sets the
 * root, writes the default name and creates a PeeredProfile per ProfileInfo before enabling sync.
 * Afterwards the listener adds, disposes or renames PeeredProfiles tracked in fProfileMap, keyed
 * by Profile. destroy unregisters the listener but leaves the peer tree in place.
 */
package com.mathworks.toolbox.distcomp.ui.profile.model.peer;

import com.mathworks.peermodel.PeerModelManager;
import com.mathworks.peermodel.PeerModelManagers;
import com.mathworks.peermodel.PeerNode;
import com.mathworks.toolbox.distcomp.ui.model.Destroyable;
import com.mathworks.toolbox.distcomp.ui.profile.model.Profile;
import com.mathworks.toolbox.distcomp.ui.profile.model.ProfileInfo;
import com.mathworks.toolbox.distcomp.ui.profile.model.ProfileManager;
import com.mathworks.toolbox.distcomp.ui.profile.model.SettingsDefaultProfileName;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This class creates and manages the Peer Model for Profiles.
 * 
 */
public final class ProfilePeerModelManager implements Destroyable {

    private static final String PEER_NODE_MANAGER_NAMESPACE = "/parallel/profile";
    private static final String PEER_NODE_MANAGER_ROOT = "root";
    private static final String DEFAULT = "default";

    /**
     * Obtained per namespace when the object is created, before initialize gives it a root.
     */
    private final PeerModelManager fPeerModelManager = PeerModelManagers.getInstance(PEER_NODE_MANAGER_NAMESPACE);
    private final ProfileManager fProfileManager;
    /**
     * Lets events and setProfileExportable find the peer wrapper of a given Profile.
     */
    private final Map<Profile, PeeredProfile> fProfileMap;
    /**
     * A single instance serves both sources, so destroy can remove it from each.
     */
    private final PropertyChangeListener fPropertyChangeListener;

    public ProfilePeerModelManager(final ProfileManager profileManager) {
        fProfileManager = profileManager;

        // Listens to the Profile Manager for Profile Added/Removed/Renamed events, and for the Settings to handle a
        // change of the default.
        fPropertyChangeListener = new ProfilePropertyChangeListener();
        fProfileManager.addPropertyChangeListener(fPropertyChangeListener);
        SettingsDefaultProfileName.getInstance().addPropertyChangeListener(fPropertyChangeListener);

        // Map to give access to the PeeredProfiles using the Profile as a key
        fProfileMap = new HashMap<Profile, PeeredProfile>();
    }

    /**
     * Expects a non-null defaultProfile, since its name is read immediately.
     */
    public void initialize(final Profile defaultProfile, final Collection<ProfileInfo> profileInfos) {
        final PeerNode root = fPeerModelManager.setRoot(PEER_NODE_MANAGER_ROOT);
        root.setProperty(DEFAULT, defaultProfile.getName());

        final Iterator<ProfileInfo> iter = profileInfos.iterator();
        while (iter.hasNext()) {
            final ProfileInfo profileInfo = iter.next();

            // Create the peer node for this profile, together with its property sections.
            final PeeredProfile peeredProfile = PeeredProfile.createAndInitialize(profileInfo, root);

            // Map the Profile to its PeeredProfile.
            fProfileMap.put(profileInfo.getProfile(), peeredProfile);
        }

        // Sync is switched on only after the root, the default name and every profile node are in
        // place.
        fPeerModelManager.setSyncEnabled(true);
    }

    /*
     * Removes the change listeners.
     * 
     */
    public void destroy() {
        SettingsDefaultProfileName.getInstance().removePropertyChangeListener(fPropertyChangeListener);
        fProfileManager.removePropertyChangeListener(fPropertyChangeListener);
    }

    public void setProfileExportable(final Profile profile, final boolean isExportable) {
        // A profile with no entry in the map is silently ignored.
        final PeeredProfile peeredProfile = this.fProfileMap.get(profile);
        if (peeredProfile != null) {
            peeredProfile.setExportable(isExportable);
        }
    }

    private final class ProfilePropertyChangeListener implements PropertyChangeListener {
        @SuppressWarnings("synthetic-access")
        public void propertyChange(final PropertyChangeEvent evt) {
            // Any other property name falls through with no effect.
            switch (evt.getPropertyName()) {
            case "DefaultProfileNameChanged":
                assert evt.getNewValue() instanceof String : "Default profile name should be a String.";
                // Guarded because a default-name change can arrive before initialize has set a
                // root.
                if (fPeerModelManager.hasRoot()) {
                    fPeerModelManager.getRoot().setProperty(DEFAULT, evt.getNewValue());
                }
                break;
            case "ProfileAdded":
                final Profile profile = (Profile) evt.getNewValue();
                // Convert the new Profile, into a structure that can be sent to the JavaScript.
                final PeeredProfile peeredProfile = PeeredProfile.createAndInitialize(
                        new ProfileInfo(fProfileManager, profile), fPeerModelManager.getRoot());
                // Add the new Profile to the profile map.
                fProfileMap.put(profile, peeredProfile);
                break;
            case "ProfileRemoved":
                final Profile removedProfile = (Profile) evt.getNewValue();
                // Remove the removed Profile from the profile map.
                final PeeredProfile peeredProfileToremoved = fProfileMap.get(removedProfile);
                if (peeredProfileToremoved != null) {
                    peeredProfileToremoved.dispose();
                    fProfileMap.remove(removedProfile);
                }
                break;
            case "ProfileRenamed":
                final Profile renamedProfile = (Profile) evt.getNewValue();
                // The lookup uses the Profile itself, not its name, so the map needs no rekeying
                // after a rename.
                final PeeredProfile peeredProfileToRename = fProfileMap.get(renamedProfile);
                peeredProfileToRename.rename(renamedProfile.getName());
                break;
            }
        }
    }
}
