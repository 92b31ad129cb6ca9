/*
 * Static test hooks: a global test-mode flag, plus control over the Coder file chooser's mode and
 * the file it should select next.
 */
package com.mathworks.toolbox.coder.plugin;

import com.mathworks.mlwidgets.explorer.model.MatlabPathModel;
import com.mathworks.toolbox.coder.widgets.CoderFileChooser;

import java.io.File;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CoderTestUtils {
    private CoderTestUtils() {
    }

    /**
     * Volatile so a flag set from a test thread is seen by any thread that reads it.
     */
    private static volatile boolean sTestMode = false;

    public static boolean isTestMode() {
        return sTestMode;
    }

    public static void setTestMode(boolean testMode) {
        sTestMode = testMode;
    }


    public static void setFileChooserMode(@Nullable String mode) {
        // The mode name is upper-cased with the English locale to match an enum constant; an
        // unknown name makes valueOf throw IllegalArgumentException, and null clears the mode.
        CoderFileChooser.setFileChooserMode(mode != null ? CoderFileChooser.Mode.valueOf(mode.toUpperCase(Locale.ENGLISH)) : null);
    }

    @NotNull
    public static String getFileChooserMode() {
        return CoderFileChooser.getFileChooserMode().toString();
    }

    public static boolean isHeadlessFileChooser() {
        return CoderFileChooser.getFileChooserMode() == CoderFileChooser.Mode.HEADLESS;
    }

    public static void chooseFile(@NotNull String path) {
        File file = new File(path);
        // A relative path is resolved against the MATLAB current folder, so "a.m" selects a.m in
        // that folder.
        if (!file.isAbsolute()) {
            // not an absolute path, use the current folder to make the full path
            File folder = MatlabPathModel.getInstance().getCurrentFolder().toFile();
            file = new File(folder, path);
        }

        chooseFile(file);
    }

    public static void chooseFile(@NotNull File file) {
        CoderFileChooser.setFileToSelect(file);
    }

    public static boolean isFileSelectionPending() {
        return CoderFileChooser.hasPendingFileSelections();
    }
}
