/*
 * Maps a file from an old root folder to the same place under a new root through
 * FileUtil.changeRoot, and wraps any IOException as a CoreProjectException so it fits the
 * ProjectException-throwing Transformer interface. ProjectExtractor builds one from the given
 * source folder to the canonical target, and the nested Builder offers the form
 * from(oldRoot).to(newRoot).
 */
package com.mathworks.toolbox.slproject.project.references.extraction;

import com.mathworks.toolbox.shared.computils.collections.Transformer;
import com.mathworks.toolbox.shared.computils.file.FileUtil;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;

import java.io.File;
import java.io.IOException;

public class RootTransformer implements Transformer<File, File, ProjectException> {
    private final File fNewRoot;
    private final File fOldRoot;

    public RootTransformer(final File oldRoot, final File newRoot) {
        fOldRoot = oldRoot;
        fNewRoot = newRoot;
    }

    @Override
    public File transform(final File file) throws ProjectException {
        try {
            return FileUtil.changeRoot(file, fOldRoot, fNewRoot);
        } catch (final IOException e) {
            throw new CoreProjectException(e);
        }
    }

    public static Builder from(final File oldRoot) {
        return new Builder(oldRoot);
    }

    public static class Builder {
        private final File fOldRoot;

        private Builder(final File oldRoot) {
            this.fOldRoot = oldRoot;
        }

        public RootTransformer to(final File newRoot) {
            return new RootTransformer(fOldRoot, newRoot);
        }
    }
}
