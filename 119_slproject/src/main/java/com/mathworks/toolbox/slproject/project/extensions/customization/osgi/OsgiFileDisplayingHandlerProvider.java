/*
 * Merges the file-displaying handlers from all FileDisplayingHandlerProvider implementations in
 * the implementors cache behind a single provider. The providers are captured once, in the
 * constructor of the shared instance. Each provide call gathers their current handlers anew and
 * appends them, provider by provider, to a new list.
 */
package com.mathworks.toolbox.slproject.project.extensions.customization.osgi;

import com.mathworks.toolbox.slproject.project.extensions.customization.FileDisplayingHandlerProvider;
import com.mathworks.toolbox.slproject.project.filemanagement.handlers.FileDisplayingHandler;
import com.mathworks.util.ImplementorsCache;
import com.mathworks.util.ImplementorsCacheFactory;

import java.util.ArrayList;
import java.util.Collection;

public class OsgiFileDisplayingHandlerProvider implements FileDisplayingHandlerProvider {
    private static final FileDisplayingHandlerProvider INSTANCE = new OsgiFileDisplayingHandlerProvider();

    private final Collection<FileDisplayingHandlerProvider> fFileDisplayingHandlerProviders;

    /**
     * Copies the cache's implementors into a private list, so later calls iterate over this fixed
     * set of providers.
     */
    private OsgiFileDisplayingHandlerProvider() {
        ImplementorsCache cache = ImplementorsCacheFactory.getInstance();

        fFileDisplayingHandlerProviders = new ArrayList<>();
        for (FileDisplayingHandlerProvider p : cache.getImplementors(FileDisplayingHandlerProvider.class)) {
            fFileDisplayingHandlerProviders.add(p);
        }
    }

    @Override
    public Collection<FileDisplayingHandler> provide() {
        // A new list per call; with no registered providers the result is an empty list.
        Collection<FileDisplayingHandler> handlerList = new ArrayList<>();

        for (FileDisplayingHandlerProvider provider : fFileDisplayingHandlerProviders) {
            handlerList.addAll(provider.provide());
        }

        return handlerList;
    }

    public static FileDisplayingHandlerProvider getInstance() {
        return INSTANCE;
    }
}
