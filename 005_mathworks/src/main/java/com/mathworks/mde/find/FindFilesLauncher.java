package com.mathworks.mde.find;

/** Opens the Find Files dialog for the tools that offer it (the file browser's Find Files). */
public final class FindFilesLauncher {

    private FindFilesLauncher() {
    }

    public static void launch() {
        FindFiles.invoke();
    }
}
