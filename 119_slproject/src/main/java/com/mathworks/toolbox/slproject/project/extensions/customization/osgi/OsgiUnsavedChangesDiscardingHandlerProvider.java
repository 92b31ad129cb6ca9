/*
 * Collects the UnsavedChangesDiscardingHandlers offered by every
 * UnsavedChangesDiscardingHandlerProvider registered in the ImplementorsCache. The providers are
 * looked up once, while the static block creates the single instance. provide asks each of them
 * anew on every call and concatenates their handlers in provider order.
 */
package com.mathworks.toolbox.slproject.project.extensions.customization.osgi;

import com.mathworks.toolbox.slproject.project.extensions.customization.UnsavedChangesDiscardingHandlerProvider;
import com.mathworks.toolbox.slproject.project.filemanagement.handlers.UnsavedChangesDiscardingHandler;
import com.mathworks.util.ImplementorsCache;
import com.mathworks.util.ImplementorsCacheFactory;

import java.util.ArrayList;
import java.util.Collection;

public class OsgiUnsavedChangesDiscardingHandlerProvider
        implements UnsavedChangesDiscardingHandlerProvider {
    private final static UnsavedChangesDiscardingHandlerProvider INSTANCE;

    /**
     * Stores providers rather than handlers, so handlers are produced afresh on each call.
     */
    private final Collection<UnsavedChangesDiscardingHandlerProvider> fUnsavedChangesDiscardingHandlerProviders;

    static {
        INSTANCE = new OsgiUnsavedChangesDiscardingHandlerProvider();
    }

    private OsgiUnsavedChangesDiscardingHandlerProvider() {
        ImplementorsCache implementorsCache = ImplementorsCacheFactory.getInstance();
        fUnsavedChangesDiscardingHandlerProviders = new ArrayList<UnsavedChangesDiscardingHandlerProvider>();
        for (UnsavedChangesDiscardingHandlerProvider provider : implementorsCache.getImplementors((UnsavedChangesDiscardingHandlerProvider.class))) {
            fUnsavedChangesDiscardingHandlerProviders.add(provider);
        }
    }

    @Override
    public Collection<UnsavedChangesDiscardingHandler> provide() {
        Collection<UnsavedChangesDiscardingHandler> unsavedChangesDiscardingHandlers = new ArrayList<UnsavedChangesDiscardingHandler>();
        for (UnsavedChangesDiscardingHandlerProvider provider : fUnsavedChangesDiscardingHandlerProviders) {
            // Duplicates are kept, and a provider returning an empty collection adds nothing.
            unsavedChangesDiscardingHandlers.addAll(provider.provide());
        }

        // The list is new for each call and not wrapped, so callers may change it freely.
        return unsavedChangesDiscardingHandlers;
    }

    public static UnsavedChangesDiscardingHandlerProvider getInstance() {
        return INSTANCE;
    }
}
