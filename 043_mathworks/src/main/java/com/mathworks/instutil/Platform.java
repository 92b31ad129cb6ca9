/*
 * Queries about host OS, locale, display contrast and architecture name.
 */
package com.mathworks.instutil;

public interface Platform {
    boolean isMac();
    boolean isWindows();
    boolean isHighContrast();
    boolean isJapanese();
    String getArchString();
}
