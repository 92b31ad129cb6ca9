/*
 * Aggregates file predicates from every FileDroolPredicateProvider implementation found in the
 * implementors cache. provide passes the same FileStatusCache to each provider and concatenates
 * the predicates they return into a new list. hasProviders lets callers skip that work when no
 * implementation was found. The provider list is filled once, when the singleton is built.
 */
package com.mathworks.toolbox.slproject.project.extensions.customization.osgi;

import com.mathworks.toolbox.slproject.project.FileStatusCache;
import com.mathworks.toolbox.slproject.project.extensions.customization.FileDroolPredicateProvider;
import com.mathworks.util.ImplementorsCache;
import com.mathworks.util.ImplementorsCacheFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.collections15.Predicate;

public class OsgiFileDroolPredicateProvider implements FileDroolPredicateProvider {
    private static final OsgiFileDroolPredicateProvider INSTANCE = new OsgiFileDroolPredicateProvider();
    private final Collection<FileDroolPredicateProvider> fFileDroolPredicateProviders;

    private OsgiFileDroolPredicateProvider() {
        ImplementorsCache cache = ImplementorsCacheFactory.getInstance();

        fFileDroolPredicateProviders = new CopyOnWriteArrayList<>();

        Collection<FileDroolPredicateProvider> predicateProviders = cache.getImplementors(FileDroolPredicateProvider.class);
        fFileDroolPredicateProviders.addAll(predicateProviders);
    }

    @Override
    public Collection<Predicate<File>> provide(FileStatusCache fileStatusCache) {
        Collection<Predicate<File>> providedPredicates = new ArrayList<>();

        for (FileDroolPredicateProvider provider : fFileDroolPredicateProviders) {
            // Predicates keep provider order, and identical predicates from different providers
            // are all kept, not merged.
            providedPredicates.addAll(provider.provide(fileStatusCache));
        }

        return providedPredicates;
    }

    /**
     * True as soon as one implementation is registered, even if that implementation returns no
     * predicates.
     */
    public boolean hasProviders() {
        return !fFileDroolPredicateProviders.isEmpty();
    }

    public static OsgiFileDroolPredicateProvider getInstance() {
        return INSTANCE;
    }
}
