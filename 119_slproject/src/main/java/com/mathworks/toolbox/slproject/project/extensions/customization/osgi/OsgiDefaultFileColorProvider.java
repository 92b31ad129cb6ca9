/*
 * Holds, in one eagerly created instance, the FileDefaultColorProvider implementors that
 * ClasspathOSGiManager reports at construction; nothing here adds or removes providers afterwards.
 */
package com.mathworks.toolbox.slproject.project.extensions.customization.osgi;

import com.mathworks.toolbox.slproject.project.extensions.customization.FileDefaultColorProvider;
import com.mathworks.util.osgi.ClasspathOSGiManager;

import java.util.ArrayList;
import java.util.Collection;

public class OsgiDefaultFileColorProvider {
    private final Collection<FileDefaultColorProvider> fProviders;
    private final static OsgiDefaultFileColorProvider INSTANCE = new OsgiDefaultFileColorProvider();

    private OsgiDefaultFileColorProvider() {
        final ClasspathOSGiManager manager = ClasspathOSGiManager.getInstance();
        fProviders = manager.getImplementors(FileDefaultColorProvider.class);
    }

    public Collection<FileDefaultColorProvider> getProviders() {
        // Returns a fresh copy on each call, so callers can modify it without touching the stored
        // collection.
        return new ArrayList<FileDefaultColorProvider>(fProviders);
    }

    public static OsgiDefaultFileColorProvider getInstance() {
        return INSTANCE;
    }
}
