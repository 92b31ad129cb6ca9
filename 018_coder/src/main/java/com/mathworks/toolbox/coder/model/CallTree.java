/*
 * Records call sites keyed by the function that contains them, and answers which functions a given
 * function calls. For any function it can build an inverted tree holding only the call sites that
 * lead to that function, directly or through intermediate callers, keyed by target so callers can
 * be walked upward. Built hierarchies are cached, and every add clears the cache so a stale
 * hierarchy is never returned.
 */
package com.mathworks.toolbox.coder.model;

import com.mathworks.toolbox.coder.util.LRUMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.jetbrains.annotations.NotNull;

/**
 * {@link CallTree} captures the hierarchical call relationships for a given
 * set of functions.
 *
 */
public final class CallTree {
    // Call sites keyed by their enclosing function, or by their target in an inverted tree.
    private final Map<Function, List<CallSite>> fCallSites;
    private final Map<Function, CallTree> fHierarchyCache;
    private final boolean fInverted;

    public CallTree() {
        this(false);
    }

    private CallTree(boolean inverted) {
        fInverted = inverted;
        fCallSites = new HashMap<Function, List<CallSite>>();
        // In a normal tree the eviction predicate runs after each put, and a map of size two drops
        // its eldest, so at most one hierarchy, the latest built, stays cached. An inverted tree
        // returns itself as its hierarchy and never fills its map.
        fHierarchyCache = !inverted ?
                new LRUMap<Function, CallTree>(new LRUMap.LRUPredicate<Function, CallTree>() {
                    @Override
                    public boolean evictEldestEntry(Map.Entry<Function, CallTree> eldest, Map<Function, CallTree> map) {
                        return map.size() > 1;
                    }
                }) :
                new TreeMap<Function, CallTree>();
    }

    public void add(@NotNull CallSite callSite) {
        add(callSite, true);
    }

    private void add(@NotNull CallSite callSite, boolean isLookupByFunction) {
        // {@code true} keys the call site by its enclosing function, {@code false} (used when
        // building an inverted tree) keys it by its target.
        Function lookupFunction = isLookupByFunction ? callSite.getEnclosingFunction() : callSite.getTarget();

        List<CallSite> callSites = fCallSites.get(lookupFunction);

        if (callSites == null) {
            callSites = new LinkedList<CallSite>();
            fCallSites.put(lookupFunction, callSites);
        }

        // Repeated call sites are kept in the list; only getAllCallSites collapses equal ones.
        callSites.add(callSite);

        // If we modify the tree, we must always clear the cache
        fHierarchyCache.clear();
    }

    @NotNull
    public List<CallSite> getCallSites(@NotNull Function function) {
        List<CallSite> callSites = fCallSites.get(function);
        // Unknown functions get a new empty list; for known ones the stored list itself is
        // returned, not a copy.
        return callSites == null ? new ArrayList<CallSite>(0) : callSites;
    }

    @NotNull
    public Set<Function> getFunctionsInvoked(@NotNull Function function) {
        // The TreeSet drops repeated targets and orders them by Function's natural ordering.
        Set<Function> functions = new TreeSet<Function>();

        for (CallSite callSite : getCallSites(function)) {
            functions.add(callSite.getTarget());
        }

        return functions;
    }

    @NotNull
    public Set<Function> getFunctionsInvoked() {
        // Returns a copy of the map keys: the functions containing call sites here, or the call
        // targets in an inverted tree.
        return new HashSet<Function>(fCallSites.keySet());
    }

    @NotNull
    public Set<CallSite> getAllCallSites() {
        // The linked set keeps map iteration order and collapses call sites that are equal; being
        // a new set, buildCallHierarchy can remove from it freely.
        Set<CallSite> callSites = new LinkedHashSet<CallSite>();
        for (Collection<CallSite> callSiteList : fCallSites.values()) {
            callSites.addAll(callSiteList);
        }
        return callSites;
    }

