/*
 * Carries the outcome of a test bench run: the MATLAB message passed to MatlabResult, a map from
 * entry point function name to inferred type signature, and the set of functions the run did not
 * reach. setTypes and addUnhitFunction fill these, and the getters return read-only live views, so
 * callers see later additions but cannot modify them.
 */
package com.mathworks.toolbox.coder.plugin;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class TestBenchResult extends MatlabResult {
    private final Map<String, String> fEntryPointTypes = new HashMap<String, String>();
    private final Set<String> fNotHits = new HashSet<String>();

    public TestBenchResult(final String message) {
        super(message);
    }

    public @NotNull Map<String, String> getEntryPointTypes() { return Collections.unmodifiableMap(fEntryPointTypes); }

    public void setTypes(final String functionName, final String functionSignature) {
        // Setting the same function name again replaces its earlier signature.
        fEntryPointTypes.put(functionName, functionSignature);
    }

    public void addUnhitFunction(final String functionName) {
        // The backing set ignores a name that was already added.
        fNotHits.add(functionName);
    }

    public @NotNull Set<String> getUnhitFunctions() {
        return Collections.unmodifiableSet(fNotHits);
    }
}
