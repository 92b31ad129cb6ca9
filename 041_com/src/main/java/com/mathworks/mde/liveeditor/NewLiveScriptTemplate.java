package com.mathworks.mde.liveeditor;

import com.mathworks.matlab.api.explorer.AbstractNewFileTemplate;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystem;

import java.io.IOException;
import java.io.Writer;

/**
 * New File > Live Script: a new, empty live script file, which the live editor fills when it opens
 * it.
 */
public class NewLiveScriptTemplate extends AbstractNewFileTemplate {

    @Override
    public String getName() {
        return "Live Script";
    }

    @Override
    public String getDefaultFileName(FileSystem targetFileSystem, FileLocation targetLocation) {
        return "untitled.mlx";
    }

    @Override
    public void writeDefaultContent(Writer writer, FileLocation location) throws IOException {
    }
}
