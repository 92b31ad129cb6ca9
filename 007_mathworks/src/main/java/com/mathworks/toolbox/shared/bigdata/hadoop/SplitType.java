package com.mathworks.toolbox.shared.bigdata.hadoop;

/**
 * Enumeration of split types that MATLAB is able to read.
 */
public enum SplitType {
    /**
     * Constant names are written into serialized splits and into args[0], so renaming one breaks
     * reading existing data.
     */
    FILE(FileSplitInfo.class),
    CUSTOM(CustomSplitInfo.class);

    private final Class<? extends SplitInfo> fInfoClass;

    SplitType(Class<? extends SplitInfo> infoClass) {
        fInfoClass = infoClass;
    }

    public Class<? extends SplitInfo> getInfoClass() {
        return fInfoClass;
    }
}
