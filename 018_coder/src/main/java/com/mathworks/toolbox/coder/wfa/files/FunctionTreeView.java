/*
 * Extends a file set view with function-tree inputs: build errors, a per-file map of functions
 * that may be null, and a switch to collapse specializations. The nested highlighter may return no
 * color for a function.
 */
package com.mathworks.toolbox.coder.wfa.files;

import com.mathworks.toolbox.coder.model.BuildError;
import com.mathworks.toolbox.coder.model.Function;

import java.awt.Color;
import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface FunctionTreeView extends FileSetView {

    interface FunctionTreeHighlighter {

        @Nullable
        Color getHighlight(@NotNull Function function);
    }

	public void setErrors(Collection<BuildError> errors);

	public void setFunctions(@Nullable Map<File, List<Function>> file2functions);

	public void setCollapseSpecializations(boolean collapse);
}
