package com.mathworks.mlwidgets.explorer.extensions.matlab;

import com.mathworks.matlab.api.explorer.AbstractNewFileTemplate;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystem;

import java.io.IOException;
import java.io.Writer;

/** New File > Class: a class file whose class takes the file's name. */
public class ClassMFileTemplate extends AbstractNewFileTemplate {

    @Override
    public String getName() {
        return "Class";
    }

    @Override
    public String getDefaultFileName(FileSystem targetFileSystem, FileLocation targetLocation) {
        return "untitled.m";
    }

    @Override
    public void writeDefaultContent(Writer writer, FileLocation location) throws IOException {
        String name = location.getNameBeforeDot();
        writer.write("classdef " + name + "\n"
                + "    %" + name.toUpperCase() + " Summary of this class goes here\n"
                + "\n"
                + "    properties\n"
                + "    end\n"
                + "\n"
                + "    methods\n"
                + "        function obj = " + name + "()\n"
                + "        end\n"
                + "    end\n"
                + "end\n");
    }
}
