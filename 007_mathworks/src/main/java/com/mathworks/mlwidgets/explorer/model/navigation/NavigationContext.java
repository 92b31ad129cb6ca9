package com.mathworks.mlwidgets.explorer.model.navigation;

import com.mathworks.matlab.api.explorer.ExtensionRegistry;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystem;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.SearchCriteria;
import com.mathworks.mlwidgets.explorer.model.table.RefreshDaemon;
import com.mathworks.util.Predicate;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The folder a file view shows, in which file system, with which extensions; and the search it
 * runs, if any. Listeners hear of each move and search.
 */
public class NavigationContext {
    private final FileSystem fSystem;
    private final ExtensionRegistry fRegistry;
    private final FileLocation fRoot;
    private final boolean fRestrictedToRoot;
    private final RefreshDaemon fRefreshDaemon;
    private final List<NavigationListener> fListeners = new CopyOnWriteArrayList<NavigationListener>();
    private volatile FileLocation fLocation;
    private volatile SearchCriteria fSearchCriteria;
    private volatile Predicate<FileSystemEntry> fSearchFilter;

    public NavigationContext(FileSystem system, ExtensionRegistry registry, FileLocation location)
            throws InvalidLocationException {
        this(system, false, registry, location, null, false);
    }

    /**
     * @param restrictedToRoot whether the view stays in the starting folder and below
     * @param refreshDaemon    re-reads the shown folders; null for none
     * @param autoRefresh      whether the shown folders are re-read by the daemon
     */
    public NavigationContext(FileSystem system, boolean restrictedToRoot, ExtensionRegistry registry,
                             FileLocation location, RefreshDaemon refreshDaemon, boolean autoRefresh)
            throws InvalidLocationException {
        fSystem = system;
        fRegistry = registry;
        fRestrictedToRoot = restrictedToRoot;
        fRoot = location;
        fRefreshDaemon = autoRefresh ? refreshDaemon : null;
        check(location);
        fLocation = location;
    }

    private void check(FileLocation location) throws InvalidLocationException {
        boolean folder;
        try {
            folder = fSystem.exists(location) && fSystem.getEntry(location).isFolder();
        } catch (IOException x) {
            folder = false;
        }
        if (!folder || (fRestrictedToRoot && fRoot != null && !location.hasPrefix(fRoot))) {
            throw new InvalidLocationException(location);
        }
    }

    public FileSystem getSystem() {
        return fSystem;
    }

    public ExtensionRegistry getExtensionRegistry() {
        return fRegistry;
    }

    /** The daemon that re-reads this view's folders, or null. */
    public RefreshDaemon getRefreshDaemon() {
        return fRefreshDaemon;
    }

    public FileLocation getLocation() {
        return fLocation;
    }

    public FileSystemEntry getLocationEntry() throws IOException {
        return fSystem.getEntry(fLocation);
    }

    /** Goes to the folder; a search in progress ends. */
    public void setLocation(FileLocation location) throws InvalidLocationException {
        check(location);
        if (isSearching()) {
            endSearch();
        }
        FileLocation old = fLocation;
        fLocation = location;
        if (!location.equals(old)) {
            for (NavigationListener listener : fListeners) {
                listener.navigationChange(old, location);
            }
        }
    }

    /** Lists, below the current folder, the entries that the criteria and the filter accept. */
    public void search(SearchCriteria criteria, Predicate<FileSystemEntry> filter) throws InvalidLocationException {
        check(fLocation);
        fSearchCriteria = criteria;
        fSearchFilter = filter;
        for (NavigationListener listener : fListeners) {
            listener.searchStarted(criteria);
        }
    }

    public void endSearch() throws InvalidLocationException {
        if (fSearchCriteria == null) {
            return;
        }
        fSearchCriteria = null;
        fSearchFilter = null;
        for (NavigationListener listener : fListeners) {
            listener.searchEnded();
        }
    }

    public boolean isSearching() {
        return fSearchCriteria != null;
    }

    public SearchCriteria getSearchCriteria() {
        return fSearchCriteria;
    }

    public Predicate<FileSystemEntry> getSearchFilter() {
        return fSearchFilter;
    }

    public void addNavigationListener(NavigationListener listener) {
        fListeners.add(listener);
    }

    public void removeNavigationListener(NavigationListener listener) {
        fListeners.remove(listener);
    }
}
