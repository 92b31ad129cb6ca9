/*
 * Gathers the IconProducers of every SearchResultsIconProducerProvider registered in the
 * ImplementorsCache and offers them as a single provider. Unlike a forwarding provider, it calls
 * each registered provider's provide only once, while the singleton is built, and stores the
 * flattened result.
 */
package com.mathworks.toolbox.slproject.project.extensions.customization.osgi;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.icon.IconProducer;
import com.mathworks.toolbox.slproject.project.extensions.customization.SearchResultsIconProducerProvider;
import com.mathworks.util.ImplementorsCache;
import com.mathworks.util.ImplementorsCacheFactory;

import java.util.ArrayList;
import java.util.Collection;

public class OsgiSearchResultsIconProducerProvider implements SearchResultsIconProducerProvider {

    public static final SearchResultsIconProducerProvider INSTANCE = new OsgiSearchResultsIconProducerProvider();

    private final Collection<IconProducer> fCommandDefinitions;

    private OsgiSearchResultsIconProducerProvider() {
        ImplementorsCache implementorsCache = ImplementorsCacheFactory.getInstance();
        fCommandDefinitions = new ArrayList<IconProducer>();
        for (SearchResultsIconProducerProvider definition : implementorsCache
                .getImplementors(SearchResultsIconProducerProvider.class)) {
            // Because this runs only during class initialization, icon producers that a provider
            // would return on a later call are not picked up.
            fCommandDefinitions.addAll(definition.provide());
        }
    }

    @Override
    public Collection<IconProducer> provide() {
        // A new list per call keeps the stored producers unchanged by callers.
        return new ArrayList<IconProducer>(fCommandDefinitions);
    }

    public static SearchResultsIconProducerProvider getInstance() {
        return INSTANCE;
    }
}
