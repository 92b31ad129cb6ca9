/*
 * Represents a profile that was created in memory but does not yet exist in the underlying
 * manager. Until its first save it buffers items and a name itself. save then creates the profile
 * in the manager with the current name and the specification's UUID, copies the buffered items
 * into it and wraps it in an InMemoryExportProfile. From then on each method delegates to that
 * wrapper, which handles later diffs and discards.
 */
package com.mathworks.toolbox.slproject.project.archiving.profile.savable;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.archiving.profile.ExportProfile;
import com.mathworks.toolbox.slproject.project.archiving.profile.ExportProfileManager;
import com.mathworks.toolbox.slproject.project.archiving.profile.ExportProfileSpecification;
import com.mathworks.toolbox.slproject.project.archiving.profile.ExportStrategyItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NewInMemoryExportProfile implements SavableExportProfile {

    private final Map<String, ExportStrategyItem> fInMemoryItems = new ConcurrentHashMap<String, ExportStrategyItem>();
    private final ExportProfileManager fProfileManager;
    private final ExportProfileSpecification fProfileSpecification;
    /**
     * Null until the first save finds the created profile; a non-null value selects the delegating
     * branch in every method.
     */
    private volatile InMemoryExportProfile fInMemoryExportProfile = null;
    private volatile String fName;

    public NewInMemoryExportProfile(final ExportProfileSpecification profileSpecification,
                                    final ExportProfileManager profileManager) throws ProjectException {
        fProfileSpecification = profileSpecification;
        fProfileManager = profileManager;
        fName = profileSpecification.getName();
    }

    public boolean needsSave() {
        // An unsaved profile reports that it needs saving even with no items and no name change.
        return fInMemoryExportProfile == null || fInMemoryExportProfile.needsSave();
    }

    public Collection<ExportStrategyItem> getFilters() throws ProjectException {
        if (fInMemoryExportProfile != null) {
            return fInMemoryExportProfile.getFilters();
        }
        return new ArrayList<ExportStrategyItem>(fInMemoryItems.values());
    }

    public void add(Collection<ExportStrategyItem> filters) throws ProjectException {
        if (fInMemoryExportProfile != null) {
            fInMemoryExportProfile.add(filters);
        }else {
            final Map<String, ExportStrategyItem> filterMap = InMemoryExportProfile.asMap(filters);
            fInMemoryItems.putAll(filterMap);
        }
    }

    public void remove(Collection<ExportStrategyItem> filters) throws ProjectException {
        if (fInMemoryExportProfile != null) {
            fInMemoryExportProfile.remove(filters);
        }else {
            for (ExportStrategyItem filter : filters) {
                fInMemoryItems.remove(InMemoryExportProfile.makeKeyFor(filter));
            }
        }
    }

    public String getUUID() {
        return fProfileSpecification.getUUID();
    }

    public String getName() throws ProjectException {
        if (fInMemoryExportProfile != null) {
            return fInMemoryExportProfile.getName();
        }
        return fName;
    }

    public void setName(String name) throws ProjectException {
        if (fInMemoryExportProfile != null) {
            fInMemoryExportProfile.setName(name);
        }else {
            fName = name;
        }
    }

    public void save() throws ProjectException {
        if (fInMemoryExportProfile != null) {
            fInMemoryExportProfile.save();
        }else {
            // The current name is used, so a rename made before the first save is what gets
            // persisted.
            fProfileManager.createProfile(new ExportProfileSpecification(fName, fProfileSpecification.getUUID()));

            // The created profile is located by UUID among the manager's profiles; if none
            // matches, the wrapper stays null.
            for (ExportProfile profile : fProfileManager.getProfiles()) {
                if (profile.getUUID().equals(getUUID())){
                    // The buffered items are added to the persisted profile before wrapping, so
                    // the wrapper's copyToMemory loads them and starts with needsSave false.
                    profile.add(fInMemoryItems.values());
                    fInMemoryExportProfile = new InMemoryExportProfile(profile);
                }
            }
        }
    }

    public void discard() throws ProjectException {
        // Before the first save there is nothing persisted to reload, so the buffered items and
        // name are kept.
        if (fInMemoryExportProfile != null) {
            fInMemoryExportProfile.discard();
        }
    }
}
