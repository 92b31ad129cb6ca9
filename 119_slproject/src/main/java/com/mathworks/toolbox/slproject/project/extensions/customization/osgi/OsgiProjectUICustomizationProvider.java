/*
 * Looks up every ProjectUICustomizationFactory registered in the shared ImplementorsCache once,
 * when the class is initialized, and hands out copies of that list through a single instance.
 */
package com.mathworks.toolbox.slproject.project.extensions.customization.osgi;

import com.mathworks.toolbox.slproject.project.extensions.customization.ProjectUICustomizationFactory;
import com.mathworks.util.ImplementorsCache;
import com.mathworks.util.ImplementorsCacheFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class OsgiProjectUICustomizationProvider {

    private static final OsgiProjectUICustomizationProvider INSTANCE = new OsgiProjectUICustomizationProvider();

    private final Collection<ProjectUICustomizationFactory> fFactories;

    private OsgiProjectUICustomizationProvider() {
        ImplementorsCache implementorsCache = ImplementorsCacheFactory.getInstance();
        List<ProjectUICustomizationFactory> factoryList = new ArrayList<ProjectUICustomizationFactory>();
        factoryList.addAll(implementorsCache.getImplementors(ProjectUICustomizationFactory.class));
        // Wrapping the list as unmodifiable keeps the held factories fixed for the life of the
        // singleton.
        fFactories = Collections.unmodifiableList(factoryList);
    }

    public static OsgiProjectUICustomizationProvider getInstance() {
        return INSTANCE;
    }

    /**
     * Returns a fresh ArrayList on each call, so a caller may sort or edit it without touching the
     * shared list.
     */
    public Collection<ProjectUICustomizationFactory> getProviders() {
        return new ArrayList<ProjectUICustomizationFactory>(fFactories);
    }
}
