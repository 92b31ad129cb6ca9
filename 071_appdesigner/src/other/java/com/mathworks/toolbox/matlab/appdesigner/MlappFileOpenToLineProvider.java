/*
 * Opens a .mlapp file at a given line by having MATLAB evaluate an opentoline command.
 */
package com.mathworks.toolbox.matlab.appdesigner;

import com.mathworks.find_files_api.FileTypeSpecificOpenToLineActionProvider;
import com.mathworks.find_files_api.HighLightLine;
import com.mathworks.jmi.MLFileUtils;
import com.mathworks.mvm.context.MvmContext;
import com.mathworks.util.StringUtils;

import java.nio.file.Path;

public class MlappFileOpenToLineProvider implements FileTypeSpecificOpenToLineActionProvider
{
    public boolean appliesTo(Path path)
    {
        // The whole path string is checked, not just the file name.
        return MLFileUtils.isMlappFile(path.toString());
    }

    public void openToLine(int lineNumber, HighLightLine highLightLine, Path location)
    {
        MvmContext.get().eval("opentoline('" + StringUtils.quoteSingleQuotes(location.toString()) + "', " +
                              Integer.toString(lineNumber) + ", 0)");
    }
}
