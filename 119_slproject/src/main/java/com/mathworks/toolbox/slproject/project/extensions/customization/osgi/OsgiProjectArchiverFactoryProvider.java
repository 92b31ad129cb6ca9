/*
 * Gives access to the ProjectArchiverFactory implementations that the implementors cache returns
 * when the shared instance is created during class initialisation.
 */
package com.mathworks.toolbox.slproject.project.extensions.customization.osgi;

import com.mathworks.toolbox.slproject.project.archiving.ProjectArchiverFactory;
import com.mathworks.util.ImplementorsCacheFactory;

import java.util.ArrayList;
import java.util.Collection;

public class OsgiProjectArchiverFactoryProvider {
    private final Collection<ProjectArchiverFactory> fProviders;

    private static final OsgiProjectArchiverFactoryProvider INSTANCE = new OsgiProjectArchiverFactoryProvider();

    private OsgiProjectArchiverFactoryProvider() {
        fProviders = ImplementorsCacheFactory.getInstance().getImplementors(ProjectArchiverFactory.class);
    }

    public Collection<ProjectArchiverFactory> getFactories() {
        // Returns a new list on each call, so callers may add, remove or reorder entries without
        // changing the stored factories or what later callers receive.
        return new ArrayList<>(fProviders);
    }

    public static OsgiProjectArchiverFactoryProvider getInstance() {
        return INSTANCE;
    }
}
