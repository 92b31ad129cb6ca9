/*
 * Holds the environment customizations to apply: those discovered through the implementors cache
 * when the singleton is created, plus any added at runtime through inject. getProviders returns
 * both groups joined. reset drops only the injected ones and leaves the discovered set intact.
 */
package com.mathworks.toolbox.slproject.project.extensions.customization.osgi;

import com.mathworks.toolbox.shared.computils.collections.CollectionUtil;
import com.mathworks.toolbox.slproject.project.extensions.customization.EnvironmentCustomization;
import com.mathworks.util.ImplementorsCacheFactory;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

public class OsgiEnvironmentCustomizations {
    private final Collection<EnvironmentCustomization> fProviders;
    private static final OsgiEnvironmentCustomizations INSTANCE = new OsgiEnvironmentCustomizations();
    /**
     * A CopyOnWriteArrayList, so adds and clears do not disturb an iteration already in progress
     * over this list.
     */
    public final Collection<EnvironmentCustomization> fInjectableProviders
            = new CopyOnWriteArrayList<>();

    private OsgiEnvironmentCustomizations() {
        fProviders = ImplementorsCacheFactory.getInstance().getImplementors(EnvironmentCustomization.class);
    }

    public Collection<EnvironmentCustomization> getProviders() {
        return CollectionUtil.join(fProviders, fInjectableProviders);
    }

    public void reset() {
        fInjectableProviders.clear();
    }

    /**
     * Returns this so several injections can be chained in one expression.
     */
    public OsgiEnvironmentCustomizations inject(EnvironmentCustomization environmentCustomization) {
        fInjectableProviders.add(environmentCustomization);
        return this;
    }

    public static OsgiEnvironmentCustomizations getInstance() {
        return INSTANCE;
    }
}
