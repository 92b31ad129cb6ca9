package com.mathworks.mlwidgets.explorer.extensions.matlab;

import com.mathworks.matlab.api.explorer.AbstractNewFileTemplate;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystem;

import java.io.IOException;
import java.io.Writer;

/** New File > Script: an empty script file. */
public class BlankMFileTemplate extends AbstractNewFileTemplate {

    @Override
    public String getName() {
        return "Script";
    }

    @Override
    public String getDefaultFileName(FileSystem targetFileSystem, FileLocation targetLocation) {
        return "untitled.m";
    }

    @Override
    public void writeDefaultContent(Writer writer, FileLocation location) throws IOException {
    }
}
