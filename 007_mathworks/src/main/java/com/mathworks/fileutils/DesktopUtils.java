/*
 * Opens a path in the platform's default application: Windows and macOS go through the AWT
 * Desktop, Windows falling back to a rundll32 shell call on IOException, and Linux goes through
 * LinuxOpenHelper.
 */
package com.mathworks.fileutils;

import com.mathworks.util.PlatformInfo;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Path;

public final class DesktopUtils {

  private DesktopUtils() {
    // Utility Class
  }

  public static void open(final Path pathToOpen) throws IOException, URISyntaxException {
    // Desktop stays null on Linux, so only the Windows and macOS branches use it; any other
    // platform does nothing.
    final Desktop desktop = PlatformInfo.isLinux() ? null : Desktop.getDesktop();
    if (PlatformInfo.isWindows()) {
        try {
            desktop.open(pathToOpen.toFile());
        } catch (IOException e) {
            Runtime.getRuntime().exec(new String[] {"rundll32", "SHELL32.DLL,ShellExec_RunDLL", pathToOpen.toAbsolutePath().toString()});
        }
    } else if (PlatformInfo.isMacintosh()) {
        desktop.open(pathToOpen.toFile());
    } else if (PlatformInfo.isLinux()) {
      LinuxOpenHelper.open(pathToOpen);
    }
  }
}
