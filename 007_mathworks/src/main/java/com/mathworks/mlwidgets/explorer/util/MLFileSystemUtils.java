package com.mathworks.mlwidgets.explorer.util;

import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;

import java.util.Locale;

/** File browser helpers that follow the program's own rules for names and types. */
public final class MLFileSystemUtils {
    private MLFileSystemUtils() {
    }

    /** "Folder" for a folder, else the upper-case extension followed by "File" (e.g. "TXT File"). */
    public static String getDefaultTypeName(FileSystemEntry entry) {
        if (entry.isFolder()) {
            return ExplorerResources.getString("info.folder.type");
        }
        String extension = entry.getLocation().getExtension();
        return ExplorerResources.getString("info.file.type",
                extension == null ? "" : extension.toUpperCase(Locale.ENGLISH)).trim();
    }
}
