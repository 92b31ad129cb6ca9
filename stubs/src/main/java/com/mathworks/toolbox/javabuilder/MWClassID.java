package com.mathworks.toolbox.javabuilder;

/**
 * Stand-in for the deployment runtime's array class identifiers (in no part, not rebuilt).
 * Called members only.
 */
public final class MWClassID {
    public static final MWClassID FUNCTION = new MWClassID("function_handle");

    private final String fName;

    private MWClassID(String name) {
        fName = name;
    }

    public String toString() {
        return fName;
    }
}
