/*
 * Gathers the loaded-file lists from every LoadedFileListProvider implementation in the
 * implementors cache and offers them through the same interface. Providers are discovered once,
 * when the singleton is created. provide asks each of them on every call and appends their lists,
 * in provider order, to a new collection returned to the caller.
 */
package com.mathworks.toolbox.slproject.project.extensions.customization.osgi;

import com.mathworks.toolbox.slproject.project.extensions.customization.LoadedFileListProvider;
import com.mathworks.toolbox.slproject.project.filemanagement.filechangedlistener.LoadedFileList;
import com.mathworks.util.ImplementorsCache;
import com.mathworks.util.ImplementorsCacheFactory;

import java.util.ArrayList;
import java.util.Collection;

public class OsgiLoadedFileListProvider implements LoadedFileListProvider {
    private static final LoadedFileListProvider INSTANCE = new OsgiLoadedFileListProvider();

    private final Collection<LoadedFileListProvider> fLoadedFileListProviders;

    private OsgiLoadedFileListProvider() {
        ImplementorsCache cache = ImplementorsCacheFactory.getInstance();

        fLoadedFileListProviders = new ArrayList<>();
        for (LoadedFileListProvider p : cache.getImplementors(LoadedFileListProvider.class)) {
            fLoadedFileListProviders.add(p);
        }
    }

    @Override
    public Collection<LoadedFileList> provide() {
        // Fresh per call, so the caller owns it; empty when no provider is registered.
        Collection<LoadedFileList> loadedFileLists = new ArrayList<>();

        for (LoadedFileListProvider provider : fLoadedFileListProviders) {
            loadedFileLists.addAll(provider.provide());
        }

        return loadedFileLists;
    }

    public static LoadedFileListProvider getInstance() {
        return INSTANCE;
    }
}
