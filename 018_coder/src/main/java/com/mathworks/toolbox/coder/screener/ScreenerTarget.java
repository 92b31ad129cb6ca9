package com.mathworks.toolbox.coder.screener;

import com.mathworks.project.impl.util.StringUtils;
import com.mathworks.toolbox.coder.gpucoder.GpuCoderUtils;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.widgets.text.mcode.MTree;

import java.text.MessageFormat;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * <p>Target information for MATLAB Code Screener.</p>
 *
 */
public enum ScreenerTarget {
    /**
     * MEX, C, HDL and GPU support cells and nested functions, while FIXED_POINT supports neither.
     * HDL, FIXED_POINT and GPU supply their own context text, and GPU also runs extra analysis.
     */
    MEX, C, HDL {
        @Override
        @Nullable
        protected String getContextKey(ScreenerProblemType problemType) {
            return "screener.problem.context.hdl";
        }
    }, FIXED_POINT(false, false) {
        @Override
        @Nullable
        protected String getContextKey(ScreenerProblemType problemType) {
            return "screener.problem.context.f2f";
        }
    }, GPU {
        @Override
        @Nullable
        protected String getContextKey(ScreenerProblemType problemType) {
            return "screener.problem.context.gpu";
        }

        @Override
        protected void extendAnalysis(@NotNull MTree codeBlock,
                                      @NotNull String absoluteFilePath,
                                      @NotNull FileImpactModel model) {
            // GPU-specific findings are added to the same impact model as the common checks.
            GpuCoderUtils.findIssuesForScreener(codeBlock, absoluteFilePath, model);
        }
    };

    private final boolean fSupportsCells;
    private final boolean fSupportsNestedFunctions;

    private ScreenerTarget() {
        this(true, true);
    }

    private ScreenerTarget(boolean supportsCells, boolean supportsNestedFunctions) {
        fSupportsCells = supportsCells;
        fSupportsNestedFunctions = supportsNestedFunctions;
    }

    /**
     * Returns {@code true} if MATLAB Code Screener checks against violations that violate this target's support
     * for cell arrays.
     */
    public final boolean isSupportsCellArrays() {
        return fSupportsCells;
    }

    /**
     * Returns {@code true} if code screener checks against violations that violate this target's support for
     * nested functions.
     */
    public final boolean isSupportsNestedFunctions() {
        return fSupportsNestedFunctions;
    }

    /**
     * Returns the localized title for this problem type and target.
     */
    public String getProblemTitle(ScreenerProblemType problemType) {
        // The key is built from the constant name converted by upperCaseToCamelCase. All targets
        // share the same titles.
        return CoderResources.getString(
                "screener.problem." + StringUtils.upperCaseToCamelCase(problemType.toString(), false));
    }

    /**
     * Returns a localized summary for this problem and target to use in the summary report. The
     * method automatically adds the context of the target name.
     */
    @NotNull
    public String getProblemSummary(ScreenerProblemType problemType, String... formatArgs) {
        return getProblemText(problemType, formatArgs, "report");
    }

    /**
     * Returns a localized description for this problem and target.
     * In case category has only one offender, one argument must be passed.
     */
    @NotNull
    public String getProblemDescription(ScreenerProblemType problemType, boolean singleOffender, String... formatArgs) {
        // With singleOffender, the key gains ".single", and the caller passes the file name as the
        // first argument.
        return getProblemText(problemType, formatArgs, singleOffender ? new String[]{"desc", "single"} : new String[]{"desc"});
    }

    /**
     * Returns the localized text for this problem and target.
     */
    @NotNull
    private String getProblemText(ScreenerProblemType problemType, @Nullable String[] formatArgs, String... keys) {
        // For keys {"desc", "single"}, this gives "screener.problem.<name>.desc.single".
        StringBuilder key = new StringBuilder(
                "screener.problem." + StringUtils.upperCaseToCamelCase(problemType.toString(), false));
        for (String keyPart : keys) {
            key.append('.').append(keyPart);
        }
        String text = CoderResources.getString(key.toString());

        String contextKey = getContextKey(problemType);
        if (contextKey == null) {
            contextKey = "screener.problem.context.generic";
        }
        // The target context is always appended as the last format argument, so it is {n} where n
        // is the caller's argument count. Example: one file name "foo.m" gives ["foo.m", context],
        // so the file is {0} and the context is {1}. With no arguments, the context is {0}.
        String[] actualFormatArgs;
        if (formatArgs != null) {
            // Copying leaves the caller's array unchanged.
            actualFormatArgs = Arrays.copyOf(formatArgs, formatArgs.length + 1);
        }
        else {
            actualFormatArgs = new String[1];
        }
        actualFormatArgs[actualFormatArgs.length - 1] = CoderResources.getString(contextKey);
        // MessageFormat treats single quotes as quoting, so resource texts need doubled
        // apostrophes.
        return MessageFormat.format(text, actualFormatArgs);
    }

    /**
     * Null selects the generic context text.
     */
    @Nullable
    protected String getContextKey(ScreenerProblemType problemType) {
        return null;
    }

    /**
     * Hook for target-specific checks on a parsed file. The default adds nothing.
     */
    protected void extendAnalysis(@NotNull MTree codeBlock,
                                  @NotNull String absoluteFilePath,
                                  @NotNull FileImpactModel model) {

    }
}
