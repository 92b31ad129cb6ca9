/*
 * Declares highlight operations on a function tree: set a highlight color for a function or derive
 * one from a ratio and a target color, addressing the function either as a Function object or by
 * unique name plus file, and clear all highlights. Each MessagingMethod annotation names the
 * parameters in the same order as the method's arguments.
 */
package com.mathworks.toolbox.coder.wfa.files;

import com.mathworks.toolbox.coder.mb.MessagingMethod;
import com.mathworks.toolbox.coder.model.Function;

import java.awt.Color;
import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface FunctionTreeControl {
    
    @MessagingMethod(parameters = { "function", "color" }) //NON-NLS
    void highlightFunction(@NotNull Function function, @Nullable Color color);

    @MessagingMethod(parameters = { "uniqueFunctionName", "file", "color" }) //NON-NLS
    void highlightFunctionFromName(@NotNull String uniqueFunctionName, @NotNull File file, @Nullable Color color);

    @MessagingMethod(parameters = { "function", "ratio", "targetColor" }) //NON-NLS
    void deriveFunctionHighlight(@NotNull Function function, double ratio, @Nullable Color targetColor);

    @MessagingMethod(parameters = { "uniqueFunctionName", "file", "ratio", "targetColor" }) //NON-NLS
    void deriveFunctionHighlightFromName(@NotNull String uniqueFunctionName, @NotNull File file, double ratio, @Nullable Color targetColor);

    /**
     * The empty parameter list matches this method's lack of arguments.
     */
    @MessagingMethod(parameters = { })
    public void clearAllHighlights();
}
