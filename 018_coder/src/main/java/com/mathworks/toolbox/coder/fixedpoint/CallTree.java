/*
 * Records, for each calling function, the call sites it contains in the order they were added,
 * each site pairing a position with a target function. A caller's list is created on its first
 * add, and getFuncionsInvoked reduces that list to a sorted set of distinct targets.
 */
package com.mathworks.toolbox.coder.fixedpoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Data model for the call tree in the function-to-fixed-point converter.
 * 
 */

public final class CallTree {

    private final Map<Function, List<CallSite>> fCallSites;
    
    public CallTree() {
        fCallSites = new HashMap<Function, List<CallSite>>();
    }

    public void add(final Function caller, final CallSite callSite) {
        List<CallSite> calledFunctions = fCallSites.get(caller);
        if (calledFunctions == null) {
            calledFunctions = new LinkedList<CallSite>();
            fCallSites.put(caller, calledFunctions);
        }
        calledFunctions.add(callSite);
    }

    public List<CallSite> getCallSites(final Function caller) {
        final List<CallSite> result = fCallSites.get(caller);
        if (result == null) {
            // Unknown callers get a new empty list, so writes to it never reach the tree.
            return new ArrayList<CallSite>(0);
        }
        // The stored list itself is returned, so changes made through it alter the tree.
        return result;
    }

	public Set<Function> getFuncionsInvoked(final Function caller) {
		// TreeSet sorts targets by their natural ordering, so Function must be comparable; two
		// sites calling the same target yield one entry.
		final Set<Function> functions = new TreeSet<Function>();
		final List<CallSite> callSites = getCallSites(caller);
		for (final CallSite callSite : callSites) {
			functions.add(callSite.getTarget());
		}
		return functions;
	}

	public static class CallSite {

		private final int fPosition;
		private final Function fTarget;

		public CallSite(final int position, final Function target) {
			fPosition = position;
			fTarget = target;
		}

		public int getPosition() {
			return fPosition;
		}

		public Function getTarget() {
			return fTarget;
		}
    }
}
