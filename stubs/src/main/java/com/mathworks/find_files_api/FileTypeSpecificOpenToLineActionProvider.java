/*
 * Stand-in for the host's find-files API (com.mathworks.find_files_api, in no part): what a file
 * type hands the find-files tool to open one of its files at a hit's line. Called members only.
 */
package com.mathworks.find_files_api;

import java.nio.file.Path;

public interface FileTypeSpecificOpenToLineActionProvider {
    boolean appliesTo(Path filePath);

    void openToLine(int lineNum, HighLightLine highlightLines, Path filePath);
}
