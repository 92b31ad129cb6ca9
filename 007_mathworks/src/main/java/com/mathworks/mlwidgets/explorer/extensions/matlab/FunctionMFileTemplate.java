package com.mathworks.mlwidgets.explorer.extensions.matlab;

import com.mathworks.matlab.api.explorer.AbstractNewFileTemplate;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystem;

import java.io.IOException;
import java.io.Writer;

/** New File > Function: a function file whose function takes the file's name. */
public class FunctionMFileTemplate extends AbstractNewFileTemplate {

    @Override
    public String getName() {
        return "Function";
    }

    @Override
    public String getDefaultFileName(FileSystem targetFileSystem, FileLocation targetLocation) {
        return "untitled.m";
    }

    @Override
    public void writeDefaultContent(Writer writer, FileLocation location) throws IOException {
        String name = location.getNameBeforeDot();
        writer.write("function " + name + "()\n"
                + "%" + name.toUpperCase() + " Summary of this function goes here\n"
                + "end\n");
    }
}
