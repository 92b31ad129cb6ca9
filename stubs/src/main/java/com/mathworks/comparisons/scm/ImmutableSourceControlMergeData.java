/*
 * Stand-in for the host comparison tool's fixed merge data
 * (com.mathworks.comparisons.scm.ImmutableSourceControlMergeData), made by its Builder.
 */
package com.mathworks.comparisons.scm;

import java.io.File;

public final class ImmutableSourceControlMergeData implements SourceControlMergeData {
    private final File fBase;
    private final File fMine;
    private final File fTheirs;
    private final File fTarget;

    private ImmutableSourceControlMergeData(Builder builder) {
        fBase = builder.fBase;
        fMine = builder.fMine;
        fTheirs = builder.fTheirs;
        fTarget = builder.fTarget;
    }

    private static FileInformation info(final File file) {
        return file == null ? null : () -> file;
    }

    @Override
    public FileInformation getBaseFileInformation() {
        return info(fBase);
    }

    @Override
    public FileInformation getMineFileInformation() {
        return info(fMine);
    }

    @Override
    public FileInformation getTheirsFileInformation() {
        return info(fTheirs);
    }

    @Override
    public FileInformation getTargetFileInformation() {
        return info(fTarget);
    }

    @Override
    public PostMergeAction getPostMergeAction() {
        return null;
    }

    public static final class Builder {
        private File fBase;
        private File fMine;
        private File fTheirs;
        private File fTarget;

        public Builder setBaseFile(File file) {
            fBase = file;
            return this;
        }

        public Builder setMineFile(File file) {
            fMine = file;
            return this;
        }

        public Builder setTheirsFile(File file) {
            fTheirs = file;
            return this;
        }

        public Builder setTargetFile(File file) {
            fTarget = file;
            return this;
        }

        public ImmutableSourceControlMergeData build() {
            return new ImmutableSourceControlMergeData(this);
        }
    }
}
