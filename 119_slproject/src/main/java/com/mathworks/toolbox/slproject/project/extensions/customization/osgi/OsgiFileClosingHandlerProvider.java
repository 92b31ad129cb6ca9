/*
 * Combines the file-closing handlers of every FileClosingHandlerProvider implementation in the
 * implementors cache into one provider. The constructor stores the discovered providers. provide
 * asks each of them again on every call and concatenates their handlers into a new list, so
 * handlers are not cached between calls.
 */
package com.mathworks.toolbox.slproject.project.extensions.customization.osgi;

import com.mathworks.toolbox.slproject.project.extensions.customization.FileClosingHandlerProvider;
import com.mathworks.toolbox.slproject.project.filemanagement.handlers.FileClosingHandler;
import com.mathworks.util.ImplementorsCache;
import com.mathworks.util.ImplementorsCacheFactory;

import java.util.ArrayList;
import java.util.Collection;

public class OsgiFileClosingHandlerProvider implements FileClosingHandlerProvider {
    /**
     * Created during class initialisation, so the implementors cache is queried when this class is
     * first used.
     */
    private static final FileClosingHandlerProvider INSTANCE = new OsgiFileClosingHandlerProvider();

    private final Collection<FileClosingHandlerProvider> fFileClosingHandlerProviders;

    private OsgiFileClosingHandlerProvider() {
        ImplementorsCache cache = ImplementorsCacheFactory.getInstance();

        fFileClosingHandlerProviders = new ArrayList<>();
        for (FileClosingHandlerProvider p : cache.getImplementors(FileClosingHandlerProvider.class)) {
            fFileClosingHandlerProviders.add(p);
        }
    }

    @Override
    public Collection<FileClosingHandler> provide() {
        Collection<FileClosingHandler> handlerList = new ArrayList<>();

        for (FileClosingHandlerProvider provider : fFileClosingHandlerProviders) {
            handlerList.addAll(provider.provide());
        }

        return handlerList;
    }

    public static FileClosingHandlerProvider getInstance() {
        return INSTANCE;
    }
}
