/*
 * Collects the file-name searcher handlers offered by every FileNameSearcherHandlerProvider
 * implementation in the implementors cache and serves them as a single provider. Unlike providers
 * that query their sources on each call, it asks each source only once, in the constructor of the
 * shared instance, and keeps the flattened result.
 */
package com.mathworks.toolbox.slproject.project.extensions.customization.osgi;

import com.mathworks.toolbox.cmlinkutils.searching.searchers.FileNameSearcherHandler;
import com.mathworks.toolbox.slproject.project.extensions.customization.FileNameSearcherHandlerProvider;
import com.mathworks.util.ImplementorsCache;
import com.mathworks.util.ImplementorsCacheFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class OsgiFileNameSearcherHandlerProvider implements FileNameSearcherHandlerProvider {
    private static final FileNameSearcherHandlerProvider INSTANCE = new OsgiFileNameSearcherHandlerProvider();
    private final Collection<FileNameSearcherHandler> fFileNameSearcherHandlers;

    private OsgiFileNameSearcherHandlerProvider() {
        ImplementorsCache cache = ImplementorsCacheFactory.getInstance();

        fFileNameSearcherHandlers = new ArrayList<>();
        for (FileNameSearcherHandlerProvider provider : cache.getImplementors(FileNameSearcherHandlerProvider.class)) {
            fFileNameSearcherHandlers.addAll(provider.provide());
        }
    }

    @Override
    public Collection<FileNameSearcherHandler> provide() {
        // Read-only view over the stored list; attempts to modify it throw
        // UnsupportedOperationException.
        return Collections.unmodifiableCollection(fFileNameSearcherHandlers);
    }

    public static FileNameSearcherHandlerProvider getInstance() {
        return INSTANCE;
    }
}
