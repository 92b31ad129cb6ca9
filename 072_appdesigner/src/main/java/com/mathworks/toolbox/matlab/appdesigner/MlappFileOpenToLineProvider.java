/*
 * Opens a .mlapp file at a given line by building an opentoline command string and handing it to
 * the MATLAB executor for evaluation. appliesTo selects which paths this provider handles.
 */
package com.mathworks.toolbox.matlab.appdesigner;

import com.mathworks.find_files_api.FileTypeSpecificOpenToLineActionProvider;
import com.mathworks.find_files_api.HighLightLine;
import com.mathworks.jmi.MLFileUtils;
import com.mathworks.mvm.context.MvmContext;
import com.mathworks.mvm.exec.MatlabEvalRequest;
import com.mathworks.mvm.exec.MatlabExecutor;
import com.mathworks.util.StringUtils;

import java.nio.file.Path;

/**
 * Provides means of opening .mlapp files at a specific line.
 */
public class MlappFileOpenToLineProvider implements FileTypeSpecificOpenToLineActionProvider {
    @Override
    public boolean appliesTo(Path filePath) {
        return MLFileUtils.isMlappFile(filePath.toString());
    }

    @Override
    public void openToLine(int lineNum, HighLightLine highlightLines, Path filepath) {
        // The path is passed through quoteSingleQuotes because the command below wraps it in
        // single quotes.
        String mlappFilePath = StringUtils.quoteSingleQuotes(filepath.toString());
        MatlabExecutor matlabExec = MvmContext.get().getExecutor();
        String mCode = "opentoline('" + mlappFilePath + "', " + Integer.toString(lineNum) + ", 0)";
        // The value returned by submit is not kept, so this method neither checks nor reports the
        // outcome of the command.
        matlabExec.submit(new MatlabEvalRequest(mCode));
    }
}
