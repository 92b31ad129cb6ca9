/*
 * Keeps an in-memory list of savable profiles in front of an ExportProfileManager, so profiles can
 * be created, edited and deleted without touching persisted ones until save. Created profiles
 * become NewInMemoryExportProfile objects; persisted ones are loaded as InMemoryExportProfile
 * wrappers by populateInMemoryProfiles. save asks each in-memory profile to save itself, then
 * deletes persisted profiles that no longer have an in-memory counterpart, matched by UUID. A
 * read-write lock guards changes to the list, and needsSave reports the manager's own flag or any
 * profile's.
 */
package com.mathworks.toolbox.slproject.project.archiving.profile.savable;

import com.mathworks.toolbox.cmlinkutils.threads.lock.AcquiredLock;
import com.mathworks.toolbox.cmlinkutils.types.Savable;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.shared.computils.collections.Transformer;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.archiving.profile.ExportProfile;
import com.mathworks.toolbox.slproject.project.archiving.profile.ExportProfileManager;
import com.mathworks.toolbox.slproject.project.archiving.profile.ExportProfileSpecification;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class SavableExportProfileManager implements ExportProfileManager, Savable<ProjectException> {

    private final ExportProfileManager fExportProfileManager;
    /**
     * Copy-on-write, so needsSave and discard iterate over snapshots without taking the lock, and
     * deleteProfile can remove entries while iterating.
     */
    private final Collection<SavableExportProfile> fSavableProfiles = new CopyOnWriteArrayList<SavableExportProfile>();
    private final ReadWriteLock fLock = new ReentrantReadWriteLock();
    /**
     * Set by create and delete, which change the list rather than a single profile; cleared by
     * save and populateInMemoryProfiles.
     */
    private volatile boolean fNeedsSave = false;
    private volatile boolean fTurnOffDiscard = false;

    public SavableExportProfileManager(final ExportProfileManager profileManager) {
        fExportProfileManager = profileManager;
    }

    public void createProfile(final ExportProfileSpecification profileSpecification) throws ProjectException {
        try (final AcquiredLock lock = AcquiredLock.take(fLock.writeLock())) {
            // Nothing reaches the underlying manager here; the new profile creates itself there on
            // save.
            fSavableProfiles.add(new NewInMemoryExportProfile(profileSpecification, fExportProfileManager));
        }
        fNeedsSave = true;
    }

    public Collection<ExportProfile> getProfiles() throws ProjectException {
        try (final AcquiredLock lock = AcquiredLock.take(fLock.readLock())) {
            // Returns a copy, so later changes to the list do not affect the caller's collection.
            return new ArrayList<ExportProfile>(fSavableProfiles);
        }
    }

    public void deleteProfile(ExportProfile profile) throws ProjectException {
        final String profileUUID = profile.getUUID();
        try (final AcquiredLock lock = AcquiredLock.take(fLock.writeLock())) {
            for (final SavableExportProfile savableProfile : fSavableProfiles) {
                // Matching by UUID removes every in-memory profile with that UUID, not just the
                // object passed in.
                if (savableProfile.getUUID().equals(profileUUID)){
                    fSavableProfiles.remove(savableProfile);
                }
            }
        }
        fNeedsSave = true;
    }

    public void save() throws ProjectException {
        try (final AcquiredLock lock = AcquiredLock.take(fLock.writeLock())) {
            // Persisted profiles are indexed by UUID before saving, so each saved profile can
            // strike its own entry.
            final Map<String, ExportProfile> persistedProfiles =
                    ListTransformer.asMap(fExportProfileManager.getProfiles(),
                            new SafeTransformer<ExportProfile, String>() {
                                public String transform(ExportProfile exportStrategySpecification) {
                                    return exportStrategySpecification.getUUID();
                                }
                            });

            for (final SavableExportProfile savableProfile : fSavableProfiles) {
                // A new profile creates itself in the underlying manager here; it was not in the
                // map built above, so the remove below finds nothing for it.
                savableProfile.save();
                persistedProfiles.remove(savableProfile.getUUID());
            }

            // Persisted profiles with no in-memory counterpart were deleted.
            for (final ExportProfile profile : persistedProfiles.values()) {
                fExportProfileManager.deleteProfile(profile);
            }
        }
        fNeedsSave = false;
    }

    public boolean needsSave() {
        if (fNeedsSave) {
            return true;
        }

        for (final SavableExportProfile profile : fSavableProfiles) {
            if (profile.needsSave()) {
                return true;
            }
        }

        return false;
    }

    public void discard() throws ProjectException {
        // Rebuilds the list from the persisted profiles first, which drops profiles created since
        // the last save and restores deleted ones, then reloads each remaining profile's contents.
        populateInMemoryProfiles(fExportProfileManager.getProfiles());
        for (final SavableExportProfile profile : fSavableProfiles) {
            profile.discard();
        }
    }

    public void populateInMemoryProfiles(final Collection<ExportProfile> persistedProfiles) throws  ProjectException {
        try (final AcquiredLock lock = AcquiredLock.take(fLock.writeLock())) {
            // Existing objects are indexed before the list is cleared, so profiles that are still
            // persisted keep their object identity instead of being replaced.
            final Map<String, SavableExportProfile> existingProfiles =
                    ListTransformer.asMap(fSavableProfiles,
                            new SafeTransformer<SavableExportProfile, String>() {
                                public String transform(SavableExportProfile savableProfile) {
                                    return savableProfile.getUUID();
                                }
                            });

            fSavableProfiles.clear();
            fSavableProfiles.addAll(
                    ListTransformer.transform(persistedProfiles, new Transformer<ExportProfile, SavableExportProfile, ProjectException>() {
                        public SavableExportProfile transform(ExportProfile persistedProfile) throws ProjectException {
                            final SavableExportProfile savableProfile = existingProfiles.get(persistedProfile.getUUID());
                            // Example: with in-memory UUIDs {A, N} and persisted {A, B}, the list
                            // becomes the existing A object plus a new wrapper for B, and N is
                            // dropped.
                            return savableProfile == null ? new InMemoryExportProfile(persistedProfile) : savableProfile;
                        }
                    })
            );
        }
        // The list now matches the persisted set, so only the profiles' own flags can still report
        // unsaved edits.
        fNeedsSave = false;
    }
}
