package com.mathworks.project.impl.util;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;

/* Stand-in for the host's deployment project framework (SystemCommands): opens the system's file browser. */
public final class SystemCommands {
    private SystemCommands() {
    }

    /** Opens the folder (for a file: the folder that holds it) in the system's file browser. */
    public static void openFileBrowser(File file, boolean isFile) throws IOException {
        File folder = isFile ? file.getParentFile() : file;
        if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
            throw new IOException("No file browser");
        }
        Desktop.getDesktop().open(folder);
    }
}
