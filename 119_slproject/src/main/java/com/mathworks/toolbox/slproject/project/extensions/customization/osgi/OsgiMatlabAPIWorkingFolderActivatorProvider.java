/*
 * Makes the MatlabAPIWorkingFolderActivator implementations registered in the implementors cache
 * available through one shared instance. The activators are copied into a private list once, when
 * that instance is created during class initialisation. getActivators hands out a read-only view
 * of that list.
 */
package com.mathworks.toolbox.slproject.project.extensions.customization.osgi;

import com.mathworks.toolbox.slproject.project.matlab.api.workingfolder.MatlabAPIWorkingFolderActivator;
import com.mathworks.util.ImplementorsCache;
import com.mathworks.util.ImplementorsCacheFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class OsgiMatlabAPIWorkingFolderActivatorProvider {
    private static final OsgiMatlabAPIWorkingFolderActivatorProvider INSTANCE = new OsgiMatlabAPIWorkingFolderActivatorProvider();

    private final Collection<MatlabAPIWorkingFolderActivator> fActivators;

    private OsgiMatlabAPIWorkingFolderActivatorProvider() {
        ImplementorsCache cache = ImplementorsCacheFactory.getInstance();

        fActivators = new ArrayList<>();
        for (MatlabAPIWorkingFolderActivator a : cache.getImplementors(MatlabAPIWorkingFolderActivator.class)) {
            fActivators.add(a);
        }
    }

    public Collection<MatlabAPIWorkingFolderActivator> getActivators() {
        // A view, not a copy: callers cannot add or remove activators, and any attempt throws
        // UnsupportedOperationException.
        return Collections.unmodifiableCollection(fActivators);
    }

    public static OsgiMatlabAPIWorkingFolderActivatorProvider getInstance() {
        return INSTANCE;
    }
}
