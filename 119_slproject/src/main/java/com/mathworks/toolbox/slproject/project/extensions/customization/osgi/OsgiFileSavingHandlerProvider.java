/*
 * Presents every FileSavingHandlerProvider implementation from the implementors cache as one
 * FileSavingHandlerProvider. The set of providers is fixed when the singleton is built during
 * class initialisation. provide then concatenates the handlers each one returns into a fresh list,
 * which is empty when no implementation is registered.
 */
package com.mathworks.toolbox.slproject.project.extensions.customization.osgi;

import com.mathworks.toolbox.slproject.project.extensions.customization.FileSavingHandlerProvider;
import com.mathworks.toolbox.slproject.project.filemanagement.handlers.FileSavingHandler;
import com.mathworks.util.ImplementorsCache;
import com.mathworks.util.ImplementorsCacheFactory;

import java.util.ArrayList;
import java.util.Collection;

public class OsgiFileSavingHandlerProvider implements FileSavingHandlerProvider {
    private static final FileSavingHandlerProvider INSTANCE = new OsgiFileSavingHandlerProvider();

    private final Collection<FileSavingHandlerProvider> fFileSavingHandlerProviders;

    private OsgiFileSavingHandlerProvider() {
        ImplementorsCache cache = ImplementorsCacheFactory.getInstance();

        fFileSavingHandlerProviders = new ArrayList<>();
        for (FileSavingHandlerProvider p : cache.getImplementors(FileSavingHandlerProvider.class)) {
            fFileSavingHandlerProviders.add(p);
        }
    }

    @Override
    public Collection<FileSavingHandler> provide() {
        Collection<FileSavingHandler> handlerList = new ArrayList<>();

        // Each call queries every provider anew, so a provider whose handlers change between calls
        // is reflected here.
        for (FileSavingHandlerProvider provider : fFileSavingHandlerProviders) {
            handlerList.addAll(provider.provide());
        }

        return handlerList;
    }

    public static FileSavingHandlerProvider getInstance() {
        return INSTANCE;
    }
}
