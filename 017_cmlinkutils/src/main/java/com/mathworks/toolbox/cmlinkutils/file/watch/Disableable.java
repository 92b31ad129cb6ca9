/*
 * Declares a single disable call whose result is an AutoCloseable, so callers can scope it with
 * try-with-resources.
 */
package com.mathworks.toolbox.cmlinkutils.file.watch;

public interface Disableable {
    AutoCloseable disable();
}
