package com.mathworks.mlwidgets.explorer.extensions.matlab;

import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mlwidgets.explorer.util.FileSystemUtils;

import java.io.IOException;

/** Tells a host code file's kind from its first line of code. */
public final class MFileTypeFinder {
    private MFileTypeFinder() {
    }

    /**
     * A .m file whose first code line (comments and blank lines aside) starts with "function" is a
     * function, with "classdef" a class, else a script; any other entry, or one that cannot be
     * read, is unknown.
     */
    public static MFileType findMFileType(FileSystemEntry entry) {
        if (entry == null || entry.isFolder() || !entry.getLocation().checkExtension("m")) {
            return MFileType.UNKNOWN;
        }
        String text;
        try {
            text = FileSystemUtils.readText(entry);
        } catch (IOException x) {
            return MFileType.UNKNOWN;
        }
        boolean blockComment = false;
        for (String line : text.split("\\r?\\n")) {
            String code = line.trim();
            if (code.equals("%{")) {
                blockComment = true;
            } else if (code.equals("%}")) {
                blockComment = false;
            } else if (!blockComment && !code.isEmpty() && !code.startsWith("%")) {
                if (code.matches("function\\b.*")) {
                    return MFileType.FUNCTION;
                }
                return code.matches("classdef\\b.*") ? MFileType.CLASS : MFileType.SCRIPT;
            }
        }
        return MFileType.SCRIPT;
    }
}
