/*
 * Four kinds of block, each with icon file names for normal, error and warning display. The error
 * and warning getters fall back to the normal icon when no specific one was given; only
 * FUNCTION_BLOCK has a warning icon, so MODEL.getWarningIconFilename() returns
 * "fpt_tree_model_16.png". Every constant sets an error icon, so none of them uses the error
 * fallback.
 */
package com.mathworks.toolbox.coder.mlfb;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum BlockType {

    MODEL("fpt_tree_model_16.png", "fpt_tree_model_red_16.png", null),
    SUBSYSTEM("fpt_tree_subsystem_16.png", "fpt_tree_subsystem_red_16.png", null),
    FUNCTION_BLOCK("matlab_function_block_16.png", "matlab_function_error_16.png", "matlab_function_warning_16.png"),
    GENERIC("fpt_tree_block_16.png", "fpt_tree_block_red_16.png", null);

    private final String fIconFilename;
    private final String fErrorIconFilename;
    private final String fWarningIconFilename;

    BlockType(@NotNull String icon,
              @Nullable String errorIcon,
              @Nullable String warningIcon) {
        fIconFilename = icon;
        fErrorIconFilename = errorIcon;
        fWarningIconFilename = warningIcon;
    }

    @NotNull
    public String getIconFilename() {
        return fIconFilename;
    }

    @NotNull
    public String getErrorIconFilename() {
        return fErrorIconFilename != null ? fErrorIconFilename : getIconFilename();
    }

    @NotNull
    public String getWarningIconFilename() {
        return fWarningIconFilename != null ? fWarningIconFilename : getIconFilename();
    }
}
