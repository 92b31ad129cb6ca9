/*
 * Wraps transformers so that lookups read stored results instead of running the source
 * transformer. decorate registers one cache per source and returns a reader of that cache. update
 * must then run to fill every registered cache from a collection of elements; until it does, the
 * readers return the default.
 */
package com.mathworks.toolbox.slproject.project.util.graph.util;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.collections15.Transformer;

public class CacheFactory<V> {

    /**
     * Keyed by source transformer, so decorating the same source again replaces its map and the
     * earlier reader stops receiving updates.
     */
    private final Map<Transformer<V, ?>, Map<V, ?>> fCaches;

    public CacheFactory() {

        this.fCaches = new ConcurrentHashMap<Transformer<V, ?>, Map<V, ?>>();
    }

    public <O> Transformer<V, O> decorate(final Transformer<V, O> source, final O defaultValue) {

        final Map<V, O> cache = new ConcurrentHashMap<V, O>();

        this.fCaches.put(source, cache);

        return new Transformer<V, O>() {

            @Override
            public O transform(final V v) {

                // Any element not passed to update yields defaultValue.
                return cache.containsKey(v) ? cache.get(v) : defaultValue;
            }
        };
    }

    @SuppressWarnings("unchecked")
    public void update(final Collection<V> searchElements, final boolean clearOld) {

        for (final Map.Entry<Transformer<V, ?>, Map<V, ?>> entry : this.fCaches.entrySet()) {

            final Transformer<V, Object> transformer = (Transformer<V, Object>)entry.getKey();
            final Map<V, Object> cache = (Map<V, Object>)entry.getValue();

            // Without clearing, results for elements missing from searchElements keep their old
            // values.
            if (clearOld) {

                cache.clear();
            }

            for (final V searchElement : searchElements) {

                // ConcurrentHashMap rejects nulls, so a null element or a null result throws
                // NullPointerException.
                cache.put(searchElement, transformer.transform(searchElement));
            }
        }
    }
}
