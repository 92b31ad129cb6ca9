/*
 * Aggregates project checks from every ProjectCheckProvider implementation registered in the
 * implementors cache and exposes them as one ProjectCheckProvider through a shared instance.
 */
package com.mathworks.toolbox.slproject.project.extensions.customization.osgi;

import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.extensions.customization.ProjectCheckProvider;
import com.mathworks.toolbox.slproject.project.integrity.ProjectCheck;
import com.mathworks.util.ImplementorsCacheFactory;

import java.util.Collection;
import java.util.stream.Collectors;

public class OsgiProjectCheckProvider implements ProjectCheckProvider {
    private final Collection<ProjectCheckProvider> fProviders;
    private static final OsgiProjectCheckProvider INSTANCE = new OsgiProjectCheckProvider();

    private OsgiProjectCheckProvider() {
        fProviders = ImplementorsCacheFactory.getInstance().getImplementors(ProjectCheckProvider.class);
    }

    public static OsgiProjectCheckProvider getInstance() {
        return INSTANCE;
    }

    @Override
    public Collection<ProjectCheck> provide(ProjectManagementSet projectManagementSet) {
        // Each provider receives the same ProjectManagementSet, and the resulting check
        // collections are flattened, in provider order, into one new list. The list is empty when
        // no provider is registered.
        return fProviders
                .stream()
                .map(p -> p.provide(projectManagementSet))
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
    }
}
