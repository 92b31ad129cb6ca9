/*
 * Value object naming one place where a function replacement may apply: a replacement key within a
 * model, a parent path and function, and a position. The strategy and the replaced state are not
 * stored. They are looked up in the model by key on each call, so they follow later model changes.
 */
package com.mathworks.toolbox.coder.mlfb.impl;

import com.mathworks.toolbox.coder.fixedpoint.replace.FunctionReplacementSite;
import com.mathworks.toolbox.coder.fixedpoint.replace.FunctionReplacementStrategy;
import com.mathworks.toolbox.coder.fixedpoint.replace.FunctionReplacementsModel;
import com.mathworks.toolbox.coder.fixedpoint.replace.ReplacementKey;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class FunctionReplacementSiteImpl implements FunctionReplacementSite {
    private final FunctionReplacementsModel fModel;
    private final ReplacementKey fKey;
    private final String fParentPath;
    private final String fParentFunction;
    private final int fPosition;

    FunctionReplacementSiteImpl(@NotNull FunctionReplacementsModel model,
                                @NotNull ReplacementKey key,
                                @NotNull String path,
                                @NotNull String functionName,
                                int pos)
    {
        fModel = model;
        fKey = key;
        fParentPath = path;
        fParentFunction = functionName;
        fPosition = pos;
    }

    @Override
    @NotNull
    public ReplacementKey getReplacementKey() {
        return fKey;
    }

    @Override
    @Nullable
    public FunctionReplacementStrategy getFunctionReplacementStrategy() {
        // May be null when the model holds no replacement for this key. isReplaced asks the model
        // about the same key through hasFunctionReplacement.
        return fModel.getFunctionReplacement(getReplacementKey());
    }

    @Override
    public boolean isReplaced() {
        return fModel.hasFunctionReplacement(getReplacementKey());
    }

    @Override
    @NotNull
    public FunctionReplacementsModel getModel() {
        return fModel;
    }

    @Override
    public int getCenterPosition() {
        return fPosition;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final FunctionReplacementSiteImpl that = (FunctionReplacementSiteImpl) o;

        // All five fields must match. Sites that share a key and model but sit at different
        // positions, say 10 and 20, are distinct even though they report the same strategy.
        if (fPosition != that.fPosition) return false;
        if (!fKey.equals(that.fKey)) return false;
        if (!fModel.equals(that.fModel)) return false;
        if (!fParentFunction.equals(that.fParentFunction)) return false;
        if (!fParentPath.equals(that.fParentPath)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier fold over the same fields that equals uses. With hashes m, k, p,
        // f and position q, the result is (((m*31+k)*31+p)*31+f)*31+q, wrapping on int overflow.
        int result = fModel.hashCode();
        result = 31 * result + fKey.hashCode();
        result = 31 * result + fParentPath.hashCode();
        result = 31 * result + fParentFunction.hashCode();
        result = 31 * result + fPosition;
        return result;
    }
}