    public boolean isInverted() {
        return fInverted;
    }

    @NotNull
    public CallTree getCallHierarchy(@NotNull Function function) {
        if (isInverted()) {
            // An inverted tree is already a call hierarchy.
            return this;
        } else {
            CallTree callTree = fHierarchyCache.get(function);

            if (callTree == null) {
                callTree = buildCallHierarchy(function);
                fHierarchyCache.put(function, callTree);
            }

            return callTree;
        }
    }

    /**
     * Breadth-first search upward: each round moves every remaining call site whose target was
     * added last into the inverted tree and queues that site's enclosing function for the next
     * round. A moved site is removed from the pool, so each is taken once and recursion cannot
     * loop. Example: with A calling B and B calling C, starting at C moves B→C and queues B, then
     * moves A→B and queues A, then finds nothing and stops.
     */
    private CallTree buildCallHierarchy(Function function) {
        CallTree inverted = new CallTree(true);

        Set<CallSite> callSites = getAllCallSites();
        Collection<Function> lastAdded = new LinkedList<Function>();
        Set<Function> toCheck = new HashSet<Function>();

        lastAdded.add(function);

        // "While something has been added to the hierarchy"
        while (!lastAdded.isEmpty()) {
            toCheck.addAll(lastAdded);
            lastAdded.clear();

            // Anything whose target is a hit goes into the current list
            for (Iterator<CallSite> i = callSites.iterator(); i.hasNext(); ) {
                CallSite candidate = i.next();

                if (toCheck.contains(candidate.getTarget())) {
                    // Passing false keys the site by its target, so the inverted tree's
                    // getCallSites(f) lists the calls into f.
                    inverted.add(candidate, false);
                    lastAdded.add(candidate.getEnclosingFunction());
                    i.remove();
                }
            }

            toCheck.clear();
        }
        return inverted;
    }

    /**
     * One call from an enclosing function to a target, keyed within the enclosing function by its
     * character position through FunctionScopedKey; equality also compares line, position,
     * enclosing function and target.
     */
    public static final class CallSite extends FunctionScopedKey<Integer> implements CodableEntity {
        private final Function fEnclosingFunction;
        private final Function fTarget;
        private final int fPosition;
        private final int fLineNumber;

        public CallSite(int callSitePosition,
                        @NotNull Function fFunction,
                        @NotNull Function fTarget) {
            // A line of -1 marks it unknown; hasLineNumber treats any value of zero or below as
            // absent.
            this(callSitePosition, fFunction, fTarget, -1);
        }

        public CallSite(int callSitePosition,
                        @NotNull Function fFunction,
                        @NotNull Function fTarget,
                        int lineNumber) {
            super(fFunction, callSitePosition);

            fPosition = callSitePosition;
            fEnclosingFunction = fFunction;
            this.fTarget = fTarget;
            fLineNumber = lineNumber;
        }

        public int getPosition() {
            return fPosition;
        }

        @NotNull
        public Function getEnclosingFunction() {
            return fEnclosingFunction;
        }

        @NotNull
        public Function getTarget() {
            return fTarget;
        }

        @Override
        public Type getEntityType() {
            return Type.CALL_SITE;
        }

        public int getLineNumber() {
            return fLineNumber;
        }

        public boolean hasLineNumber() {
            return getLineNumber() > 0;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            if (!super.equals(o)) return false;

            CallSite that = (CallSite) o;

            if (fLineNumber != that.fLineNumber) {
                return false;
            }
            if (fPosition != that.fPosition) {
                return false;
            }
            if (!fEnclosingFunction.equals(that.fEnclosingFunction)) {
                return false;
            }
            if (!fTarget.equals(that.fTarget)) {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            result = 31 * result + fPosition;
            result = 31 * result + fEnclosingFunction.hashCode();
            result = 31 * result + fTarget.hashCode();
            result = 31 * result + fLineNumber;
            return result;
        }
    }
}
