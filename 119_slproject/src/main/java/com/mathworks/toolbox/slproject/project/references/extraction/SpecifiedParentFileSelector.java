/*
 * Acts as a filter shaped as a Transformer: it returns the file unchanged when FileUtil.isParent
 * places it under the given parent, and null otherwise. The parent itself is rejected by a
 * File.equals path check unless includeParent is set; then it passes only if isParent accepts it.
 * Any IOException becomes a CoreProjectException.
 */
package com.mathworks.toolbox.slproject.project.references.extraction;

import com.mathworks.toolbox.shared.computils.collections.Transformer;
import com.mathworks.toolbox.shared.computils.file.FileUtil;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;

import java.io.File;
import java.io.IOException;

public class SpecifiedParentFileSelector implements Transformer<File, File, ProjectException> {
    private final File fParent;
    private final boolean fIncludeParent;

    public SpecifiedParentFileSelector(final File parent, final boolean includeParent) {
        fParent = parent;
        fIncludeParent = includeParent;
    }

    public SpecifiedParentFileSelector(final File parent) {
        this(parent, false);
    }

    @Override
    public File transform(final File file) throws ProjectException {
        try {
            return (!fIncludeParent && file.equals(fParent)) || !FileUtil.isParent(fParent, file) ? null : file;
        } catch (final IOException e) {
            throw new CoreProjectException(e);
        }
    }
}
