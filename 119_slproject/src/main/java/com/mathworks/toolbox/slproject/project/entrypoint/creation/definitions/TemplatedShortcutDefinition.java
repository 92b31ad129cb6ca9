package com.mathworks.toolbox.slproject.project.entrypoint.creation.definitions;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.mlwidgets.dialog.filters.MatlabProductFileExtensionFilter;
import com.mathworks.services.mlx.MlxFileUtils;
import com.mathworks.toolbox.shared.computils.file.FileUtil;
import com.mathworks.toolbox.slproject.project.entrypoint.creation.ShortcutCreationDefinition;

import java.io.File;
import java.io.IOException;

/**
 * Generates a shortcut file as a MATLAB file, from a given template file.
 */
public abstract class TemplatedShortcutDefinition implements ShortcutCreationDefinition {

    private final String fTemplateLocation;

    protected TemplatedShortcutDefinition(final String templateLocation) {
        fTemplateLocation = templateLocation;
    }

    @Override
    public void createFile(final File file) throws IOException {
        // The template is read freshly on every call and renamed to match the target file.
        copyToFile(getTemplate(), file);
    }

    private File getTemplate() {
        return new File(Matlab.matlabRoot(), fTemplateLocation);
    }

    /**
     * Copies the contents of the given @p src to @p dest, performing any MATLABFile-appropriate
     * modifications necessary such that the new file is correct.
     *
     * @param src The original template file.
     * @param dest The destination of the template.
     * @return The qualified function name of @p dest.
     * @throws IOException If something untoward happens writing @p dest.
     */
    public static String copyToFile(final File src, final File dest)
            throws IOException
    {
        String contents = FileUtil.readFile(src);
        final String fromFunctionName = MatlabPath.getQualifiedFunctionOrMethodName(src);
        final String toFunctionName = MatlabPath.getQualifiedFunctionOrMethodName(dest);
        // A plain text replace changes every occurrence, including ones in comments or inside
        // longer identifiers. For example, copying newCustomTask.m to runTests.m turns each
        // "newCustomTask" into "runTests".
        contents = contents.replace(fromFunctionName, toFunctionName);

        // MLX targets need MlxFileUtils to write the code; any other target is written as plain
        // text.
        if(MatlabProductFileExtensionFilter.getMLXFileFilter().accept(dest)) {
            MlxFileUtils.writeCode(dest, contents);
        }else {
            FileUtil.writeFile(dest, contents);
        }
        
        return toFunctionName;
    }
}
