package com.mathworks.toolbox.distcomp.pmode.io;

import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.util.Pair;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The links between the instances of an indirect communication group, as the topology messages
 * announce them, and the routes they give from the local instance: a message for an instance that
 * is not a direct neighbour goes to the neighbour that is the first hop of a shortest path to it.
 * Not thread-safe: the group uses it under its routing lock.
 */
final class RoutingTable {

    private final Instance fLocalInstance;

    /** Each known instance and the instances it is directly connected to. */
    private final Map<Instance, Set<Instance>> fLinks = new HashMap<Instance, Set<Instance>>();

    RoutingTable(final Instance localInstance) {
        fLocalInstance = localInstance;
        fLinks.put(localInstance, new HashSet<Instance>());
    }

    /**
     * An established-communication message links its source with each target; a lost-communication
     * message drops each target and its links.
     */
    void handleTopologyMessage(final TopologyMessage msg) {
        if (msg.getType() == TopologyChangeType.ESTABLISHED_COMMUNICATION) {
            final Instance source = msg.getSource();
            for (final Instance target : msg.getTargets()) {
                if (!target.equals(source)) {
                    linksOf(source).add(target);
                    linksOf(target).add(source);
                }
            }
        } else {
            for (final Instance target : msg.getTargets()) {
                if (target.equals(fLocalInstance)) {
                    continue;
                }
                final Set<Instance> neighbours = fLinks.remove(target);
                if (neighbours != null) {
                    for (final Instance neighbour : neighbours) {
                        final Set<Instance> links = fLinks.get(neighbour);
                        if (links != null) {
                            links.remove(target);
                        }
                    }
                }
            }
        }
    }

    /** Every instance the table knows, the local one included. */
    Set<Instance> getAllKnownInstances() {
        return new HashSet<Instance>(fLinks.keySet());
    }

    /**
     * The neighbours to send to so that each destination is reached (first), and the destinations
     * that no known path reaches (second).
     */
    Pair<Collection<Instance>, Collection<Instance>> mapDestinations(final Collection<Instance> destinations) {
        final Map<Instance, Instance> firstHops = firstHops();
        final Set<Instance> proxies = new LinkedHashSet<Instance>();
        final Set<Instance> unreachable = new LinkedHashSet<Instance>();
        for (final Instance destination : destinations) {
            final Instance hop = firstHops.get(destination);
            if (hop == null) {
                unreachable.add(destination);
            } else {
                proxies.add(hop);
            }
        }
        return new Pair<Collection<Instance>, Collection<Instance>>(proxies, unreachable);
    }

    /**
     * Trims, in place, the destinations a message from the given neighbour is to be forwarded to:
     * neither that neighbour nor an instance whose route leads back through it is sent to again.
     */
    void filterForwardList(final Instance neighbour, final List<Instance> forwardingInstances) {
        final Map<Instance, Instance> firstHops = firstHops();
        forwardingInstances.removeIf(destination ->
            destination.equals(neighbour) || neighbour.equals(firstHops.get(destination)));
    }

    void clear() {
        fLinks.clear();
        fLinks.put(fLocalInstance, new HashSet<Instance>());
    }

    private Set<Instance> linksOf(final Instance instance) {
        Set<Instance> links = fLinks.get(instance);
        if (links == null) {
            links = new HashSet<Instance>();
            fLinks.put(instance, links);
        }
        return links;
    }

    /** For each reachable instance, the local neighbour a shortest path to it starts with. */
    private Map<Instance, Instance> firstHops() {
        final Map<Instance, Instance> firstHops = new HashMap<Instance, Instance>();
        final Deque<Instance> queue = new ArrayDeque<Instance>();
        for (final Instance neighbour : linksOf(fLocalInstance)) {
            firstHops.put(neighbour, neighbour);
            queue.add(neighbour);
        }
        while (!queue.isEmpty()) {
            final Instance current = queue.remove();
            for (final Instance next : linksOf(current)) {
                if (!next.equals(fLocalInstance) && !firstHops.containsKey(next)) {
                    firstHops.put(next, firstHops.get(current));
                    queue.add(next);
                }
            }
        }
        return firstHops;
    }
}
