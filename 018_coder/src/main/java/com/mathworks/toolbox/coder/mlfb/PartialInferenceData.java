/*
 * Bundles inference results for one block: functions grouped by source file, the files found on
 * the path, and a source model that answers queries about errors, class info, entry points and
 * unique names. Getters return read-only views, so callers can't change the held collections
 * through them, but changes made elsewhere to the passed-in map or set still show through.
 */
package com.mathworks.toolbox.coder.mlfb;

import com.mathworks.toolbox.coder.model.BuildError;
import com.mathworks.toolbox.coder.model.ClassInfo;
import com.mathworks.toolbox.coder.model.Function;
import com.mathworks.toolbox.coder.model.UnifiedModel;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PartialInferenceData {

    private final BlockId fBlockId;
    private final UnifiedModel fSourceModel;
    private final Map<File, List<Function>> fFunctions;
    private final Set<File> fFilesOnPath;

    public PartialInferenceData(@NotNull BlockId blockId, @Nullable Map<File, List<Function>> functions, @Nullable Set<File> filesOnPath, @NotNull UnifiedModel sourceModel) {
        fBlockId = blockId;
        fSourceModel = sourceModel;
        // A null map or set becomes an empty one, so getters never return null.
        fFunctions = (null != functions) ? functions : Collections.<File, List<Function>>emptyMap();
        fFilesOnPath = (null != filesOnPath) ? filesOnPath : Collections.<File>emptySet();
    }

    @NotNull
    public Map<File, List<Function>> getFunctions() {
        return Collections.unmodifiableMap(fFunctions);
    }

    @NotNull
    public Set<File> getFilesOnPath() {
        return Collections.unmodifiableSet(fFilesOnPath);
    }

    @NotNull
    public Collection<BuildError> getErrors() {
        // Errors are read from the source model on each call, not copied when this object is
        // built.
        return Collections.unmodifiableCollection(fSourceModel.getErrors());
    }

    @NotNull
    public BlockId getBlockId() {
        return fBlockId;
    }

    @Nullable
    public ClassInfo getClassInfo(@NotNull final Function function) {
        return fSourceModel.getClassInfo(function);
    }

    @Nullable
    public Function getEntryPoint(@NotNull final Function operatorFunction) {
        // The lookup uses only the function's file, so any two functions from one file get the
        // same entry point.
        return fSourceModel.getEntryPointFunction(operatorFunction.getFile());
    }

    @NotNull
    public String getUniqueFunctionName(@NotNull final Function function) {
        return fSourceModel.getUniqueFunctionName(function);
    }
}
