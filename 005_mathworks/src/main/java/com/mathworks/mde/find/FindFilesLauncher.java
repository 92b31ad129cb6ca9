package com.mathworks.mde.find;

/** Opens the Find Files dialog for the tools that offer it (the file browser's Find Files). */
public final class FindFilesLauncher {

    private FindFilesLauncher() {
    }

    public static void launch() {
        FindFiles.invoke();
    }

    /** Opens it with the text (if not null) in its Find what field. */
    public static void launch(String text) {
        if (text == null) {
            launch();
        } else {
            FindFiles.invoke(text);
        }
    }
}
