/*
 * Gathers entry-point command definitions from every EntryPointCommandDefinitionProvider
 * implementation in the implementors cache and re-exposes them as one provider. The definitions
 * are collected once, when the shared INSTANCE is built during class initialisation. Each provide
 * call returns a fresh list copy of that snapshot, so callers may change the result without
 * affecting later calls.
 */
package com.mathworks.toolbox.slproject.project.extensions.customization.osgi;

import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointCommandDefinition;
import com.mathworks.toolbox.slproject.project.extensions.customization.EntryPointCommandDefinitionProvider;
import com.mathworks.util.ImplementorsCache;
import com.mathworks.util.ImplementorsCacheFactory;

import java.util.ArrayList;
import java.util.Collection;

public class OsgiEntryPointCommandDefinitionProvider
        implements EntryPointCommandDefinitionProvider {
    public static final EntryPointCommandDefinitionProvider INSTANCE = new
            OsgiEntryPointCommandDefinitionProvider();

    private final Collection<EntryPointCommandDefinition> fCommandDefinitions;

    private OsgiEntryPointCommandDefinitionProvider() {
        ImplementorsCache cache = ImplementorsCacheFactory.getInstance();
        fCommandDefinitions = new ArrayList<>();
        // Definitions from all providers are concatenated in the order the cache yields the
        // providers.
        for (EntryPointCommandDefinitionProvider provider : cache.getImplementors
                (EntryPointCommandDefinitionProvider.class)) {
            fCommandDefinitions.addAll(provider.provide());
        }
    }

    @Override
    public Collection<EntryPointCommandDefinition> provide() {
        return new ArrayList<EntryPointCommandDefinition>(fCommandDefinitions);
    }

    public static EntryPointCommandDefinitionProvider getInstance() {
        return INSTANCE;
    }
}
