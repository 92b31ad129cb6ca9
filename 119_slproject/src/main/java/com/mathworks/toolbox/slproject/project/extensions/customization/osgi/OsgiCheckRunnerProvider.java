/*
 * Aggregates CheckRunnerProviders into one process-wide CheckRunnerProvider; the list starts with
 * the implementors ClasspathOSGiManager reports and can then grow or shrink through addProvider
 * and removeProvider. Each query iterates a snapshot copy from getProviders, so concurrent add or
 * remove calls do not disturb an iteration in progress. provide and provideFactory concatenate
 * every member's results in list order, canProcess is true if any member accepts the file, and
 * getCheckRepresentationOfFinalAction delegates to the first member whose first factory can create
 * the action's type.
 */
package com.mathworks.toolbox.slproject.project.extensions.customization.osgi;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.upgrade.view.widgets.finalactions.FinalActionFactory;
import com.mathworks.toolbox.slproject.project.extensions.customization.CheckRunnerProvider;
import com.mathworks.toolbox.slproject.project.upgrade.check.CheckRunner;
import com.mathworks.toolbox.slproject.project.upgrade.finalAction.CheckRepresentationOfFinalActon;
import com.mathworks.toolbox.slproject.project.upgrade.finalAction.FinalAction;
import com.mathworks.util.osgi.ClasspathOSGiManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An OSGi-with-fallback based provider which queries all implementers and class
 * path providers for their check runners.
 */
public class OsgiCheckRunnerProvider implements CheckRunnerProvider {

    private final static OsgiCheckRunnerProvider INSTANCE = new OsgiCheckRunnerProvider();
    private final Collection<CheckRunnerProvider> fCheckRunnerProviders;

    private OsgiCheckRunnerProvider() {
        final ClasspathOSGiManager manager = ClasspathOSGiManager.getInstance();
        // CopyOnWriteArrayList lets add and remove run while other threads iterate the list.
        fCheckRunnerProviders = new CopyOnWriteArrayList<CheckRunnerProvider>();
        fCheckRunnerProviders.addAll(manager.getImplementors(CheckRunnerProvider.class));
    }

    public static OsgiCheckRunnerProvider getInstance() {
        return INSTANCE;
    }

    public void addProvider(CheckRunnerProvider checkRunnerProvider) {
        fCheckRunnerProviders.add(checkRunnerProvider);
    }

    public void removeProvider(CheckRunnerProvider checkRunnerProvider) {
        fCheckRunnerProviders.remove(checkRunnerProvider);
    }

    public Collection<CheckRunnerProvider> getProviders() {
        // Returns a copy, so callers cannot change the registry through the returned collection.
        return new ArrayList<CheckRunnerProvider>(fCheckRunnerProviders);
    }

    @Override
    public Collection<CheckRunner> provide() throws ProjectException {
        Collection<CheckRunner> providers = new ArrayList<CheckRunner>();
        for (CheckRunnerProvider provider : getProviders()) {
            // A ProjectException from any member aborts the whole call and discards the runners
            // already gathered.
            providers.addAll(provider.provide());
        }
        return providers;
    }

    @Override
    public boolean canProcess(File projectFile) {
        for (CheckRunnerProvider provider : getProviders()) {
            if(provider.canProcess(projectFile)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Collection<FinalActionFactory> provideFactory() {
        Collection<FinalActionFactory> providers = new ArrayList<FinalActionFactory>();
        for (CheckRunnerProvider provider : getProviders()) {
            providers.addAll(provider.provideFactory());
        }
        return providers;
    }

    @Override
    public <T extends FinalAction<?>> CheckRepresentationOfFinalActon getCheckRepresentationOfFinalAction(T finalAction) {
        for (CheckRunnerProvider provider : getProviders()) {
            Collection<FinalActionFactory> factories = provider.provideFactory();
            // Only the first factory of each member is tested, and a member with no factories is
            // skipped; if no member matches, the generic representation is returned.
            if(!factories.isEmpty() && factories.iterator().next().canCreate(finalAction.getType())) {
                return provider.getCheckRepresentationOfFinalAction(finalAction);
            }
        }
        return CheckRepresentationOfFinalActon.getGenericRepresentation();
    }

}
