package com.mathworks.toolbox.coder.app;

/**
 * <p>Enumeration of build types. This class keeps the keys of variables that are
 * stored independently for each build type.</p>
 */
public enum CoderBuildType {
    /** Represents the primary (code generation) build type. */
    PRIMARY("gc"),

    /** Represents a CHECK FOR ISSUES build. */
    CHECK_FOR_ISSUES("cfi");

    private final String fOutputRootKey;
    private final String fPreBuildChecksumKey;
    private final String fShortKey;

    /**
     * Builds the per-type variable keys, so PRIMARY uses "var.gc.lastOutputRoot" and
     * "var.gc.preBuildChecksum".
     */
    CoderBuildType(final String aKey) {
        fOutputRootKey = "var." + aKey + ".lastOutputRoot";
        fPreBuildChecksumKey = "var." + aKey + ".preBuildChecksum";
        fShortKey = aKey;
    }

    public String getLastOutputRootKey() {
        return fOutputRootKey;
    }

    public String getPreBuildChecksumKey() {
        return fPreBuildChecksumKey;
    }

    public String getShortKey() {
        return fShortKey;
    }
}
