/*
 * Looks up every WorkingFolderExtensionFactory registered in the ImplementorsCache once, when the
 * singleton is created at class initialization, and hands out copies of that list.
 */
package com.mathworks.toolbox.slproject.project.extensions.customization.osgi;

import com.mathworks.toolbox.slproject.project.extensions.customization.WorkingFolderExtensionFactory;
import com.mathworks.util.ImplementorsCache;
import com.mathworks.util.ImplementorsCacheFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class OsgiWorkingFolderDefinitionProvider {

    private static final OsgiWorkingFolderDefinitionProvider INSTANCE = new OsgiWorkingFolderDefinitionProvider();

    private final Collection<WorkingFolderExtensionFactory> fFactories;

    private OsgiWorkingFolderDefinitionProvider() {
        ImplementorsCache implementorsCache = ImplementorsCacheFactory.getInstance();
        List<WorkingFolderExtensionFactory> factoryList = new ArrayList<WorkingFolderExtensionFactory>();
        factoryList.addAll(implementorsCache.getImplementors(WorkingFolderExtensionFactory.class));
        // The list is kept private and never changed after this point; getFactories copies it so
        // callers cannot alter it.
        fFactories = factoryList;
    }

    public static OsgiWorkingFolderDefinitionProvider getInstance() {
        return INSTANCE;
    }

    /**
     * Each call returns a new ArrayList in the stored order.
     */
    public Collection<WorkingFolderExtensionFactory> getFactories() {
        return new ArrayList<WorkingFolderExtensionFactory>(fFactories);
    }
}
