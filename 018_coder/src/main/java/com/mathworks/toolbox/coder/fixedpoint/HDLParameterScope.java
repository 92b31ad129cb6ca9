/*
 * Models a hierarchy of scopes in which a composite scope groups child scopes and each child keeps
 * back-links to the composites that contain it. Leaf scopes are built directly as constants.
 * Composites go through getCompositeInstance, which reuses an equal registered instance. Downward
 * queries follow child links through containsScope, and upward queries follow parent links through
 * getSuperScopes.
 */
package com.mathworks.toolbox.coder.fixedpoint;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class HDLParameterScope {

    /**
     * Declared before the constants because the composite constants call getCompositeInstance
     * during class initialization, and that method reads this map. Keys map to themselves, so
     * looking up an equal key returns the registered instance. Leaf scopes are never stored here.
     */
    private static final Map<HDLParameterScope, HDLParameterScope> SINGLETONS = new HashMap<>();

    // Abstract Scopes used to compute other Scopes.
    public static final HDLParameterScope ENTRY_POINT_FUNCTION = new HDLParameterScope("Entry Point Function");
    public static final HDLParameterScope SUB_FUNCTION = new HDLParameterScope("Sub-Function");
    public static final HDLParameterScope VAR_INPUT = new HDLParameterScope("Input Variable");
    public static final HDLParameterScope VAR_OUTPUT = new HDLParameterScope("Output Variable");
    public static final HDLParameterScope VAR_TEMP = new HDLParameterScope("Temp Variable");
    public static final HDLParameterScope VAR_INDEX = new HDLParameterScope("Index Variable");
    public static final HDLParameterScope VAR_PERSIST = new HDLParameterScope("Persistent Variable");
    public static final HDLParameterScope VAR_LOCAL = new HDLParameterScope("Local Variable");
    public static final HDLParameterScope FUNCTION_CALL = new HDLParameterScope("Function Call");

    // Concrete Scopes defined in terms of abstract ones.
    public static final HDLParameterScope FUNCTION = getCompositeInstance("FUNCTION", ENTRY_POINT_FUNCTION, SUB_FUNCTION);
    public static final HDLParameterScope VAR = getCompositeInstance("VARIABLE", VAR_INPUT, VAR_OUTPUT, VAR_TEMP, VAR_INDEX,
        VAR_PERSIST, VAR_LOCAL);
    /**
     * ALL nests composites inside a composite, so VAR_TEMP reaches ALL through VAR, and
     * getSuperScopes of VAR_TEMP gives {VAR, ALL}.
     */
    public static final HDLParameterScope ALL = getCompositeInstance("ALL", FUNCTION, VAR, FUNCTION_CALL);

    private final Set<HDLParameterScope> fChildScopes;
    /**
     * Grows after construction as composites are built. It is left out of equals and hashCode, so
     * adding parents never moves an instance within a hash set or the registry.
     */
    private final Set<HDLParameterScope> fParentScopes;
    private final String fDebugName;

    // Composite Parameter Scopes are composed of either simpler abstract Scopes, or other Composite Scopes.
    public static synchronized HDLParameterScope getCompositeInstance(final String name, HDLParameterScope... subScopes) {
        // Passing no sub-scopes yields null rather than a composite.
        if (subScopes.length == 0) {
            return null;
        } else {
            // Building the lookup key already adds it as a parent of every sub-scope. When an
            // equal instance is already registered, those parent sets stay unchanged, because they
            // are hash sets and the key equals the existing entry.
            final HDLParameterScope key = new HDLParameterScope(name, subScopes);
            if (SINGLETONS.containsKey(key)) {
                return SINGLETONS.get(key);
            } else {
                SINGLETONS.put(key, key);
                return key;
            }
        }
    }

    private HDLParameterScope(final String name, HDLParameterScope... subScopes) {
        this.fChildScopes = new HashSet<>(Arrays.asList(subScopes));
        this.fParentScopes = new HashSet<>();
        this.fDebugName = name;

        for (final HDLParameterScope s : subScopes) {
            // Maintain links to parent scopes to make searching easier.
            s.addParentScope(this);
        }
    }

    private void addParentScope(final HDLParameterScope parent) {
        this.fParentScopes.add(parent);
    }

    public Set<HDLParameterScope> getChildScopes() {
        // Returns a copy so callers cannot alter the child set that equals and hashCode rely on.
        return new HashSet<>(fChildScopes);
    }

    /**
     * Determines if this Scope contains the target Scope. This operation is recursive.
     */
    public boolean containsScope(final HDLParameterScope target) {
        // Direct children are checked before any recursion, and a scope does not count as
        // containing itself. For ALL and VAR_TEMP, none of FUNCTION, VAR or FUNCTION_CALL is
        // equal, FUNCTION's subtree has no match, and then VAR's direct child VAR_TEMP returns
        // true.
        for (final HDLParameterScope childScope : fChildScopes) {
            if (childScope.equals(target)) {
                return true;
            }
        }
        for (final HDLParameterScope childScope : fChildScopes) {
            if (childScope.containsScope(target)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns a set of all Scopes which are superScopes of this Scope.
     */
    public Set<HDLParameterScope> getSuperScopes() {
        // Starts from the direct parents and adds each parent's ancestors recursively. The scope
        // itself is not included.
        final Set<HDLParameterScope> result = new HashSet<>(this.fParentScopes);
        for (final HDLParameterScope p : this.fParentScopes) {
            result.addAll(p.getSuperScopes());
        }
        return result;
    }

    @Override
    public String toString() {
        return fDebugName;
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof HDLParameterScope)) {
            return false;
        }
        final HDLParameterScope that = (HDLParameterScope)other;
        // Child sets use their own equals, so composites match structurally through nested
        // children. Leaves have empty child sets and match by name alone.
        if (!this.fChildScopes.equals(that.fChildScopes)) {
            return false;
        }
        if (!this.fDebugName.equals(that.fDebugName)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = 31 * fChildScopes.hashCode();
        result += fDebugName.hashCode();
        return result;
    }
}
