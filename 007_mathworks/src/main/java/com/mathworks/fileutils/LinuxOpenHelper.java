package com.mathworks.fileutils;

import java.io.IOException;
import java.nio.file.Path;

/**
 * Opens a file or folder on Linux with the desktop's default application (xdg-open).
 */
final class LinuxOpenHelper {

  private LinuxOpenHelper() {
    // Utility Class
  }

  static void open(final Path pathToOpen) throws IOException {
    new ProcessBuilder("xdg-open", pathToOpen.toAbsolutePath().toString()).inheritIO().start();
  }
}
