package com.mathworks.cfbutils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.DosFileAttributeView;

public final class FileAttributeUtils {
    private FileAttributeUtils() {
    }

    /**
     * Will set the DOS HIDDEN flag for the given file if supports the {@link DosFileAttributeView}.
     *
     * @param file the file that must be checked
     * @throws IOException if there was an I/O error
     */
    public static void setHidden(final Path file) throws IOException {
        // Only file stores with the DOS attribute view accept "dos:hidden". On other stores the
        // call does nothing, and hiding relies on a leading dot in the name.
        if (Files.getFileStore(file).supportsFileAttributeView(DosFileAttributeView.class)) {
            Files.setAttribute(file, "dos:hidden", true);
        }
    }

    /**
     * Will check if the given file is hidden.
     * <p>If the file system supports the {@link DosFileAttributeView} then the DOS HIDDEN flag is used
     * to determine the hidden attribute. Otherwise the file name is check if it starts with a dot.</p>
     *
     * @param file the file that must be checked
     * @return true if the file is hidden depending on the rules above
     * @throws IOException if there was an I/O error
     */
    public static boolean isHidden(final Path file) throws IOException {
        boolean hidden = false;
        if (Files.getFileStore(file).supportsFileAttributeView(DosFileAttributeView.class)) {
            hidden = (boolean) Files.getAttribute(file, "dos:hidden");
        } else {
            // Without the DOS view, hidden means the name starts with a dot, e.g. ".profile" is
            // hidden and "a.txt" is not.
            hidden = file.getFileName().toString().startsWith(".");
        }
        return hidden;
    }

}
