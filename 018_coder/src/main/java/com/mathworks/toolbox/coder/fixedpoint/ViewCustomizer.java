package com.mathworks.toolbox.coder.fixedpoint;

import com.mathworks.toolbox.coder.wfa.files.FileSetViewCustomizer;

import java.awt.Component;
import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ViewCustomizer {
    /**
     * Returns localized key for the text to be displayed on the
     * Convert panel while the conversion is "in progress".
     *
     * @param floatingPointTargetInvolved  Whether or not the float-to-fixed configuration
     *                                     involves code generation for a floating-point target
     */
    @NotNull
    String keyConvertProgress(final boolean floatingPointTargetInvolved);

    /** Returns localized key for the main "Convert" button's text */
    @NotNull
    String keyConvertButton();
    
    /** Returns localized key for the tooltip for the main "Convert" button */
    @NotNull
    String keyConvertButtonTooltip();

    /** Returns localized key for the text to be displayed
     * while the MEX file is building.
     */
    @NotNull
    String keyMexBuildProgress();
    
    /** Returns localized key for the text to be displayed
     * while the MEX file is updating.
     */
    @NotNull
    String keyMexUpdateProgress();

    /**
     * Returns localized key for the text to be displayed at the
     * bottom of the Convert panel following a "successful" conversion
     *
     * @param floatingPointTargetInvolved  Whether or not the float-to-fixed configuration
     *                                     involves code generation for a floating-point target
     */
    @NotNull
    String keyPostBuildDisclaimer(final boolean floatingPointTargetInvolved);

    /** Returns localized key for the text to be displayed on
     * the function replacement tab.
     */
    @NotNull
    String keyFunctionReplacementTab();
    
    /** Returns the associated {@link FileSetViewCustomizer}. */
    @Nullable FileSetViewCustomizer getFileSetViewCustomizer();

    /**
     * Returns a custom view to be displayed when loading a specific file fails.
     *
     * @param file  The file being loaded
     * @return  Custom view, or null if no custom view should be shown.
     */
    @Nullable Component getCustomFileLoadFailureView(final File file);
}
