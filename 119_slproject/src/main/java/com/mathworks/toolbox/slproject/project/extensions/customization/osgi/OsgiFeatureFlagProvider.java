/*
 * Combines every FeatureFlagProvider implementor found by ClasspathOSGiManager at construction
 * into one FeatureFlagProvider singleton. provide maps each registered provider to a single
 * Boolean, so the result holds one entry per provider rather than the providers' individual flags.
 */
package com.mathworks.toolbox.slproject.project.extensions.customization.osgi;

import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.slproject.project.extensions.customization.FeatureFlagProvider;
import com.mathworks.util.osgi.ClasspathOSGiManager;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A provider composer, which collects the flags of all the registered
 * {@link FeatureFlagProvider}s.
 */
public class OsgiFeatureFlagProvider implements FeatureFlagProvider {

    private final static FeatureFlagProvider INSTANCE = new OsgiFeatureFlagProvider();
    private final Collection<FeatureFlagProvider> fFeatureFlagProviders;

    private OsgiFeatureFlagProvider() {
        final ClasspathOSGiManager manager = ClasspathOSGiManager.getInstance();
        fFeatureFlagProviders = new ArrayList<FeatureFlagProvider>();
        // The implementors are copied once into an owned list, so the set of providers is fixed
        // after construction.
        for (FeatureFlagProvider provider : manager.getImplementors(FeatureFlagProvider.class)) {
            fFeatureFlagProviders.add(provider);
        }
    }

    public static FeatureFlagProvider getInstance() {
        return INSTANCE;
    }

    @Override
    /**
     * @return One Boolean per registered provider, true if that provider
     * reports any flag as true.
     */
    public Collection<Boolean> provide() {
        return ListTransformer.transform(
                fFeatureFlagProviders,
                new SafeTransformer<FeatureFlagProvider, Boolean>() {
                    @Override public Boolean transform(FeatureFlagProvider toTransform) {
                        // An empty collection, or one holding only false or null entries, maps to
                        // false; for example [false, true] maps to true and [] maps to false.
                        return toTransform.provide().contains(Boolean.TRUE);
                    }
                });
    }
}
