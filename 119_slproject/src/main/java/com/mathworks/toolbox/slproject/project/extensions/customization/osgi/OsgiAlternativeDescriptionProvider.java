/*
 * Supplies the startup-file description text shown to users. It delegates to the
 * AlternativeDescriptionsProvider implementations that the implementors cache returns at
 * construction time. When no implementation is registered, it falls back to a bundled resource
 * string. A shared instance is created during class initialisation and handed out by getInstance.
 */
package com.mathworks.toolbox.slproject.project.extensions.customization.osgi;

import com.mathworks.toolbox.slproject.project.extensions.customization.AlternativeDescriptionsProvider;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.util.ImplementorsCacheFactory;

import java.util.Collection;

public class OsgiAlternativeDescriptionProvider implements AlternativeDescriptionsProvider {
    private final Collection<AlternativeDescriptionsProvider> fProviders;
    private static AlternativeDescriptionsProvider INSTANCE = new OsgiAlternativeDescriptionProvider();

    OsgiAlternativeDescriptionProvider() {
        fProviders = ImplementorsCacheFactory.getInstance().getImplementors(AlternativeDescriptionsProvider.class);
    }

    @Override
    public String getStartupFileDescription() {
        // The first registered provider wins; otherwise fall back to the default text.
        for (AlternativeDescriptionsProvider provider : fProviders) {
            return provider.getStartupFileDescription();
        }
        // Reached only when the provider collection is empty, since the loop returns on its first
        // element.
        return SlProjectResources.getString("startup.ui.manager.instructions");
    }

    public static AlternativeDescriptionsProvider getInstance() {
        return INSTANCE;
    }
}
