package com.mathworks.cmlink.creation.registration;

import com.mathworks.cmlink.creation.api.RepositoryLocationCreatorFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.ServiceLoader;

/*
 * Stand-in for the host's source-control link library (not in any part): the repository creator
 * factories installed, found on the class path, for one source-control system.
 */
public final class OsgiRepositoryLocationCreationFactoryProvider {

    private static final OsgiRepositoryLocationCreationFactoryProvider INSTANCE =
            new OsgiRepositoryLocationCreationFactoryProvider();

    private OsgiRepositoryLocationCreationFactoryProvider() {
    }

    public static OsgiRepositoryLocationCreationFactoryProvider getInstance() {
        return INSTANCE;
    }

    public Collection<RepositoryLocationCreatorFactory> listProviders(String shortSystemName) {
        Collection<RepositoryLocationCreatorFactory> factories = new ArrayList<>();
        for (RepositoryLocationCreatorFactory factory : ServiceLoader.load(RepositoryLocationCreatorFactory.class)) {
            if (shortSystemName.equals(factory.getShortSystemName())) {
                factories.add(factory);
            }
        }
        return factories;
    }
}
