/*
 * Lists four build artifacts, each holding a resource key for its label, the parameter value
 * stored in the configuration, and a resource key for its tooltip. Labels and tooltips are looked
 * up through CoderResources each time they are asked for. The static helpers go through
 * lookupParamValue, which scans values() in order and falls back to LIB. An unrecognised value
 * therefore yields LIB's label, and false from both isMexTarget and isExeTarget.
 */
package com.mathworks.toolbox.coder.plugin;

/**
 * Enumeration class for TargetArtifact.
 */
public enum TargetArtifact {
    MEX ("target.artifact.mex", "option.target.artifact.mex", "target.artifact.mex.desc"),
    LIB ("target.artifact.lib", "option.target.artifact.lib", "target.artifact.lib.desc"),
    DLL ("target.artifact.dll", "option.target.artifact.dll", "target.artifact.dll.desc"),
    EXE ("target.artifact.exe", "option.target.artifact.exe", "target.artifact.exe.desc");

    private String fKey;
    private String fParamValue;
    private String fToolTipKey;

    TargetArtifact(final String enumText, final String paramValue, final String toolTip) {
        fKey = enumText;
        fParamValue = paramValue;
        fToolTipKey = toolTip;
    }

    String getKey() {
        return fKey;
    }

    String getKeyAsText() {
        return CoderResources.getString(fKey);
    }

    String getParamValue() {
        return fParamValue;
    }

    String getToolTipText() {
        return CoderResources.getString(fToolTipKey);
    }

    static TargetArtifact lookupParamValue(final String paramValue) {
        for (TargetArtifact targetArtifact : values()) {
            // The call is made on paramValue, so a null paramValue throws NullPointerException
            // instead of falling back to LIB.
            if (paramValue.equals(targetArtifact.getParamValue())) {
                return targetArtifact;
            }
        }

        // Return library as default
        return LIB;
    }

    static String getKeyAsTextOf(final String paramValue) {
        return lookupParamValue(paramValue).getKeyAsText();
    }

    static boolean isMexTarget(final String paramValue) {
        return lookupParamValue(paramValue) == MEX;
    }

    static boolean isExeTarget(final String paramValue) {
        return lookupParamValue(paramValue) == EXE;
    }
}
