package com.mathworks.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/*
 * Stand-in for the host's util library (com.mathworks.util.TypeFilter), not served by any
 * registry: merges a batch of requests, keeping one request of each kind for each target (the
 * latest), and runs them in the order they came.
 */
public class TypeFilter<T> implements Combiner<TypeFilter.TargetedRequest<T>, Runnable> {

    /** A request about one target. */
    public interface TargetedRequest<T> extends Runnable {
        T getTarget();
    }

    @Override
    public Runnable combine(List<TargetedRequest<T>> requests) {
        final Map<List<Object>, TargetedRequest<T>> kept = new LinkedHashMap<List<Object>, TargetedRequest<T>>();
        for (TargetedRequest<T> request : requests) {
            List<Object> key = new ArrayList<Object>(2);
            key.add(request.getClass());
            key.add(request.getTarget());
            kept.remove(key);
            kept.put(key, request);
        }
        return new Runnable() {
            @Override
            public void run() {
                for (TargetedRequest<T> request : kept.values()) {
                    request.run();
                }
            }
        };
    }
}
